/*
 * Drives the confirm screen end to end against a running BackendServer. setUp logs in, opens the
 * seat map of one open showing and taps two free seats, and confirm() presses the seat map's
 * confirm button and builds SeatConfirmActivity from the intent that the seat map started. The
 * first test checks the order recorded on the server against what the screen shows, then leaves
 * through the seat map's dialog. The second test advances the main looper past the no-pay window
 * and the end of the countdown. Both wait until the server reports the order in state 6 with its
 * seats freed, and both lean on SeatSelectActivityTest's static helpers.
 */
package com.zendara.cinema.core.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.modle.ConfirmOrderBean;
import com.zendara.cinema.core.modle.SeatBean;
import com.zendara.cinema.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J16: confirming two seats makes an order for exactly those, which the confirm screen shows;
 * leaving the seat map cancels it, and so do the no-pay window and the end of the countdown, which
 * send the user back to a reloaded seat map. Either way the seats are free again.
 */
@RunWith(RobolectricTestRunner.class)
public class SeatConfirmActivityTest {

    private BackendServer server;
    private SeatSelectActivity seatMap;
    private int scheduleId;
    private List<String> seats;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.logIn(server, SeatSelectActivityTest.PHONE);
        scheduleId = server.openScheduleIds(1).get(0);
        seatMap = SeatSelectActivityTest.openSeatMap(server, scheduleId);
        // subList(2, 4) keeps the third and fourth free seats in row order. For example, from
        // ["1-1","1-2","1-3","1-4"] it keeps ["1-3","1-4"]. Exactly two seats are chosen, which is
        // why the price check below multiplies by 2.
        seats = SeatSelectActivityTest.seats(seatMap, 0).subList(2, 4);
        for (String s : seats) SeatSelectActivityTest.tapSeat(seatMap, s);
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    /**
     * The click starts the next activity only after some delay, so the test first polls the seat
     * map's started-activity queue with peek and then takes the intent with get. Building the
     * confirm screen from that exact intent means it carries the order extras.
     */
    private SeatConfirmActivity confirm() {
        seatMap.findViewById(R.id.tv_seat_confirm).performClick();
        assertTrue(StandIn.waitUntil(() -> shadowOf(seatMap).peekNextStartedActivity() != null));
        Intent intent = shadowOf(seatMap).getNextStartedActivity();
        return Robolectric.buildActivity(SeatConfirmActivity.class, intent).setup().visible().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmScreenShowsTheOrderAndLeavingCancelsIt() {
        SeatConfirmActivity screen = confirm();
        // The order bean travels in the "seat_infos" extra. Its id must be the only order the
        // server holds for this phone, and the taken seats must be exactly the two tapped.
        int orderId = ((ConfirmOrderBean) screen.getIntent().getSerializableExtra("seat_infos")).getOrder_id();
        assertEquals(Arrays.asList(orderId), server.orderIds(SeatSelectActivityTest.PHONE));
        assertEquals(new HashSet<>(seats), server.takenSeats(scheduleId));
        // The expected texts come from the server's seed. The first film's "shows" object holds
        // "hall", an index into the cinema's halls array, and the per-seat "price".
        JsonObject seed = server.seed();
        JsonObject film = seed.getAsJsonArray("films").get(0).getAsJsonObject();
        JsonObject shows = film.getAsJsonObject("shows");
        String hall = seed.getAsJsonObject("cinema").getAsJsonArray("halls").get(shows.get("hall").getAsInt())
                .getAsJsonObject().get("name").getAsString();
        assertEquals(film.get("name").getAsString(), text(screen, R.id.tv_order_filmName));
        assertTrue(text(screen, R.id.tv_order_filmHall), text(screen, R.id.tv_order_filmHall).endsWith(hall));
        // Each seat number such as "3-7" has its dash replaced by one label character and gets a
        // second label appended. The two seats are joined by a single space, in tap order.
        assertEquals(seats.get(0).replace("-", "排") + "座 " + seats.get(1).replace("-", "排") + "座",
                text(screen, R.id.tv_order_filmSeat));
        // The expected amount is two seats times the seed price, formatted with two decimals under
        // Locale.US so the decimal separator is a dot whatever the default locale is.
        assertEquals(String.format(Locale.US, "%.2f", 2 * shows.get("price").getAsFloat()),
                text(screen, R.id.tv_order_filmMoney));

        // the recharge button opens the member card screen
        screen.findViewById(R.id.tv_order_recharge).performClick();
        Intent recharge = shadowOf(screen).getNextStartedActivity();
        // The null guard makes a missing start fail this equality instead of throwing a
        // NullPointerException.
        assertEquals(RechargeActivity.class.getName(), recharge == null ? null : recharge.getComponent().getClassName());

        // back to the seat map, then leave it: it asks, and cancels the order
        screen.findViewById(R.id.topBar_backView).performClick();
        // Going back from the confirm screen only finishes that screen. The order still stands
        // until the seat map itself is left.
        assertTrue(screen.isFinishing());
        seatMap.onBackPressed();
        StandIn.settle(200);
        // The first back press must not finish the seat map. It opens a dialog, and that dialog's
        // confirm button both finishes the seat map and cancels the order.
        assertFalse(seatMap.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(seatMap.isFinishing());
        // The cancellation reaches the server asynchronously, so the order's state is polled until
        // it reads 6. After that, neither seat may still be taken.
        assertTrue(StandIn.waitUntil(() -> server.orderState(orderId) == 6));
        assertTrue(server.takenSeats(scheduleId).isEmpty());
    }

    @Test
    public void noPayWindowAndCountdownEndCancelTheOrderAndReloadTheSeatMap() {
        SeatConfirmActivity screen = confirm();
        ConfirmOrderBean order = (ConfirmOrderBean) screen.getIntent().getSerializableExtra("seat_infos");

        // inside the last no_pay_time_left seconds, paying is refused
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(order.getTime_left() - order.getNo_pay_time_left() + 2));
        screen.findViewById(R.id.tv_order_confirm).performClick();
        Dialog noPay = ShadowDialog.getLatestDialog();
        assertEquals(order.getNo_pay_tips(), ((TextView) noPay.findViewById(R.id.tv_dialog_content)).getText().toString());
        // Neither the refusal dialog nor the order-lost dialog below may be dismissible by the
        // user.
        assertFalse(shadowOf(noPay).isCancelable());

        // at the end of the countdown the order is given up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(order.getNo_pay_time_left()));
        Dialog lost = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.order_lose_tips),
                ((TextView) lost.findViewById(R.id.tv_dialog_content)).getText().toString());
        assertFalse(shadowOf(lost).isCancelable());
        lost.findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(StandIn.waitUntil(() -> server.orderState(order.getOrder_id()) == 6));

        // Confirming the lost dialog starts SeatSelectActivity again. The test delivers that
        // intent to the existing seat map through onNewIntent, after saving the current grid list
        // so awaitMap can detect the reload as a new list instance.
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(SeatSelectActivity.class.getName(), back.getComponent().getClassName());
        List<List<SeatBean.SitesBean>> before = SeatSelectActivityTest.grid(seatMap.findViewById(R.id.seatTable));
        seatMap.onNewIntent(back);
        SeatSelectActivityTest.awaitMap(seatMap, before);
        // After the reload the two seats are in state 0 again, and no chips remain chosen.
        assertTrue(SeatSelectActivityTest.seats(seatMap, 0).containsAll(seats));
        assertEquals(0, SeatSelectActivityTest.chosen(seatMap));
    }
}
