/*
 * Tests the seat map of one showing against a running BackendServer, and provides static helpers
 * that SeatConfirmActivityTest reuses. The helpers open the map the way the session list does,
 * wait for a loaded or reloaded grid, read seat states, tap a seat's drawn cell and count chosen
 * chips. They reach SeatTable's private seats field and its private cellSize, gridLeft and gridTop
 * methods by reflection, so renaming any of these or changing their parameters breaks every test
 * that uses them. The test holds a seat under a second account, checks that a taken seat and a tap
 * past limit_num are refused, gives two choices back, switches session through the popup and
 * orders on the new showing.
 */
package com.zendara.cinema.core.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.modle.ChooseScreenBean;
import com.zendara.cinema.core.modle.PlistBean;
import com.zendara.cinema.core.modle.SeatBean;
import com.zendara.cinema.core.modle.SelectBean;
import com.zendara.cinema.core.modle.ShowsBean;
import com.zendara.cinema.core.views.SeatTable;
import com.zendara.cinema.core.views.ZendaRaRecyclerView;
import com.zendara.cinema.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15: the seat map of a showing: taken seats and seats past limit_num can't be chosen, a session
 * switch reloads the map and orders on the new showing.
 */
@RunWith(RobolectricTestRunner.class)
public class SeatSelectActivityTest {

    /**
     * Every test here logs in with this account, and SeatConfirmActivityTest also logs in with it
     * and reads its orders by it.
     */
    static final String PHONE = "13900000051";
    private BackendServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        StandIn.logIn(server, PHONE);
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    /** Opens the seat map of the film's first showing on sale, as SelectionNumberAdapter does. */
    static SeatSelectActivity openSeatMap(BackendServer server, int scheduleId) throws Exception {
        ChooseScreenBean screen = SelectionNumberActivityTest.chooseScreen(server);
        ChooseScreenBean.Data film = screen.getData().get(0);
        SelectBean bean = new SelectBean();
        bean.setName(film.getFilm_name());
        bean.setmBeanList(film.getShows());
        bean.setShowDate(film.getShows().get(0).getShowDate());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SeatSelectActivity.start(host, bean, "info", scheduleId, screen.getTips());
        Intent intent = shadowOf(host).getNextStartedActivity();
        SeatSelectActivity activity = Robolectric.buildActivity(SeatSelectActivity.class, intent).setup().visible().get();
        awaitMap(activity, null);
        return activity;
    }

