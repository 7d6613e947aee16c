/*
 * Robolectric tests for VideoActivity, each started with the intent VideoActivity.start builds
 * from a VideoIntentBean and a film id. setUp starts a BackendServer, marks the app as not on its
 * first run, logs out any leftover account and reports Wi-Fi, so playback begins without the
 * mobile-data warning. The helpers find the related-videos RecyclerView inside
 * VideoDetailFragment, scroll rows into view and read texts, and the tests judge playback by
 * whether the player's time labels move. The cases cover the next-video prompt, want-to-see with
 * and without login, pause and resume, switching networks, a failed prepare, and releasing the
 * player on destroy.
 */
package com.zendara.cinema.core.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.fragment.VideoDetailFragment;
import com.zendara.cinema.core.modle.VideoIntentBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.views.ZendaRaPlayer;
import com.zendara.cinema.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 the video screen (player, related videos, next prompt) and J7 want-to-see from its header. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private static final String PHONE = "13900000001";
    private BackendServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        AuthUtils.setFirst(false);
        // AuthUtils keeps its preferences in a static field, so an earlier test's login would leak in
        AuthUtils.logout();
        // on Wi-Fi, so the player starts without the mobile-data warning
        network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Makes the connectivity manager report a connected network of the given type; switching to
     * TYPE_MOBILE later is what brings up the warning in the pause test.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    /** The Intent VideoActivity.start builds, as the film detail's play icon calls it. */
    private static Intent startIntent(int objId, String key, String title, int filmId) {
        VideoIntentBean bean = new VideoIntentBean();
        bean.setObj_id(objId);
        bean.setPlay_key(key);
        bean.setPlay_title(title);
        // start is called on the Application, Robolectric records the intent instead of launching
        // it, and the next line reads it back, so the tests use exactly the extras and flags that
        // start sets.
        VideoActivity.start(RuntimeEnvironment.getApplication(), bean, filmId);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static RecyclerView related(VideoActivity a) {
        // Returns the RecyclerView inside the first VideoDetailFragment whose view exists, found
        // with FilmCommentActivityTest.find. It returns null until that fragment has a view.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof VideoDetailFragment && f.getView() != null) return FilmCommentActivityTest.find(f.getView());
        return null;
    }

    /** The related list's row at this adapter position (0 is the header), scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling first makes sure the row has a holder, since findViewHolderForAdapterPosition
        // returns null for positions that are not laid out.
        list.scrollToPosition(position);
        // idle runs the pending layout, so the scrolled row is bound before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void videoPlaysShowsRelatedVideosAndRefusesReplayingTheCurrentOne() {
        String key = server.baseUrl() + "/video/102.mp4";
        ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class,
                startIntent(102, key, "星河漫游者 trailer", 1)).setup().visible();
        VideoActivity a = c.get();

        // A total time of 00:30 means the server's video was prepared, and the next wait sees the
        // current time move, which means it is playing.
        assertTrue("never prepared", StandIn.waitUntil(() -> "00:30".equals(text(a.getWindow().getDecorView(), R.id.player_totalTime))));
        assertTrue("never advanced", StandIn.waitUntil(() -> !"00:00".equals(text(a.getWindow().getDecorView(), R.id.player_currentTime))));
        assertTrue("no related videos", StandIn.waitUntil(() -> FilmStillsTest.count(related(a)) > 1));
        RecyclerView list = related(a);
        StandIn.settle(300);

        // the current video (102, the second of the film's trailers, after the header row) is refused
        row(list, 2).performClick();
        // Tapping the video already playing only shows the expected toast and starts nothing.
        assertEquals("正在播放该视频，请选择其它视频", StandIn.lastToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // near the end the next related video is offered, and at the end it plays
        View root = a.getWindow().getDecorView();
        String nextTitle = text(row(list, 3), R.id.tv_filmDetail_videoTitle);
        // The current position is parsed from mm:ss. For example 00:06 gives 6 seconds, so idleFor
        // runs 18 s to reach second 24 of the 30 s clip, where the next prompt must be visible.
        String[] played = text(root, R.id.player_currentTime).split(":");
        int seconds = Integer.parseInt(played[0]) * 60 + Integer.parseInt(played[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((24 - seconds) * 1000L));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_next).getVisibility());
        // The prompt shows the next row's title after a fixed prefix; the label text doubles as
        // the failure message.
        assertTrue(text(root, R.id.tv_next_film), text(root, R.id.tv_next_film).equals("即将播放:  " + nextTitle));
        // Seven more seconds goes past the 30 s end, so the next video must be playing, which its
        // title and a fresh 00:30 total show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        assertTrue("next video not playing", StandIn.waitUntil(() -> nextTitle.equals(text(root, R.id.player_title))
                && "00:30".equals(text(root, R.id.player_totalTime))));
        // Row 3 is now the video playing, so tapping it must start nothing.
        row(list, 3).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // another related video is delivered to this screen
        row(list, 1).performClick();
        // A different row starts a VideoActivity with that row's play_key, and
        // FLAG_ACTIVITY_SINGLE_TOP lets a video screen already on top take it through onNewIntent.
        Intent other = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/video/101.mp4", other.getStringExtra("play_key"));
        assertTrue((other.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }

    @Test
    public void wantToSeeFromTheVideoHeader() {
        Intent intent = startIntent(901, server.baseUrl() + "/video/901.mp4", "风起南岭", 9);
        VideoActivity out = Robolectric.buildActivity(VideoActivity.class, intent).setup().visible().get();
        // Waits for the fragment and for its header's ll_video_want view.
        assertTrue(StandIn.waitUntil(() -> related(out) != null && related(out).findViewById(R.id.ll_video_want) != null));
        View want = related(out).findViewById(R.id.ll_video_want);
        assertEquals(View.VISIBLE, want.getVisibility());
        want.performClick();
        // While logged out (see setUp), want-to-see sends the user to AuthActivity.
        assertEquals(AuthActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        StandIn.logIn(server, PHONE);
        // After logging in, a new screen is built from the same intent, and this time the tap must
        // reach the server.
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, intent).setup().visible().get();
        assertTrue(StandIn.waitUntil(() -> related(a) != null && related(a).findViewById(R.id.ll_video_want) != null));
        int before = server.wantCount(9);
        related(a).findViewById(R.id.ll_video_want).performClick();
        assertTrue("want not stored", StandIn.waitUntil(() -> server.wants(PHONE, 9)));
        // The film's want count must rise by exactly one.
        assertEquals(before + 1, server.wantCount(9));
    }

    /** Whether the shown play time moves on within 1.5 s. */
    private static boolean advances(View root) {
        // Lets time pass through StandIn.settle; a paused player leaves the label unchanged across
        // the 1.5 s.
        String before = text(root, R.id.player_currentTime);
        StandIn.settle(1500);
        return !before.equals(text(root, R.id.player_currentTime));
    }

    @Test
    public void playbackGoesOnAfterAPauseAndAfterTheMobileDataWarningIsConfirmed() {
        ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class,
                startIntent(102, server.baseUrl() + "/video/102.mp4", "星河漫游者 trailer", 1)).setup().visible();
        View root = c.get().getWindow().getDecorView();
        assertTrue("never advanced", StandIn.waitUntil(() -> !"00:00".equals(text(root, R.id.player_currentTime))));

        // back from the background on Wi-Fi
        c.pause();
        // After pause the time must stand still, and after resume on Wi-Fi it must move again.
        assertTrue(!advances(root));
        c.resume();
        assertTrue("not resumed on Wi-Fi", advances(root));

        // moved to mobile data: the player pauses and warns; confirming plays on
        network(ConnectivityManager.TYPE_MOBILE);
        // Switching the reported network to mobile data during playback must bring up the warning
        // dialog.
        assertTrue("no warning", StandIn.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // Confirming the warning lets playback continue.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue("time frozen after the warning", advances(root));
    }

    @Test
    public void aPlaybackErrorShowsTheErrorAndPlaysNothingElse() {
        ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class,
                startIntent(102, server.baseUrl() + "/video/102.mp4", "星河漫游者 trailer", 1)).setup().visible();
        assertTrue("no related videos", StandIn.waitUntil(() -> FilmStillsTest.count(related(c.get())) > 1));
        View root = c.get().getWindow().getDecorView();

        // The next prepare is set to fail, so the newIntent for video 101 goes down the error
        // path.
        IjkMediaPlayer.failNextPrepareForTest();
        // newIntent hands a second video to the open screen, as a FLAG_ACTIVITY_SINGLE_TOP start
        // would.
        c.newIntent(startIntent(101, server.baseUrl() + "/video/101.mp4", "another trailer", 1));
        assertTrue("no error dialog", StandIn.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("网络连接异常", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
        // After the error the title shows the new video but the time stays at 00:00, so neither
        // the old video nor a related one is played instead.
        StandIn.settle(1000);
        assertEquals("another trailer", text(root, R.id.player_title));
        assertEquals("00:00", text(root, R.id.player_currentTime));
    }

    @Test
    public void aClosedVideoScreenReleasesItsPlayerWhileAnotherIsOpen() throws Exception {
        Intent intent = startIntent(102, server.baseUrl() + "/video/102.mp4", "星河漫游者 trailer", 1);
        // Two screens built from the same intent, each holding its own ZendaRaPlayer.
        VideoActivity first = Robolectric.buildActivity(VideoActivity.class, intent).setup().visible().get();
        ActivityController<VideoActivity> second = Robolectric.buildActivity(VideoActivity.class, intent).setup().visible();
        assertTrue("never prepared", StandIn.waitUntil(() -> "00:30".equals(text(second.get().getWindow().getDecorView(), R.id.player_totalTime))));

        // Only the second screen is destroyed; the first stays open.
        second.pause().stop().destroy();
        // mediaPlayer is private in ZendaRaPlayer, so it is read through reflection.
        Field field = ZendaRaPlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        IjkMediaPlayer closed = (IjkMediaPlayer) field.get(second.get().findViewById(R.id.video_player));
        // The test treats a duration of 0 as a released player, while the first screen's player,
        // still open, must keep its prepared duration.
        assertEquals("the closed screen's player was not released", 0, closed.getDuration());
        assertNotEquals(0, ((IjkMediaPlayer) field.get(first.findViewById(R.id.video_player))).getDuration());
    }
}
