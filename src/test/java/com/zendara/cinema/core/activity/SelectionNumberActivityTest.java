/*
 * Robolectric tests for SelectionNumberActivity, run with native graphics at a fixed phone-sized
 * configuration so the tab RecyclerView and the showing ListView lay out real rows. Each test gets
 * its own BackendServer from StandIn. The first test reads /api/choose-screen itself through
 * chooseScreen to learn the expected dates, showings and tips, and starts the activity with a film
 * id. It then taps a closed showing, expecting the tips toast and no navigation, and an open one,
 * expecting SeatSelectActivity with the schedule id and film name. The second test sets zero show
 * days and expects the no-showing view under the seed's first film name.
 */
package com.zendara.cinema.core.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.modle.ChooseScreenBean;
import com.zendara.cinema.core.modle.PlistBean;
import com.zendara.cinema.core.modle.ShowsBean;
import com.zendara.cinema.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J14: the showing list of a film shows the stand-in's dates and showings; a closed showing is
 * refused with the tips, an open one opens its seat map. At phone size the rows are on screen, so
 * a date switch rebinds recycled rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SelectionNumberActivityTest {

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
     * Package-private so other tests can fetch the same data. Gson fills a ChooseScreenBean from
     * the response body, and try-with-resources closes the stream.
     */
    static ChooseScreenBean chooseScreen(BackendServer server) throws Exception {
        try (Reader r = new InputStreamReader(new URL(server.baseUrl() + "/api/choose-screen").openStream(),
                StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, ChooseScreenBean.class);
        }
    }

    @Test
    public void showingListShowsTheStandInDatesAndRefusesAClosedShowing() throws Exception {
        // the second film, so the pager must open on the film asked for; 35 minutes on, its first
        // showing of the day is inside the sale cut-off but not started
        server.advanceTime(35 * 60);
        // Read after the server clock has moved, so the closed and open flags match what the
        // activity will receive.
        ChooseScreenBean screen = chooseScreen(server);
        // get(1) needs at least two films in the server's data.
        ChooseScreenBean.Data film = screen.getData().get(1);
        List<ShowsBean> days = film.getShows();

        // as SelectionNumberActivity.start(activity, filmId) builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectionNumberActivity.class)
                .putExtra("FilmId", film.getFilm_id());
        SelectionNumberActivity activity = Robolectric.buildActivity(SelectionNumberActivity.class, intent)
                .setup().visible().get();
        RecyclerView tabs = activity.findViewById(R.id.rv_selection_time_head);
        ListView list = activity.findViewById(R.id.lv_selection_number);
        // Waits until every date has a laid-out tab, since tab() cannot reach a position whose
        // holder does not exist yet.
        assertTrue(StandIn.waitUntil(() -> tabs.getAdapter() != null && tabs.getChildCount() == days.size()));
        for (int d = 0; d < days.size(); d++) assertEquals(days.get(d).getShowDate(), text(tab(tabs, d), R.id.tv_selection_time));
        assertEquals(film.getFilm_name(), text(activity.getWindow().getDecorView(), R.id.tv_selection_film_head));
        // Header views count as children, so a showing row exists only when the child count is
        // greater than the header count.
        assertTrue("no showing row on screen", StandIn.waitUntil(() -> list.getChildCount() > list.getHeaderViewsCount()));

        // Labelled loop: the first showing that is not show_able, on any date, is tapped, and both
        // loops are left at once.
        search:
        for (int d = 0; d < days.size(); d++) {
            for (int k = 0; k < days.get(d).getPlist().size(); k++) {
                if (!days.get(d).getPlist().get(k).isShow_able()) {
                    // Selecting date d first swaps the list to that day's showings, so index k
                    // points at the same plist entry the bean holds.
                    tab(tabs, d).performClick();
                    StandIn.settle(200);
                    // row() builds the row view through the adapter, and the tap goes to
                    // ll_number_item, the view the activity listens on.
                    row(list, k).findViewById(R.id.ll_number_item).performClick();
                    break search;
                }
            }
        }
        // A closed showing must show the server's tips text and start no activity.
        assertEquals(screen.getTips(), StandIn.lastToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the last date has only showings still on sale; its first one opens the seat map
        PlistBean open = days.get(days.size() - 1).getPlist().get(0);
        // With rows already on screen, switching to the last date rebinds recycled rows, and the
        // start-time check below covers that rebinding.
        tab(tabs, days.size() - 1).performClick();
        StandIn.settle(200);
        assertTrue(list.getChildCount() > list.getHeaderViewsCount());
        View row = row(list, 0);
        assertEquals(open.getStart_time(), text(row, R.id.tv_start_time));
        row.findViewById(R.id.tv_filmBuy).performClick();
        // getNextStartedActivity removes the recorded intent and gives null if the buy tap only
        // showed a toast, so the toast text goes into the failure message.
        Intent seats = shadowOf(activity).getNextStartedActivity();
        assertNotNull("toast: " + StandIn.lastToast(), seats);
        assertEquals(SeatSelectActivity.class.getName(), seats.getComponent().getClassName());
        assertEquals(open.getSchedule_id(), seats.getIntExtra("schedule_id", 0));
        assertEquals(film.getFilm_name(), seats.getStringExtra("film_name"));
    }

    @Test
    public void aFilmWithoutShowingDaysShowsTheNoShowingView() {
        // With setShowDays(0) the activity must show ll_no_movie and not a list of showings.
        server.setShowDays(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectionNumberActivity.class).putExtra("FilmId", 1);
        SelectionNumberActivity activity = Robolectric.buildActivity(SelectionNumberActivity.class, intent)
                .setup().visible().get();
        View noShowing = activity.findViewById(R.id.ll_no_movie);
        assertTrue(StandIn.waitUntil(() -> noShowing.getVisibility() == View.VISIBLE));
        // The header must still carry a film name, compared here with the first film in the
        // server's seed JSON.
        assertEquals(server.seed().getAsJsonArray("films").get(0).getAsJsonObject().get("name").getAsString(),
                text(activity.getWindow().getDecorView(), R.id.tv_selection_film_head));
    }

    /**
     * Works only for tabs that already have a bound holder, which the earlier wait on the child
     * count ensures.
     */
    private static View tab(RecyclerView tabs, int d) {
        return tabs.findViewHolderForAdapterPosition(d).itemView;
    }

    /** Row k of the showings under the two list headers. */
    private static View row(ListView list, int k) {
        // Builds a new view through the adapter with no convertView, so this works even for rows
        // not on screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + k, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
