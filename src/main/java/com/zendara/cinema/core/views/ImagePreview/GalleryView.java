/*
 * Arranges child thumbnails in two columns from aspect ratios collected by layoutItems, and turns
 * taps into item or load-more callbacks. layoutItems only appends ratios and requests layout.
 * onMeasure then rebuilds every item rectangle from scratch, and onLayout and onTap both read
 * those rectangles, so ratios, rectangles and children must stay matched by index. The gaps and
 * top offset are shared by all items, so each call to layoutItems re-spaces earlier batches too.
 * The load-more band exists only while load-more is enabled.
 */
package com.zendara.cinema.core.views.ImagePreview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-column waterfall of thumbnails. The caller adds one child view per image and then passes the
 * images' widths and heights to layoutItems; each child goes under the shorter column with the
 * image's aspect ratio. While load-more is enabled a "load more" band is drawn under the columns,
 * and a tap on it calls the OnLoadMoreClickListener; a tap on a thumbnail calls the
 * OnItemClickListener with the thumbnail's place on screen.
 */
public class GalleryView extends ViewGroup {

    public interface OnItemClickListener {
        /**
         * left, top, width and height are the thumbnail's rectangle in window coordinates.
         */
        void onItemClick(View v, int left, int top, float width, float height, int position);
    }

    public interface OnLoadMoreClickListener {
        void onLoadMoreClick();
    }

