/*
 * Builds and shows a promotional dialog entirely in code, unless a "don't show" flag saved in
 * private SharedPreferences is set. zenx reads that flag, builds the view tree top to bottom,
 * wires the buttons and shows the window. Two header and row buttons each open a secondary dialog:
 * one with scrolling text, and one with a list of cards built by createAppCard. Every dialog fades
 * in through animateIn when shown and fades out through animateOut before it is dismissed, and a
 * one-element boolean array ignores repeated taps during that exit. Every size passes through dp,
 * which converts density-independent units to pixels.
 */
package com.valvotix.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds no instance state; every member is static and all dialog state lives in locals captured by
 * the click lambdas inside zenx.
 */
public class Customdialog {
    /**
     * This preferences file and key are both read and written only inside zenx and its listeners.
     */
    private static final String PREFS_NAME = "zenx_prefs";
    private static final String KEY_DONT_SHOW = "dont_show_dialog";

    /**
     * Must run on the UI thread with a live activity, since it creates and shows a Dialog
     * directly. Once the flag has been saved as true, every later call returns at once and nothing
     * is built.
     */
    public static void zenx(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        boolean dontShow = prefs.getBoolean(KEY_DONT_SHOW, false);
        // Because the method stops here when the flag is true, the rest of the code only runs with
        // dontShow false, so the switch below always starts unchecked.
        if (dontShow) return;
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and outside taps cannot close this dialog, so it only closes through
        // btnClose or btnWebsite, and both of them save the switch state first.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // The 16dp padding becomes pixels through dp; at density 2.0 that is 32px on each side.
        int mainP = dp(activity, 16);
        mainLayout.setPadding(mainP, mainP, mainP, mainP);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // A dark-to-black vertical gradient with 26dp corners and a 1dp blue stroke; descBox uses
        // the same colours with smaller corners.
        GradientDrawable mainBg = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor("#0A1A2F"), Color.parseColor("#000000")}
        );
        mainBg.setCornerRadius(dp(activity, 26));
        mainBg.setStroke(dp(activity, 1), Color.parseColor("#2575FC"));
        mainLayout.setBackground(mainBg);
        // These three typefaces are loaded once and shared by the main dialog and by both nested
        // dialogs through their lambdas; createAppCard loads its own copies.
        Typeface audiowide = Typeface.createFromAsset(activity.getAssets(), "fonts/Audiowide-Regular.ttf");
        Typeface robotoBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface robotoRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        LinearLayout headerLayout = new LinearLayout(activity);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        ImageView headerIcon = new ImageView(activity);
        int iconSize = dp(activity, 60);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.setMargins(0, 0, dp(activity, 10), 0);
        headerIcon.setLayoutParams(iconParams);

        // try-with-resources closes the asset stream; if the asset cannot be opened, the exception
        // is printed and the dialog still shows with an empty icon.
        try (InputStream is = activity.getAssets().open("image.png")) {
            Bitmap bmp = BitmapFactory.decodeStream(is);
            headerIcon.setImageBitmap(bmp);
        } catch (IOException e) {
            e.printStackTrace();
        }

        TextView headerTitle = new TextView(activity);
        headerTitle.setText("🇪🇬AppHub🇪🇬");
        headerTitle.setTypeface(audiowide);
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        headerTitle.setTextColor(Color.WHITE);
        // Zero width with weight 1 lets the title take all the width left between the 60dp icon
        // and btnMoreApps, which keeps its wrapped size at the far end.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
        );
        headerTitle.setLayoutParams(titleParams);

        // A TextView styled as a rounded pill; its click listener is attached near the end of zenx
        // and opens the app-list dialog.
        TextView btnMoreApps = new TextView(activity);
        btnMoreApps.setText("ا");
        btnMoreApps.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        btnMoreApps.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        btnMoreApps.setPadding(dp(activity, 12), dp(activity, 8), dp(activity, 12), dp(activity, 8));
        btnMoreApps.setTextColor(Color.WHITE);
        btnMoreApps.setTypeface(robotoRegular);

       GradientDrawable moreAppsBg = new GradientDrawable();
       moreAppsBg.setCornerRadius(dp(activity, 12));
       moreAppsBg.setColor(Color.parseColor("#222428"));
       moreAppsBg.setStroke(dp(activity, 1), Color.parseColor("#747474"));
       btnMoreApps.setBackground(moreAppsBg);

        headerLayout.addView(headerIcon);
        headerLayout.addView(headerTitle);
        headerLayout.addView(btnMoreApps);
        mainLayout.addView(headerLayout);

        LinearLayout descBox = new LinearLayout(activity);
        descBox.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // The 20dp top and 16dp bottom margins separate the description box from the header above
        // and the action row below.
        descParams.setMargins(0, dp(activity, 20), 0, dp(activity, 16));
        descBox.setLayoutParams(descParams);
        descBox.setPadding(dp(activity, 12), dp(activity, 12), dp(activity, 12), dp(activity, 12));

        GradientDrawable descBg = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor("#0A1A2F"), Color.parseColor("#000000")}
        );
        descBg.setCornerRadius(dp(activity, 16));
        descBg.setStroke(dp(activity, 1), Color.parseColor("#2575FC"));
        descBox.setBackground(descBg);

        TextView desc = new TextView(activity);
        desc.setText("• موقع وقناة AppHub لتحميل البرنامج والالعاب المهكرة");
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        desc.setTypeface(robotoRegular);
        desc.setTextColor(Color.WHITE);
        // A multiplier of 1.2 with no extra spacing gives 20% taller lines than the font's
        // default.
        desc.setLineSpacing(0, 1.2f);
        desc.setPadding(dp(activity, 6), dp(activity, 6), dp(activity, 6), dp(activity, 6));
        descBox.addView(desc);
        mainLayout.addView(descBox);
