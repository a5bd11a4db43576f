/*
 * Home screen that takes a share URL (typed, pasted, auto-offered from the clipboard or passed in
 * the fragment's arguments), resolves it into a DownloadItemBean through DownloadViewModel and
 * downloads the chosen variant. Control runs submitUrl, then the info or error LiveData, then
 * showResult and showDownloadOptions, then startDownload and checkStoragePermission, then
 * loadBeans, and finally onItemsLoaded, which either reuses a saved file or starts the
 * FileDownloader with this fragment as its callback. currentItem, downloadType and the downloading
 * flag carry state across these asynchronous steps. When a download ends, history or favorites are
 * reloaded, the outer DownloadCallback is told, and an interstitial and banner ad are shown
 * depending on application flags.
 */
package com.ixnevia.tsaverapp.ui;

import downloader.FileDownloader;
import downloader.Downloader;

import base.BaseFragment;

import app.download.DownloadViewModel;
import app.download.HistoryViewModel;

import app.ui.DownloadOptionsDialog;
import dialog.LoadingDialog;
import app.ui.SubscriptionDialog;

import analytics.AnalyticsLogger;

import snackbar.SnackbarUtils;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.ixnevia.ad.AdMobLoader;
import com.ixnevia.billing.PurchasesBillingMananger;
import com.ixnevia.db.DownloadItemBean;
import com.ixnevia.tiksave.TikSaveApplication;
import com.ixnevia.tsaverapp.R;
import com.ixnevia.tsaverapp.util.AppUtils;
import com.ixnevia.tsaverapp.util.ImageUitls;
import com.ixnevia.tsaverapp.util.ShareUtils;
import com.ixnevia.tsaverapp.util.Utils;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements View.OnClickListener, DownloadViewModel.DownloadCallback {
    private static final String TAG = "HomeFragment";

    /**
     * Variant to fetch; set by setDownloadType before each download and read again when naming the
     * file, saving the item and picking which list to reload.
     */
    private int downloadType = DownloadItemBean.Companion.getDOWNLOAD_NW();

    private CoordinatorLayout snackbarParent;
    private ImageView pasteButton;
    private EditText urlInput;
    private HistoryViewModel viewModel;
    private DownloadViewModel downloadViewModel;

    private View bottomHelpView;
    private ImageView shareButton;
    private ImageView playButton;
    private ImageView downloadButton;
    private TextView downloadTextButton;
    private View loadingView;
    private ImageView helpButton;
    private TextView helpTextView;
    private TemplateView adView;

    // Result
    private ConstraintLayout resultLayout;
    private TextView titleView;
    private TextView authorView;
    private ImageView thumbnailView;
    private ProgressBar progressBar;
    private TextView progressText;
    private ImageView buyProButton;
    private SubscriptionDialog purchaseDialog;
    private Dialog loadingDialog;
    private View homeTextView;
    private ImageView closeButton;

    /**
     * Last clipboard text already offered by autoPasteClipboard, so the same link is not offered
     * again while it is still in the input.
     */
    private String lastUrl = "";
    /**
     * Item resolved by the last showResult; it is replaced, even with null, on every resolve
     * result, and download steps read the URL from it.
     */
    private DownloadItemBean currentItem;

    /**
     * Built once with the application context, so the downloader does not hold on to this
     * fragment's views or activity.
     */
    private final Downloader downloader = new FileDownloader(TikSaveApplication.appContext);

    private DownloadCallback callback;
    /**
     * True from startDownload until onDownloadComplete or onDownloadError; while set, taps on the
     * text download button are ignored.
     */
    private boolean downloading = false;

    /**
     * Offers the clipboard text only when it is a valid URL and not the case where it equals both
     * the current non-empty input and lastUrl. Example: input "x", clipboard "x" and lastUrl "x"
     * means nothing is offered, but a new clipboard link "y" is offered and lastUrl becomes "y".
     */
    private void autoPasteClipboard() {
        Editable editable = urlInput.getText();
        String urlString = "";
        if (editable != null) {
            urlString = editable.toString();
        }
        String clipText = AppUtils.getClipboardText(getContext());
        if (!(clipText.equals(urlString) && !TextUtils.isEmpty(urlString) && lastUrl.equals(clipText))) {
            if (ShareUtils.Companion.isValidAndSafeUrl(clipText)) {
                // current clipboard content is new
                lastUrl = clipText;
                Utils.Companion.getSharedString(getContext(), "LAST_AUTO_PASTE_STRING");

                if (TextUtils.isEmpty(urlString) && !TextUtils.isEmpty(clipText)) {
                    showPasteDialog(clipText);
                } else if (getActivity() != null && !TextUtils.isEmpty(clipText)) {
                    showPasteDialog(clipText);
                }
            }
        }
    }

    private void showPasteDialog(String pasteUrl) {
        if (getActivity() == null) {
            return;
        }

        if (TextUtils.isEmpty(pasteUrl)) {
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_paste_tips)
                .setMessage(R.string.dialog_paste_message)
                .setPositiveButton(R.string.button_download, (dialog, which) -> {
                    onPasteConfirmed(pasteUrl, dialog, which);
                })
                .setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setCancelable(true)
                .create();

        // The dialog's buttons exist only after show(), so styling has to come after it; getButton
        // can still return null, hence the checks.
        alertDialog.show();
        TextView positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        if (positiveButton != null) {
            positiveButton.setTextColor(getResources().getColor(R.color.colorAccent));
            positiveButton.setTypeface(null, Typeface.BOLD);
            positiveButton.setTextSize(16);
        }

        if (negativeButton != null) {
            negativeButton.setTextColor(getResources().getColor(R.color.textColorSecondary));
            negativeButton.setTextSize(14);
            negativeButton.setAlpha(0.7f);
        }
    }

    /**
     * Stores the accepted string under LAST_AUTO_PASTE_STRING, then clicks downloadButton, whose
     * handler pastes the clipboard into the input again and calls submitUrl.
     */
    private void onPasteConfirmed(String pasteUrl, DialogInterface dialog, int which) {
        urlInput.setText(pasteUrl);
        Utils.Companion.setSharedString(getContext(), "LAST_AUTO_PASTE_STRING", pasteUrl);
        downloadButton.callOnClick();
        dialog.dismiss();
    }

    /**
     * Validates the input, then switches the UI into its loading state and asks the view model to
     * resolve the URL; showResult later undoes every loading change made here, whether the resolve
     * succeeds or fails.
     */
    private void submitUrl() {
        final String shareUrl = urlInput.getText().toString();
        // Invalid input is reported and logged with the URL, and the input is enabled again, since
        // initViews starts it disabled.
        if (!Utils.Companion.isValidateTiktokShareUrl(shareUrl)) {
            if (getActivity() != null) {
                SnackbarUtils.show(getActivity(), snackbarParent, getActivity().getString(R.string.error_invalid_url), R.color.warning_text_color, R.color.colorWhite, 0);
                urlInput.setEnabled(true);
            }

            Map<String, String> eventAttribute = new HashMap<>();
            eventAttribute.put("event_url", shareUrl);
            AnalyticsLogger.getInstance().logEventWithParams("tiktok_invalid_url", eventAttribute);
            return;
        }

        AnalyticsLogger.getInstance().logEvent("gen_download_address_start");

        if (TextUtils.isEmpty(shareUrl) && getActivity() != null) {
            SnackbarUtils.show(getActivity(), snackbarParent, getActivity().getString(R.string.download_error_empty_url), R.color.error_text_color, R.color.colorWhite, -1);
            return;
        }
        downloadButton.setVisibility(View.INVISIBLE);

        // The null check keeps a single loading dialog open; showResult dismisses it and sets the
        // field back to null so the next submit can create a new one.
        if (TikSaveApplication.Companion.isLoadingDialogEnabled() && loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.show();
        }

        loadingView.setVisibility(View.VISIBLE);

        downloadTextButton.setEnabled(false);

        // The pro status is read at submit time and passed on to the resolver.
        downloadViewModel.resolveShareUrl(shareUrl, false, PurchasesBillingMananger.Companion.getSPurchasesBillingMananger().isProUser());
    }

    /**
     * A long press pastes the clipboard into the input; the watcher keeps the text download button
     * enabled only while the input holds at least one character.
     */
    private void bindInputListeners() {
        urlInput.setOnLongClickListener(view -> onUrlLongClick(view));
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // the text in the EditText just changed
                if (s.length() > 0) {
                    downloadTextButton.setEnabled(true);
                    downloadTextButton.setClickable(true);
                } else {
                    downloadTextButton.setEnabled(false);
                    downloadTextButton.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private boolean onUrlLongClick(View view) {
        AppUtils.pasteClipboardInto(view.getContext(), urlInput);
        // Returning true consumes the long press, so the default text-selection handling does not
        // also run.
        return true;
    }

    /**
     * Asks the view model for saved beans matching this share URL and type; the answer arrives in
     * onItemsLoaded. currentItem must be non-null here, which setDownloadType checks before this
     * is reached.
     */
    private void startDownloadTask() {
        downloadViewModel.loadBeans(currentItem.getShareUrl(), downloadType);
    }

    private void onShareItemReady(DownloadItemBean info) {
        if (info != null) {
            showResult(info, null);
        }
    }

    /**
     * showResult runs inside try because an exception thrown from the error path would otherwise
     * escape the LiveData observer.
     */
    private void onShareError(Throwable error) {
        try {
            showResult(null, error);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * A non-empty list means this URL and type were already downloaded, so the first saved entry
     * is shown and completed at once without downloading. This path does not pass through
     * onStartDownload, so no ad is shown before completion.
     */
    private void onItemsLoaded(List<DownloadItemBean> items) {
        try {
            if (items != null && items.size() > 0) {
                // already downloaded: reuse the saved file
                DownloadItemBean videoBean = items.get(0);
                showItemInfo(videoBean);
                onDownloadComplete(videoBean.getLocalSavePath(), true);
            } else {
                // The file name is "tiksave" plus the current time in milliseconds plus the
                // extension, for example "tiksave<millis>.mp3" for MP3 and ".mp4" for every other
                // type.
                String extString = (downloadType == DownloadItemBean.Companion.getDOWNLOAD_MP3()) ? ".mp3" : ".mp4";
                String fileName = "tiksave" + System.currentTimeMillis() + extString;
                if (downloadType == DownloadItemBean.Companion.getDOWNLOAD_MP3()) {
                    downloader.setVideoMode(false);
                } else {
                    downloader.setVideoMode(true);
                }
                downloader.download(TikSaveApplication.appContext, currentItem.getUrlByType(downloadType), fileName, this);
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            // Any failure while starting the download is reported through the same error path the
            // downloader uses.
            onDownloadError(e.toString());
        }
    }

    /**
     * MP3 downloads refresh the favorites list and every other type refreshes history; the shared
     * HistoryViewModel is scoped to the activity, so other screens see the reload.
     */
    private void notifyDownloadDone() {
        if (downloadType == DownloadItemBean.Companion.getDOWNLOAD_MP3()) {
            viewModel.loadFavorites();
        } else {
            viewModel.loadHistory();
        }
    }

    private void notifyCallback() {
        if (callback != null) {
            callback.onDownloadFinished();
        }
    }

    /**
     * Continues the flow begun by checkStoragePermission once the prompt from requestPermissions
     * returns.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startDownloadTask();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Looks up views, wires click listeners and subscribes to the view models. The resolve info
     * and error are observed with this fragment as lifecycle owner, while the bean list is
     * observed with the activity's lifecycle.
     */
    @Override
    protected void initViews() {
        helpButton = rootView.findViewById(R.id.menu_help);
        helpTextView = rootView.findViewById(R.id.btn_text_help);
        buyProButton = rootView.findViewById(R.id.menu_buy_pro);

        if (TikSaveApplication.Companion.isBuyProEnabled()) {
            buyProButton.setVisibility(View.VISIBLE);
        } else {
            buyProButton.setVisibility(View.GONE);
        }

        adView = rootView.findViewById(R.id.my_template);
        adView.setVisibility(View.INVISIBLE);

        pasteButton = rootView.findViewById(R.id.paste_button);
        urlInput = rootView.findViewById(R.id.url_input);
        // The input starts disabled; it is enabled again on the invalid-URL path in submitUrl.
        urlInput.setEnabled(false);
        homeTextView = rootView.findViewById(R.id.home_text_view);
        closeButton = rootView.findViewById(R.id.btn_home_text_close);
        bottomHelpView = rootView.findViewById(R.id.bottom_help_view);

        // The intro text shows until it is closed or a download starts; once it is hidden, the
        // banner ad is loaded here at start-up instead of in onStartDownload.
        if (Utils.Companion.getSharedBool(TikSaveApplication.appContext, "SHOW_HOME_TEXT_VIEW", true)) {
            homeTextView.setVisibility(View.VISIBLE);
        } else {
            homeTextView.setVisibility(View.GONE);
            loadBannerAd();
        }

        closeButton.setOnClickListener(this);
        bottomHelpView.setOnClickListener(this);

        snackbarParent = rootView.findViewById(R.id.root_parent);
        downloadButton = rootView.findViewById(R.id.download_button);
        downloadTextButton = rootView.findViewById(R.id.btn_text_download);
        loadingView = rootView.findViewById(R.id.loding_view_layout);
        loadingView.setVisibility(View.INVISIBLE);


        downloadTextButton.setOnClickListener(this);

        resultLayout = rootView.findViewById(R.id.result_layout);
        thumbnailView = rootView.findViewById(R.id.thumbnail_view);
        titleView = rootView.findViewById(R.id.title_view);
        authorView = rootView.findViewById(R.id.author_view);
        progressBar = rootView.findViewById(R.id.download_progressbar);
        progressText = rootView.findViewById(R.id.progress_text);
        resultLayout.setVisibility(View.GONE);

        helpButton.setOnClickListener(this);
        helpTextView.setOnClickListener(this);
        buyProButton.setOnClickListener(this);
        pasteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        shareButton = rootView.findViewById(R.id.share_button);
        playButton = rootView.findViewById(R.id.play_button);

        bindInputListeners();

        // HistoryViewModel comes from the activity so it is shared with other screens, while
        // DownloadViewModel is private to this fragment.
        viewModel = new ViewModelProvider(requireActivity()).get(HistoryViewModel.class);
        downloadViewModel = new ViewModelProvider(this).get(DownloadViewModel.class);
        downloadViewModel.getInfoLiveData().observe(this, item -> onShareItemReady(item));
        downloadViewModel.getErrorLiveData().observe(this, error -> onShareError(error));
        downloadViewModel.getBeansLiveData().observe(requireActivity(), items -> onItemsLoaded(items));
    }

    @Override
    protected void onInitComplete() {
    }

    /**
     * Uses the "share_url" argument once: if it differs from the current input, it fills the
     * input, triggers a download and clears the arguments so later calls return false. It returns
     * true only when a shared URL started a download.
     */
    public boolean handleShareArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String oldInputText = urlInput.getText().toString();
            String inputText = bundle.getString("share_url");
            if (inputText.equals(oldInputText)) {
                return false;
            }
            urlInput.setText(inputText);
            downloadTextButton.callOnClick();

            Map<String, String> eventAttribute = new HashMap<>();
            eventAttribute.put("event_url", inputText);
            AnalyticsLogger.getInstance().logEventWithParams("tiktok_directly_share", eventAttribute);
            setArguments(null);
            return true;
        }
        return false;
    }

    /**
     * Routes every click registered in initViews; menu_help has no body and falls through to
     * btn_text_help, so both open the same help screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home_text_close: {
                homeTextView.setVisibility(View.GONE);
                Utils.Companion.setSharedBool(TikSaveApplication.appContext, "SHOW_HOME_TEXT_VIEW", false);
                break;
            }
            case R.id.menu_buy_pro: {
                AnalyticsLogger.getInstance().logEvent("click_main_buy_pro");
                showPurchaseDialog();
                break;
            }
            case R.id.menu_help:

            case R.id.btn_text_help: {
                AnalyticsLogger.getInstance().logEvent("click_main_help");
                Context context = getContext();
                if (context != null) {
                    Intent intent = new Intent(context, HowDownloadActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.paste_button:
                AppUtils.handlePasteButton(getContext(), pasteButton);
                break;
            case R.id.download_button: {
                // This button replaces the input with clipboard text before submitting, unlike the
                // text download button, which submits whatever is typed.
                AppUtils.pasteClipboardInto(getContext(), urlInput);
                submitUrl();
                break;
            }
            case R.id.bottom_help_view: {
                AnalyticsLogger.getInstance().logEvent("click_main_bottom_text_help");
                Context context = getContext();
                if (context != null) {
                    Intent intent = new Intent(context, HowDownloadActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.btn_text_download: {
                if (downloading) {
                    return;
                }
                submitUrl();
                break;
            }
        }
    }

    /**
     * Only a visible ad view is hidden and its native ad destroyed; passing false changes nothing.
     */
    public void disableAdShow(boolean isDisable) {
        Log.d(TAG, "disableAdShow isDisable:" + isDisable);
        if (isDisable) {
            if (adView != null && adView.getVisibility() == View.VISIBLE) {
                adView.setVisibility(View.GONE);
                adView.destroyNativeAd();
            }
        }
    }

    private void onNoWatermarkClick(View view) {
        startDownload(DownloadItemBean.Companion.getDOWNLOAD_NW());
    }

    private void onWatermarkClick(View view) {
        startDownload(DownloadItemBean.Companion.getDOWNLOAD_WM());
    }

    private void onMp3Click(View view) {
        startDownload(DownloadItemBean.Companion.getDOWNLOAD_MP3());
    }

    private void onHdClick(View view) {
        startDownload(DownloadItemBean.Companion.getDOWNLOAD_HD_VIDEO());
    }

    private void shareVideo(String filePath, View view) {
        ShareUtils.Companion.shareVideoFile(getActivity(), filePath);
    }

    private void openPlayer(String filePath, View view) {
        NewPlayerActivity.Companion.startActivity(getActivity(), filePath, true);
    }

    /**
     * Created on first use and kept, so later results reuse the same dialog with a new bind.
     */
    DownloadOptionsDialog bottomDialog;

    /**
     * Free users skip the options dialog and get the no-watermark variant at once when direct
     * download is enabled; pro users and the disabled flag get the dialog, which is bound to the
     * new item after it is shown.
     */
    private void showDownloadOptions(DownloadItemBean videoBean) {
        if (getContext() == null) {
            return;
        }

        // without the options dialog, free users get the no-watermark video directly
        if (TikSaveApplication.Companion.isDirectDownloadEnabled() && !PurchasesBillingMananger.Companion.getSPurchasesBillingMananger().isProUser()) {
            startDownload(DownloadItemBean.Companion.getDOWNLOAD_NW());
            return;
        }

        if (bottomDialog == null) {
            bottomDialog = new DownloadOptionsDialog(getContext(), getActivity(), view -> onNoWatermarkClick(view),
                    view -> onWatermarkClick(view),
                    view -> onMp3Click(view),
                    view -> onHdClick(view));
        }

        bottomDialog.show();
        bottomDialog.bind(videoBean);

        AnalyticsLogger.getInstance().logEvent("show_download_bottom_dialog");
    }

    /**
     * Resets the result card for a new item: progress out of 100, an empty percentage text and a
     * hidden play button until completion.
     */
    private void showItemInfo(DownloadItemBean item) {
        resultLayout.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);
        ImageUitls.Companion.loadFirstFrameRemoteVideo(getContext(), thumbnailView, item.getCover());
        titleView.setText(item.getAuthorNickname());
        authorView.setText(item.getAuthorDesc());
        progressText.setText("");
        playButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Called by the downloader when a transfer begins. It hides the intro text for good, loads the
     * banner, and shows the interstitial here only when it is not set to appear after the
     * download.
     */
    @Override
    public void onStartDownload() {
        Log.d("Downlaod", "onStartDownload");
        showItemInfo(currentItem);
        Utils.Companion.setSharedBool(TikSaveApplication.appContext, "SHOW_HOME_TEXT_VIEW", false);
        homeTextView.setVisibility(View.GONE);

        loadBannerAd();

        if (!TikSaveApplication.Companion.isAdAfterDownloadEnabled()) {
            showInterstitialAd();
        }
    }

    /**
     * The bar's maximum is set to the total bytes on each update. For counts above 100 with a
     * known total, the text is the integer percentage, computed in long so soFarBytes * 100 cannot
     * overflow int: 512 of 2048 gives "25%".
     */
    @Override
    public void onDownloadProgress(int soFarBytes, int totalBytes) {
        Log.d("Downlaod", "onDownloadProgress");
        if (progressBar != null) {
            progressBar.setMax(totalBytes);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(soFarBytes);

            if (progressText.getVisibility() != View.VISIBLE) {
                progressText.setVisibility(View.VISIBLE);
            }

            String progressValue = "";
            if (soFarBytes > 100 && (totalBytes > 0)) {
                progressValue = soFarBytes * 100L / totalBytes + "%";
            } else if (soFarBytes < 100 && soFarBytes > 0) {
                progressValue = soFarBytes + "%";
            }
            Log.d(TAG, "progressValue:" + progressValue + " soFarBytes:" + soFarBytes + " totalBytes" + totalBytes);
            progressText.setText(progressValue);
        }
    }


    /**
     * Stores the type and continues toward the download only when an item has been resolved; with
     * no currentItem, only the type is remembered.
     */
    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
        if (currentItem != null) {
            checkStoragePermission();
        }
    }

    /**
     * Shared entry for the four option handlers and the direct path: closes the options dialog,
     * marks a download in progress, then continues through setDownloadType.
     */
    private void startDownload(int downloadType) {

        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }

        downloading = true;
        setDownloadType(downloadType);
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("download_type", downloadType + "");
        AnalyticsLogger.getInstance().logEventWithParams("download_start", eventAttribute);
    }

    /**
     * Both storage permissions must be granted to go straight to startDownloadTask; otherwise they
     * are requested with code 1001 and the flow goes on in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1001);
        } else {
            startDownloadTask();
        }
    }

    /**
     * Builds the subscription dialog once; a purchase from it launches the billing flow, and a
     * successful purchase refreshes the dialog's pro view. Each call shows the dialog and
     * refreshes it.
     */
    private void showPurchaseDialog() {
        if (getContext() != null) {
            if (purchaseDialog == null) {
                purchaseDialog = new SubscriptionDialog(getContext(), (skuDetails, layoutIndex) -> {
                    if (getActivity() != null) {
                        PurchasesBillingMananger.Companion.getSPurchasesBillingMananger().launchBillingFlow(getActivity(), skuDetails, layoutIndex, success -> {
                            if (success) {
                                purchaseDialog.updateProView();
                            }
                            return null;
                        });
                    }
                    return null;
                });
            }

            purchaseDialog.show();
            purchaseDialog.refresh();
        }
    }

    /**
     * Finishes both fresh downloads and reused saved files: it records success flags, saves the
     * item with its type, path and time, schedules the list reload and outer callback, and
     * switches the card to play and share actions for this path.
     */
    @Override
    public void onDownloadComplete(String savePathOrLink, boolean isMp3) {
        Log.d("Downlaod", "onDownloadComplete");
        downloading = false;
        try {
            Context context = getContext();
            if (context != null) {
                Utils.Companion.setSharedBool(context, "HAVE_DOWNLOAD_SUCCESS", true);
                // The first-success time is written only while the stored value is 0, so later
                // downloads keep the earliest time.
                long time = Utils.Companion.getSharedLong(context, "FIRST_TIME_DOWNLOAD_SUCCESS");
                if (time == 0) {
                    Utils.Companion.setSharedLong(context, "FIRST_TIME_DOWNLOAD_SUCCESS", System.currentTimeMillis());
                }
            }

            if (currentItem != null) {
                currentItem.setDownloadType(downloadType);
                currentItem.setLocalSavePath(savePathOrLink);
                currentItem.setSaveTime(System.currentTimeMillis());
                downloadViewModel.saveItem(currentItem, isMp3);
            }

            // The reload is posted at 500 ms and the outer callback at 700 ms, so the list reload
            // is requested before listeners are told the download finished.
            urlInput.postDelayed(this::notifyDownloadDone, 500);
            urlInput.postDelayed(this::notifyCallback, 700);

            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            progressText.setText("100%");
            progressText.setText("");
            progressText.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);

            // Both listeners capture this download's path, so each new completion rebinds them to
            // the latest file.
            playButton.setOnClickListener(view -> openPlayer(savePathOrLink, view));
            shareButton.setOnClickListener(view -> {
                shareVideo(savePathOrLink, view);
            });

            if (getActivity() != null) {
                SnackbarUtils.show(getActivity(), snackbarParent, getActivity().getString(R.string.download_success), R.color.success_text_color, R.color.colorWhite, 0);
            }

            AnalyticsLogger.getInstance().logEvent("download_finish");

            // Read-modify-write of the success counter in shared preferences; it goes from n to n
            // + 1 on each completion that reaches this line.
            long succeedCount = Utils.Companion.getSharedLong(TikSaveApplication.appContext, "DOWNLOAD_SUCCESS_COUNT");
            Utils.Companion.setSharedLong(TikSaveApplication.appContext, "DOWNLOAD_SUCCESS_COUNT", succeedCount + 1);
            if (TikSaveApplication.Companion.isAdAfterDownloadEnabled()) {
                showInterstitialAd();
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
        }

    }

    /**
     * Handles both resolve outcomes. It first undoes the loading state from submitUrl, then stores
     * info as currentItem, so a failure leaves currentItem null and setDownloadType will not start
     * anything.
     */
    private void showResult(DownloadItemBean info, Throwable error) {
        downloadTextButton.setEnabled(true);
        downloadButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        currentItem = info;
        if (info == null || info.isEmpty()) {
            if (getActivity() != null) {
                SnackbarUtils.show(getActivity(), snackbarParent, getActivity().getString(R.string.download_address_error), R.color.error_text_color, R.color.colorWhite, 0);
            }
            Map<String, String> attributes = new HashMap<>();
            // The error message is logged only when present; otherwise the failure event goes out
            // with an empty attribute map.
            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                attributes.put("event_url", error.getMessage());
            }
            AnalyticsLogger.getInstance().logEventWithParams("gen_download_address_failed", attributes);
            return;
        }

        AnalyticsLogger.getInstance().logEvent("gen_download_address_success");

        // The options dialog, or the direct download, is started before the resolved item is saved
        // with isMp3 false.
        showDownloadOptions(info);

        downloadViewModel.saveItem(info, false);
        AppUtils.onDownloadAddressReady(TikSaveApplication.appContext);
    }

    /**
     * Clears the downloading flag so the text button works again, reports the failure, hides the
     * result card and logs the message.
     */
    @Override
    public void onDownloadError(String e) {
        Log.d("Downlaod", "onDownloadError e:" + e);
        downloading = false;
        if (getActivity() != null) {
            SnackbarUtils.show(getActivity(), snackbarParent, getActivity().getString(R.string.download_failed), R.color.error_text_color, R.color.colorWhite, 0);
        }
        resultLayout.setVisibility(View.GONE);
        Map<String, String> eventAttribute = new HashMap<>();
        eventAttribute.put("event_url", e);
        AnalyticsLogger.getInstance().logEventWithParams("download_failed", eventAttribute);
    }


    /**
     * Loads the native ad into the template view unless it is already shown.
     */
    private void loadBannerAd() {
        // The try keeps an ad loading failure from breaking the calling flow; the early return
        // stops a second load while an ad is showing, since initViews starts the view as
        // INVISIBLE.
        try {
            if (adView.getVisibility() == View.VISIBLE) {
                return;
            }
            AdMobLoader.Companion.getAdLoader().loadNativeAd(getActivity(), adView, "ca-app-pub-0000000000000000/0000000000");
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Shows a rewarded or interstitial ad through the shared loader; the callback reloads both ad
     * units once one is shown and may offer the subscription afterwards.
     */
    private void showInterstitialAd() {
        AdMobLoader.Companion.getAdLoader().showRewardOrInterstitialAd(getActivity(), AdMobLoader.Companion.getAdLoader().getRewardUnitId(), AdMobLoader.Companion.getAdLoader().getWaitingDownloadUnitId(), new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();

                // The purchase dialog opens after an ad is dismissed only when more than
                // 43,200,000 ms, or 12 hours, have passed since the stored time, which is then
                // reset to now.
                long lastShowTime = Utils.Companion.getSharedLong(getActivity(), "LAST_SHOW_IN_APP_PURCHASE_DIALOG_TIME");
                // at most once every 12 hours
                if ((System.currentTimeMillis() - lastShowTime) > 43200000L) {
                    showPurchaseDialog();
                    AnalyticsLogger.getInstance().logEvent("auto_show_in_app_purchase_dialog");
                    Utils.Companion.setSharedLong(getActivity(), "LAST_SHOW_IN_APP_PURCHASE_DIALOG_TIME", System.currentTimeMillis());
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                AdMobLoader.Companion.getAdLoader().refreshRewardedAd(AdMobLoader.Companion.getAdLoader().getRewardUnitId());
                AdMobLoader.Companion.getAdLoader().refreshInterstitialAd(AdMobLoader.Companion.getAdLoader().getWaitingDownloadUnitId());
            }
        }, "show_ad_waiting_download_both_type");
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Auto-paste from the clipboard runs only when no shared URL was taken from the arguments, and
     * it is posted with a 500 ms delay.
     */
    public void scheduleAutoPaste() {
        if (!handleShareArguments()) {
            downloadButton.postDelayed(this::autoPasteClipboard, 500);
        }
    }

    /**
     * Outer listener told 700 ms after each completion handled by onDownloadComplete, after the
     * list reload has been posted.
     */
    public interface DownloadCallback {
        void onDownloadFinished();
    }
}
