/*
 * Robolectric tests of the Manage tab and the player. Each test starts from an empty database.
 * save writes a three-byte file into the app album directory and records it through
 * DownloadViewModel.saveItem. The Manage test checks that items are listed newest first by save
 * time, that a tap opens NewPlayerActivity with the path, that share offers the file through the
 * app's FileProvider, and that delete removes both the row and the record. Further tests check the
 * player's video path and position display after a seek, and the Manage tab's icon after a Home
 * download.
 */
package com.ixnevia.tsaverapp;

import static com.ixnevia.tsaverapp.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixnevia.db.DownloadItemBean;
import com.ixnevia.tsaverapp.ui.NewMainActivity;
import com.ixnevia.tsaverapp.ui.NewPlayerActivity;
import com.ixnevia.tsaverapp.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.download.DownloadViewModel;
import app.download.HistoryViewModel;
import data.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class ManageAndPlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void emptyDatabase() throws Exception {
        // The clear runs on its own thread, and join makes it finish before the test body starts.
        Thread clear = new Thread(() -> DatabaseManager.Companion.getDatabase().clearAllTables());
        clear.start();
        clear.join();
    }

    /** Saves a downloaded file as the app's view model does, and returns its path. */
    private String save(DownloadViewModel viewModel, String author, long saveTime) throws Exception {
        File file = new File(FileUtils.Companion.getAppSpecificAlbumStorageDir(app, "TikSave"), author + ".mp4");
        // Three bytes are enough, because only the path and file name are checked later.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // Only the link, author, text, DOWNLOAD_NW, path and saveTime carry real values; saveTime
        // decides the list order checked below.
        DownloadItemBean item = new DownloadItemBean("https://www.tiktok.com/@" + author + "/video/1", 0L, author, "text of " + author,
                "", "", null, "", "", "", "", "", 0, DownloadItemBean.Companion.getDOWNLOAD_NW(), file.getPath(), saveTime);
        viewModel.saveItem(item, false);
        return file.getPath();
    }

    @Test
    public void manageTabListsOpensSharesAndDeletesSavedVideos() throws Exception {
        DownloadViewModel viewModel = new DownloadViewModel();
        save(viewModel, "gina", 1000L);
        String newer = save(viewModel, "hugo", 2000L);
        HistoryViewModel history = new HistoryViewModel();
        // Waits until both records can be read, so the Manage list is built from both.
        settle(() -> TestSupport.await(history.getHistoryLiveData(), history::loadHistory).size() == 2);

        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        main.findViewById(R.id.tab_two_button).performClick();
        LinearLayout list = main.findViewById(R.id.manage_list);
        // The list fills asynchronously after the tab click, hence settle.
        settle(() -> list.getChildCount() == 2);
        // The item saved at 2000 comes before the one saved at 1000: newest first.
        assertEquals("hugo", ((TextView) list.getChildAt(0).findViewById(R.id.tvAuthorName)).getText().toString());
        assertEquals("text of gina", ((TextView) list.getChildAt(1).findViewById(R.id.tvAuthorDesc)).getText().toString());

        list.getChildAt(0).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(NewPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(newer, play.getStringExtra("path"));

        list.getChildAt(1).findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream is a content Uri under the app's
        // FileProvider authority, not a file path.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.ixnevia.tsaverapp.fileprovider", "content://" + stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/gina.mp4"));

        // The row disappears at once, while the record's removal is checked through settle.
        list.getChildAt(1).findViewById(R.id.delete_button).performClick();
        assertEquals(1, list.getChildCount());
        settle(() -> TestSupport.await(history.getHistoryLiveData(), history::loadHistory).size() == 1);
    }

    @Test
    public void playerPlaysTheFileAndKeepsItsPositionShown() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds the player's intent through its own helper; the intent is then read from the
        // shadow and used to build the player.
        NewPlayerActivity.Companion.startActivity(home, "/saved/video.mp4", true);
        Intent intent = shadowOf(home).getNextStartedActivity();
        NewPlayerActivity player = Robolectric.buildActivity(NewPlayerActivity.class, intent).setup().get();
        VideoView videoView = player.findViewById(R.id.video_view);
        ShadowVideoView shadow = shadowOf(videoView);
        assertEquals("/saved/video.mp4", shadow.getVideoPath());
        // START means playback was started as the player opened.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        videoView.seekTo(65_000);
        // Idling 300 ms runs the player's posted updates, so the seek bar and label reflect the
        // seek.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        SeekBar seekBar = player.findViewById(R.id.seek_bar);
        // Taking the minimum with getMax allows for a seek bar whose max is shorter than 65 s.
        assertEquals(Math.min(65_000, seekBar.getMax()), seekBar.getProgress());
        // 65 000 ms is 1 minute 5 seconds, shown as 1:05 with the seconds padded to two digits.
        assertEquals("1:05", ((TextView) player.findViewById(R.id.tv_start_time)).getText().toString());
    }

    @Test
    public void manageTabShowsItsNewItemIconAfterADownloadOnHome() throws Exception {
        String link = TestSupport.video("ivy", "7401", "rain", "play.mp4");
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        RadioButton manageTab = main.findViewById(R.id.tab_two_button);
        TestSupport.downloadOnHome(main, link, R.id.tvDownloadBtn);
        // One second lets the download's completion reach the tab icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getCreatedFromResId names the resource the top compound drawable came from;
        // tab_manage_new marks a new item.
        assertEquals(R.drawable.tab_manage_new, shadowOf(manageTab.getCompoundDrawables()[1]).getCreatedFromResId());

        manageTab.performClick();
        // Opening the tab switches the icon back to tab_manage_white, clearing the mark.
        assertEquals(R.drawable.tab_manage_white, shadowOf(manageTab.getCompoundDrawables()[1]).getCreatedFromResId());
    }
}
