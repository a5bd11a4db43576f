/*
 * Runs the launch screen: it starts an analytics session, starts ad consent gathering, and
 * initialises ads for non-pro users. When an ACTION_SEND intent carries a URL that passes the
 * ShareUtils check, the URL is added to the intent extras under "shared_url". Pro users move on to
 * the main screen at once. Other users see a five-second countdown and then an app-open ad, and
 * the main screen opens once the ad listener reports completion. openMain finishes this screen and
 * hands the intent extras to NewMainActivity.start.
 */
package com.ixnevia.tsaverapp.ui;

import helper.ConsentHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import analytics.AnalyticsLogger;

import com.ixnevia.ad.AdMobLoader;
import com.ixnevia.tiksave.TikSaveApplication;
import com.ixnevia.tsaverapp.R;
import com.ixnevia.tsaverapp.base.BaseActivity;
import com.ixnevia.tsaverapp.util.ShareUtils;
import com.google.android.ump.FormError;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private static boolean sessionStarted = false;

    /**
     * init is called with this activity in initViews.
     */
    private ConsentHelper consentHelper = new ConsentHelper();

    private TextView countdownView;
    private long countdownSeconds;
    private CountDownTimer countdownTimer;

    private final AtomicBoolean navigated = new AtomicBoolean(false);

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initViews() {
        // The view must be found before the countdown starts, because every tick writes to it.
        countdownView = findViewById(R.id.countdown_text);

        applyWindowInsets(findViewById(R.id.main_parent));

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // This runs before openMain can read the extras, so an accepted shared URL is
            // forwarded to the main screen.
            handleShareIntent(intent, extras);
        }

        consentHelper.init(this);
        // Pro users skip both the countdown and the ad.
        if (AdMobLoader.Companion.isUserPro().invoke()) {
            openMain();
        } else {
            startCountdown(5000L);
        }
    }

    @Override
    public void initData() {

    }

    private void startCountdown(long durationMillis) {
        countdownTimer = new CountDownTimer(durationMillis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // toSeconds truncates, so one is added to show a 1-based countdown. For example,
                // 4990 ms left shows 5 and 990 ms left shows 1.
                countdownSeconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1L;
                countdownView.setText(String.valueOf(countdownSeconds));
            }

            @Override
            public void onFinish() {
                countdownSeconds = 0;
                ((TikSaveApplication) getApplication()).showAdIfAvailable(SplashActivity.this, new TikSaveApplication.OnShowAdCompleteListener() {
                    @Override
                    public void onShowAdComplete() {
                        // Navigation waits for this callback, so the main screen opens only when
                        // the application reports the ad step as done.
                        openMain();
                    }
                });
            }
        }.start();
    }

    private void handleShareIntent(Intent intent, Bundle extras) {
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            String sharedUrl = intent.getStringExtra(Intent.EXTRA_TEXT);

            if (sharedUrl != null && !sharedUrl.isEmpty()) {
                // Accept only valid URLs from safe sources
                if (ShareUtils.Companion.isValidAndSafeUrl(sharedUrl)) {
                    if (extras == null) {
                        extras = new Bundle();
                    }
                    // The original EXTRA_TEXT stays in the bundle next to the added key.
                    extras.putString("shared_url", sharedUrl);
                    // The updated bundle is written back because openMain reads the extras from
                    // the intent again, not from this local variable.
                    intent.putExtras(extras);
                    Log.d(TAG, "Valid shared URL received: " + sharedUrl);
                } else {
                    // A rejected URL leaves the intent unchanged.
                    Log.w(TAG, "Rejected URL from unknown source: " + sharedUrl);
                }
            }
        }
    }

    public void openMain() {
        Intent intent = getIntent();
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }
        // finish is called before the main screen starts, so this screen does not stay in the back
        // stack. The NEW_TASK and CLEAR_TASK flags that start adds for non-null extras also drop
        // it.
        finish();
        NewMainActivity.start(this, extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.getInstance().startSession(this);
        sessionStarted = true;

        // Consent errors are only logged. Navigation does not wait for this result.
        AdMobLoader.Companion.getAdLoader().gatherConsent(this, new AdMobLoader.OnConsentGatheringCompleteListener() {
            @Override
            public void onConsentGatheringComplete(FormError formError) {
                if (formError != null) {
                    Log.e(TAG, "Consent gathering failed: " + formError.getMessage());
                } else {
                    Log.d(TAG, "Consent gathering complete.");
                }
            }
        });

        // Initialize the Google Mobile Ads SDK.
        if (AdMobLoader.Companion.getAdLoader().canRequestAds() && !AdMobLoader.Companion.isUserPro().invoke()) {
            AdMobLoader.Companion.getAdLoader().initializeMobileAds();
            ((TikSaveApplication) getApplication()).loadAd(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (countdownTimer != null) {
            // Cancelling stops a pending onFinish from showing an ad or opening the main screen
            // after this activity is gone.
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }
}
