/*
 * Tests MainActivity under Robolectric against a backend started fresh for each test: the three
 * tabs and their load-more, the first-run guide, the score dialog reached from the splash, the
 * upgrade check and download, want-to-see, the drawer and back handling. Expected data is always
 * read from the server through fetch and then compared with what the tabs render, which
 * collectTexts gathers by walking the view tree. Views are driven by clicks or raw touch events
 * from tap and swipe, and drawUntil draws frames by hand because the drawer only moves as it is
 * drawn. guideView finds the guide overlay among the window roots, list finds a tab's
 * RecyclerView, and assertLoadMoreAddsPage2 checks that a scroll to the end brings in the second
 * page.
 */
package com.zendara.cinema.core.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.adapter.HeaderFooterAdapter;
import com.zendara.cinema.core.fragment.DailyUpdateFragment;
import com.zendara.cinema.core.fragment.HotLineFragment;
import com.zendara.cinema.core.fragment.LazyFragment;
import com.zendara.cinema.core.fragment.WillPlayFragment;
import com.zendara.cinema.core.modle.AccountInfoBean;
import com.zendara.cinema.core.modle.HotLineBannerBean;
import com.zendara.cinema.core.modle.HotLineBean;
import com.zendara.cinema.core.modle.NoticePullBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CacheUtils;
import com.zendara.cinema.core.utils.CommonUtil;
import com.zendara.cinema.core.utils.FileDownloadUtil;
import com.zendara.cinema.core.views.MessageDialog;
import com.zendara.cinema.core.views.ScoreDialog;
import com.zendara.cinema.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity: the three tabs against the backend stand-in (J5, J6, J8, page 2 on load-more), the
 * first-run guide (J2), the score dialog (J3), the upgrade check (J4), want-to-see from the upcoming
 * list (J7), the drawer and double back (J39).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The account used by logIn and by the server's wants checks; the same number goes into the
     * account whose token is refused.
     */
    private static final String PHONE = "13900000001";

    /**
     * Started in setUp and stopped in tearDown, so every test sees the backend in its seeded
     * state.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // Keeps the guide overlay off for every test except the two that turn it on.
        AuthUtils.setFirst(false);
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    @Test
    public void homeTabShowsTheFilmsNowShowingAndPage2OnLoadMore() throws Exception {
        // Page 1 of the now-showing list as the server sends it, parsed with the same bean class
        // the app uses.
        HotLineBannerBean served = new Gson().fromJson(fetch("/api/index?type=0&page=1"), HotLineBannerBean.class);
        List<HotLineBean> hots = served.getFilm_hots();
        assertFalse("the stand-in serves no films now showing", hots.isEmpty());

        MainActivity activity = launch();
        List<String> shown = new ArrayList<>();
        assertTrue(StandIn.waitUntil(() -> {
            shown.clear();
            collectTexts(activity.getWindow().getDecorView(), R.id.tv_hotLine_filmName, shown);
            // shown is cleared on each poll so names from an earlier pass do not stay; the wait
            // ends once the first served film is on screen.
            return shown.contains(hots.get(0).getName());
        }));
        // Every name on screen must be one of the served page 1 films, so nothing is shown that
        // the server did not send.
        for (String name : shown) {
            boolean known = false;
            for (HotLineBean hot : hots) {
                known |= hot.getName().equals(name);
            }
            assertTrue(name + " is not one of the stand-in's films", known);
        }

        // a banner tap opens the film it names, a buy button the showings of its row's film
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0);
        int current = pager.getCurrentItem();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
        }
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilmDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A banner's skip field, parsed as a number, is the film id the detail screen receives.
        assertEquals(Integer.parseInt(served.getBanner().get(current).getSkip()), detail.getIntExtra("FilmId", -1));
        RecyclerView home = list(activity, HotLineFragment.class);
        // Row 1 is the one checked against hots.get(0), so row 0 is the banner header and not a
        // film.
        View buy = home.getChildAt(1).findViewById(R.id.tv_hotLine_filmBuy);
        // A buy button is shown only when ticket_status is non-zero; otherwise the advance button
        // is used, and either has to open the showings for that film.
        assertEquals(hots.get(0).getTicket_status() != 0, buy.isShown());
        home.getChildAt(1).findViewById(buy.isShown() ? R.id.tv_hotLine_filmBuy : R.id.tv_hotLine_advance).performClick();
        Intent showings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectionNumberActivity.class.getName(), showings.getComponent().getClassName());
        assertEquals(hots.get(0).getID(), showings.getIntExtra("FilmId", -1));

        // The size of page 2, added to page 1 to give the total the list has to reach.
        int page2 = new Gson().fromJson(fetch("/api/index?type=0&page=2"), HotLineBannerBean.class).getFilm_hots().size();
        assertLoadMoreAddsPage2(activity, HotLineFragment.class, hots.size() + page2);
    }

    @Test
    public void upcomingTabShowsFilmsWhenFirstShownAndPage2OnLoadMore() throws Exception {
        MainActivity activity = launch();
        ((ViewPager) activity.findViewById(R.id.viewpager_main)).setCurrentItem(1);

        List<String> shown = new ArrayList<>();
        assertTrue("no upcoming film shown", StandIn.waitUntil(() -> {
            // shown is not cleared here, since any upcoming film name ends the wait.
            collectTexts(activity.getWindow().getDecorView(), R.id.tv_willPlay_filmName, shown);
            return !shown.isEmpty();
        }));
        // a date header above the first film of each release date, none above the others
        RecyclerView upcoming = list(activity, WillPlayFragment.class);
        // The adapter positions where each release-date group starts; for example, groups of 3 and
        // 2 films give starts 0 and 3.
        List<Integer> starts = new ArrayList<>();
        int n = 0;
        for (com.google.gson.JsonElement group : JsonParser.parseString(fetch("/api/index?type=1&page=1")).getAsJsonArray()) {
            starts.add(n);
            n += group.getAsJsonObject().getAsJsonArray("film_info").size();
        }
        for (int i = 0; i < upcoming.getChildCount(); i++) {
            int position = upcoming.getChildAdapterPosition(upcoming.getChildAt(i));
            // A row has a top decoration (the date header) exactly when it opens a group.
            assertEquals("row " + position, starts.contains(position),
                    upcoming.getLayoutManager().getTopDecorationHeight(upcoming.getChildAt(i)) > 0);
        }
        assertLoadMoreAddsPage2(activity, WillPlayFragment.class, filmCount(fetch("/api/index?type=1&page=1"))
                + filmCount(fetch("/api/index?type=1&page=2")));
    }

    @Test
    public void dailyTabShowsUpdatesClearsThePrevueDotAndLoadsPage2() throws Exception {
        // the notice the splash saved: a fresh prevue count raises the dot
        AuthUtils.saveNotice(new Gson().fromJson(fetch("/api/notice/pull"), NoticePullBean.class));
        MainActivity activity = launch();
        View prevueDot = activity.findViewById(R.id.iv_prevue_dot);
        assertEquals(View.VISIBLE, prevueDot.getVisibility());

        ((ViewPager) activity.findViewById(R.id.viewpager_main)).setCurrentItem(2);
        JsonArray page1 = JsonParser.parseString(fetch("/api/index?type=2&page=1")).getAsJsonArray();
        String firstTitle = null;
        // The first entry with a title; entries before it may have none.
        for (int i = 0; i < page1.size() && firstTitle == null; i++) {
            if (page1.get(i).getAsJsonObject().has("title")) firstTitle = page1.get(i).getAsJsonObject().get("title").getAsString();
        }
        String title = firstTitle;
        List<String> shown = new ArrayList<>();
        assertTrue("daily update not shown", StandIn.waitUntil(() -> {
            shown.clear();
            collectTexts(activity.getWindow().getDecorView(), R.id.tv_film_name, shown);
            return shown.contains(title);
        }));
        List<String> dates = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), R.id.tv_dailyUpdate_time, dates);
        // The first date label matches the time of the first entry of page 1.
        assertEquals(page1.get(0).getAsJsonObject().get("time").getAsString(), dates.get(0));
        // Showing the daily tab hides the dot, keeping its space (INVISIBLE), and clears the saved
        // flag.
        assertEquals(View.INVISIBLE, prevueDot.getVisibility());
        assertFalse(AuthUtils.is_prevue_show());

        // Every page entry counts as a row, with or without a title.
        int rows = page1.size() + JsonParser.parseString(fetch("/api/index?type=2&page=2")).getAsJsonArray().size();
        assertLoadMoreAddsPage2(activity, DailyUpdateFragment.class, rows);
    }

    @Test
    public void firstRunGuideLeadsToTheOpenDrawer() {
        // Overrides setUp so this launch counts as the first run.
        AuthUtils.setFirst(true);
        MainActivity activity = launch();
        // The guide appears after a delay (400 ms, as the next test says), so the test waits 600
        // ms.
        StandIn.settle(600);
        View guide = guideView();
        assertNotNull("no guide over the main screen", guide);
        View step1 = guide.findViewById(R.id.ll_guide_know);
        View step2 = guide.findViewById(R.id.ll_guide_have_know);
        assertEquals(View.VISIBLE, step1.getVisibility());
        assertEquals(View.GONE, step2.getVisibility());

        // The menu icon on step 1 moves the guide on to step 2.
        guide.findViewById(R.id.iv_guide_menu).performClick();
        assertEquals(View.GONE, step1.getVisibility());
        assertEquals(View.VISIBLE, step2.getVisibility());

        swipe(step2, 200, 400);   // not from the left edge: the guide stays
        assertTrue(AuthUtils.isFirst());
        assertNotNull(guideView());
        // A swipe starting near the left edge ends the guide, clears first-run and opens the
        // drawer.
        swipe(step2, 30, 120);
        assertFalse(AuthUtils.isFirst());
        assertTrue(StandIn.waitUntil(() -> guideView() == null));
        DrawerLayout drawer = activity.findViewById(R.id.main_drawer_layout);
        // The drawer opens through its slide animation, which only moves as frames are drawn.
        assertTrue(drawUntil(drawer, () -> drawer.isDrawerOpen(Gravity.START)));
    }

    @Test
    public void guideWaitsOnlyForTheScreenThatIsStillThere() {
        AuthUtils.setFirst(true);
        // left within 400 ms: no guide over a finished screen
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup().visible();
        // Finished inside the guide's delay, so the pending guide must find the screen gone and
        // show nothing.
        left.get().finish();
        StandIn.settle(600);
        assertNull(guideView());
        left.pause().stop().destroy();
        // turned within 400 ms: the new screen lays its own guide, once (offline, so no late
        // answer reaches the old screen)
        System.setProperty("cinema.api.base", "http://127.0.0.1:1");
        // recreate replaces the screen inside the delay; the new screen must show its own guide.
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup().visible().recreate();
        StandIn.settle(600);
        assertNotNull(guideView());
        turned.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void scoreDialogFromTheSplashRefusesZeroStarsAndPostsStarsTimesTwo() {
        // Logged in, so the splash can find an order to score and pass it to the main screen.
        StandIn.logIn(server, PHONE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The lambda assigns into the array so the started intent outlives the wait.
        assertTrue(StandIn.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        assertTrue(next[0].getBooleanExtra("is_show", false));
        int orderId = next[0].getIntExtra("order_id", -1);
        // The order has no score before the dialog is used.
        assertEquals(0, server.score(orderId));

        Robolectric.buildActivity(MainActivity.class, next[0]).setup().visible().get();
        ScoreDialog dialog = (ScoreDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(next[0].getStringExtra("film_name"), ((TextView) dialog.findViewById(R.id.tv_film_name)).getText().toString());

        StandIn.settle(200);
        // Submitting with no stars shows the refusal toast, keeps the dialog open and leaves the
        // server's score at 0.
        tap(dialog.findViewById(R.id.tv_forthwith_buy), 0.5f);
        StandIn.settle(300);
        assertEquals("请输入评分", StandIn.lastToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, server.score(orderId));

        tap(dialog.findViewById(R.id.rb_score), 0.65f);   // in the first half of the 4th star: 3.5
        // 3.5 stars times two is 7, shown before the submit.
        assertEquals("7分", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        tap(dialog.findViewById(R.id.tv_forthwith_buy), 0.5f);
        assertTrue(StandIn.waitUntil(() -> !dialog.isShowing()));
        // The server stores the doubled value, 7.
        assertEquals(7, server.score(orderId));
        assertEquals("提交成功", StandIn.lastToast());
    }

    @Test
    public void upgradeDialogOnlyForANewerVersionAndItsDownloadRuns() {
        // The same version as the app, then an older one; neither may open the upgrade dialog.
        server.setUpgradeVersion(CommonUtil.getVersion());
        launch();
        StandIn.settle(1000);
        assertFalse("dialog for the same version", ShadowDialog.getLatestDialog() instanceof MessageDialog);
        server.setUpgradeVersion("0.9.9");
        launch();
        StandIn.settle(1000);
        assertFalse("dialog for an older version", ShadowDialog.getLatestDialog() instanceof MessageDialog);

        server.setUpgradeVersion("1.1.0");
        launch();
        assertTrue(StandIn.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(server.seed().getAsJsonObject("upgrade").get("message").getAsString(),
                ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        // The cancel button's label has to be the one that keeps the old version.
        assertEquals("留在旧版", ((TextView) dialog.findViewById(R.id.tv_dialog_cancel)).getText().toString());

        // the stand-in serves bytes that are no signed package: downloaded, then refused and deleted
        int served = ("/download/cinema_1.1.0.apk stand-in bytes\n").repeat(64).length();
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 carries the download progress.
        Notification progress = shadowOf(manager).getNotification(1);
        assertNotNull("no progress notification", progress);
        // The notification's channel has to be registered with the manager.
        assertNotNull("its channel is not registered", manager.getNotificationChannel(progress.getChannelId()));
        // APK_SIZE in the cache records the length that was downloaded.
        assertTrue(StandIn.waitUntil(() -> Long.valueOf(served).equals(CacheUtils.get("APK_SIZE", Long.class))));
        // The progress notification is removed once the download ends.
        assertTrue(StandIn.waitUntil(() -> shadowOf(manager).size() == 0));
        File apk = new File(Environment.getExternalStorageDirectory() + "/" + CommonUtil.getCommonFileName(),
                CommonUtil.getCommonFileName() + "_1.1.0.apk");
        // The rejected package is deleted and not kept on storage.
        assertFalse(apk.exists());
    }

    @Test
    public void upgradeComparesVersionPartsAsNumbers() {
        // The mutable package info lets the test set the installed versionName.
        PackageInfo local = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Compared as strings, 1.10.0 sorts before 1.9.0; compared part by part as numbers, 10 >
        // 9, so 1.9.0 is older and no dialog may appear.
        local.versionName = "1.10.0";
        server.setUpgradeVersion("1.9.0");
        launch();
        StandIn.settle(1000);
        assertFalse("dialog for an older version", ShadowDialog.getLatestDialog() instanceof MessageDialog);

        local.versionName = "1.9.0";
        server.setUpgradeVersion("1.10.0");
        launch();
        assertTrue("no dialog for a newer version", StandIn.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog));
    }

    @Test
    public void aDestroyedMainScreenPullsNoMoreNotices() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.settle(500);
        // The first screen is destroyed before a second one is launched.
        first.pause().stop().destroy();
        // Hidden after the destroy; if the destroyed screen still pulled the notice, its label
        // would come back into view.
        first.get().labelBgLayout.setVisibility(View.GONE);
        launch();   // back in the foreground with a new main screen: only that one pulls the notice
        StandIn.settle(1000);
        assertEquals(View.GONE, first.get().labelBgLayout.getVisibility());
    }

    @Test
    public void aCancelledUpgradeDownloadDropsItsNoticeAndLetsTheNextOneRun() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The download is driven directly, without the upgrade dialog.
        FileDownloadUtil download = new FileDownloadUtil(RuntimeEnvironment.getApplication());
        String url = server.baseUrl() + "/download/cinema_1.1.0.apk";
        download.download(url, "cinema_1.1.0.apk");
        // Cancelled at once; its notice has to go away.
        download.cancelDownload();
        assertTrue("the notice stays", StandIn.waitUntil(() -> shadowOf(manager).size() == 0));
        download.download(url, "cinema_1.1.0.apk");
        // The second download has to post notification 1 again, which shows the cancelled one no
        // longer blocks it.
        assertNotNull("the next download never starts", shadowOf(manager).getNotification(1));
        assertTrue(StandIn.waitUntil(() -> shadowOf(manager).size() == 0));
    }

    @Test
    public void wantToSeeTogglesAndRevertsOnError() throws Exception {
        StandIn.logIn(server, PHONE);
        // The first film of the first upcoming group, which row 0 of the list shows.
        int filmId = JsonParser.parseString(fetch("/api/index?type=1&page=1")).getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonArray("film_info").get(0).getAsJsonObject().get("ID").getAsInt();
        MainActivity activity = launch();
        ((ViewPager) activity.findViewById(R.id.viewpager_main)).setCurrentItem(1);
        RecyclerView list = list(activity, WillPlayFragment.class);
        assertTrue(StandIn.waitUntil(() -> list.getChildCount() > 0));
        View row = list.getChildAt(0);
        TextView count = row.findViewById(R.id.tv_willPlay_interested_count);
        View want = row.findViewById(R.id.ll_willPlay_want);
        int before = server.wantCount(filmId);
        // The row's count is the server's want count followed by the label suffix.
        assertEquals(before + "人想看", count.getText().toString());

        want.performClick();   // the row changes at once, the stand-in stores it
        assertEquals((before + 1) + "人想看", count.getText().toString());
        assertTrue(StandIn.waitUntil(() -> server.wants(PHONE, filmId)));
        // The button stays unclickable while its request is out; the next tap waits until it is
        // clickable again.
        assertTrue(StandIn.waitUntil(want::isClickable));

        want.performClick();   // and back
        assertEquals(before + "人想看", count.getText().toString());
        assertTrue(StandIn.waitUntil(() -> !server.wants(PHONE, filmId)));
        assertTrue(StandIn.waitUntil(want::isClickable));

        AccountInfoBean stale = new AccountInfoBean();   // a token the stand-in refuses
        stale.phone_num = PHONE;
        stale.token = "expired";
        // Saving the account with the refused token makes the next request fail.
        AuthUtils.saveAccount(stale);
        want.performClick();
        // The row counts the want at once and blocks further taps until the answer comes.
        assertEquals((before + 1) + "人想看", count.getText().toString());
        assertFalse(want.isClickable());
        assertTrue(StandIn.waitUntil(want::isClickable));
        // After the error the row goes back to the old count, and the server keeps no want.
        assertEquals(before + "人想看", count.getText().toString());
        assertFalse(server.wants(PHONE, filmId));
    }

    @Test
    public void backClosesTheDrawerThenTwicePressedExits() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.main_drawer_layout);
        activity.findViewById(R.id.mainTopBar_menu).performClick();
        assertTrue(drawUntil(drawer, () -> drawer.isDrawerOpen(Gravity.START)));
        // With the drawer open, back only closes it.
        activity.onBackPressed();
        assertTrue(drawUntil(drawer, () -> !drawer.isDrawerOpen(Gravity.START)));
        assertFalse(activity.isFinishing());

        // The first back with the drawer closed only shows the toast; the second finishes the
        // screen.
        activity.onBackPressed();
        assertEquals("再按一次退出", StandIn.lastToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreensOrTheLoginWhenLoggedOut() {
        // Insertion order is kept so items are tried in a fixed order; user and setting both lead
        // to SettingActivity.
        Map<Integer, Class<?>> items = new LinkedHashMap<>();
        items.put(R.id.mainMenu_user, SettingActivity.class);
        items.put(R.id.mainMenu_vip, RechargeActivity.class);
        items.put(R.id.mainMenu_achievement, AchievementActivity.class);
        items.put(R.id.mainMenu_order, MyOrdersActivity.class);
        items.put(R.id.mainMenu_money, RecordsActivity.class);
        items.put(R.id.mainMenu_message, MessageCenterActivity.class);
        items.put(R.id.mainMenu_suggest, FeedbackActivity.class);
        items.put(R.id.mainMenu_setting, SettingActivity.class);
        items.put(R.id.mainMenu_test, TestActivity.class);
        items.put(R.id.mainMenu_about, AboutActivity.class);

        MainActivity activity = launch();
        for (Map.Entry<Integer, Class<?>> item : items.entrySet()) {
            // Logged out, every item except About opens the login screen.
            Class<?> expected = item.getKey() == R.id.mainMenu_about ? AboutActivity.class : AuthActivity.class;
            assertEquals(expected.getName(), openFromDrawer(activity, item.getKey()).getComponent().getClassName());
        }

        StandIn.logIn(server, PHONE);
        for (Map.Entry<Integer, Class<?>> item : items.entrySet()) {
            Intent started = openFromDrawer(activity, item.getKey());
            assertEquals(item.getValue().getName(), started.getComponent().getClassName());
            // Each screen opened from the drawer is told it came from MainActivity.
            assertEquals("MainActivity", started.getStringExtra("OpenFrom"));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** A tab that records the show/hide hooks LazyFragment calls. */
    public static class RecordingTab extends LazyFragment {
        /**
         * The hooks in the order LazyFragment called them.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onCreateChild(ViewGroup container, Bundle savedInstanceState) {
            // A bare view is enough as root, since the tab shows nothing.
            setRootView(new View(getContext()));
        }

        @Override
        public void onFirstShown() {
            calls.add("firstShown");
        }

        @Override
        public void onShown() {
            calls.add("shown");
        }

        @Override
        public void onHidden() {
            calls.add("hidden");
        }
    }

    @Test
    public void aTabHiddenThenShownAgainGetsTheMatchingHooks() {
        MainActivity activity = launch();
        RecordingTab tab = new RecordingTab();
        activity.getSupportFragmentManager().beginTransaction().add(tab, "recording").commitNow();
        // Hidden before it was ever shown, so only hidden is recorded; the first show then records
        // firstShown and then shown.
        activity.getSupportFragmentManager().beginTransaction().hide(tab).commitNow();
        assertEquals(Arrays.asList("hidden"), tab.calls);
        activity.getSupportFragmentManager().beginTransaction().show(tab).commitNow();
        assertEquals(Arrays.asList("hidden", "firstShown", "shown"), tab.calls);
    }

    private static MainActivity launch() {
        // setup runs create, start and resume; visible attaches the window so isShown and touch
        // dispatch work.
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    /** The drawer slides as its window is drawn; the host draws no frames by itself, so draw them here. */
    private static boolean drawUntil(View drawer, BooleanSupplier condition) {
        // A bitmap the size of the whole window, drawn into on each poll.
        View view = drawer.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        return StandIn.waitUntil(() -> {
            // Each poll draws one frame, which moves the drawer's slide on before the condition is
            // checked.
            view.draw(canvas);
            return condition.getAsBoolean();
        });
    }

    private static Intent openFromDrawer(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        StandIn.settle(400);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The resource entry name in the message tells which item opened nothing.
        assertNotNull("nothing opened for " + activity.getResources().getResourceEntryName(id), started);
        return started;
    }

    /** Scrolls the tab's list to its end, which asks for page 2; the list then holds both pages. */
    private static void assertLoadMoreAddsPage2(MainActivity activity, Class<? extends Fragment> tab, int both) {
        RecyclerView list = list(activity, tab);
        HeaderFooterAdapter adapter = (HeaderFooterAdapter) list.getAdapter();
        assertTrue(StandIn.waitUntil(() -> adapter.getDataCount() > 0));
        // If page 1 already held every row, the load-more check would prove nothing.
        assertTrue("page 1 holds every row", adapter.getDataCount() < both);
        StandIn.settle(300);
        // One scroll far past any list length reaches the end and asks for page 2.
        list.scrollBy(0, 100000);
        assertTrue("after load-more: " + adapter.getDataCount(), StandIn.waitUntil(() -> adapter.getDataCount() == both));
    }

    private static RecyclerView list(MainActivity activity, Class<? extends Fragment> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                // Each tab's root is a ZendaRaRecyclerView that wraps the RecyclerView the checks
                // use.
                return ((com.zendara.cinema.core.views.ZendaRaRecyclerView) fragment.getView()).getRecyclerView();
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static int filmCount(String groupsJson) {
        int n = 0;
        // Sums the films of every release-date group, as the upcoming list shows them one per row.
        for (com.google.gson.JsonElement group : JsonParser.parseString(groupsJson).getAsJsonArray()) {
            n += group.getAsJsonObject().getAsJsonArray("film_info").size();
        }
        return n;
    }

    /** The guide overlay GuideUtil adds to the window manager, or null. */
    private static View guideView() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        // The guide is its own window, so every window root is searched for its step 2 view.
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.findViewById(R.id.ll_guide_have_know) != null) return root;
        }
        return null;
    }

    /** A finger's tap at this fraction of the view's width inside its padding, through its window's view tree. */
    private static void tap(View view, float fraction) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window x: left edge, plus left padding, plus the fraction of the width inside the
        // padding; for example, at[0] = 0, paddings of 20, width 300 and fraction 0.5 give 20 +
        // 260 * 0.5 = 150.
        float x = at[0] + view.getPaddingLeft() + (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) * fraction;
        float y = at[1] + view.getHeight() / 2f;
        // Sent to the root view so the touch goes through the view tree as a real finger's would.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void swipe(View view, float fromX, float toX) {
        // Coordinates are in the view's own space; y is held at 300 and only x changes.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    private String fetch(String path) throws Exception {
        // Reads straight from the backend without the app, so the expected data does not depend on
        // the code under test.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            // Reads until read returns -1; a non-empty buffer never gets 0 back, so > 0 stops only
            // at the end.
            for (int n; (n = reader.read(buffer)) > 0; ) text.append(buffer, 0, n);
            return text.toString();
        } finally {
            connection.disconnect();
        }
    }

    private static void collectTexts(View view, int id, List<String> out) {
        // Only shown TextViews with the id count, so rows outside the visible tab are skipped; the
        // recursion covers every nested group.
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), id, out);
            }
        }
    }
}
