/*
 * Drives three account list screens under Robolectric against the StandIn server. Each test first
 * creates data or reads page one straight from the server with call, then opens the screen through
 * open and compares the rendered rows with what the server returned. StandIn.logIn must run before
 * call, because call sends whatever token AuthUtils holds at that moment. Rows are read with
 * views, which walks only shown views in depth-first order. Paging is triggered with pullUp and
 * measured with dataCount on the HeaderFooterAdapter.
 */
package com.zendara.cinema.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.adapter.HeaderFooterAdapter;
import com.zendara.cinema.core.modle.AchievementBean;
import com.zendara.cinema.core.modle.MessageBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.views.ZendaRaRecyclerView;
import com.zendara.cinema.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J31 transaction records, J33 achievements, J34 message center, opened as the drawer opens them. */
@RunWith(RobolectricTestRunner.class)
public class AccountListsTest {

    /** The stand-in's seed account with eight watched showings. */
    private static final String FAN = "13900000001";
    /**
     * Started fresh for each test, so bindings, orders and recharges made by one test never reach
     * the next.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    /**
     * Adds the OpenFrom extra the drawer passes. visible() attaches the window, which collect
     * needs because it keeps only views whose isShown is true.
     */
    private <T extends Activity> T open(Class<T> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("OpenFrom", "MainActivity");
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    @Test
    public void recordsListTheBalancePaymentAndTheRecharge() throws Exception {
        String phone = "13800000031";
        StandIn.logIn(server, phone);
        // Binds the seed card so that the ticket ordered below can be paid from its balance.
        call("POST", "/api/cinema-card/bind", "card_num=" + server.seed().getAsJsonObject("card").get("number").getAsString()
                + "&password=" + server.seed().getAsJsonObject("card").get("password").getAsString());
        int schedule = server.openScheduleIds(1).get(0);
        // The seat list is JSON inside a form field, so it is URL-encoded; the order id for the
        // payment is read from the order response.
        String order = JsonParser.parseString(call("POST", "/api/order-ticket", "schedule_id=" + schedule + "&seat_infos="
                + URLEncoder.encode("[{\"seat_no\":\"3-3\"}]", "UTF-8"))).getAsJsonObject().get("order_id").getAsString();
        call("POST", "/api/ticket/balance-pay", "order_id=" + order);
        call("POST", "/api/recharge/alipay-pay", "money=100");
        // The recharge only becomes a record once the server is told that the trade with the
        // latest trade number was paid.
        server.completePayment(server.lastTradeNo());

        RecordsActivity activity = open(RecordsActivity.class);
        RecyclerView list = list(activity).getRecyclerView();
        // Waits for at least three laid-out rows; the assertions below then pin the count to
        // exactly three.
        assertTrue(StandIn.waitUntil(() -> list.getAdapter() != null && list.getChildCount() >= 3));
        List<TextView> amounts = views(list, R.id.tv_amount);
        List<TextView> froms = views(list, R.id.tv_from);
        // Rows come back in layout order, so the purchase is expected in the third row with a
        // leading minus in text333_color, and the 100 recharge in the second row as a plus sign
        // with two decimals in app_text_color.
        assertEquals(3, amounts.size());
        assertTrue(froms.get(2).getText().toString().startsWith("购票："));
        assertTrue(amounts.get(2).getText().toString().startsWith("-"));
        assertEquals(activity.getResources().getColor(R.color.text333_color), amounts.get(2).getCurrentTextColor());
        assertEquals("+100.00", amounts.get(1).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.app_text_color), amounts.get(1).getCurrentTextColor());
    }

