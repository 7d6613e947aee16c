/*
 * Drives the film stills screens under Robolectric against a backend started fresh for each test:
 * the grid reached from the film detail, the download from the single-image preview, and the
 * gallery preview. Each test builds its activities from intents, then waits with StandIn.waitUntil
 * or StandIn.settle for background loads to reach the main looper before checking views, started
 * intents and saved files. setUp turns first-run off so no guide overlay covers the screens, and
 * tearDown stops the server so no state carries into the next test. The count helper reports data
 * rows only, so paging checks are not skewed by header or footer rows.
 */
package com.zendara.cinema.core.activity;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.adapter.HeaderFooterAdapter;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CommonUtil;
import com.zendara.cinema.core.views.ImagePreview.GalleryView;
import com.zendara.cinema.core.views.ZendaRaProgressBar;
import com.zendara.cinema.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the stills grid pages as it is scrolled, and a still opened from it is saved to a file. */
@RunWith(RobolectricTestRunner.class)
public class FilmStillsTest {

    /**
     * The backend for the current test, started in setUp and stopped in tearDown; the download
     * test builds its URLs from its baseUrl.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // With first-run off, MainActivity lays no guide, so clicks and toasts here are not caught
        // by an overlay.
        AuthUtils.setFirst(false);
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    /** The data rows of a HeaderFooterAdapter list, 0 before it has one. */
    static int count(RecyclerView list) {
        // Polled inside waitUntil before the grid has its adapter, so a null list or adapter gives
        // 0 instead of throwing; getDataCount leaves out header and footer rows, unlike
        // getItemCount.
        return list == null || list.getAdapter() == null ? 0 : ((HeaderFooterAdapter) list.getAdapter()).getDataCount();
    }

    @Test
    public void stillsGridPagesAndAStillIsSavedToAFile() throws Exception {
        // "scan all" on the film detail opens the grid for that film
        FilmDetailActivity detail = FilmDetailActivityTest.open(1);
        // The scan-all view sits in the detail header, which has to be filled before it can be
        // clicked.
        assertTrue(StandIn.waitUntil(() -> FilmDetailActivityTest.loaded(detail)));
        FilmDetailActivityTest.header(detail, R.id.tv_filmDetail_scanAllImage).performClick();
        // getNextStartedActivity removes the intent it returns; the grid is then built from that
        // very intent, so it gets whatever extras the detail screen put in.
        Intent gridIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(AllImageviewActivity.class.getName(), gridIntent.getComponent().getClassName());

        AllImageviewActivity grid = Robolectric.buildActivity(AllImageviewActivity.class, gridIntent).setup().visible().get();
        RecyclerView list = grid.findViewById(R.id.rv_all_img);
        assertTrue("first page never shown", StandIn.waitUntil(() -> count(list) > 0));
        // The size of the first page, kept so the final check can show that scrolling added rows.
        int first = count(list);
        // the rows the list is told of, against the adapter's own count
        int[] told = {list.getAdapter().getItemCount()};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A full change says nothing about sizes, so the count is read again from the
                // adapter.
                told[0] = list.getAdapter().getItemCount();
            }

            @Override
            public void onItemRangeInserted(int start, int n) {
                told[0] += n;
            }