// Row: "about us" button, a spacer, then the "don't show again" label and switch
LinearLayout actionsRow = new LinearLayout(activity);
actionsRow.setOrientation(LinearLayout.HORIZONTAL);
actionsRow.setGravity(Gravity.CENTER_VERTICAL);
// These params are replaced further down by rowParams, which adds a 20dp bottom margin, so only
// those later params take effect.
actionsRow.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, 
    LinearLayout.LayoutParams.WRAP_CONTENT
));

TextView btnAboutUs = new TextView(activity);
btnAboutUs.setText("من نحن");
btnAboutUs.setTypeface(robotoRegular);
btnAboutUs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
btnAboutUs.setTextColor(Color.WHITE);
btnAboutUs.setPadding(dp(activity, 12), dp(activity, 8), dp(activity, 12), dp(activity, 8));
GradientDrawable aboutUsBg = new GradientDrawable();
aboutUsBg.setCornerRadius(dp(activity, 12));
aboutUsBg.setColor(Color.parseColor("#222428"));
aboutUsBg.setStroke(dp(activity, 1), Color.parseColor("#747474"));
btnAboutUs.setBackground(aboutUsBg);
LinearLayout.LayoutParams aboutUsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
// The 12dp right margin keeps the button apart from the spacer and switch when the row is narrow.
aboutUsParams.setMargins(0, 0, dp(activity, 12), 0);
btnAboutUs.setLayoutParams(aboutUsParams);
actionsRow.addView(btnAboutUs);

// Spacer pushes the switch to the far side
View spacer = new View(activity);
spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1f));
actionsRow.addView(spacer);


TextView labelDontShow = new TextView(activity);
labelDontShow.setText("لاتظهر مرة أخرى");
labelDontShow.setTypeface(robotoRegular);
labelDontShow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
labelDontShow.setTextColor(Color.parseColor("#E0E0E0"));
LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
);
labelParams.setMargins(0, 0, dp(activity, 8), 0);
labelDontShow.setLayoutParams(labelParams);
actionsRow.addView(labelDontShow);

