package com.ixnevia.tsaverapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.ixnevia.tsaverapp.ui.NewMainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.ui.DownloadOptionsDialog;
import resolver.ResolverStub;

/** The resolver stand-in (one per JVM, where the pom points the app's resolver setting) and waits on the app's threads. */
final class TestSupport {
    private static File folder;

    /**
     * Synchronized so concurrent first calls make one folder and one server.
     */
    static synchronized File videos() throws IOException {
        if (folder == null) {
            folder = Files.createTempDirectory("videos").toFile();
            // Binds the fixed port that tiksave.api names, so that property must be set before the
            // first call.
            new ResolverStub(folder, URI.create(System.getProperty("tiksave.api")).getPort());
        }
        return folder;
    }

    /** Writes the named files of a video for the stand-in (each file's bytes differ) and returns its share link. */
    static String video(String author, String id, String title, String... names) throws IOException {
        File dir = new File(videos(), id);
        dir.mkdirs();
        Files.write(new File(dir, "title.txt").toPath(), title.getBytes(StandardCharsets.UTF_8));
        for (String name : names) {
            // The length is 150,000 bytes plus 1,000 per name character: play.mp4 gets 158,000 and
            // hdplay.mp4 gets 160,000.
            byte[] bytes = new byte[150_000 + name.length() * 1000];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (i * 31 + name.hashCode());
            }
            Files.write(new File(dir, name).toPath(), bytes);
        }
        return "https://www.tiktok.com/@" + author + "/video/" + id;
    }

    static File file(String id, String name) throws IOException {
        return new File(new File(videos(), id), name);
    }

    /** Runs the main looper, its clock too, until done holds, or fails after 15 s. */
    static void settle(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        // Checked before any pass, so a condition that already holds costs only the final idle.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass gives 50 ms of looper time and 20 ms of real sleep so worker threads
            // finish. The 15 s limit is wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest snackbar's text view on Home, or null. */
    static TextView snackbar(NewMainActivity main) {
        ViewGroup parent = main.findViewById(R.id.root_parent);
        // Walks backwards because the newest snackbar is the last child added.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            TextView text = parent.getChildAt(i).findViewById(com.google.android.material.R.id.snackbar_text);
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** Types the link on Home and taps Download; returns the options dialog once the link resolves. */
    static Dialog resolveOnHome(NewMainActivity main, String link) {
        ((EditText) main.findViewById(R.id.url_input)).setText(link);
        main.findViewById(R.id.btn_text_download).performClick();
        settle(() -> ShadowDialog.getLatestDialog() instanceof DownloadOptionsDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Resolves the link on Home, taps the option and waits for the outcome's snackbar. */
    static String downloadOnHome(NewMainActivity main, String link, int option) {
        return choose(main, resolveOnHome(main, link), option);
    }

    /** Taps the option in the options dialog (storage allowed) and waits for the outcome's snackbar. */
    static String choose(NewMainActivity main, Dialog options, int option) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TextView before = snackbar(main);
        options.findViewById(option).performClick();
        // Waits for a different view, not different text, so a repeated message still counts.
        settle(() -> snackbar(main) != before);
        return snackbar(main).getText().toString();
    }

    /** Clears data, runs the request, and returns the value it posts. */
    static <T> T await(MutableLiveData<T> data, Runnable request) {
        // Cleared first so a value left from an earlier request is not taken as the answer. A
        // request that posts nothing times out.
        data.setValue(null);
        request.run();
        settle(() -> data.getValue() != null);
        return data.getValue();
    }
}
