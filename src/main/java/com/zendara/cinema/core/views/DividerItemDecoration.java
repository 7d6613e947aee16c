/*
 * Draws a divider drawable from the theme's list divider attribute between RecyclerView items and
 * reserves room for it. getItemOffsets uses getSpanCount, isLastRow and isLastColumn with the
 * adapter's item count to decide whether an item gets space on its right, at its bottom, or both.
 * onDraw paints one strip under and one strip to the right of every attached child through
 * drawVertical and drawHorizontal. Layout managers other than GridLayoutManager and
 * StaggeredGridLayoutManager get a span count of -1, match neither last-row nor last-column test,
 * and so get both offsets.
 */
package com.zendara.cinema.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 作用： 自定义分割线
*/
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single-entry attribute array, so the divider is read back at index 0.
     */
    private static final int[] dividerAttrs = new int[]{android.R.attr.listDivider};

    private Drawable divider;

    public DividerItemDecoration(Context context) {
        // Every draw and offset call dereferences divider, so the theme is required to define this
        // attribute.
        TypedArray a = context.obtainStyledAttributes(dividerAttrs);
        divider = a.getDrawable(0);
        // recycle hands the TypedArray back for reuse; the Drawable already taken from it stays
        // usable.
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Both strips are painted for every attached child, last row and last column included;
        // only the offsets from getItemOffsets decide how much room they get.
        drawVertical(c, parent);
        drawHorizontal(c, parent);
    }

    /**
     * Returns the span count for the two grid managers and -1 for anything else.
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    public void drawVertical(Canvas c, RecyclerView parent) {

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // The strip covers the child's width plus its margins and reaches one divider width
            // further right, so it also fills the corner where it meets the strip from
            // drawHorizontal. Example: a child from 0 to 100 with no margins and a 2×2 divider
            // gets bounds 0 to 102 across and bottom to bottom + 2 down.
            final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            // Starts just past the child's right margin and is as tall as the child plus its top
            // and bottom margins.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

    }

    /**
     * For a grid, position pos ends its row when pos + 1 is a multiple of spanCount, so with 3
     * spans that is positions 2, 5 and 8. A horizontal staggered grid fills columns, so its last
     * column is the trailing group of items, found with the same arithmetic isLastRow uses.
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {

            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0)// 如果是最后一列，则不需要绘制右边
                    return true;
            } else {
                // With 10 items and 3 spans this gives 9, so only position 9 matches. With 9 items
                // it gives 6, so positions 6 to 8 match.
                childCount = childCount - ((childCount - 1) % spanCount + 1);
                if (pos >= childCount)
                    return true;
            }

        }
        return false;
    }

    /**
     * Mirrors isLastColumn with the roles swapped. For a grid or a vertical staggered grid, the
     * last row is the trailing group of items. For a horizontal staggered grid, it is every
     * spanCount-th position.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Same arithmetic: 10 items over 3 spans marks only position 9, and 9 items mark 6 to 8.
            childCount = childCount - ((childCount - 1) % spanCount + 1);
            if (pos >= childCount)
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - ((childCount - 1) % spanCount + 1);
                if (pos >= childCount)// 如果是最后一行，则不需要绘制底部
                    return true;
            } else {
                if ((pos + 1) % spanCount == 0)// 如果是最后一行，则不需要绘制底部
                    return true;
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        // Uses the adapter's full item count rather than the attached children, because
        // itemPosition is an adapter position.
        int childCount = parent.getAdapter().getItemCount();
        // The last-row test runs first, so an item in both the last row and the last column still
        // gets a right offset and no bottom offset.
        if (isLastRow(parent, itemPosition, spanCount, childCount))// 如果是最后一行，则不需要绘制底部
        {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else if (isLastColumn(parent, itemPosition, spanCount, childCount))// 如果是最后一列，则不需要绘制右边
        {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            // Interior items reserve the divider width on the right and the divider height at the
            // bottom; left and top offsets are zero in every branch.
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        }

    }


}