Switch switchDontShow = new Switch(activity);
// This is set before the listener is attached, so setting the start state does not trigger a
// preferences write.
switchDontShow.setChecked(dontShow);
actionsRow.addView(switchDontShow);
// Each toggle is saved right away with apply(), an asynchronous write, so the flag is stored even
// before a button closes the dialog.
switchDontShow.setOnCheckedChangeListener((buttonView, isChecked) -> {
    prefs.edit().putBoolean(KEY_DONT_SHOW, isChecked).apply();
});


LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
    LinearLayout.LayoutParams.MATCH_PARENT,
    LinearLayout.LayoutParams.WRAP_CONTENT
);
// The 20dp bottom margin separates the action row from the close and website buttons.
rowParams.setMargins(0, 0, 0, dp(activity, 20));
actionsRow.setLayoutParams(rowParams);

mainLayout.addView(actionsRow);

        LinearLayout buttonLayout = new LinearLayout(activity);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        Button btnClose = new Button(activity);
        btnClose.setText("إغلاق");
        btnClose.setTypeface(robotoRegular);
        btnClose.setAllCaps(false);
        btnClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btnClose.setTextColor(Color.WHITE);
        // Zero width with weight 1 on both buttons splits the row equally between them, after the
        // 10dp right margin given to btnClose.
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
        0,
        dp(activity,50),
        1f
);
        closeParams.setMargins(0, 0, dp(activity,10), 0);
        btnClose.setLayoutParams(closeParams);
        GradientDrawable closeButtonBg = new GradientDrawable();
       closeButtonBg.setCornerRadius(dp(activity, 20));
       closeButtonBg.setColor(Color.parseColor("#222428"));
       btnClose.setBackground(closeButtonBg);

        Button btnWebsite = new Button(activity);
        btnWebsite.setText("موقعنا");
        btnWebsite.setAllCaps(false);
        btnWebsite.setTypeface(robotoRegular);
        btnWebsite.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btnWebsite.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams websiteParams = new LinearLayout.LayoutParams(
       0,
        dp(activity,50),
        1f
);
        btnWebsite.setLayoutParams(websiteParams);
        GradientDrawable websiteBg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.parseColor("#6A11CB"), Color.parseColor("#2575FC")}
        );
        websiteBg.setCornerRadius(dp(activity, 20));
        btnWebsite.setBackground(websiteBg);
        // One flag is shared by both buttons; a one-element array is used because lambdas can only
        // capture effectively final locals. Whichever button is tapped first sets it, and any tap
        // during the 200ms exit animation is ignored.
        final boolean[] isDismissing = {false};

        btnClose.setOnClickListener(v -> {
        if (isDismissing[0]) return; 
           isDismissing[0] = true;
          // Saves the switch state as it is at the moment of closing, so the stored flag matches
          // the switch when the dialog goes away.
          prefs.edit().putBoolean(KEY_DONT_SHOW, switchDontShow.isChecked()).apply();
          // dismiss runs only when the fade-out ends, so the view animates before the window
          // disappears.
          animateOut(mainLayout, dialog::dismiss);
         });

        btnWebsite.setOnClickListener(v -> {
        if (isDismissing[0]) return;
          isDismissing[0] = true;
          prefs.edit().putBoolean(KEY_DONT_SHOW, switchDontShow.isChecked()).apply();
          // The dialog is dismissed first, then an ACTION_VIEW intent hands the URL to whatever
          // activity handles it, usually a browser.
          animateOut(mainLayout, () -> {
       dialog.dismiss();               
       Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apphub.example/"));
       activity.startActivity(intent);
      });
    });
        

        buttonLayout.addView(btnClose);
        buttonLayout.addView(btnWebsite);
        mainLayout.addView(buttonLayout);

        dialog.setContentView(mainLayout);
        // Registered before show(), so animateIn starts from the hidden, scaled-down state as soon
        // as the window appears.
        dialog.setOnShowListener(d -> animateIn(mainLayout));

        if (dialog.getWindow() != null) {
            // A transparent window background lets the rounded corners and stroke of mainLayout
            // show without the default dialog frame behind them.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
        
       
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        
     
            dialog.getWindow().setAttributes(lp);
        }
        // The width is set after show() by the block below.
        dialog.show();

        if (dialog.getWindow() != null) {
         int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
         // The width is 88% of the screen plus 4dp, clamped between 300dp and 720dp. For example,
         // on a 1080px screen at density 2.75: 950 + 11 = 961px, which lies inside 825..1980, so
         // it stays 961. On a 480px screen at density 2.0: 422 + 8 = 430, below 600, so it is
         // raised to 600.
         int desired = (int) (screenWidth * 0.88f) + dp(activity, 4); 
          int min = dp(activity, 300);          
          int max = dp(activity, 720);           
          int width = desired;
          if (width < min) width = min;
          if (width > max) width = max;
          dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Each tap builds a new dialog over the main one; it is cancelable, so the back key closes
        // it at once without the exit animation.
        btnAboutUs.setOnClickListener(v -> {
    Dialog infoDialog = new Dialog(activity);
    infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    infoDialog.setCancelable(true);

    LinearLayout infoLayout = new LinearLayout(activity);
    infoLayout.setOrientation(LinearLayout.VERTICAL);
    int pad = dp(activity, 16);
    infoLayout.setPadding(pad, pad, pad, pad);

    GradientDrawable infoBg = new GradientDrawable();
    // The eight-digit colour puts alpha first, so this background is slightly translucent, unlike
    // the opaque gradient of the main dialog.
    infoBg.setColor(Color.parseColor("#E60F1113"));
    infoBg.setCornerRadius(dp(activity, 26));
    infoBg.setStroke(dp(activity, 1), Color.parseColor("#2575FC"));
    infoLayout.setBackground(infoBg);

    TextView infoTitle = new TextView(activity);
    infoTitle.setText("معلومات عنا");
    infoTitle.setTypeface(robotoBold);
    infoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    infoTitle.setTextColor(Color.WHITE);
    infoTitle.setGravity(Gravity.CENTER);
    infoTitle.setPadding(0, 0, 0, dp(activity, 12));
    infoLayout.addView(infoTitle);

    // Scrollable description text
    ScrollView scrollView = new ScrollView(activity);
    // A fixed 340dp height means long text scrolls inside the ScrollView while the dialog's height
    // stays bounded.
    LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
         LinearLayout.LayoutParams.MATCH_PARENT,
         dp(activity, 340)
    );
    scrollView.setLayoutParams(scrollParams);

    TextView infoDesc = new TextView(activity);
   infoDesc.setText("نحن فريق عمل موقع AppHub apphub.example، والذي يهدف إلى تقديم خدمات تنزيل الألعاب والبرامج للكمبيوتر والهواتف المحمولة بطريقة سهلة، وفي منتهى السرعة. يمكنك الاعتماد علينا لتوفير البرامج التي تحتاج إليها والألعاب التي تحبها، وسنسعى جاهدين لتلبية احتياجاتك واستفساراتك. نحن موقع عربي، ونحن نعمل على إتاحة البرامج والألعاب باللغة العربية والإنجليزية على حد سواء وذلك لتعزيز التفاعل بين المستخدمين والموقع. نشكركم على زيارتكم لموقعنا،");
    infoDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    infoDesc.setTextColor(Color.WHITE);
    infoDesc.setTypeface(robotoRegular);
    infoDesc.setLineSpacing(0, 1.2f);

    scrollView.addView(infoDesc);
    infoLayout.addView(scrollView);

    TextView closeBtn = new TextView(activity);
    closeBtn.setText("Close");
    closeBtn.setTypeface(robotoRegular);
    closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    closeBtn.setTextColor(Color.WHITE);
    closeBtn.setGravity(Gravity.CENTER);
    closeBtn.setPadding(dp(activity, 14), dp(activity, 10), dp(activity, 14), dp(activity, 10));

    GradientDrawable closeBtnBg = new GradientDrawable();
    closeBtnBg.setCornerRadius(dp(activity, 14));
    closeBtnBg.setColor(Color.parseColor("#222428")); 
    closeBtnBg.setStroke(dp(activity, 1), Color.parseColor("#D3D3D3"));
    closeBtn.setBackground(closeBtnBg);

    LinearLayout.LayoutParams closeBtnParams = new LinearLayout.LayoutParams(
    LinearLayout.LayoutParams.WRAP_CONTENT,
    LinearLayout.LayoutParams.WRAP_CONTENT
     );
    closeBtnParams.gravity = Gravity.CENTER;
    closeBtnParams.setMargins(0, dp(activity, 16), 0, 0);
    closeBtn.setLayoutParams(closeBtnParams);

   // A new flag is made with each new info dialog, so it only blocks repeated taps on this one
   // instance's close button.
   final boolean[] isClosing = {false};
    closeBtn.setOnClickListener(view -> {
    if (isClosing[0]) return;
    isClosing[0] = true;
    animateOut(infoLayout, () -> infoDialog.dismiss());
   });


    infoLayout.addView(closeBtn);

   infoDialog.setContentView(infoLayout);
   
   infoDialog.setOnShowListener(d -> animateIn(infoLayout));
   // Uses the same transparent background and wrap-content height as the main dialog.
   if (infoDialog.getWindow() != null) {
    infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(infoDialog.getWindow().getAttributes());
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    infoDialog.getWindow().setAttributes(lp);

  int infoScreenWidth = activity.getResources().getDisplayMetrics().widthPixels;
  // The same 88%-plus-4dp width as the main dialog, but without the 300dp–720dp clamp.
  int desired = (int) (infoScreenWidth * 0.88f) + dp(activity, 4);

       infoDialog.getWindow().setLayout(desired,WindowManager.LayoutParams.WRAP_CONTENT);

       }
      infoDialog.show();
     });

    // Opens a dialog listing app cards
   btnMoreApps.setOnClickListener(v -> {
    // Like the info dialog, a new instance is built on each tap and shown over the main dialog,
    // which stays open underneath.
    Dialog appsDialog = new Dialog(activity);
    appsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    appsDialog.setCancelable(true);

    LinearLayout appsLayout = new LinearLayout(activity);
    appsLayout.setOrientation(LinearLayout.VERTICAL);
    int pad = dp(activity, 16);
    appsLayout.setPadding(pad, pad, pad, pad);

    GradientDrawable bg = new GradientDrawable();
    bg.setColor(Color.parseColor("#E60F1113"));
    bg.setCornerRadius(dp(activity, 26));
    bg.setStroke(dp(activity, 1), Color.parseColor("#2575FC"));
    appsLayout.setBackground(bg);

TextView appsTitle = new TextView(activity);
appsTitle.setText("تطبيقات مطلوبة دائما");
appsTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
appsTitle.setTypeface(robotoBold);
appsTitle.setTextColor(Color.WHITE);
appsTitle.setGravity(Gravity.CENTER);
appsTitle.setPadding(0, 0, 0, dp(activity, 12));
appsLayout.addView(appsTitle);

ScrollView scroll = new ScrollView(activity);
// The same fixed 340dp scroll height as the info dialog; eight 80dp cards with their margins are
// taller than this, so the list scrolls.
LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        dp(activity, 340)
);
scroll.setLayoutParams(scrollParams);

// Each entry: icon asset, app name, link
String[][] apps = {
        {"apps/capcut.png", "CapCut Pro", "https://apphub.example/capcut/"},
        {"apps/spotify.png", "Spotify", "https://apphub.example/spotify/"},
        {"apps/telegram.png", "Telegram", "https://t.me/AppHub"},
        {"apps/youtube.png", "YouTube", "https://apphub.example/youtube/"},
        {"apps/lightroom.png", "Lightroom", "https://apphub.example/lightroom-filters/"},
        {"apps/picsart.png", "Picsart", "https://apphub.example/picsart-gold-2/"},
        {"apps/alightmotion.png", "Alight Motion", "https://apphub.example/alight-motion/"},
        {"apps/photoroom.png", "PhotoRoom", "https://apphub.example/photoroom/"}
};

// ScrollView takes a single direct child, so the cards are stacked in this vertical container,
// which is then added as that child.
LinearLayout appsContainer = new LinearLayout(activity);
appsContainer.setOrientation(LinearLayout.VERTICAL);
appsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
appsContainer.setPadding(0, 0, 0, 0);

// Each row gives createAppCard its icon asset path, label and link at indexes 0, 1 and 2, and the
// cards appear top to bottom in array order.
for (String[] app : apps) {
    LinearLayout card = createAppCard(activity, app[0], app[1], app[2]);
    // The cast holds because createAppCard always sets LinearLayout.LayoutParams. setMargins here
    // overwrites that card's 12dp right margin with a 12dp bottom margin.
    LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) card.getLayoutParams();
    cardParams.setMargins(0, 0, 0, dp(activity, 12)); 
    card.setLayoutParams(cardParams);
    appsContainer.addView(card);
}


