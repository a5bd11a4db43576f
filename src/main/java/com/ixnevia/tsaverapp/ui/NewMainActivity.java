/*
 * Hosts a two-tab main screen: the home fragment and the manage fragment each sit in their own
 * container and stay attached, and switching tabs only flips which container is visible. On each
 * resume, text shared through an ACTION_SEND intent is checked. The first link of an accepted
 * share is passed to the home fragment as the "share_url" argument before auto-paste is scheduled.
 * A clipboard change also schedules auto-paste, and a pro-status callback turns off ads in the
 * home fragment.
 */
package com.ixnevia.tsaverapp.ui;

import fragments.ManageFragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import analytics.AnalyticsLogger;

import com.ixnevia.billing.PurchasesBillingMananger;
import com.ixnevia.tsaverapp.R;
import com.ixnevia.tsaverapp.base.BaseActivity;
import com.ixnevia.tsaverapp.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import tracking.resume.ResumeTracker;

import processing.activity.ActivityProcessor;

public class NewMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ClipboardManager.OnPrimaryClipChangedListener {


    /**
     * Set to true in initViews and never reset in this class.
     */
    public static boolean initialized = false;

    private static final String TAG = NewMainActivity.class.getSimpleName();

    private FrameLayout tabOneContainer, tabTwoContainer;
    private RadioGroup tabGroup;
    private RadioButton tabOneButton, tabTwoButton;

    private HomeFragment homeFragment;
    private Fragment secondFragment;

    private boolean firstTabSelected = true;


    /**
     * With non-null extras the launch becomes an ACTION_SEND that clears any existing task, so the
     * shared payload reaches a fresh main screen. With null extras a plain intent is started with
     * no flags.
     */
    public static void start(Context context, Bundle extras) {
        Intent intent = new Intent(context, NewMainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        // Set before the views are looked up, so it is already true even if a later step throws.
        initialized = true;

        applyWindowInsets(findViewById(R.id.main_parent));

        tabOneContainer = findViewById(R.id.tab_one_container);
        tabTwoContainer = findViewById(R.id.tab_two_container);
        tabGroup = findViewById(R.id.tab_group);
        tabOneButton = findViewById(R.id.tab_one_button);
        tabTwoButton = findViewById(R.id.tab_two_button);

        tabGroup.setOnCheckedChangeListener(this);

        // Initialize Fragments
        homeFragment = new HomeFragment();
        secondFragment = new ManageFragment();

        // Begin transaction to show HomeFragment initially
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Both fragments are attached right away, one per container, so each keeps its state while
        // hidden. onCheckedChanged never reloads them.
        fragmentTransaction.replace(R.id.tab_one_container, homeFragment);
        fragmentTransaction.commit();


        // Pre-load secondFragment but hide it
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.tab_two_container, secondFragment);
        fragmentTransaction.commit();

        // INVISIBLE hides the manage tab while its container keeps its layout space.
        // firstTabSelected starts as true to match.
        tabTwoContainer.setVisibility(View.INVISIBLE);

        // The home fragment can flag the manage tab icon, but only while the home tab is shown.
        // Opening the manage tab resets the icon in onCheckedChanged.
        homeFragment.setCallback(this::updateTabIcon);

    }

    private void updateTabIcon() {
        if (firstTabSelected) {
            tabTwoButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_manage_new, 0, 0);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The firstTabSelected guards make re-selecting the current tab a no-op.
        if (checkedId == tabOneButton.getId() && !firstTabSelected) {
            // Switch to HomeFragment
            tabOneContainer.setVisibility(View.VISIBLE);
            tabTwoContainer.setVisibility(View.INVISIBLE);
            firstTabSelected = true;
        } else if (checkedId == tabTwoButton.getId() && firstTabSelected) {
            // Switch to SecondFragment
            tabOneContainer.setVisibility(View.INVISIBLE);
            tabTwoContainer.setVisibility(View.VISIBLE);

            // Clears the highlighted icon that updateTabIcon may have set. Returning to the home
            // tab does not restore it.
            tabTwoButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_manage_white, 0, 0);

            firstTabSelected = false;
        }
    }


    @Override
    public void onPrimaryClipChanged() {
        homeFragment.scheduleAutoPaste();
    }

    @Override
    protected void onResume() {
        // Both hooks run before super.onResume.
        ActivityProcessor.process(this);
        ResumeTracker.track(this);
        super.onResume();

        Intent intent = getIntent();
        if (intent != null) {
            Log.d(TAG, "intent action:" + intent.getAction());
            // If the action is SEND but the text is empty, the method returns without scheduling
            // auto-paste.
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (!TextUtils.isEmpty(sharedText)) {
                    List<String> links = Utils.Companion.extractUrls(sharedText);
                    if (!links.isEmpty()) {
                        if (Utils.Companion.isValidateTiktokShareUrl(sharedText)) {
                            Bundle args = new Bundle();
                            args.putString("share_url", links.get(0));
                            Log.d(TAG, String.format("share_url:%s", sharedText));
                            homeFragment.setArguments(args);

                            homeFragment.scheduleAutoPaste();

                            // Clearing the intent stops the next resume from handling the same
                            // share again. That later resume takes the null-intent branch and only
                            // schedules auto-paste.
                            setIntent(null);
                            return;
                        } else {
                            Toast.makeText(this, getString(R.string.invalid_url), Toast.LENGTH_LONG).show();
                            //Collect log
                            Map<String, Object> params = new HashMap<>();
                            params.put("event_url", sharedText);
                            AnalyticsLogger.getInstance().logEvent("tiktok_invalid_url", params);
                            // After the rejection toast and analytics event, control falls through
                            // to scheduleAutoPaste below and then returns.
                            setIntent(null);
                        }
                    }
                    // Text with no links reaches here with the intent still set, so every later
                    // resume runs this check again.
                    homeFragment.scheduleAutoPaste();
                }
                return;
            }
            homeFragment.scheduleAutoPaste();
        } else {
            homeFragment.scheduleAutoPaste();
        }
    }

    @Override
    public Unit invoke(Boolean pro) {
        super.invoke(pro);

        // Pro status is read from the billing manager, not from the pro argument. Ads are only
        // turned off here and never turned back on.
        boolean proUser = PurchasesBillingMananger.Companion.getSPurchasesBillingMananger().isProUser();
        if (proUser) {
            if (homeFragment != null) {
                homeFragment.disableAdShow(proUser);
            }
        }
        // Returns null where Kotlin expects Unit.
        return null;
    }
}
