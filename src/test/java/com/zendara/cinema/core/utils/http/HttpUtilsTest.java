package com.zendara.cinema.core.utils.http;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.modle.NoticePullBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        System.setProperty("cinema.api.base", server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("cinema.api.base");
        server.stop();
    }

    @Test
    public void typedGetArrivesAsFilledBeanOnMainThread() {
        final AtomicReference<NoticePullBean> viaResponse = new AtomicReference<>();
        final AtomicReference<NoticePullBean> viaAbs = new AtomicReference<>();
        final AtomicBoolean onMain = new AtomicBoolean(true);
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
        for (NoticePullBean bean : new NoticePullBean[]{viaResponse.get(), viaAbs.get()}) {
            assertNotNull(bean);
            assertNotNull(bean.getCinema_name());
            assertNotNull(bean.getUpgrade());
            assertNotNull(bean.getUpgrade().getAndroid());
        }
    }

    @Test
    public void rawStringPostArrivesAsBodyWhileLoadingDialogShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<String> body = new AtomicReference<>();
        HttpUtils.post("https://api.cinema.example/api/collapse/record")
                .param("info", "{\"message\":\"test crash\"}")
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        await(body);

        assertEquals(EXPECTED_RECORD_BODY, body.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void errorStatusArrivesAsErrorWithCodeAndBody() {
        final AtomicReference<Error> error = new AtomicReference<>();
        HttpUtils.get(ERROR_URL).execute(new ResponseCallBack<String>() {
            @Override
            public void success(String value) {
            }

            @Override
            public void error(Error value) {
                error.set(value);
            }
        });
        await(error);

        assertEquals(ERROR_CODE, error.get().code);
        assertTrue(error.get().info, error.get().info.contains("\"message\""));
    }

    @Test
    public void cancelRequestCancelsOnlyCallsWithThatTag() throws Exception {
        final AtomicReference<Object> dropped = new AtomicReference<>();
        final AtomicReference<NoticePullBean> kept = new AtomicReference<>();
        HttpUtils.get("https://api.cinema.example/api/notice/pull").tag("drop").execute(new ResponseCallBack<NoticePullBean>() {
            @Override
            public void success(NoticePullBean value) {
                dropped.set(value);
            }

            @Override
            public void error(Error error) {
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
        HttpUtils.cancelRequest("drop");

        await(kept);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(kept.get());
        assertNull(dropped.get());
    }

    /** Runs the main looper until the callback has filled ref, for at most 10 seconds. */
    private static void await(AtomicReference<?> ref) {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertNotNull("no callback within 10 s", ref.get());
    }
}
