/*
 * Robolectric tests for SplashActivity that drive the main looper by hand. awaitStarted and settle
 * move its clock forward in steps and sleep briefly between steps, so work running off the main
 * thread can finish. Each test starts a BackendServer and clears any stored advert URL and path.
 * The first test checks the route to MainActivity, and that a stored crash report is sent and then
 * removed from CacheUtils. The second runs one launch to download the advert, then on a second
 * launch checks the countdown, the skip label, and that two quick taps start MainActivity only
 * once.
 */
package com.zendara.cinema.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CacheUtils;
import com.zendara.cinema.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1: the splash screen leads to MainActivity, with and without a cached advert; skip cancels the
 * countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // no advert cached from an earlier launch
        AuthUtils.saveAdvertImgUrl("");
        AuthUtils.saveAdvertImgPath("");
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    @Test
    public void withoutCachedAdvertSplashOpensMainAndSendsTheStoredCrash() {
        // The crash entry stored in CacheUtils is the input; the test expects it sent to the
        // server and then deleted.
        CacheUtils.put("crashInfo", "{\"crash\":\"java.lang.IllegalStateException\"}");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = awaitStarted(splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // signed as the stand-in checks it, so it is taken and the stored copy dropped
        assertTrue(StandIn.waitUntil(() -> CacheUtils.get("crashInfo", String.class) == null));
        // The server must have received exactly the stored JSON, once.
        assertEquals(List.of("{\"crash\":\"java.lang.IllegalStateException\"}"), server.crashReports());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the launcher's mode, which decodes the cached file for real
    public void advertFetchedOnOneLaunchCountsDownOnTheNextAndSkipOpensMainOnce() {
        // First launch: with no advert cached it goes on to MainActivity and meanwhile fetches the
        // advert into a file.
        awaitStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The stored path only points to a non-empty file once the download has finished.
        assertTrue("advert not downloaded", StandIn.waitUntil(() -> new File(AuthUtils.getAdvertImgPath()).length() > 0));
        StandIn.settle(500);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        TextView skip = splash.findViewById(R.id.tv_init_ignore);
        // Waits up to 10 s of real time for the skip label, which appears once the cached advert
        // is shown.
        long end = System.currentTimeMillis() + 10000;
        while (skip.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            settle(100);
        }
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.img_init_adv).getVisibility());
        // Moves looper time forward 1.1 s so at least one countdown tick has rewritten the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(skip.getText().toString(), skip.getText().toString().endsWith("跳过"));
        // Still inside the countdown, so no activity has been started yet.
        assertNull("the countdown still runs", shadowOf(splash).getNextStartedActivity());

        skip.performClick();
        skip.performClick();   // a second quick tap before the splash is gone
        // Only one start may be recorded. getNextStartedActivity removes it, so a null later means
        // no second start happened.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // past the end of the countdown: still no second MainActivity
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten more seconds covers the rest of the countdown, whose timer must have been stopped by
        // skip.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Runs the main looper (its clock moving with real time) until the activity starts another. */
    private static Intent awaitStarted(Activity activity) {
        // 15 s real-time limit. Each pass moves the looper 100 ms and then checks for a started
        // intent.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            settle(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("no activity started within 15 s");
    }

    /**
     * idleFor runs the tasks due within millis of looper time; the 30 ms real sleep lets other
     * threads post their results back before the next step.
     */
    private static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
