/*
 * Draws RecyclerView dividers in one of two orientations: for vertical lists a bar under each
 * child except the last, and for horizontal lists a 1dp bar to the right of every child.
 * getItemOffsets reserves the gap and onDraw paints into it, and both read the same fields, so
 * style changes should come before layout. dividerHeight starts at 0, so vertical dividers take no
 * space and draw nothing until setDividerStyle is called.
 */
package com.zendara.cinema.core.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {
    //布局方向
    private int orientation = LinearLayoutManager.VERTICAL;
    //分割线高度
    private float dividerHeight;
    //分割线宽度
    private int dividerWidth = 1;
    //左边分割线的缩进值
    private float dividerStart;
    //右边分割线的缩进值
    private float dividerEnd;
    //给分割线画笔
    private Paint dividerPaint;

    /**
     * The orientation is stored before it is checked, and any value other than VERTICAL or
     * HORIZONTAL throws IllegalArgumentException; the paint starts as an anti-aliased blue fill.
     */
    public DividerItemDecoration2(Context context, int orientation) {
        this.orientation = orientation;
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请传入正确的参数");
        }
        // dividerWidth is still 1 here, so this converts 1dp to pixels, e.g. 3px at density 3.
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, context.getResources().getDisplayMetrics());
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(Color.BLUE);
        dividerPaint.setStyle(Paint.Style.FILL);
    }


    /**
     * 设置分割线的样式
     *
     * @param dividerHeight 分割线高度
     * @param color         分割线的颜色（仅限Vertical方向）
     * @param start         分割线左边缩进(仅限Vertical方向)
     * @param end           分割线右边缩进 (仅限Vertical方向)
     */
    public void setDividerStyle(float dividerHeight, int color, float start, float end) {
        // In horizontal mode the call is ignored, so those dividers keep the 1dp width and the
        // blue paint.
        if (orientation == LinearLayoutManager.VERTICAL) {
            this.dividerHeight = dividerHeight;
            this.dividerStart = start;
            this.dividerEnd = end;
            this.dividerPaint.setColor(color);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * 画横向分割线
     */
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // Each vertical bar spans the padded height, e.g. a 600px parent with 20px top and bottom
        // padding gives a bar from 20 to 580.
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar begins past the child's right margin and is drawn for every child, the last
            // one included, matching the right offset that getItemOffsets gives each item.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerWidth;
            canvas.drawRect(left, top, right, bottom, dividerPaint);
        }
    }

    /**
     * 画垂直分割线
     */
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Stopping at childCount - 1 skips the last visible child, although getItemOffsets still
        // reserves dividerHeight under it.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = (int) (top + dividerHeight);
            // The indents shrink the bar from both sides, e.g. width 1080 with no padding and
            // start and end of 30 draws from 30 to 1050; the int cast above truncates, so height
            // 1.5 at top 200 ends at 201.
            canvas.drawRect(left + dividerStart, top, right - dividerEnd, bottom, dividerPaint);
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, (int) dividerHeight);
        } else {
            outRect.set(0, 0, dividerWidth, 0);
        }
    }

}