    /**
     * Height divided by width of every laid-out item, in child order.
     */
    private final List<Float> ratios = new ArrayList<>();
    /**
     * Rectangle of each placed child in this view's coordinates, rebuilt on every measure;
     * onLayout places children by it and onTap hit-tests against it.
     */
    private final List<Rect> itemRects = new ArrayList<>();
    /**
     * Band under the taller column, set in onMeasure. It is empty while load-more is disabled, so
     * drawing and taps skip it.
     */
    private final Rect loadMoreRect = new Rect();
    private int horizontalGap;
    private int verticalGap;
    private int topOffset;
    private boolean loadMoreEnable = true;
    private OnItemClickListener itemClickListener;
    private OnLoadMoreClickListener loadMoreClickListener;
    private final Paint loadMorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; clearing the flag lets onDraw paint the load-more
        // text.
        setWillNotDraw(false);
        loadMorePaint.setColor(Color.parseColor("#999999"));
        loadMorePaint.setTextSize(dpToPx(14));
        loadMorePaint.setTextAlign(Paint.Align.CENTER);
        // Fed by onTouchEvent, whose return value is whatever this detector answers.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming to this view;
                // returning false would lose the up event, and onSingleTapUp would never fire.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Event coordinates are relative to this view, the same space as itemRects and
                // loadMoreRect.
                onTap((int) e.getX(), (int) e.getY());
                return true;
            }
        });
    }

    public float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    public void setItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    public void setLoadMoreClick(OnLoadMoreClickListener l) {
        loadMoreClickListener = l;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        // The new layout adds or removes the band's height in the measured height, and invalidate
        // draws or clears its text.
        requestLayout();
        invalidate();
    }

    /**
     * Lays out the children added for a new batch, after those already laid out.
     *
     * @param widths        widths of the batch's images
     * @param heights       heights of the batch's images, entry for entry with widths
     * @param horizontalGap space between the two columns and at the sides
     * @param verticalGap   space between items of one column
     * @param topOffset     space above the first items
     */
    public void layoutItems(List<Integer> widths, List<Integer> heights, int horizontalGap, int verticalGap, int topOffset) {
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
        this.topOffset = topOffset;
        // Ratios are appended, so earlier batches keep their entries; heights must have at least
        // as many entries as widths. Example: a 400 by 600 image gives ratio 1.5.
        for (int i = 0; i < widths.size(); i++) {
            int w = widths.get(i);
            int h = heights.get(i);
            // An image without a known size is shown square.
            ratios.add(w > 0 && h > 0 ? (float) h / w : 1f);
        }
        // Positions are computed by onMeasure, which the requested layout runs.
        requestLayout();
    }

    /**
     * @return the item's left, top, width and height in window coordinates
     */
    public List<Float> getItemLocation(int position) {
        // position is a child index; the result comes from the child's last layout, in window
        // coordinates rather than this view's.
        View child = getChildAt(position);
        int[] location = new int[2];
        child.getLocationInWindow(location);
        List<Float> result = new ArrayList<>();
        result.add((float) location[0]);
        result.add((float) location[1]);
        result.add((float) child.getWidth());
        result.add((float) child.getHeight());
        return result;
    }

    /**
     * Each child with a ratio goes under whichever column ends higher, and ties go to the left
     * column. Example: width 1080 and gap 20 give columns (1080 - 60) / 2 = 510 wide; ratio 1.5
     * gives height 765, and that column's bottom grows by 765 plus verticalGap. The measured
     * height is the taller column plus the 45 dp band when enabled, bounded by the parent's spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int columnWidth = Math.max(0, (width - 3 * horizontalGap) / 2);
        int[] columnBottoms = {topOffset, topOffset};
        itemRects.clear();
        // Only children that have both a ratio and a view are placed; extra ratios or extra
        // children are tolerated.
        int count = Math.min(getChildCount(), ratios.size());
        for (int i = 0; i < count; i++) {
            int column = columnBottoms[0] <= columnBottoms[1] ? 0 : 1;
            int left = horizontalGap + column * (columnWidth + horizontalGap);
            int top = columnBottoms[column];
            int height = (int) (columnWidth * ratios.get(i));
            itemRects.add(new Rect(left, top, left + columnWidth, top + height));
            // The bottom includes the trailing gap, so the band starts verticalGap below the last
            // item.
            columnBottoms[column] = top + height + verticalGap;
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // Children not described yet by layoutItems get no room.
        for (int i = count; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
        }
        int bottom = Math.max(columnBottoms[0], columnBottoms[1]);
        if (loadMoreEnable) {
            loadMoreRect.set(0, bottom, width, bottom + (int) dpToPx(45));
            bottom = loadMoreRect.bottom;
        } else {
            loadMoreRect.setEmpty();
        }
        // resolveSize lets an exact or at-most parent height win, and otherwise uses the content
        // height.
        setMeasuredDimension(width, resolveSize(bottom, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children without a rectangle get an empty box at the origin, so they show nothing and
        // match no tap.
        for (int i = 0; i < getChildCount(); i++) {
            if (i < itemRects.size()) {
                Rect rect = itemRects.get(i);
                getChildAt(i).layout(rect.left, rect.top, rect.right, rect.bottom);
            } else {
                getChildAt(i).layout(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loadMoreEnable && !loadMoreRect.isEmpty()) {
            Paint.FontMetrics metrics = loadMorePaint.getFontMetrics();
            // ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down until the glyphs are centred on the band's middle.
            float baseline = loadMoreRect.exactCenterY() - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText("点击加载更多", loadMoreRect.exactCenterX(), baseline, loadMorePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private void onTap(int x, int y) {
        // The band is tested before the items. It starts at or below every item's bottom, so the
        // two cannot both match.
        if (loadMoreEnable && loadMoreRect.contains(x, y)) {
            if (loadMoreClickListener != null) loadMoreClickListener.onLoadMoreClick();
            return;
        }
        // Items are tested in child order and the first hit wins. A hit with no listener still
        // ends the search.
        for (int i = 0; i < itemRects.size() && i < getChildCount(); i++) {
            if (itemRects.get(i).contains(x, y)) {
                if (itemClickListener != null) {
                    List<Float> location = getItemLocation(i);
                    // The listener gets window coordinates from getItemLocation, unlike the
                    // view-space rectangles used for the hit test.
                    itemClickListener.onItemClick(getChildAt(i), (int) (float) location.get(0),
                            (int) (float) location.get(1), location.get(2), location.get(3), i);
                }
                return;
            }
        }
    }
}
