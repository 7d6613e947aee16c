/*
 * Horizontal pager that places page n at n times (width + margin) and moves between pages by
 * scrolling itself. populate keeps only the current page and its neighbours alive through the
 * adapter, and onLayout places them. onTouchEvent drags the scroll and hands the release to
 * snapTo, which picks the page, reports the selection and starts a Scroller that computeScroll
 * plays out frame by frame. scrollState decides which step may reset the scroll position.
 */
package com.zendara.cinema.core.selectImg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal pager of full-size pages from a BasePagerAdapter, with a margin (and an optional
 * drawable in it) between pages. It keeps the current page and one page either side. It does not
 * take touches from its pages by itself: its owner feeds it events through onTouchEvent, and it
 * drags along and snaps to the nearest page, or to the next one on a fling.
 */
public class ViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * @param previousPosition the page that was current before
         */
        void onPageSelected(int position, int previousPosition);
    }

    private static class PageInfo {
        Object object;
        int position;
    }

    private static final int SNAP_DURATION = 300;

    private final List<PageInfo> pages = new ArrayList<>();
    private BasePagerAdapter adapter;
    private OnPageChangeListener pageChangeListener;
    private int currentItem;
    private int pageMargin;
    private Drawable marginDrawable;
    /**
     * IDLE means the scroll is parked on currentItem; onLayout and computeScroll rely on this to
     * decide when to force the exact page offset.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private int activePointerId = -1;
    private float lastMotionX;
    private float downX;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; this is needed for the margin drawables to be drawn.
        setWillNotDraw(false);
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Four times the system minimum, so only a firm flick counts as a fling and slower
        // releases snap to the nearest page.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setPageMargin(int px) {
        pageMargin = px;
        requestLayout();
    }

    public void setPageMarginDrawable(Drawable d) {
        marginDrawable = d;
        invalidate();
    }

    public void setAdapter(BasePagerAdapter adapter) {
        if (this.adapter != null) {
            // Old pages are destroyed through the old adapter before it is replaced, inside that
            // adapter's own update bracket.
            this.adapter.startUpdate(this);
            for (PageInfo info : pages) {
                this.adapter.destroyPage(this, info.position, info.object);
            }
            this.adapter.finishUpdate(this);
            pages.clear();
        }
        this.adapter = adapter;
        currentItem = 0;
        // Back to page 0 with no animation; no onPageSelected is sent for this reset.
        scrollTo(0, 0);
        populate();
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener l) {
        pageChangeListener = l;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Jumps to the page without animation.
     */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) return;
        // Out-of-range items are clamped: -3 goes to 0, and 99 with 10 pages goes to 9.
        item = Math.max(0, Math.min(adapter.getCount() - 1, item));
        scroller.abortAnimation();
        int previous = currentItem;
        currentItem = item;
        populate();
        // Before the first layout the width is 0, so this scrolls to 0. Once the view is sized,
        // onLayout moves it to the page, since the state is IDLE.
        scrollTo(item * pageWidth(), 0);
        setScrollState(SCROLL_STATE_IDLE);
        if (previous != item && pageChangeListener != null) {
            pageChangeListener.onPageSelected(item, previous);
        }
    }

    /**
     * Width of one page plus the margin after it.
     */
    private int pageWidth() {
        // Example: width 1080 and margin 20 give 1100, so page 3 starts at scrollX 3300.
        return getWidth() + pageMargin;
    }

    private PageInfo infoForChild(View child) {
        for (PageInfo info : pages) {
            if (adapter.isViewFromObject(child, info.object)) return info;
        }
        return null;
    }

    /**
     * Makes the pages current-1 to current+1 and drops the rest.
     */
    private void populate() {
        if (adapter == null) return;
        int count = adapter.getCount();
        int first = Math.max(0, currentItem - 1);
        // With an empty adapter last is -1, so every page is destroyed and none is made.
        int last = Math.min(count - 1, currentItem + 1);
        adapter.startUpdate(this);
        // Pages are removed from the end so the earlier indices stay valid while deleting.
        for (int i = pages.size() - 1; i >= 0; i--) {
            PageInfo info = pages.get(i);
            if (info.position < first || info.position > last) {
                pages.remove(i);
                adapter.destroyPage(this, info.position, info.object);
            }
        }
        // Pages kept from the last call are reused and only missing positions are instantiated:
        // moving from page 1 to 2 keeps 1 and 2, destroys 0 and creates 3.
        for (int position = first; position <= last; position++) {
            boolean present = false;
            for (PageInfo info : pages) {
                if (info.position == position) {
                    present = true;
                    break;
                }
            }
            if (!present) {
                PageInfo info = new PageInfo();
                info.position = position;
                info.object = adapter.instantiatePage(this, position);
                pages.add(info);
            }
        }
        adapter.finishUpdate(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every child is forced to exactly the pager's size, so each page fills the view.
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PageInfo info = infoForChild(child);
            if (info == null) continue;
            int left = info.position * (width + pageMargin);
            child.layout(left, 0, left + width, height);
        }
        // During a drag or a settle the scroll belongs to the gesture or the Scroller, so layout
        // must not snap it.
        if (scrollState == SCROLL_STATE_IDLE) {
            scrollTo(currentItem * (width + pageMargin), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (marginDrawable == null || pageMargin <= 0 || adapter == null) return;
        for (int position = 0; position < adapter.getCount() - 1; position++) {
            // Left edge of the gap after this page: with width 1080 and margin 20, the gap after
            // page 0 spans 1080 to 1100.
            int left = position * pageWidth() + getWidth();
            // Gaps wholly outside the visible range, scrollX to scrollX + width, are skipped.
            if (left + pageMargin < getScrollX() || left > getScrollX() + getWidth()) continue;
            marginDrawable.setBounds(left, 0, left + pageMargin, getHeight());
            marginDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without pages or a size nothing can scroll, so the event is refused; otherwise every
        // event is reported as handled.
        if (adapter == null || adapter.getCount() == 0 || getWidth() == 0) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                activePointerId = ev.getPointerId(0);
                lastMotionX = downX = ev.getX();
                // A touch during a settle catches the page where the aborted animation left it and
                // carries on as a drag without waiting for the slop.
                if (scrollState == SCROLL_STATE_SETTLING) setScrollState(SCROLL_STATE_DRAGGING);
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) break;
                float x = ev.getX(index);
                if (scrollState != SCROLL_STATE_DRAGGING) {
                    // Movement under the touch slop is ignored, so a tap or a slight wobble does
                    // not start a drag.
                    if (Math.abs(x - downX) < touchSlop) break;
                    setScrollState(SCROLL_STATE_DRAGGING);
                    // Resetting the last x here makes the drag start from where it crossed the
                    // slop, so the page doesn't jump by the slop distance.
                    lastMotionX = x;
                }
                float delta = lastMotionX - x;
                lastMotionX = x;
                int maxScroll = (adapter.getCount() - 1) * pageWidth();
                // Clamped to the first and last page, so the pager never scrolls past either end.
                int target = (int) Math.max(0, Math.min(maxScroll, getScrollX() + delta));
                scrollTo(target, 0);
                dispatchScrolled();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // When the tracked finger lifts, follow one still down.
                int index = ev.getActionIndex();
                if (ev.getPointerId(index) == activePointerId) {
                    // Follows whichever of the first two pointers did not lift.
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newIndex);
                    lastMotionX = ev.getX(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getXVelocity(activePointerId);
                    // Without a fling the nearest page wins: scrollX 1700 with a page width of
                    // 1100 rounds 1.55 to page 2.
                    int page = Math.round((float) getScrollX() / pageWidth());
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // A fling goes one page on from the current one in its direction.
                        page = velocity < 0 ? currentItem + 1 : currentItem - 1;
                    }
                    snapTo(page);
                }
                activePointerId = -1;
                // The tracker is recycled after each gesture and obtained again on the next event.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    private void snapTo(int page) {
        page = Math.max(0, Math.min(adapter.getCount() - 1, page));
        int previous = currentItem;
        currentItem = page;
        // Pages are repopulated and the selection reported only when the page changed; a snap back
        // to the same page only animates.
        if (previous != page) {
            populate();
            if (pageChangeListener != null) pageChangeListener.onPageSelected(page, previous);
        }
        int dx = page * pageWidth() - getScrollX();
        // Already exactly on the page: no animation, straight to IDLE.
        if (dx == 0) {
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        scroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
        // Requests a redraw so computeScroll runs and steps the Scroller.
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scrollState != SCROLL_STATE_SETTLING) return;
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            dispatchScrolled();
            postInvalidateOnAnimation();
        } else {
            // When the Scroller finishes, the offset is set exactly to the page, which also covers
            // a width change during the settle.
            scrollTo(currentItem * pageWidth(), 0);
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void dispatchScrolled() {
        if (pageChangeListener == null || pageWidth() <= 0) return;
        // Example: scrollX 1650 with a page width of 1100 gives position 1, an offset of 550
        // pixels and a fraction of 0.5.
        int position = getScrollX() / pageWidth();
        int offsetPixels = getScrollX() - position * pageWidth();
        pageChangeListener.onPageScrolled(position, (float) offsetPixels / pageWidth(), offsetPixels);
    }

    private void setScrollState(int state) {
        // Repeated states are dropped, so listeners hear each change once.
        if (scrollState == state) return;
        scrollState = state;
        if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(state);
    }
}
