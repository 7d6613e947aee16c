/*
 * Robolectric test for SelectSaleActivity. It fetches a seat map from the BackendServer that
 * StandIn starts and passes that map's sell_goods list in as the activity's extra. It then checks
 * that one row appears per good, each starting at 0, and that the sub and add buttons on the first
 * row keep its count between 0 and 9 without touching the second row. A fresh server is started
 * before each test and stopped after it. The helpers find the ZendaRaRecyclerView by walking the
 * view tree, look up the first row again after each click, and read a TextView's text.
 */
package com.zendara.cinema.core.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.modle.SeatBean;
import com.zendara.cinema.core.views.ZendaRaRecyclerView;
import com.zendara.cinema.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/**
 * J38: the concessions screen lists the goods it is started with, each counted from 0 to 9.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectSaleActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    @Test
    public void listsTheGoodsAndCountsEachFromZeroToNine() throws Exception {
        // the goods a seat map brings (SeatBean.sell_goods)
        int scheduleId = server.openScheduleIds(1).get(0);
        SeatBean seat;
        // Reads the seat map straight over HTTP with Gson, so the expected goods and their names
        // come from the server's data rather than being written into the test.
        try (Reader r = new InputStreamReader(new URL(server.baseUrl() + "/api/plan-site?schedule_id=" + scheduleId)
                .openStream(), StandardCharsets.UTF_8)) {
            seat = new Gson().fromJson(r, SeatBean.class);
        }
        // The cast picks the putExtra(String, Serializable) overload, so the list arrives under
        // the same "sell_goods" key the activity reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectSaleActivity.class)
                .putExtra("sell_goods", (Serializable) seat.getSell_goods());
        SelectSaleActivity activity = Robolectric.buildActivity(SelectSaleActivity.class, intent).setup().visible().get();
        // Waits through StandIn.settle before reading rows, so any binding done after setup has
        // finished.
        StandIn.settle(300);

        RecyclerView list = find(activity.getWindow().getDecorView()).getRecyclerView();
        assertEquals(seat.getSell_goods().size(), list.getAdapter().getItemCount());
        // Rows 0 and 1 must both be laid out, because findViewHolderForAdapterPosition returns
        // null for a position with no bound holder, and these lines would then throw.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(seat.getSell_goods().get(1).getName(), text(second, R.id.tv_selectSale_name));
        assertEquals("0", text(first, R.id.tv_selectSale_count));

        // Sub on a count of 0: the next check expects it to stay at 0, the lower bound.
        first.findViewById(R.id.tv_selectSale_sub).performClick();
        StandIn.settle(100);
        // first(list) looks the row up again instead of reusing first, in case the click rebound
        // the row into a different holder that shows the new count.
        assertEquals("0", text(first(list), R.id.tv_selectSale_count));
        // Twelve adds starting from 0 go past the top, so the count must stop at 9 and not reach
        // 12.
        for (int i = 0; i < 12; i++) {
            first(list).findViewById(R.id.tv_selectSale_add).performClick();
            StandIn.settle(50);
        }
        assertEquals("9", text(first(list), R.id.tv_selectSale_count));
        // One sub from the cap gives 8, which shows the count stops at 9 instead of wrapping
        // round.
        first(list).findViewById(R.id.tv_selectSale_sub).performClick();
        StandIn.settle(100);
        assertEquals("8", text(first(list), R.id.tv_selectSale_count));
        // Row 1 still shows 0, so each good keeps its own count.
        assertEquals("0", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_selectSale_count));
    }

    /**
     * Depth-first search for the first ZendaRaRecyclerView under v. It returns null when there is
     * none, and the caller's getRecyclerView then throws.
     */
    private static ZendaRaRecyclerView find(View v) {
        if (v instanceof ZendaRaRecyclerView) return (ZendaRaRecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ZendaRaRecyclerView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View first(RecyclerView list) {
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
