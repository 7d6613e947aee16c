/*
 * Runs HttpUtils' request builders against a local BackendServer that is started fresh for each
 * test. The tests cover four cases: a typed GET parsed into a bean, a form POST whose answer
 * arrives as a plain String while a loading dialog shows, 4xx answers delivered to error() with
 * their status and body, and cancelRequest by tag. Each test fires its requests asynchronously,
 * then calls await. await pumps Robolectric's main looper until the callbacks have filled their
 * AtomicReferences, and the assertions run on those references. setUp must run before any request
 * so the base property is set, and tearDown undoes both steps.
 */
package com.zendara.cinema.core.utils.http;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.modle.NoticePullBean;
import com.zendara.cinema.core.modle.TicketScoreBean;
import com.zendara.cinema.core.utils.UMengDialog;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HttpUtils against the backend stand-in, through the placeholder hosts the app calls.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /**
     * A new server per test, so crash reports, accounts and orders from one test are never seen by
     * the next.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        // The requests below name the api.cinema.example host and expect this server's answers.
        // The server's port is picked anew on each start (port 0), so the property must be set
        // again for every test.
        System.setProperty("cinema.api.base", server.baseUrl());
    }

    @After
    public void tearDown() {
        // Cleared before stop, so nothing after this test resolves the host to a port that is
        // about to close.
        System.clearProperty("cinema.api.base");
        server.stop();
    }

    @Test
    public void typedGetArrivesAsFilledBeanOnMainThread() {
        final AtomicReference<NoticePullBean> viaResponse = new AtomicReference<>();
        final AtomicReference<NoticePullBean> viaAbs = new AtomicReference<>();
        // Starts true and can only drop: compareAndSet(true, x) writes x only while the value is
        // still true. One success() off the main thread therefore leaves it false for good, even
        // if later callbacks run on the main thread.
        final AtomicBoolean onMain = new AtomicBoolean(true);
        // BackendServer answers GET /api/notice/pull without a login, because notice() accepts a
        // null account. No token setup is needed.
        HttpUtils.get("https://api.cinema.example/api/notice/pull").execute(new ResponseCallBack<NoticePullBean>() {
            @Override
            public void success(NoticePullBean value) {
                onMain.compareAndSet(true, Looper.myLooper() == Looper.getMainLooper());
                viaResponse.set(value);
            }

            @Override
            public void error(Error error) {
            }
        });
        // AbsCallBack compiles with only success() overridden, while ResponseCallBack needs
        // error() as well. Both styles are checked against the same route.
        HttpUtils.get("https://api.cinema.example/api/notice/pull").execute(new AbsCallBack<NoticePullBean>() {
            @Override
            public void success(NoticePullBean value) {
                onMain.compareAndSet(true, Looper.myLooper() == Looper.getMainLooper());
                viaAbs.set(value);
            }
        });
        await(viaResponse);
        await(viaAbs);

        assertTrue(onMain.get());
        // Checks nested objects as well as top-level fields: upgrade is a JSON object inside the
        // body, with its android version taken from the seed.
        for (NoticePullBean bean : new NoticePullBean[]{viaResponse.get(), viaAbs.get()}) {
            assertNotNull(bean);
            assertNotNull(bean.getCinema_name());
            assertNotNull(bean.getUpgrade());
            assertNotNull(bean.getUpgrade().getAndroid());
        }
    }

    @Test
    public void rawStringPostArrivesAsBodyWhileLoadingDialogShows() throws Exception {
        // loading() gets a fully set-up Activity so the dialog has a window to show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String data = "{\"message\":\"test crash\"}";
        final AtomicReference<String> body = new AtomicReference<>();
        // The sign is the lowercase hex MD5 of data followed by the same suffix that
        // BackendServer.crash() appends. crash() compares the two ignoring case, answers 403 on a
        // mismatch and answers the text "ok" on a match.
        HttpUtils.post("https://api.cinema.example/api/collapse/record")
                .param("data", data)
                .param("sign", md5(data + "YOUR_SIGN_SECRET"))
                .loading(activity)
                .execute(new ResponseCallBack<String>() {
                    @Override
                    public void success(String value) {
                        body.set(value);
                    }

                    @Override
                    public void error(Error error) {
                    }
                });
        // Read before await, while the request is still in flight: the dialog must already be
        // showing here and must be gone once the answer has arrived.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UMengDialog);
        assertTrue(dialog.isShowing());

        await(body);

        assertEquals("ok", body.get());
        assertFalse(dialog.isShowing());
        // crashes holds the data parameter as the server read it. Equality shows the JSON text
        // came through form encoding unchanged and was recorded exactly once.
        assertEquals(Collections.singletonList(data), server.crashReports());
    }

    @Test
    public void errorStatusArrivesAsErrorWithCodeAndBody() throws Exception {
        final AtomicReference<Error> refused = new AtomicReference<>();
        final AtomicReference<Error> loggedOut = new AtomicReference<>();
        // The sign "bad" fails crash()'s MD5 check, so the server answers 403 with a JSON message
        // body and stores nothing.
        HttpUtils.post("https://api.cinema.example/api/collapse/record")
                .param("data", "{}")
                .param("sign", "bad")
                .execute(new ResponseCallBack<String>() {
                    @Override
                    public void success(String value) {
                    }

                    @Override
                    public void error(Error error) {
                        refused.set(error);
                    }
                });
        // No login happens in this test, so BackendServer's need() finds no account for the
        // request and answers 401.
        HttpUtils.get("https://api.cinema.example/api/ticket-score").execute(new ResponseCallBack<TicketScoreBean>() {
            @Override
            public void success(TicketScoreBean value) {
            }

            @Override
            public void error(Error error) {
                loggedOut.set(error);
            }
        });
        await(refused);
        await(loggedOut);

        // Error.info is parsed as JSON here, so it carries the raw response body: the {"message":
        // ...} object that BackendServer.handle() builds from a Fail.
        assertEquals(403, refused.get().code);
        assertEquals("签名错误", new JSONObject(refused.get().info).getString("message"));
        assertEquals(401, loggedOut.get().code);
        assertEquals("请先登录", new JSONObject(loggedOut.get().info).getString("message"));
        // Confirms that the rejected report never reached the server's crash list.
        assertTrue(server.crashReports().isEmpty());
    }

    @Test
    public void cancelRequestCancelsOnlyCallsWithThatTag() throws Exception {
        final AtomicReference<Object> dropped = new AtomicReference<>();
        final AtomicReference<NoticePullBean> kept = new AtomicReference<>();
        // The call to be dropped goes to a socket that answers nothing until it is closed, so it is
        // still running when cancelled, however fast the stand-in is; uncancelled, the close would
        // reach it as an error.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Goes straight to the silent socket's port over plain http rather than through the api
        // host. It is tagged "drop" so cancelRequest can find it.
        HttpUtils.get("http://127.0.0.1:" + silent.getLocalPort() + "/api/notice/pull").tag("drop").execute(new ResponseCallBack<NoticePullBean>() {
            @Override
            public void success(NoticePullBean value) {
                dropped.set(value);
            }

            @Override
            public void error(Error error) {
                // Both callbacks fill the same reference, so any delivery at all, success or
                // error, fails the final assertNull.
                dropped.set(error);
            }
        });
        HttpUtils.get("https://api.cinema.example/api/notice/pull").tag("keep").execute(new ResponseCallBack<NoticePullBean>() {
            @Override
            public void success(NoticePullBean value) {
                kept.set(value);
            }

            @Override
            public void error(Error error) {
            }
        });
        // Called right after both executes, while the "drop" call is still waiting on the silent
        // socket.
        HttpUtils.cancelRequest("drop");

        await(kept);
        // If the "drop" call were still live, closing the socket would end it with an error. The
        // sleep and the looper idle that follow give such an error time to be posted and run
        // before the assertions.
        silent.close();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(kept.get());
        assertNull(dropped.get());
    }

    /**
     * Lowercase hex with two digits per byte, always 32 characters. %02x prints a negative byte as
     * its unsigned value, so -1 gives "ff".
     */
    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** Runs the main looper until the callback has filled ref, for at most 10 seconds. */
    private static void await(AtomicReference<?> ref) {
        // The answers come from other threads, so the deadline is in real time. Each round runs
        // whatever they have posted to the main looper, then sleeps 20 ms, for at most about 500
        // rounds.
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails the test with this message if the 10 seconds pass with ref still null.
        assertNotNull("no callback within 10 s", ref.get());
    }
}