    @Test
    public void achievementsShowTheWatchedShowingsAndPage() throws Exception {
        StandIn.logIn(server, FAN);
        AchievementBean served = new Gson().fromJson(call("GET", "/api/achievement-line?page=1", null), AchievementBean.class);

        AchievementActivity activity = open(AchievementActivity.class);
        ZendaRaRecyclerView list = list(activity);
        // Exactly one shown count view means page one has been bound.
        assertTrue(StandIn.waitUntil(() -> views(list, R.id.tv_film_count).size() == 1));
        assertEquals(served.getStart().getFilm_count(), views(list, R.id.tv_film_count).get(0).getText().toString());
        assertEquals(served.getStart().getRank(), views(list, R.id.tv_film_ranking).get(0).getText().toString());
        assertEquals(served.getHistories().get(0).getName(), views(list, R.id.tv_name).get(0).getText().toString());
        // Page one's adapter should hold exactly the histories the server sent, since dataCount
        // leaves out header and footer rows.
        assertEquals(served.getHistories().size(), dataCount(list));

        pullUp(list);
        // film_count arrives as a string; after page two the list should hold one row per watched
        // showing.
        int all = Integer.parseInt(served.getStart().getFilm_count());
        assertTrue("page 2 not added", StandIn.waitUntil(() -> dataCount(list) == all));
    }

    @Test
    public void messagesShowTheStandInsMessagesAndPage() throws Exception {
        StandIn.logIn(server, FAN);
        List<MessageBean> served = new Gson().fromJson(call("GET", "/api/messages-center?page=1", null),
                new TypeToken<List<MessageBean>>() {}.getType());

        MessageCenterActivity activity = open(MessageCenterActivity.class);
        ZendaRaRecyclerView list = list(activity);
        assertTrue(StandIn.waitUntil(() -> !views(list, R.id.tv_message).isEmpty()));
        assertEquals(served.get(0).message, views(list, R.id.tv_message).get(0).getText().toString());
        assertEquals(served.get(0).created_at, views(list, R.id.tv_created_at).get(0).getText().toString());
        assertEquals(served.size(), dataCount(list));

        pullUp(list);
        // Page two is expected to be as long as page one, so the total doubles.
        assertTrue("page 2 not added", StandIn.waitUntil(() -> dataCount(list) == 2 * served.size()));
    }

    /** Drags the list up past its end, as the user asks for the next page. */
    private static void pullUp(ZendaRaRecyclerView view) {
        RecyclerView list = view.getRecyclerView();
        // Scrolls to the end first so that the drag starts past the last row.
        list.scrollBy(0, 100000);
        long t = SystemClock.uptimeMillis();
        // A 300-pixel upward drag: a down and a still move at y 400, then a move to y 100,
        // followed by an up, all stamped with one time.
        int[] ys = {400, 400, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < ys.length; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 50, ys[i], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    /**
     * Gives 0 while no adapter is set, so it can be polled before the first load; an adapter of
     * any other type fails the cast.
     */
    private static int dataCount(ZendaRaRecyclerView view) {
        RecyclerView.Adapter adapter = view.getRecyclerView().getAdapter();
        return adapter == null ? 0 : ((HeaderFooterAdapter) adapter).getDataCount();
    }

    /**
     * Passing -1 matches every shown view, and the first ZendaRaRecyclerView in depth-first order
     * is taken; a screen without one fails the test.
     */
    static ZendaRaRecyclerView list(Activity activity) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), -1, found);
        for (View v : found) if (v instanceof ZendaRaRecyclerView) return (ZendaRaRecyclerView) v;
        throw new AssertionError("no list");
    }

    /**
     * Every match is cast to TextView, so id must name text views; hidden matches are left out.
     */
    static List<TextView> views(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        List<TextView> texts = new ArrayList<>();
        for (View v : found) texts.add((TextView) v);
        return texts;
    }

    /**
     * A view counts when id is -1 or equals its id, and only if it is shown. Children are always
     * visited in child order, so the results keep layout order.
     */
    private static void collect(View view, int id, List<View> out) {
        if ((id == -1 || view.getId() == id) && view.isShown()) out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, out);
    }

    /** Calls the stand-in as the logged-in account, the way the app's other screens would. */
    private String call(String method, String path, String form) throws Exception {
        // Any form body is written before the response code is read, because getResponseCode is
        // what sends the request.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + AuthUtils.getToken());
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        // For a status of 400 or more the error stream is read, so the failed assertion shows the
        // server's body; otherwise the body is returned.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(path + ": " + body, code < 400);
            return body;
        }
    }
}
