/*
 * Robolectric tests of launch and ads. launch builds SplashActivity with an intent and returns
 * whatever it started. openMain checks that the intent targets NewMainActivity, builds that
 * activity and drains the main looper. Ad loads are counted through AdSharePerferceUitl, which
 * setUp points at the test application, and adLoads reads the per-unit count from the
 * AD_COUNT_FILE_NAME preferences. The tests cover the free user's splash wait, the Pro path with
 * no ad loads, Home's native ad, and text shared into the app with ACTION_SEND.
 */
package com.ixnevia.tsaverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.ui.DownloadOptionsDialog;

import com.google.android.ads.nativetemplates.TemplateView;
import com.ixnevia.config.AdSharePerferceUitl;
import com.ixnevia.tiksave.TikSaveApplication;
import com.ixnevia.tsaverapp.ui.NewMainActivity;
import com.ixnevia.tsaverapp.ui.SplashActivity;
import com.ixnevia.tsaverapp.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void countAdsOfThisApp() {
        // Robolectric gives each test a new application with empty preferences, so every count
        // starts at zero.
        AdSharePerferceUitl.Companion.setInstance(new AdSharePerferceUitl(app));
    }

    private int adLoads(String unitId) {
        // A unit that was never loaded reads 0 through the default.
        return app.getSharedPreferences("AD_COUNT_FILE_NAME", Context.MODE_PRIVATE).getInt(unitId + "_count_in_24hs", 0);
    }

    /** Starts SplashActivity as Android does and returns the intent it starts NewMainActivity with, if any. */
    private Intent launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Null while the splash has not started anything yet, as during its countdown.
        return shadowOf(splash).getNextStartedActivity();
    }

    private NewMainActivity openMain(Intent intent) {
        assertEquals(NewMainActivity.class.getName(), intent.getComponent().getClassName());
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        // Drains main-thread work posted while the activity was set up, so the assertions see its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void freeUserWaitsOutTheCountdownAndTheAppOpenAd() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // After 4 seconds the splash is still waiting: nothing has started, but the app-open ad
        // has been requested once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(1, adLoads("ca-app-pub-0000000000000000/0000000001"));

        // Two more seconds, 6 in all, end the wait, and the splash then starts NewMainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NewMainActivity main = openMain(shadowOf(splash).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_one_container).getVisibility());
        // The Manage tab is INVISIBLE rather than GONE, and its fragment is already added while
        // hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tab_two_container).getVisibility());
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.tab_two_container));
    }

    @Test
    public void anAppOpenAdThatFailsToShowStillLetsItsCallerGoOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // With the splash already finished, the listener is still expected to have run by the time
        // showAdIfAvailable returns.
        splash.finish();
        boolean[] done = {false};
        ((TikSaveApplication) app).showAdIfAvailable(splash, () -> done[0] = true);
        assertTrue(done[0]);
    }

    @Test
    public void proUserGoesStraightOnWithoutAds() {
        // Pro is set before the splash is built, so the splash never loads the app-open ad.
        Utils.Companion.setSharedBool(app, "KEY_USER_PRO", true);
        Intent intent = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(0, adLoads("ca-app-pub-0000000000000000/0000000001"));

        Utils.Companion.setSharedBool(app, "SHOW_HOME_TEXT_VIEW", false);
        NewMainActivity main = openMain(intent);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.my_template).getVisibility());
        // The unit counted for Home's native ad also stays at zero for a Pro user.
        assertEquals(0, adLoads("ca-app-pub-0000000000000000/0000000000"));
    }

    @Test
    public void freeUsersHomeShowsANativeAdAndCountsIt() {
        Utils.Companion.setSharedBool(app, "SHOW_HOME_TEXT_VIEW", false);
        NewMainActivity main = openMain(new Intent(app, NewMainActivity.class));
        TemplateView adView = main.findViewById(R.id.my_template);
        assertEquals(View.VISIBLE, adView.getVisibility());
        // A non-null native ad shows that an ad was loaded and handed to the template.
        assertNotNull(adView.getNativeAd());
        assertEquals(1, adLoads("ca-app-pub-0000000000000000/0000000000"));
    }

    @Test
    public void sharedTikTokLinkIsPutInTheInputAndSubmitted() throws Exception {
        String link = TestSupport.video("carol", "7101", "sunset", "play.mp4");
        Utils.Companion.setSharedBool(app, "KEY_USER_PRO", true);
        // The splash passes the shared text on as the shared_url extra of the intent it starts.
        Intent intent = launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link));
        assertEquals(link, intent.getStringExtra("shared_url"));
        NewMainActivity main = openMain(intent);
        assertEquals(link, ((EditText) main.findViewById(R.id.url_input)).getText().toString());
        // The shared link is also submitted, ending in the options dialog, which settle waits for.
        TestSupport.settle(() -> ShadowDialog.getLatestDialog() instanceof DownloadOptionsDialog);
    }

    @Test
    public void otherSharedTextShowsTheInvalidUrlToast() {
        Utils.Companion.setSharedBool(app, "KEY_USER_PRO", true);
        // Shared text whose only link is on another host ends in the invalid_url toast once Home
        // opens.
        openMain(launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see https://example.com/x")));
        assertEquals(app.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast());
    }
}
