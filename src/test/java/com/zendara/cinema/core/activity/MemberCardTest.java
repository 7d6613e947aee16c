/*
 * Drives the member card screen through Robolectric against a BackendServer started by StandIn,
 * covering opening a card, binding with a wrong and then the right password, unbinding, and
 * recharging. Each test opens RechargeActivity the way the main drawer does and clicks a button
 * that starts OpenBindMemberActivity for a result. It then fills and submits that screen and hands
 * its result back so the card screen reloads. The server is the reference: cardBalance is null
 * while no card is bound, and the shown balance must equal it after every change. openBind must
 * run before returnResult, because returnResult replays the intent that openBind records.
 */
package com.zendara.cinema.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.views.ZendaRaRadioGroup;
import com.zendara.cinema.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26-J30: the member card screen ("我的会员卡") against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {

    /**
     * The logged-in phone; the open screen must show it prefilled as the card number, and every
     * server balance lookup is keyed by it.
     */
    private static final String PHONE = "13800000021";
    private BackendServer server;
    /**
     * Read from the server's seed in setUp, so the bind tests use whatever card the server was
     * started with.
     */
    private String cardNumber, cardPassword;
    /**
     * Written by openBind and read by returnResult; receiveResult needs the same intent that was
     * started for a result to route the answer back.
     */
    private Intent bindIntent;

    @Before
    public void setUp() {
        // Each test gets a fresh server and logs in before any activity is built, so the card
        // screen's first load already carries the session.
        server = StandIn.start();
        StandIn.logIn(server, PHONE);
        cardNumber = server.seed().getAsJsonObject("card").get("number").getAsString();
        cardPassword = server.seed().getAsJsonObject("card").get("password").getAsString();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so no test sees another test's cards or trades.
        StandIn.stop(server);
    }

    /** As MainActivity's drawer item "vip" opens it. */
    private RechargeActivity openCardScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class).putExtra("OpenFrom", "MainActivity");
        final RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class, intent).setup().visible().get();
        // Open or unbind becomes visible only after the card request has answered, so waiting for
        // either one means the first load finished, whether or not a card is bound.
        assertTrue("card not loaded", StandIn.waitUntil(() -> shown(activity, R.id.tv_vip_open) || shown(activity, R.id.tv_vip_unbind)));
        return activity;
    }

    /** Clicks the view and builds the OpenBindMemberActivity it starts for a result. */
    private OpenBindMemberActivity openBind(RechargeActivity card, int buttonId) {
        card.findViewById(buttonId).performClick();
        // getNextStartedActivityForResult consumes the recorded start, so each click must be
        // followed by exactly one read here.
        bindIntent = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(OpenBindMemberActivity.class.getName(), bindIntent.getComponent().getClassName());
        return Robolectric.buildActivity(OpenBindMemberActivity.class, bindIntent).setup().visible().get();
    }

    /** Hands the finished OpenBindMemberActivity's result back as Android would. */
    private void returnResult(RechargeActivity card, OpenBindMemberActivity bind) {
        // A result exists only once the bind screen has called finish; asserting this first makes
        // a missing finish fail here rather than deliver nothing.
        assertTrue(bind.isFinishing());
        shadowOf(card).receiveResult(bindIntent, shadowOf(bind).getResultCode(),
                shadowOf(bind).getResultIntent());
    }

    @Test
    public void noCardShowsOpenAndBindAndOpeningNeedsSixDigits() {
        RechargeActivity card = openCardScreen();
        // With no card bound, bind is offered alongside open, and recharge is hidden.
        assertTrue(shown(card, R.id.tv_vip_bind));
        assertFalse(shown(card, R.id.tv_recharge_recharge));

        OpenBindMemberActivity open = openBind(card, R.id.tv_vip_open);
        assertEquals(PHONE, text(open, R.id.tv_vip_number));
        ((EditText) open.findViewById(R.id.et_vip_password)).setText("12345");
        open.findViewById(R.id.tv_vip_next).performClick();
        // settle gives the toast time to post before lastToast is read.
        StandIn.settle(300);
        assertEquals("请设置六位数字密码", StandIn.lastToast());
        assertFalse(open.isFinishing());
        assertNull(server.cardBalance(PHONE));

        ((EditText) open.findViewById(R.id.et_vip_password)).setText("246810");
        open.findViewById(R.id.tv_vip_next).performClick();
        assertTrue(StandIn.waitUntil(open::isFinishing));
        assertEquals("开通成功", StandIn.lastToast());
        returnResult(card, open);
        assertTrue(StandIn.waitUntil(() -> shown(card, R.id.tv_vip_unbind)));
        assertEquals("0.00", text(card, R.id.tv_vip_money));
        assertTrue(text(card, R.id.tv_vip_number).startsWith("6688"));
    }

    @Test
    public void bindRefusesWrongPasswordThenShowsCardAndUnbindReturnsToNoCard() {
        RechargeActivity card = openCardScreen();
        OpenBindMemberActivity bind = openBind(card, R.id.tv_vip_bind);
        ((EditText) bind.findViewById(R.id.et_vip_card)).setText(cardNumber);
        ((EditText) bind.findViewById(R.id.et_vip_password)).setText("000000");
        bind.findViewById(R.id.tv_vip_next).performClick();
        // The server checks the password; waiting for the latest dialog to close means the request
        // answered, and the extra settle would catch a late finish.
        assertTrue(StandIn.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        StandIn.settle(200);
        assertFalse("a wrong password was accepted", bind.isFinishing());
        assertNull(server.cardBalance(PHONE));

        ((EditText) bind.findViewById(R.id.et_vip_password)).setText(cardPassword);
        bind.findViewById(R.id.tv_vip_next).performClick();
        assertTrue(StandIn.waitUntil(bind::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        returnResult(card, bind);
        assertTrue(StandIn.waitUntil(() -> shown(card, R.id.tv_vip_unbind)));
        assertEquals(cardNumber, text(card, R.id.tv_vip_number));
        // The label is parsed with Float.valueOf, so it is compared with the server's balance by
        // value rather than by its formatting.
        assertEquals(server.cardBalance(PHONE), Float.valueOf(text(card, R.id.tv_vip_money)));
        assertFalse(shown(card, R.id.tv_vip_open));

        card.findViewById(R.id.tv_vip_unbind).performClick();
        // Unbinding first shows a confirm dialog, and the request is made only from that dialog's
        // confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(StandIn.waitUntil(() -> shown(card, R.id.tv_vip_open)));
        assertFalse(shown(card, R.id.tv_vip_unbind));
        // After unbinding, the server again has no card for the phone, and the screen offers open
        // instead of unbind.
        assertNull(server.cardBalance(PHONE));
    }

    @Test
    public void rechargeChangesTheBalanceOnlyWhenPaid() {
        RechargeActivity card = openCardScreen();
        OpenBindMemberActivity bind = openBind(card, R.id.tv_vip_bind);
        ((EditText) bind.findViewById(R.id.et_vip_card)).setText(cardNumber);
        ((EditText) bind.findViewById(R.id.et_vip_password)).setText(cardPassword);
        bind.findViewById(R.id.tv_vip_next).performClick();
        assertTrue(StandIn.waitUntil(bind::isFinishing));
        returnResult(card, bind);
        ZendaRaRadioGroup payTypes = card.findViewById(R.id.view_recharge_payType);
        // The pay-method group reports row 0 only once its rows are bound after the card loads;
        // clicking recharge earlier could hit an empty group.
        assertTrue(StandIn.waitUntil(() -> payTypes.getCurrentItem() == 0));
        String before = text(card, R.id.tv_vip_money);
        Float balance = server.cardBalance(PHONE);

        // the first tier and the first pay method (Alipay) are chosen when the card shows
        card.findViewById(R.id.tv_recharge_recharge).performClick();
        // Without a preset result the Alipay call creates a trade on the server but never reports
        // it paid, so after 1500 ms the balance, label and toast must all be unchanged.
        assertTrue("no Alipay payment asked for", StandIn.waitUntil(() -> server.lastTradeNo() != null));
        StandIn.settle(1500);
        assertEquals(balance, server.cardBalance(PHONE));
        assertEquals(before, text(card, R.id.tv_vip_money));
        assertFalse("充值成功".equals(StandIn.lastToast()));

        // WeChat is not installed here: nothing is asked for
        String trade = server.lastTradeNo();
        payTypes.getChildAt(1).performClick();
        card.findViewById(R.id.tv_recharge_recharge).performClick();
        StandIn.settle(300);
        assertEquals("您还未安装微信客户端！", StandIn.lastToast());
        assertEquals(trade, server.lastTradeNo());

        // paid this time (the test's own call says so): the card reloads with the new balance
        payTypes.getChildAt(0).performClick();
        // The status set here is taken by the next PayTask call; the test then completes that
        // trade on the server, so the reload reads a higher balance.
        PayTask.setNextResultStatusForTest("9000");
        card.findViewById(R.id.tv_recharge_recharge).performClick();
        // A trade number different from the earlier one proves that this click created its own
        // trade.
        assertTrue(StandIn.waitUntil(() -> !trade.equals(server.lastTradeNo())));
        server.completePayment(server.lastTradeNo());
        assertTrue(StandIn.waitUntil(() -> !before.equals(text(card, R.id.tv_vip_money))));
        assertEquals(server.cardBalance(PHONE), Float.valueOf(text(card, R.id.tv_vip_money)));
        assertTrue(server.cardBalance(PHONE) > balance);
        assertEquals("充值成功", StandIn.lastToast());

        // paid again, but the stand-in's balance moves only after the first reload
        String paid = text(card, R.id.tv_vip_money), second = server.lastTradeNo();
        PayTask.setNextResultStatusForTest("9000");
        card.findViewById(R.id.tv_recharge_recharge).performClick();
        assertTrue(StandIn.waitUntil(() -> !second.equals(server.lastTradeNo())));
        // Completing the payment only after 1500 ms means a reload triggered by the pay answer
        // still reads the old balance, so the label must change later to match the server.
        StandIn.settle(1500);
        server.completePayment(server.lastTradeNo());
        assertTrue(StandIn.waitUntil(() -> !paid.equals(text(card, R.id.tv_vip_money))));
        assertEquals(server.cardBalance(PHONE), Float.valueOf(text(card, R.id.tv_vip_money)));

        // the second method chosen, then the methods bound again with fewer rows: a row still ticks
        payTypes.getChildAt(1).performClick();
        // After row 1 was chosen, rebinding with a single row leaves the old index past the end;
        // clicking the only row must still select index 0.
        payTypes.bindItems(Collections.singletonList("支付宝"), null);
        payTypes.getChildAt(0).performClick();
        assertEquals(0, payTypes.getCurrentItem());
    }

    /**
     * isShown is false if the view or any of its ancestors is not visible, so a view inside a
     * hidden layout counts as not shown; a missing view also counts as not shown.
     */
    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * Casts the view to TextView and returns its current text as a String.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