            @Override
            public void onItemRangeRemoved(int start, int n) {
                told[0] -= n;
            }
        });

        // scrolling down to the end asks for the next pages (40 stills: 18, 18, 4)
        for (int i = 0; i < 2; i++) {
            int before = count(list);
            scrollToEnd(list);
            // The result is not checked here; a page that never arrives fails the assertion after
            // the loop.
            StandIn.waitUntil(() -> count(list) > before);
            StandIn.settle(200);
        }
        // first < 40 shows the grid paged instead of loading everything at once; count == 40 shows
        // every page arrived.
        assertTrue("only " + first + " then " + count(list), first < 40 && count(list) == 40);
        assertEquals(list.getAdapter().getItemCount(), told[0]);

        // a tap opens the preview on the tapped still
        list.scrollToPosition(0);
        StandIn.settle(200);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent previewIntent = shadowOf(grid).getNextStartedActivity();
        // The preview gets every still's URL together with the index of the tapped one.
        ArrayList<String> urls = previewIntent.getStringArrayListExtra("url_list");
        assertEquals(40, urls.size());
        assertEquals(2, previewIntent.getIntExtra("position", -1));

        File dir = new File(Environment.getExternalStorageDirectory(), CommonUtil.getCommonFileName());
        ImagePreview2Activity preview = Robolectric.buildActivity(ImagePreview2Activity.class, previewIntent).setup().visible().get();
        preview.findViewById(R.id.imgPreview2_download).performClick();
        // The save runs in the background, so the test waits for the success toast before reading
        // the folder.
        assertTrue("no file saved", StandIn.waitUntil(() -> "下载完成".equals(StandIn.lastToast())));
        File[] saved = dir.listFiles(File::isFile); // Glide keeps its image_cache folder there too
        assertNotNull(saved);
        assertEquals(1, saved.length);
        byte[] expected;
        // The expected bytes come straight from the same URL, so the saved file is compared byte
        // for byte with what the server sends.
        try (InputStream in = new URL(urls.get(2)).openStream()) {
            expected = in.readAllBytes();
        }
        assertArrayEquals(expected, Files.readAllBytes(saved[0].toPath()));
    }

    /** Scrolls the grid down to its end. */
    private static void scrollToEnd(RecyclerView list) {
        // Each step scrolls 60 px and then runs the main looper so scroll listeners can start a
        // load-more; the cap of 300 steps (at most 18000 px) keeps the loop finite if new pages
        // keep making the list longer.
        for (int step = 0; step < 300 && list.canScrollVertically(1); step++) {
            list.scrollBy(0, 60);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aFailedPageShowsTheErrorViewAndScrollLoadingResumesAfterARefresh() {
        // Built straight from a FilmId 1 extra, so the detail screen is not needed here.
        AllImageviewActivity grid = Robolectric.buildActivity(AllImageviewActivity.class,
                new Intent().putExtra("FilmId", 1)).setup().visible().get();
        RecyclerView list = grid.findViewById(R.id.rv_all_img);
        // 18 is the size of the first page.
        assertTrue(StandIn.waitUntil(() -> count(list) == 18));
        StandIn.settle(500);
        // page 2 fails: nothing listens where the app is pointed
        String base = System.getProperty("cinema.api.base");
        System.setProperty("cinema.api.base", "http://127.0.0.1:1");
        scrollToEnd(list);
        View error = grid.findViewById(R.id.ll_baseLoading);
        assertTrue("no error view", StandIn.waitUntil(error::isShown));
        // An alpha of exactly 1 shows the error view is fully drawn and not still fading in.
        assertEquals("error view not drawn", 1f, grid.findViewById(R.id.view_baseLoading).getAlpha(), 0f);
        System.setProperty("cinema.api.base", base);
        // the user retries through the error view's refresh, then scrolls again
        grid.onRefreshCick(null);
        StandIn.settle(600);
        // The list is already at its end, so it goes back to the top first; a new scroll down is
        // what asks for page 2 again.
        list.scrollToPosition(0);
        StandIn.settle(200);
        scrollToEnd(list);
        assertTrue("page 2 never loaded: " + count(list), StandIn.waitUntil(() -> count(list) > 18));
    }

    /** Opens the preview on one URL and taps download; gives the progress dialog. */
    private static android.app.Dialog download(String url) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        ImagePreview2Activity preview = Robolectric.buildActivity(ImagePreview2Activity.class,
                new Intent().putStringArrayListExtra("url_list", urls)).setup().visible().get();
        preview.findViewById(R.id.imgPreview2_download).performClick();
        // The dialog opened by the download click, which shows its progress.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void downloadDialogClosesOnAFailureAndOnAReplyWithoutLength() throws Exception {
        // a still the server does not have
        android.app.Dialog failed = download(server.baseUrl() + "/files/none.jpg");
        assertTrue(failed.isShowing());
        // The 404 for a missing file has to close the dialog, not leave it open.
        assertTrue("the dialog stays after a 404", StandIn.waitUntil(() -> !failed.isShowing()));

        // a server that sends the image without a content length
        byte[] png;
        try (InputStream in = new URL(server.baseUrl() + "/img/still-9.png").openStream()) {
            png = in.readAllBytes();
        }
        // Port 0 lets the system pick a free port; a response length of 0 makes HttpServer send a
        // chunked body with no Content-Length.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(png);
            // Closing the exchange ends the chunked body, so the client sees the end of the
            // download.
            ex.close();
        });
        chunked.start();
        try {
            android.app.Dialog dialog = download("http://127.0.0.1:" + chunked.getAddress().getPort() + "/still.png");
            assertTrue(StandIn.waitUntil(() -> "下载完成".equals(StandIn.lastToast())));
            StandIn.settle(500);
            assertFalse("the dialog stays without a length", dialog.isShowing());
            // The progress bar is the first child of the dialog's content view; with no length
            // known, its progress must still not go below 0.
            ZendaRaProgressBar bar = (ZendaRaProgressBar) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            assertTrue("progress " + bar.getProgress(), bar.getProgress() >= 0);
        } finally {
            chunked.stop(0);
        }
    }

    @Test
    public void theFirstStillOpensInThePagerWithItsNumber() {
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent().putExtra("FilmId", 1)).setup().visible().get();
        GalleryView gallery = preview.findViewById(R.id.gallery);
        assertTrue("no thumbnail shown", StandIn.waitUntil(() -> gallery.getChildCount() > 0
                && ((ImageView) gallery.getChildAt(0)).getDrawable() != null));
        android.view.View first = gallery.getChildAt(0);
        // The centre of the first thumbnail, in the gallery's own coordinates, as
        // dispatchTouchEvent on the gallery expects.
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 50, action, x, y, 0);
            gallery.dispatchTouchEvent(event);
            event.recycle();
        }
        // Gives the pager time to appear and its title time to update after the tap.
        StandIn.settle(1500);
        assertEquals(android.view.View.VISIBLE, preview.findViewById(R.id.preview_viewPager).getVisibility());
        // The first still of the 18 on the first page.
        assertEquals("1/18", ((TextView) preview.findViewById(R.id.imgPreview_bigTitle)).getText().toString());
    }
}
