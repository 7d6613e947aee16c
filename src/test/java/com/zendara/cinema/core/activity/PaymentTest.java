/*
 * Exercises ticket payment end to end with Robolectric against a BackendServer from StandIn:
 * balance pay from the confirm screen, WeChat and Alipay from the pay screen, the pay-result
 * screen, and the orders list with its pickup-code dialog. Orders, card binding and balance
 * payments are made by direct HTTP calls carrying the logged-in token, so each test sets a known
 * server state before any screen opens. Every activity built through open is recorded in opened
 * and torn down after the test. The static Alipay and WeChat test hooks are reset at the same
 * time, so none of this carries into the next test.
 */
package com.zendara.cinema.core.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.XiangTanMangGuo43032301.wxapi.WXPayEntryActivity;
import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.modle.ConfirmOrderBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.PayUtils;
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

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17 balance pay, J18 WeChat / Alipay with pay-status polling, J19 the ticket result, J32 my
 * orders and the pickup QR code; orders are made through the stand-in's own endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private static final String PHONE = "13900000066";
    private BackendServer server;
    /**
     * Holds every controller created by open, so tearDown can pause, stop and destroy them in
     * lifecycle order.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        server = StandIn.start();
        AuthUtils.setFirst(false);
        // Logging in stores the token that call later sends as its bearer header.
        StandIn.logIn(server, PHONE);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        // Resets static payment hooks: any pending Alipay ticket request is cancelled, and WeChat
        // is marked not installed again, because setInstalledForTest(true) in one test would
        // otherwise reach the next.
        PayUtils.cancelAlipayTicketRequest();
        WXAPIFactory.setInstalledForTest(false);
        StandIn.stop(server);
    }

    @Test
    public void balancePayEndsOnTheTicketWithItsCodeAndTakesThePrice() throws Exception {
        bindCard();
        ConfirmOrderBean order = order(3, 2);
        // With a bound card the order comes back with card_state 1, and confirming pays from the
        // balance and goes straight to SeatPayFinishActivity, skipping the pay-method screen.
        assertEquals(1, order.getCard_state());

        Intent result = payFromConfirm(order);
        assertEquals(SeatPayFinishActivity.class.getName(), result.getComponent().getClassName());
        SeatPayFinishActivity finish = open(SeatPayFinishActivity.class, result);
        String code = server.ticketCode(order.getOrder_id());
        assertTrue(StandIn.waitUntil(() -> code.equals(text(finish, R.id.tv_payResult_ticketNum))));
        // Two seats at 45 taken from 200 leave 200 − 90 = 110, which the finish screen must show
        // in its balance label.
        assertEquals(200f - 2 * 45f, server.cardBalance(PHONE), 0.001f);
        assertEquals("会员卡余额 ￥110.00", text(finish, R.id.tv_balance_price));

        // a ticket update after the success reloads the same result
        LocalBroadcastManager.getInstance(finish).sendBroadcast(new Intent("ticket_update"));
        StandIn.settle(1000);
        assertEquals(code, text(finish, R.id.tv_payResult_ticketNum));
    }

    @Test
    public void balancePayWithTooLittleBalanceIsRefused() throws Exception {
        bindCard();
        ConfirmOrderBean first = order(3, 3);
        ConfirmOrderBean second = order(4, 2);
        SeatConfirmActivity confirm = open(SeatConfirmActivity.class, confirmIntent(second));
        // The first order, three seats, is paid at once over HTTP: 200 − 135 = 65 remains, which
        // is less than the 90 the second order costs, so paying the second from the confirm screen
        // must fail.
        call("POST", "/api/ticket/balance-pay", "order_id=" + first.getOrder_id());

        clickPay(confirm);
        StandIn.settle(1500);
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertEquals("支付失败，请稍后重试", StandIn.lastToast());
        // The refused order keeps state 1, the same state the unpaid Alipay order shows below, and
        // only the first payment was taken.
        assertEquals(1, server.orderState(second.getOrder_id()));
        assertEquals(200f - 3 * 45f, server.cardBalance(PHONE), 0.001f);
    }

    @Test
    public void alipayUnpaidAnswerLeavesTheOrderUnpaidAndStartsNoPolling() throws Exception {
        ConfirmOrderBean order = order(3, 1);
        SeatPayActivity pay = payScreen(order);
        // Row 1 is Alipay; with no preset status the answer is unpaid, so the trade exists but the
        // order stays unpaid.
        choose(pay, 1);
        assertTrue(StandIn.waitUntil(() -> server.lastTradeNo() != null));
        StandIn.settle(1000);
        assertEquals(1, server.orderState(order.getOrder_id()));

        // Were the screen polling pay-status, the provider's paid notice would now lead it on.
        server.completePayment(server.lastTradeNo());
        StandIn.settle(1500);
        // Nothing started within 1500 ms after the server marked the trade paid shows that no
        // polling ran.
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void weChatNotInstalledShowsItsToastAndAsksForNoPayment() throws Exception {
        SeatPayActivity pay = payScreen(order(3, 1));
        choose(pay, 0);
        StandIn.settle(500);
        assertEquals("您还未安装微信客户端！", StandIn.lastToast());
        // The absence of any trade number shows that the screen stopped before asking the server.
        assertNull(server.lastTradeNo());
    }

    @Test
    public void weChatPaidAnswerLeadsThroughPollingToTheResult() throws Exception {
        ConfirmOrderBean order = order(3, 1);
        SeatPayActivity pay = payScreen(order);
        // These static hooks make the next WeChat call look installed and answer success; tearDown
        // resets the installed flag.
        WXAPIFactory.setInstalledForTest(true);
        WXAPIFactory.setNextErrCodeForTest(BaseResp.ErrCode.ERR_OK);
        choose(pay, 0);
        Intent wx = started(pay);
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Opening the entry activity delivers WeChat's answer back to the pay flow.
        open(WXPayEntryActivity.class, wx);

        // polling: the stand-in still answers unpaid, so nothing opens yet
        StandIn.settle(1500);
        assertNull(shadowOf(pay).getNextStartedActivity());
        server.completePayment(server.lastTradeNo());
        // started waits until polling sees the completed payment and the pay screen launches the
        // result.
        Intent result = started(pay);
        assertEquals(SeatPayFinishActivity.class.getName(), result.getComponent().getClassName());
        SeatPayFinishActivity finish = open(SeatPayFinishActivity.class, result);
        String code = server.ticketCode(order.getOrder_id());
        assertTrue(StandIn.waitUntil(() -> code.equals(text(finish, R.id.tv_payResult_ticketNum))));
        assertEquals("微信支付", text(finish, R.id.tv_payResult_payType));
    }

    @Test
    public void weChatTappedThreeTimesQueriesAndOpensTheResultOnce() throws Exception {
        SeatPayActivity pay = payScreen(order(3, 1));
        WXAPIFactory.setInstalledForTest(true);
        choose(pay, 0);   // cancelled in WeChat, twice
        open(WXPayEntryActivity.class, started(pay));
        // Each tap after a cancel starts another WeChat round, so three rounds are running before
        // the payment completes.
        pay.findViewById(R.id.tv_orderPay_pay).performClick();
        open(WXPayEntryActivity.class, started(pay));
        WXAPIFactory.setNextErrCodeForTest(BaseResp.ErrCode.ERR_OK);
        pay.findViewById(R.id.tv_orderPay_pay).performClick();
        open(WXPayEntryActivity.class, started(pay));
        server.completePayment(server.lastTradeNo());
        // The first activity started after completion is the result; the 1500 ms settle then shows
        // no second one, so repeated rounds still open the result only once.
        assertEquals(SeatPayFinishActivity.class.getName(), started(pay).getComponent().getClassName());
        StandIn.settle(1500);
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void resultScreenWaitsWhileIssuingAndOffersReorderOnFailure() throws Exception {
        ConfirmOrderBean pending = order(3, 1);
        // Creates an Alipay trade for the order through the API without paying it, so the result
        // screen opens while payment is still outstanding.
        call("POST", "/api/ticket/alipay-pay", "order_id=" + pending.getOrder_id());
        SeatPayFinishActivity issuing = open(SeatPayFinishActivity.class, resultIntent(pending));
        StandIn.settle(1000);
        // While it waits, the ticket-number view is absent from the layout and the reorder button
        // stays hidden.
        assertNull(issuing.findViewById(R.id.tv_payResult_ticketNum));
        assertEquals(View.GONE, issuing.findViewById(R.id.tv_payResult_reOrder).getVisibility());
        server.completePayment(server.lastTradeNo());
        String code = server.ticketCode(pending.getOrder_id());
        assertTrue(StandIn.waitUntil(() -> code.equals(text(issuing, R.id.tv_payResult_ticketNum))));

        ConfirmOrderBean cancelled = order(4, 1);
        // Deleting the order makes the result screen report failure, which must reveal reorder
        // leading back to seat selection.
        call("DELETE", "/api/order-ticket/" + cancelled.getOrder_id(), null);
        SeatPayFinishActivity failed = open(SeatPayFinishActivity.class, resultIntent(cancelled));
        View reorder = failed.findViewById(R.id.tv_payResult_reOrder);
        assertTrue(StandIn.waitUntil(() -> reorder.getVisibility() == View.VISIBLE));
        reorder.performClick();
        assertEquals(SeatSelectActivity.class.getName(),
                shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myOrdersListsThePaidOrderAndItsQrDialogShowsTheCode() throws Exception {
        bindCard();
        ConfirmOrderBean paid = order(3, 2);
        call("POST", "/api/ticket/balance-pay", "order_id=" + paid.getOrder_id());
        // An unpaid order made after the paid one gives the list two rows, with the unpaid one
        // first.
        order(4, 1);
        String code = server.ticketCode(paid.getOrder_id());

        MyOrdersActivity orders = open(MyOrdersActivity.class, new Intent());
        View root = orders.getWindow().getDecorView();
        // The rows are list children rather than fixed views, so find walks the whole decor view;
        // counting film names counts rows.
        assertTrue(StandIn.waitUntil(() -> find(root, R.id.tv_film_name).size() == 2));
        List<View> codes = find(root, R.id.ll_order_code);
        assertEquals(View.GONE, codes.get(0).getVisibility());   // newest first: the unpaid order
        assertEquals(View.VISIBLE, codes.get(1).getVisibility());
        assertEquals(code, ((TextView) codes.get(1).findViewById(R.id.tv_ticket_code)).getText().toString());

        codes.get(1).findViewById(R.id.iv_qrCode).performClick();
        // The QR screen's start is read from the application's shadow, not from the orders
        // activity's.
        Intent qr = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyOrderCodeActivity.class.getName(), qr.getComponent().getClassName());
        MyOrderCodeActivity host = open(MyOrderCodeActivity.class, qr);
        // MyOrderCodeActivity shows the code in a dialog, and closing that dialog must finish the
        // host activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(code, ((TextView) dialog.findViewById(R.id.tv_ticket_code)).getText().toString());
        assertEquals(paid.getFilm_name(), ((TextView) dialog.findViewById(R.id.tv_film_name)).getText().toString());
        dialog.findViewById(R.id.iv_order_close).performClick();
        assertTrue(StandIn.waitUntil(host::isFinishing));
    }

    @Test
    public void aRowThatShowedAWatchedOrderShowsAPaidOneNotStruckOut() throws Exception {
        bindCard();
        call("POST", "/api/ticket/balance-pay", "order_id=" + order(3, 2).getOrder_id());
        // 6 × 3600 = 21600 seconds of server time pass before the list first loads.
        server.advanceTime(6 * 3600);   // that showing is over: watched, its code struck out
        MyOrdersActivity orders = open(MyOrdersActivity.class, new Intent());
        View root = orders.getWindow().getDecorView();
        assertTrue(StandIn.waitUntil(() -> find(root, R.id.tv_film_name).size() == 1));
        // The second paid order is made after the list loaded, so the refresh must rebind a row
        // that last showed the watched order.
        ConfirmOrderBean paid = order(3, 2);
        call("POST", "/api/ticket/balance-pay", "order_id=" + paid.getOrder_id());
        // Calls the screen's refresh handler directly with a null view.
        orders.onRefreshCick(null);
        assertTrue(StandIn.waitUntil(() -> find(root, R.id.tv_film_name).size() == 2));
        // With newest first, the first code view belongs to the new paid order, and its paint
        // flags must have the strike-through bit cleared.
        TextView code = (TextView) find(root, R.id.tv_ticket_code).get(0);
        assertEquals(server.ticketCode(paid.getOrder_id()), code.getText().toString());
        assertEquals(0, code.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    // ---------------------------------------------------------------- helpers

    /** SeatConfirm as SeatSelect opens it, then "confirm order" and the dialog's pay button. */
    private Intent payFromConfirm(ConfirmOrderBean order) {
        SeatConfirmActivity confirm = open(SeatConfirmActivity.class, confirmIntent(order));
        clickPay(confirm);
        // The started intent shows which screen the confirm flow chose: the result screen for
        // balance pay, the pay-method screen otherwise.
        return started(confirm);
    }

    private SeatPayActivity payScreen(ConfirmOrderBean order) {
        // Only orders with card_state 2 lead from confirm to SeatPayActivity, so this helper
        // rejects any other order up front.
        assertEquals(2, order.getCard_state());
        Intent intent = payFromConfirm(order);
        assertEquals(SeatPayActivity.class.getName(), intent.getComponent().getClassName());
        return open(SeatPayActivity.class, intent);
    }

    /** Taps the pay-type row (0 WeChat, 1 Alipay), then the pay button. */
    private static void choose(SeatPayActivity pay, int row) {
        ((ViewGroup) pay.findViewById(R.id.view_orderPay_payList)).getChildAt(row).performClick();
        pay.findViewById(R.id.tv_orderPay_pay).performClick();
    }

    private static void clickPay(SeatConfirmActivity confirm) {
        confirm.findViewById(R.id.tv_order_confirm).performClick();
        // The confirm button only opens a dialog; payment starts from that dialog's confirm
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
    }

    private static Intent confirmIntent(ConfirmOrderBean order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeatConfirmActivity.class);
        intent.putExtra("seat_infos", order);
        return intent;
    }

    private static Intent resultIntent(ConfirmOrderBean order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeatPayFinishActivity.class);
        // order_id is passed as a String together with order_type 1, the extras the result screen
        // is opened with here.
        intent.putExtra("order_id", String.valueOf(order.getOrder_id()));
        intent.putExtra("order_type", 1);
        return intent;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        opened.add(controller);
        // The 300 ms settle lets the screen's first requests run before the test reads it.
        StandIn.settle(300);
        return controller.get();
    }

    private static Intent started(Activity from) {
        // A one-element array lets the lambda keep the intent it polled, since
        // getNextStartedActivity consumes it and cannot be read twice.
        Intent[] next = new Intent[1];
        StandIn.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The failure message carries the last toast, so a failed wait shows what the screen last
        // told the user.
        assertNotNull("nothing started; toast: " + StandIn.lastToast(), next[0]);
        return next[0];
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null for a missing view, which the code.equals(...) wait conditions handle
        // without throwing.
        return view == null ? null : view.getText().toString();
    }

    /**
     * Depth-first and root included, visiting children in index order, so the result follows
     * layout order, which the newest-first checks rely on.
     */
    private static List<View> find(View view, int id) {
        List<View> found = new ArrayList<>();
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(find(((ViewGroup) view).getChildAt(i), id));
        return found;
    }

    private void bindCard() throws IOException {
        JsonObject card = server.seed().getAsJsonObject("card");
        // Binds the seeded card straight through the API, skipping the card screens.
        call("POST", "/api/cinema-card/bind", "card_num=" + card.get("number").getAsString()
                + "&password=" + card.get("password").getAsString());
    }

    /** A fresh order of film 1's first open showing: seats 1..count of the row. */
    private ConfirmOrderBean order(int row, int count) throws IOException {
        StringBuilder seats = new StringBuilder("[");
        // For row 3 and count 2 this builds [{"seatNo":"3-1"},{"seatNo":"3-2"}].
        for (int n = 1; n <= count; n++) seats.append(n > 1 ? "," : "").append("{\"seatNo\":\"").append(row).append('-').append(n).append("\"}");
        // The seat JSON is URL-encoded as one form value, next to the first id openScheduleIds(1)
        // returns.
        String json = call("POST", "/api/order-ticket", "schedule_id=" + server.openScheduleIds(1).get(0)
                + "&seat_infos=" + URLEncoder.encode(seats.append(']').toString(), "UTF-8"));
        // The order endpoint's JSON is read into the same bean that the confirm and pay screens
        // take.
        return new Gson().fromJson(json, ConfirmOrderBean.class);
    }

    private String call(String method, String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // The token is the one logIn stored, so these calls act as the logged-in user.
        c.setRequestProperty("Authorization", "Bearer " + AuthUtils.getToken());
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test with the path as its message; otherwise the
        // whole body is read as UTF-8.
        assertEquals(path, 200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
