/*
 * Opens FilmDetailActivity for seed films and checks the header the detail fills, the trailer
 * list's collapse and expand, the error view's retry, and the praise and dislike votes the StandIn
 * server stores. The static helpers open, header, loaded and texts are shared with
 * FilmCommentActivityTest. header looks only inside the CommentHeaderFragment's list, and loaded
 * polls the film name found there. Each test starts logged out, so a vote needs StandIn.logIn
 * first.
 */
package com.zendara.cinema.core.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.fragment.CommentHeaderFragment;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 film detail and J10 praise / dislike, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FilmDetailActivityTest {

    /**
     * The account whose stored votes are read back with server.praise.
     */
    private static final String PHONE = "13900000001";
    private BackendServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        AuthUtils.setFirst(false);
        // AuthUtils keeps its preferences in a static field, so an earlier test's login would leak in
        AuthUtils.logout();
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    /** The Intent FilmDetailActivity.start builds for the home list's rows. */
    static FilmDetailActivity open(int filmId) {
        // FilmId is the only extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilmDetailActivity.class);
        intent.putExtra("FilmId", filmId);
        ActivityController<FilmDetailActivity> c = Robolectric.buildActivity(FilmDetailActivity.class, intent);
        return c.setup().visible().get();
    }

    /** A view of the list header (the copy the detail fills), not of the loading overlay. */
    static <T extends View> T header(FilmDetailActivity a, int id) {
        // The same ids also exist in the loading overlay, so the search starts at the fragment's
        // RecyclerView and takes the first match inside it.
        CommentHeaderFragment f = (CommentHeaderFragment) a.getSupportFragmentManager().findFragmentById(R.id.filmDetail_fragment);
        return f.recyclerView.getRecyclerView().findViewById(id);
    }

    static boolean loaded(FilmDetailActivity a) {
        // The name is null while the header row has not been created, then empty until the detail
        // arrives.
        TextView name = header(a, R.id.tv_filmDetail_filmName);
        return name != null && name.getText().length() > 0;
    }

    static void texts(View v, int id, List<String> out) {
        // Searches depth-first and appends the text of every TextView with the id, hidden ones
        // included.
        if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), id, out);
    }

    @Test
    public void detailShowsTheFilmNameCastAndTrailers() {
        FilmDetailActivity a = open(1);
        assertTrue("detail never loaded", StandIn.waitUntil(() -> loaded(a)));
        // Lets the header finish laying out before any heights are measured.
        StandIn.settle(600);

        assertEquals("星河漫游者", ((TextView) header(a, R.id.tv_filmDetail_filmName)).getText().toString());
        // The overlay is gone once the detail is shown.
        assertEquals(View.GONE, a.findViewById(R.id.ll_include).getVisibility());
        assertTrue(((TextView) header(a, R.id.rv_filmDetail_director)).getText().length() > 0);

        List<String> actors = new ArrayList<>();
        texts(header(a, R.id.rv_filmDetail_actors), R.id.img_filmComment_actorName, actors);
        assertTrue("cast shown: " + actors, actors.size() > 0 && !actors.get(0).isEmpty());

        // five trailers: collapsed to three rows until the expand link opens all of them
        LinearLayout trailers = header(a, R.id.ll_filmDetail_aboutVideo);
        assertEquals(5, trailers.getChildCount());
        List<String> titles = new ArrayList<>();
        texts(trailers, R.id.tv_filmDetail_videoTitle, titles);
        assertEquals(5, titles.size());
        // rows of about equal height (the last has no divider), within a pixel a row
        int rowHeight = trailers.getChildAt(0).getHeight();
        // With five rows of equal height r, the collapsed list is expected at 3r. For example,
        // with r of 100 pixels any height from 297 to 303 passes.
        assertEquals(3 * rowHeight, trailers.getHeight(), 3);
        View expand = header(a, R.id.tv_filmDetail_videoExpand);
        assertTrue(expand.isShown());
        expand.performClick();
        StandIn.settle(400);
        assertEquals(View.GONE, expand.getVisibility());
        // Expanded, all five rows show, within 5 pixels of 5r.
        assertEquals(5 * rowHeight, trailers.getHeight(), 5);

        // a trailer row opens the video screen on that trailer
        trailers.getChildAt(1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        // The second trailer's id, 102, and the film id travel as extras.
        assertEquals(102, next.getIntExtra("OBJ_ID", 0));
        assertEquals(1, next.getIntExtra("FilmId", 0));
    }

    @Test
    public void unknownFilmShowsTheErrorViewAndATapRetries() {
        FilmDetailActivity a = open(999);
        // This view turns visible with the not-found text when the id is unknown.
        View error = a.findViewById(R.id.ll_Loading);
        assertTrue("no error view", StandIn.waitUntil(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("在这个星球中找不到", ((TextView) a.findViewById(R.id.tv_loading)).getText().toString());

        // the retry re-reads the id from the intent
        a.getIntent().putExtra("FilmId", 2);
        error.performClick();
        // The click hides the error view at once, before the new load answers.
        assertEquals(View.GONE, error.getVisibility());
        assertTrue("retry never loaded", StandIn.waitUntil(() -> loaded(a)));
        assertEquals("长街少年", ((TextView) header(a, R.id.tv_filmDetail_filmName)).getText().toString());
    }

    @Test
    public void praiseIsPostedOnceAndALoggedOutUserIsSentToLogin() {
        // setUp left the app logged out, so praise opens AuthActivity and stores nothing for the
        // account.
        FilmDetailActivity out = open(4);
        assertTrue(StandIn.waitUntil(() -> loaded(out)));
        header(out, R.id.ll_filmDetail_praise).performClick();
        assertEquals(AuthActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        StandIn.settle(300);
        assertNull(server.praise(PHONE, 4));

        StandIn.logIn(server, PHONE);
        FilmDetailActivity a = open(4);
        assertTrue(StandIn.waitUntil(() -> loaded(a)));
        header(a, R.id.ll_filmDetail_praise).performClick();
        // The posted praise is stored as 1 for this account and film.
        assertTrue("praise never stored", StandIn.waitUntil(() -> Integer.valueOf(1).equals(server.praise(PHONE, 4))));
        // one vote per film: the dislike button no longer sends anything
        header(a, R.id.ll_filmDetail_dislike).performClick();
        // Waits long enough for any request sent by dislike to land; the stored value must still
        // be 1.
        StandIn.settle(500);
        assertEquals(Integer.valueOf(1), server.praise(PHONE, 4));

        // opened again, the stored vote shows as praise and both buttons stay disabled
        FilmDetailActivity again = open(4);
        assertTrue(StandIn.waitUntil(() -> loaded(again)));
        assertEquals(again.getResources().getColor(R.color.app_text_color),
                ((TextView) header(again, R.id.tv_filmDetail_praise)).getCurrentTextColor());
        // A fresh screen reads the stored vote, colours the praise text with app_text_color and
        // leaves dislike not clickable.
        assertTrue(!header(again, R.id.ll_filmDetail_dislike).isClickable());
    }
}
