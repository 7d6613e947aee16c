package com.zendara.cinema.testing;

import android.os.Looper;

import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.modle.AccountInfoBean;
import com.zendara.cinema.core.utils.AuthUtils;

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

    public static void stop(BackendServer server) {
        System.clearProperty("cinema.api.base");
        server.stop();
    }

    /** Runs the main looper until the condition holds (false after 10 s of real time). */
    public static boolean waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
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
            Thread.sleep(millis / 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Stores the stand-in account of this phone as the logged-in user, as the login dialog does. */
    public static void logIn(BackendServer server, String phone) {
        AccountInfoBean account = new AccountInfoBean();
        account.phone_num = phone;
        account.token = server.tokenFor(phone);
        account.nickname = server.nickname(phone);
        AuthUtils.saveAccount(account);
    }
}