    /** Waits for a seat map other than the one shown before, closing the other-day notice if it comes. */
    static void awaitMap(SeatSelectActivity activity, List<List<SeatBean.SitesBean>> before) {
        SeatTable table = activity.findViewById(R.id.seatTable);
        assertTrue("no seat map", StandIn.waitUntil(() -> grid(table) != null && grid(table) != before));
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice != null && notice.isShowing()) notice.findViewById(R.id.tv_dialog_confirm).performClick();
        StandIn.settle(200);
    }

    @SuppressWarnings("unchecked")
    static List<List<SeatBean.SitesBean>> grid(SeatTable table) {
        try {
            Field f = SeatTable.class.getDeclaredField("seats");
            f.setAccessible(true);
            return (List<List<SeatBean.SitesBean>>) f.get(table);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Seat numbers of the map's seats in the given state, in row order. */
    static List<String> seats(SeatSelectActivity activity, int state) {
        List<String> found = new ArrayList<>();
        for (List<SeatBean.SitesBean> row : grid(activity.findViewById(R.id.seatTable)))
            for (SeatBean.SitesBean s : row)
                if (s.getState() == state && s.getSeat_no() != null && !found.contains(s.getSeat_no())) found.add(s.getSeat_no());
        return found;
    }

    /** A finger tap on the seat's cell of the drawn map. */
    static void tapSeat(SeatSelectActivity activity, String seatNo) throws Exception {
        SeatTable table = activity.findViewById(R.id.seatTable);
        List<List<SeatBean.SitesBean>> grid = grid(table);
        float cell = (Float) call(table, "cellSize");
        float left = (Float) call(table, "gridLeft", cell), top = (Float) call(table, "gridTop");
        for (int r = 0; r < grid.size(); r++) {
            for (int c = 0; c < grid.get(r).size(); c++) {
                if (seatNo.equals(grid.get(r).get(c).getSeat_no())) {
                    float x = left + (c + 0.5f) * cell, y = top + (r + 0.5f) * cell;
                    long t = SystemClock.uptimeMillis();
                    table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
                    StandIn.settle(100);
                    return;
                }
            }
        }
        throw new AssertionError("no seat " + seatNo);
    }

    /**
     * Looks up a no-argument method when no args are given, and otherwise a method taking one
     * float, which is the only one-argument shape tapSeat uses, for gridLeft(cell).
     */
    private static Object call(SeatTable table, String name, Object... args) throws Exception {
        Method m = args.length == 0 ? SeatTable.class.getDeclaredMethod(name) : SeatTable.class.getDeclaredMethod(name, float.class);
        m.setAccessible(true);
        return m.invoke(table, args);
    }

    /**
     * Counts chosen seats as the items of the chip list's adapter; no adapter yet counts as
     * nothing chosen.
     */
    static int chosen(SeatSelectActivity activity) {
        RecyclerView.Adapter chips = ((RecyclerView) activity.findViewById(R.id.rv_seat)).getAdapter();
        return chips == null ? 0 : chips.getItemCount();
    }

    /** Another account holds the seat, through the stand-in's own order endpoint. */
    private void holdAsOther(int scheduleId, String seatNo) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/order-ticket").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + server.tokenFor("13900000052"));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("schedule_id=" + scheduleId + "&seat_infos=" + URLEncoder.encode(
                    "[{\"seatNo\":\"" + seatNo + "\"}]", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void takenSeatsAndSeatsPastTheLimitAreRefusedAndASessionSwitchReloadsTheMap() throws Exception {
        int scheduleId = server.openScheduleIds(1).get(0);
        holdAsOther(scheduleId, "5-5");
        SeatSelectActivity activity = openSeatMap(server, scheduleId);
        TextView confirm = activity.findViewById(R.id.tv_seat_confirm);
        // After the other account's hold, "5-5" must be in state 1. Tapping it adds no chip and
        // leaves confirm unclickable.
        assertTrue(seats(activity, 1).contains("5-5"));
        tapSeat(activity, "5-5");
        assertEquals(0, chosen(activity));
        assertFalse(confirm.isClickable());

        int limit = server.seed().get("limit_num").getAsInt();
        List<String> free = seats(activity, 0);
        // Taps limit + 1 free seats. The last tap is refused with the limit toast, so exactly
        // limit chips remain and confirm becomes clickable.
        for (int i = 0; i <= limit; i++) tapSeat(activity, free.get(i));
        assertEquals(limit, chosen(activity));
        assertEquals("最多只能选择" + limit + "个座位", StandIn.lastToast());
        assertTrue(confirm.isClickable());
        // a second tap on a chosen seat, and a tap on its chip, give it back
        tapSeat(activity, free.get(0));
        ((RecyclerView) activity.findViewById(R.id.rv_seat)).getChildAt(0).performClick();
        StandIn.settle(100);
        // Retapping the first seat removes one chip and clicking the first chip removes another,
        // which leaves limit - 2.
        assertEquals(limit - 2, chosen(activity));

        // the other showings, less this one: a closed one is refused with the tips, one on sale
        // drops the choice and loads its map
        List<ShowsBean> days = SelectionNumberActivityTest.chooseScreen(server).getData().get(0).getShows();
        // These lists mirror the popup, which leaves out the current showing. Indices found here
        // must line up with the popup adapter's positions.
        for (ShowsBean day : days) day.getPlist().removeIf(p -> p.getSchedule_id() == scheduleId);
        activity.findViewById(R.id.tv_seat_change).performClick();
        StandIn.settle(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Picking a showing that is not on sale shows the choose-screen tips as a toast and leaves
        // the popup open.
        pickSession(popup, days, false);
        assertEquals(SelectionNumberActivityTest.chooseScreen(server).getTips(), StandIn.lastToast());
        assertTrue(popup.isShowing());
        List<List<SeatBean.SitesBean>> before = grid(activity.findViewById(R.id.seatTable));
        // Picking a showing on sale closes the popup, clears the choice and loads that showing's
        // map. The saved grid reference lets awaitMap wait for the new map, and the play time must
        // then contain the new start time.
        PlistBean other = pickSession(popup, days, true);
        awaitMap(activity, before);
        assertFalse(popup.isShowing());
        assertEquals(0, chosen(activity));
        assertTrue(((TextView) activity.findViewById(R.id.tv_seat_playTime)).getText().toString().contains(other.getStart_time()));

        // what is chosen now is ordered on the new showing
        tapSeat(activity, "5-5");
        confirm.performClick();
        assertTrue(StandIn.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(new HashSet<>(Arrays.asList("5-5")), server.takenSeats(other.getSchedule_id()));
    }

    /** Clicks the first showing of the popup that is (or is not) on sale, on its date's tab. */
    private static PlistBean pickSession(PopupWindow popup, List<ShowsBean> days, boolean onSale) {
        RecyclerView tabs = popup.getContentView().findViewById(R.id.session_header);
        RecyclerView list = ((ZendaRaRecyclerView) popup.getContentView().findViewById(R.id.session_rv)).getRecyclerView();
        for (int d = 0; d < days.size(); d++) {
            List<PlistBean> plist = days.get(d).getPlist();
            for (int k = 0; k < plist.size(); k++) {
                if (plist.get(k).isShow_able() == onSale) {
                    tabs.findViewHolderForAdapterPosition(d).itemView.performClick();
                    StandIn.settle(200);
                    assertEquals(plist.size(), list.getAdapter().getItemCount());
                    list.findViewHolderForAdapterPosition(k).itemView.performClick();
                    return plist.get(k);
                }
            }
        }
        throw new AssertionError("no showing with show_able " + onSale);
    }
}
