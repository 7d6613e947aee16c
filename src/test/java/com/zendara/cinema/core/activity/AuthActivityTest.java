/*
 * Walks AuthActivity's phone login dialog through a refused number, code entry, a wrong code, the
 * resend countdown and a successful login. It checks both the dialog's views and the StandIn
 * server's records of issued codes and tokens. setUp logs out and blanks the stored phone, so each
 * test starts logged out with an empty number, whatever earlier tests left in AuthUtils. The
 * second test checks that an answer arriving after cancelRequests never reaches the dialog.
 */
package com.zendara.cinema.core.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.views.LoginDialog;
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

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: log in by phone number and the SMS code the stand-in issued. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    private static final String PHONE = "13800007777";
    private BackendServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        AuthUtils.logout();
        AuthUtils.setPhoneNum("");
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    @Test
    public void logsInWithTheIssuedCodeAfterAWrongOneIsRefused() {
        Context app = RuntimeEnvironment.getApplication();
        // Starts the screen through AuthActivity.start and builds it from the intent that call
        // recorded, so that intent is also under test.
        AuthActivity.start(app);
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class,
                org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final EditText input = dialog.findViewById(R.id.et_phone);
        final View next = dialog.findViewById(R.id.rl_next);

        // The stand-in refuses a short number; "next" works again for a retry.
        input.setText("1380000");
        next.performClick();
        // next is disabled as soon as the request goes out and is expected back after the refusal,
        // with the text shown and the loader hidden.
        assertFalse(next.isClickable());
        assertTrue("a refused code request leaves next disabled", StandIn.waitUntil(next::isClickable));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_next).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_loading).getVisibility());

        input.setText(PHONE);
        // The input groups the eleven digits as 3, 4 and 4.
        assertEquals("138 0000 7777", input.getText().toString());

        next.performClick();
        assertTrue("no code issued", StandIn.waitUntil(() -> server.lastCode(PHONE) != null
                && "输入验证码".equals(((TextView) dialog.findViewById(R.id.tv_auth_type)).getText().toString())));
        assertEquals("138 0000 7777", ((TextView) dialog.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(PHONE, AuthUtils.getPhoneNum());

        String code = server.lastCode(PHONE);
        // Picks a code that surely differs from the issued one: 1111 if the issued code is 0000,
        // otherwise 0000.
        String wrong = code.equals("0000") ? "1111" : "0000";
        input.setText(wrong);
        // Four digits submit without a click, and a refused code must empty both the input and the
        // fourth code box.
        assertTrue("a wrong code does not clear the input", StandIn.waitUntil(() ->
                input.getText().length() == 0 && ((TextView) dialog.findViewById(R.id.tv_code_four)).getText().length() == 0));
        StandIn.settle(300);
        assertTrue(AuthUtils.isLogout());
        assertTrue(dialog.isShowing());

        // after the countdown, the resend text asks for a new code
        TextView resend = dialog.findViewById(R.id.tv_code);
        // Advances the main looper past the countdown so that the resend text appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("重新验证", resend.getText().toString());
        resend.performClick();
        // Two issued codes and a resend text that no longer takes clicks show that a new countdown
        // started.
        assertTrue("no new code requested", StandIn.waitUntil(() -> server.codesIssued(PHONE) == 2 && !resend.isClickable()));
        code = server.lastCode(PHONE);

        input.setText(code);
        assertTrue("the right code does not log in", StandIn.waitUntil(() -> !AuthUtils.isLogout()));
        // A login means the server accepts the token, the phone and a nickname are stored, the
        // screen finishes and the dialog closes. It also means a push alias starting with user_
        // and at least one tag were set.
        assertTrue(server.tokenValid(AuthUtils.getToken()));
        assertEquals(PHONE, AuthUtils.getPhoneNum());
        assertNotNull(AuthUtils.getNickname());
        assertTrue(StandIn.waitUntil(() -> controller.get().isFinishing()));
        assertFalse(dialog.isShowing());
        assertTrue(JPushInterface.aliasOf(app).startsWith("user_"));
        assertFalse(JPushInterface.tagsOf(app).isEmpty());
    }

    @Test
    public void cancelRequestsDropsTheCodeRequestInFlight() {
        // Built without an intent, unlike the first test.
        Robolectric.buildActivity(AuthActivity.class).setup();
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_phone)).setText(PHONE);
        dialog.findViewById(R.id.rl_next).performClick();
        dialog.cancelRequests();   // as the host screen does when it goes away
        StandIn.settle(1000);
        // The blank phone comes from setUp. It stays blank, and the title keeps its first text,
        // only if the answer was dropped.
        assertEquals("the answer still reached the dialog", "", AuthUtils.getPhoneNum());
        assertEquals("登录", ((TextView) dialog.findViewById(R.id.tv_auth_type)).getText().toString());
    }
}
