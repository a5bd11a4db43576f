/*
 * Checks that DownloadViewModel turns a share link into a DownloadItemBean served by ResolverStub,
 * that an unknown link ends in its error data, and that a saved item can be found again through
 * HistoryViewModel and by link and download type. Each test writes its video's files with
 * TestSupport.video and then runs one view model call inside TestSupport.await, which clears the
 * LiveData, makes the call and runs the main looper until a non-null value is posted.
 */
package com.ixnevia.tsaverapp;

import static com.ixnevia.tsaverapp.TestSupport.await;
import static com.ixnevia.tsaverapp.TestSupport.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixnevia.db.DownloadItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.download.DownloadViewModel;
import app.download.HistoryViewModel;

@RunWith(RobolectricTestRunner.class)
public class ResolveAndSaveTest {
    /**
     * These are all the file names ResolverStub links, and each type's file has its own name, so
     * the ending of a URL shows which file that type resolved to.
     */
    private static final String[] ALL = {"play.mp4", "wmplay.mp4", "hdplay.mp4", "music.mp3", "cover.jpg"};

    @Test
    public void linkResolvesToTheVideosInfoAndLinks() throws Exception {
        String link = video("alice", "7001", "dancing", ALL);
        DownloadViewModel viewModel = new DownloadViewModel();

        // The third argument asks for HD. It is false here, so ResolverStub leaves out hdplay, and
        // the HD type is expected to fall back to play.mp4.
        DownloadItemBean item = await(viewModel.getInfoLiveData(), () -> viewModel.resolveShareUrl(link, false, false));
        assertEquals("alice", item.getAuthorNickname());
        assertEquals("dancing", item.getAuthorDesc());
        assertEquals(link, item.getShareUrl());
        assertTrue(item.getUrlByType(DownloadItemBean.Companion.getDOWNLOAD_NW()).endsWith("/7001/play.mp4"));
        assertTrue(item.getUrlByType(DownloadItemBean.Companion.getDOWNLOAD_WM()).endsWith("/7001/wmplay.mp4"));
        assertTrue(item.getUrlByType(DownloadItemBean.Companion.getDOWNLOAD_MP3()).endsWith("/7001/music.mp3"));
        assertTrue(item.getCover().endsWith("/7001/cover.jpg"));
        // without hd=1 the API gives no HD link, and HD falls back to the ordinary video
        assertTrue(item.getUrlByType(DownloadItemBean.Companion.getDOWNLOAD_HD_VIDEO()).endsWith("/7001/play.mp4"));

        // With the third argument true, the test expects the HD type to end in hdplay.mp4, which
        // ResolverStub lists only when the request carries hd=1.
        DownloadItemBean hd = await(viewModel.getInfoLiveData(), () -> viewModel.resolveShareUrl(link, false, true));
        assertTrue(hd.getUrlByType(DownloadItemBean.Companion.getDOWNLOAD_HD_VIDEO()).endsWith("/7001/hdplay.mp4"));
    }

    @Test
    public void unknownLinkEndsInTheErrorData() throws Exception {
        // This starts the resolver without writing video 404404, so its folder has no files and
        // ResolverStub answers code -1 with no data.
        TestSupport.videos();
        DownloadViewModel viewModel = new DownloadViewModel();
        Throwable error = await(viewModel.getErrorLiveData(),
                () -> viewModel.resolveShareUrl("https://www.tiktok.com/@nobody/video/404404", false, false));
        assertNotNull(error);
    }

    @Test
    public void savedItemIsFoundByLinkAndTypeAndListed() throws Exception {
        String link = video("bob", "7002", "cooking", ALL);
        DownloadViewModel viewModel = new DownloadViewModel();
        HistoryViewModel history = new HistoryViewModel();
        DownloadItemBean item = await(viewModel.getInfoLiveData(), () -> viewModel.resolveShareUrl(link, false, false));
        item.setDownloadType(DownloadItemBean.Companion.getDOWNLOAD_WM());
        item.setLocalSavePath("/saved/7002.mp4");
        item.setSaveTime(System.currentTimeMillis());
        viewModel.saveItem(item, false);

        // saveItem posts nothing to await, so settle calls loadHistory again and again until the
        // history holds the item, and fails after 15 s.
        TestSupport.settle(() -> await(history.getHistoryLiveData(), history::loadHistory).contains(item));
        // An empty list still counts as a posted value for await, because only null means it is
        // still waiting. That is why the MP3 lookup below can end with nothing found.
        List<DownloadItemBean> found = await(viewModel.getBeansLiveData(), () -> viewModel.loadBeans(link, DownloadItemBean.Companion.getDOWNLOAD_WM()));
        assertEquals(List.of(item), found);
        assertTrue(await(viewModel.getBeansLiveData(), () -> viewModel.loadBeans(link, DownloadItemBean.Companion.getDOWNLOAD_MP3())).isEmpty());
    }
}
