/*
 * Follows film 1's comment preview on FilmDetailActivity to FilmCommentActivity, then checks that
 * screen's first page and the page a pull-up adds. It reuses FilmDetailActivityTest's open, loaded
 * and texts helpers and FilmStillsTest.count. Its own find and pullUp are package-private statics,
 * so other tests can call them.
 */
package com.zendara.cinema.core.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: the detail's comment preview leads to the comments page, which pages on. */
@RunWith(RobolectricTestRunner.class)
public class FilmCommentActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        AuthUtils.setFirst(false);
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    /** An upward drag on the list, the way a user asks for more when the page fits the screen. */
    static void pullUp(RecyclerView list) {
        // Scrolls to the end first so that the drag starts at the last row.
        list.scrollBy(0, 20000);
        long t = SystemClock.uptimeMillis();
        // Uses the horizontal centre: a down and a still move at y 300, then a move to y 100 and
        // an up. This gives a 200-pixel upward drag at one timestamp, and each event is recycled
        // after dispatch.
        int x = list.getWidth() / 2;
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            MotionEvent ev = MotionEvent.obtain(t, t, e[0], x, e[1], 0);
            list.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    @Test
    public void commentsPageListsTheFilmsCommentsAndLoadsMore() {
        FilmDetailActivity detail = FilmDetailActivityTest.open(1);
        assertTrue(StandIn.waitUntil(() -> FilmDetailActivityTest.loaded(detail)));
        StandIn.settle(300);
        RecyclerView preview = ((CommentHeaderFragment) detail.getSupportFragmentManager()
                .findFragmentById(R.id.filmDetail_fragment)).recyclerView.getRecyclerView();
        // The preview is expected to hold three items.
        assertEquals(3, FilmStillsTest.count(preview));

        // the footer under the preview opens the comments page
        preview.scrollToPosition(preview.getAdapter().getItemCount() - 1);
        StandIn.settle(200);
        // The footer is the last adapter position. The scroll before lets it be laid out, because
        // findViewHolderForAdapterPosition gives null for rows that are not laid out.
        View footer = preview.findViewHolderForAdapterPosition(preview.getAdapter().getItemCount() - 1).itemView;
        footer.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(FilmCommentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("FilmId", 0));

        // Uses the footer's intent as is, so its FilmId extra decides which comments load.
        FilmCommentActivity page = Robolectric.buildActivity(FilmCommentActivity.class, intent).setup().visible().get();
        RecyclerView list = find(page.getWindow().getDecorView());
        assertTrue("comments never shown", StandIn.waitUntil(() -> FilmStillsTest.count(list) == 6));
        List<String> names = new ArrayList<>();
        FilmDetailActivityTest.texts(list, R.id.tv_filmComment_name, names);
        assertTrue(names.toString(), names.size() > 0 && !names.get(0).isEmpty());

        StandIn.settle(300); // lets the list lay out the first page before the drag
        pullUp(list);
        // Six rows on the first page and eight after the pull mean the second page added two.
        assertTrue("second page never added: " + FilmStillsTest.count(list), StandIn.waitUntil(() -> FilmStillsTest.count(list) == 8));
    }

    /**
     * Searches depth-first and returns the first RecyclerView found, or null when the tree holds
     * none.
     */
    static RecyclerView find(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }
}