scroll.addView(appsContainer);
appsLayout.addView(scroll);


    TextView closeApps = new TextView(activity);
    closeApps.setText("إغلاق");
    closeApps.setTypeface(robotoRegular);
    closeApps.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    closeApps.setTextColor(Color.WHITE);
    closeApps.setGravity(Gravity.CENTER);
    closeApps.setPadding(dp(activity, 14), dp(activity, 10), dp(activity, 14), dp(activity, 10));

    GradientDrawable closeBg = new GradientDrawable();
    closeBg.setCornerRadius(dp(activity, 14));
    closeBg.setColor(Color.parseColor("#222428"));
    closeBg.setStroke(dp(activity, 1), Color.parseColor("#D3D3D3"));
    closeApps.setBackground(closeBg);

    LinearLayout.LayoutParams pClose = new LinearLayout.LayoutParams(
    LinearLayout.LayoutParams.WRAP_CONTENT,
    LinearLayout.LayoutParams.WRAP_CONTENT
);
pClose.gravity = Gravity.CENTER;
pClose.setMargins(0, dp(activity, 16), 0, 0);
closeApps.setLayoutParams(pClose);

// A new flag is made with each apps dialog and blocks extra close taps while its 200ms fade-out
// runs.
final boolean[] isClosingApps = {false};

