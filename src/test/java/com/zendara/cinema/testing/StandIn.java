/*
 * Shared helpers for Robolectric tests that use BackendServer. start and stop bracket a test, and
 * stop also clears AuthUtils' static login state. waitUntil and settle pump the main looper on a
 * real-time clock, while the server's answers arrive on other threads. lastToast reads what the
 * user was shown, and logIn puts a server-side account in place as if the user had logged in.
 * Every test that calls start must call stop afterwards, or the next test inherits the base
 * property and the previous preferences.
 */
package com.zendara.cinema.testing;

import android.os.Looper;

import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.modle.AccountInfoBean;
import com.zendara.cinema.core.utils.AuthUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the backend stand-in with the app pointed at it, and a main looper that runs while
 * the stand-in's answers arrive on OkHttp's threads.
 */
public final class StandIn {

    private StandIn() {
    }

    /** Starts the backend stand-in and points the app's placeholder hosts at it. */
    public static BackendServer start() {
        BackendServer server = BackendServer.start();
        System.setProperty("cinema.api.base", server.baseUrl());
        return server;
    }

    /**
     * Stops the stand-in. AuthUtils keeps the preferences of the application it was first given in
     * static fields; they are dropped, so the next test's App opens its own and no login carries over.
     */
    public static void stop(BackendServer server) {
        System.clearProperty("cinema.api.base");
        server.stop();
        try {
            // The names must match AuthUtils' fields exactly. If either is renamed,
            // getDeclaredField throws and the test fails with an IllegalStateException here.
            for (String name : new String[]{"mPerferences", "editor"}) {
                Field field = AuthUtils.class.getDeclaredField(name);
                field.setAccessible(true);
                // The target is null because both fields are static.
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (false after 10 s of real time). */
    public static boolean waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first idle, so one that already holds returns true
        // without running the looper at all.
        while (!condition.getAsBoolean()) {
            // The deadline is checked only between rounds, so a wait can overrun 10 seconds by up
            // to one idle step.
            if (System.currentTimeMillis() > end) return false;
            idle(50);
        }
        return true;
    }

    /** Runs the main looper for this much time, its clock moving on with real time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) idle(50);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            // Sleeps for half the looper step, so looper time advances about twice as fast as real
            // time: idle(50) moves the clock 50 ms and sleeps 25 ms.
            Thread.sleep(millis / 2);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set instead of throwing, so callers' loops go on and the
            // flag stays visible to them.
            Thread.currentThread().interrupt();
        }
    }

    /** The text of the last toast shown (ToastSingleton's custom view or a plain toast), or null. */
    public static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        // A toast with a custom view is read from that view's toast_message TextView. If the view
        // lacks one, or the toast has no view, the shadow's recorded text is returned.
        if (toast.getView() != null) {
            android.widget.TextView message = toast.getView().findViewById(
                    com.zendara.cinema.XiangTanMangGuo43032301.R.id.toast_message);
            if (message != null) return message.getText().toString();
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Stores the stand-in account of this phone as the logged-in user, as the login dialog does. */
    public static void logIn(BackendServer server, String phone) {
        AccountInfoBean account = new AccountInfoBean();
        account.phone_num = phone;
        // tokenFor creates the server account if it is missing and registers a fresh token for it.
        // The saved account therefore carries a token the server accepts, and the nickname read
        // next comes from that same account.
        account.token = server.tokenFor(phone);
        account.nickname = server.nickname(phone);
        AuthUtils.saveAccount(account);
    }
}
