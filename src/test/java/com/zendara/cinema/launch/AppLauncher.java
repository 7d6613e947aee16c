/*
 * Drives the app from SplashActivity against a local BackendServer. It follows each Activity that
 * the previous screen starts, until no new one is started or about 20 seconds have passed. It then
 * prints the last screen's visible texts and renders its decor view into target/launch.png.
 * Between steps, settle advances the main looper while real time passes, so network answers and
 * delayed navigation can happen. The base property is set before the first activity is built, and
 * the server is stopped in finally even if a step throws.
 */
package com.zendara.cinema.launch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would (README):  mvn -B test -Dtest=AppLauncher
 * Starts the backend stand-in, points the app at it, launches the launcher activity through the real
 * App, follows each screen it opens, prints the last screen's visible texts and writes target/launch.png.
 * Not part of the normal test run (the name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("cinema.api.base", server.baseUrl());
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
            System.out.println("screen: " + activity.getClass().getSimpleName());
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                // Each round lets timers and network answers run before asking what was started,
                // so splash delays shorter than the settle time are passed.
                settle(1500);
                Intent next = shadowOf(activity).getNextStartedActivity();
                // The next screen may be started through the application context instead of the
                // activity itself, so both shadows are checked.
                if (next == null) next = shadowOf(activity.getApplication()).getNextStartedActivity();
                // Nothing new was started, so the current activity is the last screen.
                if (next == null) break;
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(cls, next).setup().visible().get();
                System.out.println("screen: " + cls.getSimpleName());
            }
            settle(3000);
            View root = activity.getWindow().getDecorView();
            System.out.println("visible texts:");
            printTexts(root);
            // Falls back to 720x1280 when the decor view has not been laid out. At xhdpi's density
            // factor of 2, this is the 360x640 dp size set in @Config.
            int w = root.getWidth() > 0 ? root.getWidth() : 720;
            int h = root.getHeight() > 0 ? root.getHeight() : 1280;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // A relative path: FileOutputStream throws if target/ does not exist in the working
            // directory.
            File out = new File("target/launch.png");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("screenshot: " + out.getAbsolutePath() + " (" + w + "x" + h + ")");
        } finally {
            server.stop();
        }
    }

    /** Lets the stand-in's answers arrive and runs the main looper, its clock moving on with real time. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock 100 ms but sleeps only 50 ms, so looper time runs
            // ahead of real time. settle(1500) has at most 30 rounds and so moves the clock up to
            // about 3 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void printTexts(View v) {
        // A hidden view stops the walk for its whole subtree, so texts under a gone or invisible
        // parent are never printed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}