closeApps.setOnClickListener(view -> {
    // Ignore repeated taps while the close animation runs
    if (isClosingApps[0]) return;
    
    isClosingApps[0] = true;
    animateOut(appsLayout, () -> appsDialog.dismiss());
});

    appsLayout.addView(closeApps);

    appsDialog.setContentView(appsLayout);
    // The apps dialog uses the same show animation as the other two dialogs.
    appsDialog.setOnShowListener(d -> animateIn(appsLayout));

    if (appsDialog.getWindow() != null) {
    appsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(appsDialog.getWindow().getAttributes());
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    appsDialog.getWindow().setAttributes(lp);

    int appsWidth = activity.getResources().getDisplayMetrics().widthPixels;
    // For example, a 720px screen at density 2.0 gives 633 + 8 = 641px, with no minimum or maximum
    // applied.
    int desired = (int) (appsWidth * 0.88f) + dp(activity, 4);

    appsDialog.getWindow().setLayout(desired,WindowManager.LayoutParams.WRAP_CONTENT);
    }
       
   appsDialog.show();
   });
   }

    /**
     * Builds one detached 300x80dp horizontal card: an icon, a weighted title and a gradient
     * button that opens link. The caller attaches it and adjusts its margins; a failed image load
     * leaves the icon empty but still returns the card.
     */
    private static LinearLayout createAppCard(Activity activity, String imagePath, String name, String link) {
    LinearLayout card = new LinearLayout(activity);
    card.setOrientation(LinearLayout.HORIZONTAL);
    card.setGravity(Gravity.CENTER_VERTICAL);
    LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(dp(activity, 300), dp(activity, 80));
    cardParams.setMargins(0, 0, dp(activity, 12), 0);
    card.setLayoutParams(cardParams);
    card.setPadding(dp(activity, 12), dp(activity, 12), dp(activity, 12), dp(activity, 12));

    GradientDrawable bg = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{Color.parseColor("#1A2636"), Color.parseColor("#0A1A2F")});
    bg.setCornerRadius(dp(activity, 16));
    bg.setStroke(dp(activity, 1), Color.parseColor("#D3D3D3"));
    card.setBackground(bg);
    // The 6dp elevation casts a shadow that sets each card off from the dialog background.
    card.setElevation(dp(activity, 6));
    // The fonts are loaded again on every call, so the eight cards in the list cause sixteen asset
    // loads.
    Typeface audiowide = Typeface.createFromAsset(activity.getAssets(), "fonts/Audiowide-Regular.ttf");
    Typeface robotoRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");

    ImageView img = new ImageView(activity);
    int size = dp(activity, 48);
    LinearLayout.LayoutParams imgP = new LinearLayout.LayoutParams(size, size);
    imgP.setMargins(0, 0, dp(activity, 12), 0);
    img.setLayoutParams(imgP);

    try (InputStream is = activity.getAssets().open(imagePath)) {
        Bitmap bmp = BitmapFactory.decodeStream(is);
        img.setImageBitmap(bmp);
    } catch (IOException e) {
        e.printStackTrace();
    }

    card.addView(img);
    TextView title = new TextView(activity);
    title.setText(name);
    title.setTextColor(Color.WHITE);
    title.setTypeface(robotoRegular);
    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
    // Single-line text with an end ellipsis, together with the weighted zero width, shortens long
    // names instead of pushing the button off the 300dp card.
    title.setSingleLine(true);
    title.setEllipsize(android.text.TextUtils.TruncateAt.END);
    LinearLayout.LayoutParams titleP = new LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
    titleP.setMargins(0, 0, dp(activity, 8), 0);
    title.setLayoutParams(titleP);
    card.addView(title);

    TextView btn = new TextView(activity);
    btn.setText("تحميل");
    btn.setTextColor(Color.WHITE);
    btn.setTypeface(audiowide);
    btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    btn.setGravity(Gravity.CENTER);
    btn.setPadding(dp(activity, 12), dp(activity, 8), dp(activity, 12), dp(activity, 8));

    GradientDrawable btnBg = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{Color.parseColor("#6A11CB"), Color.parseColor("#2575FC")});
    btnBg.setCornerRadius(dp(activity, 14));
    btn.setBackground(btnBg);
    card.addView(btn);

    // Each lambda captures its own link, so every card's button opens only its own URL, which is
    // parsed at click time.
    btn.setOnClickListener(v -> {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        activity.startActivity(intent);
    });

    return card;
    }

    /**
     * Sets the start state directly, at 85% scale and fully transparent, then animates to full
     * size and opacity over 280ms with ease-in-out timing.
     */
    private static void animateIn(View view) {
        view.setScaleX(0.85f);
        view.setScaleY(0.85f);
        view.setAlpha(0f);
        view.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(280)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    /**
     * The reverse of animateIn over a shorter 200ms; endAction runs on the UI thread when the
     * animation ends, which is where every caller dismisses its dialog.
     */
    private static void animateOut(View view, Runnable endAction) {
        view.animate()
                .alpha(0f)
                .scaleX(0.85f)
                .scaleY(0.85f)
                .setDuration(200)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(endAction)
                .start();
    }
  
    /**
     * Multiplies by display density and rounds to the nearest pixel; for example, 26dp at density
     * 2.625 is 68.25, which becomes 68, and 1dp at density 0.75 rounds up to 1.
     */
    private static int dp(Activity a, float dp) {
        return Math.round(dp * a.getResources().getDisplayMetrics().density);
   }
}
