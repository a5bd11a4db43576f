/*
 * Robolectric tests of the Home tab's download path, driven through TestSupport. videos runs
 * before each test. video takes an author, an id, a description and file names, and its result is
 * used as the link. file(id, name) names the served files that saved copies are compared against.
 * The tests cover a full download with its history record, reuse of a saved file for the same link
 * and type, the failure messages, and the paste dialog shown for a copied link.
 */
package com.ixnevia.tsaverapp;

import static com.ixnevia.tsaverapp.TestSupport.downloadOnHome;
import static com.ixnevia.tsaverapp.TestSupport.file;
import static com.ixnevia.tsaverapp.TestSupport.settle;
import static com.ixnevia.tsaverapp.TestSupport.video;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.ixnevia.db.DownloadItemBean;
import com.ixnevia.tsaverapp.ui.NewMainActivity;
import com.ixnevia.tsaverapp.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.download.HistoryViewModel;
import app.ui.DownloadOptionsDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeDownloadTest {
    private NewMainActivity main;

    @Before
    public void openHome() throws Exception {
        TestSupport.videos();
        main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    /** The saved path Home's play button opens. */
    private String playedPath() {
        main.findViewById(R.id.play_button).performClick();
        return shadowOf(main).getNextStartedActivity().getStringExtra("path");
    }

    @Test
    public void chosenFileIsDownloadedSavedRecordedAndReused() throws Exception {
        String link = video("dora", "7201", "at the beach", "play.mp4", "wmplay.mp4", "music.mp3", "cover.jpg");
        Dialog options = TestSupport.resolveOnHome(main, link);
        assertEquals("dora", ((TextView) options.findViewById(R.id.tvAuthorName)).getText().toString());
        assertEquals("at the beach", ((TextView) options.findViewById(R.id.tvAuthorDesc)).getText().toString());
        options.dismiss();

        assertEquals(main.getString(R.string.download_success), downloadOnHome(main, link, R.id.tvDownloadBtn));
        // Matching the file's byte length means progress is counted in bytes, not as a percentage.
        assertEquals(file("7201", "play.mp4").length(), ((ProgressBar) main.findViewById(R.id.download_progressbar)).getMax());
        assertEquals(View.VISIBLE, main.findViewById(R.id.share_button).getVisibility());
        String saved = playedPath();
        // The played file must sit inside app-specific external storage.
        assertTrue(saved.startsWith(main.getExternalFilesDir(null).getPath()));
        assertArrayEquals(Files.readAllBytes(file("7201", "play.mp4").toPath()), Files.readAllBytes(new File(saved).toPath()));
        HistoryViewModel history = new ViewModelProvider(main).get(HistoryViewModel.class);
        // The history record is written asynchronously, so the check is retried through settle
        // rather than asserted once.
        settle(() -> {
            List<DownloadItemBean> items = TestSupport.await(history.getHistoryLiveData(), history::loadHistory);
            return items.stream().anyMatch(item -> item.getLocalSavePath().equals(saved));
        });

        // the same link and type again: the saved file, without fetching it again
        assertTrue(file("7201", "play.mp4").delete());
        // The served file is gone, so this success can only come from the earlier download's
        // record.
        assertEquals(main.getString(R.string.download_success), downloadOnHome(main, link, R.id.tvDownloadBtn));
        // The same path as before shows that no second file was made.
        assertEquals(saved, playedPath());

        // A different type for the same link is not reused: the audio is fetched and saved as its
        // own file.
        assertEquals(main.getString(R.string.download_success), downloadOnHome(main, link, R.id.tvDownloadMP3Btn));
        assertArrayEquals(Files.readAllBytes(file("7201", "music.mp3").toPath()), Files.readAllBytes(new File(playedPath()).toPath()));
    }

    @Test
    public void failuresShowTheirSnackbars() throws Exception {
        EditText input = main.findViewById(R.id.url_input);
        // A well-formed URL on another host counts as invalid.
        input.setText("https://example.com/@dora/video/7201");
        main.findViewById(R.id.btn_text_download).performClick();
        settle(() -> TestSupport.snackbar(main) != null);
        assertEquals(main.getString(R.string.error_invalid_url), TestSupport.snackbar(main).getText().toString());

        // This link was never registered with video, so resolving it fails.
        String unknown = "https://www.tiktok.com/@nobody/video/7299";
        input.setText(unknown);
        main.findViewById(R.id.btn_text_download).performClick();
        // Waits on the text itself, because the earlier snackbar is already present.
        settle(() -> TestSupport.snackbar(main).getText().toString().equals(main.getString(R.string.download_address_error)));

        String link = video("erin", "7202", "gone", "wmplay.mp4");
        Dialog options = TestSupport.resolveOnHome(main, link);
        // The link resolves first, then its file is deleted, so the download that follows fails.
        assertTrue(file("7202", "wmplay.mp4").delete());
        assertEquals(main.getString(R.string.download_failed), TestSupport.choose(main, options, R.id.tvDownloadWithWaterMarkBtn));

        // a gallery copy whose file is missing gives no gallery entry
        assertNull(FileUtils.Companion.copyPrivateToDownload(main, new File(main.getCacheDir(), "missing.mp4").getPath(), "missing.mp4"));
    }

    @Test
    public void tikTokLinkOnTheClipboardBringsThePasteDialog() throws Exception {
        String link = video("finn", "7203", "snow", "play.mp4");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Setting the primary clip is enough; Home is expected to notice it and show an
        // AlertDialog.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button queued before the input is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(link, ((EditText) main.findViewById(R.id.url_input)).getText().toString());
        // After the paste the link is submitted without another tap, ending in the options dialog.
        settle(() -> ShadowDialog.getLatestDialog() instanceof DownloadOptionsDialog);
    }
}
