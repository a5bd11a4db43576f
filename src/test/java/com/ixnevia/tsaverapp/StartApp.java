/*
 * Keeps one session moving through a single polling loop. Each pass builds the activity the app
 * last asked for, taps the format option once in each new options dialog, and prints any new toast
 * or snackbar text. Then it advances the main looper and reads the next started intent. The loop
 * ends 60 s after it begins, or one second after the last printed event, and the saved files are
 * listed last.
 */
package com.ixnevia.tsaverapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixnevia.tsaverapp.ui.SplashActivity;
import com.ixnevia.tsaverapp.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Objects;

import app.ui.DownloadOptionsDialog;
import resolver.ResolverStub;

/**
 * The app's start (README), not a test: Robolectric is the host and this class does its part. It
 * starts the resolver stand-in on 127.0.0.1 over -Dvideos, points the app at it, launches
 * SplashActivity as the launcher does, or shares -Dlink into it as the share sheet does, starts
 * each activity the app starts, taps -Dformat (nw, wm, mp3, hd) in the options dialog for the user,
 * and prints what the user sees until the download settles.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        String link = System.getProperty("link");
        // Port 0 gives ResolverStub any free port, and the property is set before the first
        // activity is built.
        System.setProperty("tiksave.api", new ResolverStub(new File(System.getProperty("videos", "videos")), 0).baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted ahead of time, so a download does not wait on a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent next = link == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        // Setting the component lets the first pass of the loop build SplashActivity from this
        // intent.
        next.setClass(app, SplashActivity.class);
        Activity activity = null;
        String toast = null;
        String snackbar = null;
        Dialog chosen = null;
        // Long.MAX_VALUE means no event has happened yet. Each event then sets this to one second
        // ahead, so the loop stops once a second passes with nothing new.
        long settleAt = Long.MAX_VALUE;
        // For example, a toast at t sets settleAt to t+1000, so the loop stops then unless a
        // snackbar at t+400 pushes it on to t+1400. The 60 s end still applies either way.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < Math.min(end, settleAt); ) {
            // Only intents that name a component are built as activities. Others, such as a view
            // intent for a link, are just printed.
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                System.out.println("activity: " + activity.getClass().getSimpleName());
                // On a launcher start with no link, no download follows, so reaching the first
                // screen after the splash starts the one-second settle.
                if (link == null && !(activity instanceof SplashActivity)) {
                    settleAt = System.currentTimeMillis() + 1000;
                }
            } else if (next != null) {
                System.out.println("started: " + next.getAction());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Remembering the chosen dialog stops the loop from tapping the same dialog again on
            // later passes while it is still showing.
            if (dialog instanceof DownloadOptionsDialog && dialog.isShowing() && dialog != chosen) {
                chosen = dialog;
                String format = System.getProperty("format", "nw");
                // Any format other than wm, mp3 or hd taps the ordinary download button.
                int option = format.equals("wm") ? R.id.tvDownloadWithWaterMarkBtn : format.equals("mp3") ? R.id.tvDownloadMP3Btn
                        : format.equals("hd") ? R.id.tvDownloadHdVideo : R.id.tvDownloadBtn;
                System.out.println("options dialog: " + ((TextView) dialog.findViewById(R.id.tvAuthorName)).getText() + ", tapping " + format);
                dialog.findViewById(option).performClick();
            }
            // Only a toast text that differs from the last one counts as a new event, so the same
            // toast seen on later passes does not reset the settle time.
            if (!Objects.equals(toast, ShadowToast.getTextOfLatestToast())) {
                toast = ShadowToast.getTextOfLatestToast();
                System.out.println("toast: " + toast);
                settleAt = System.currentTimeMillis() + 1000;
            }
            // The snackbar is looked up by its text view's id in the current activity. It is null
            // when no snackbar is showing.
            TextView bar = activity == null ? null : activity.findViewById(com.google.android.material.R.id.snackbar_text);
            if (bar != null && !Objects.equals(snackbar, bar.getText().toString())) {
                snackbar = bar.getText().toString();
                System.out.println("snackbar: " + snackbar);
                settleAt = System.currentTimeMillis() + 1000;
            }
            // The looper's clock moves 100 ms, so delayed messages run. The real sleep gives
            // threads off the main looper time to move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // This is null when nothing new was started, so the next pass builds nothing and only
            // polls.
            next = shadowOf(app).getNextStartedActivity();
        }
        // listFiles gives null when the folder is missing, and the loop below then prints nothing.
        File[] saved = FileUtils.Companion.getAppSpecificAlbumStorageDir(app, "TikSave").listFiles();
        for (File file : saved == null ? new File[0] : saved) {
            System.out.println("saved: " + file + " (" + file.length() + " bytes)");
        }
    }
}
