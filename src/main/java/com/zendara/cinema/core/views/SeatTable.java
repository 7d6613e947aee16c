/*
 * Keeps three pieces of state set from outside: the grid size from initSize, the seat lists from
 * setSeatData, and the selection built by taps. Cell size is recomputed from the current view size
 * on every draw and tap, so drawing and hit-testing agree. rows and columns bound both drawing and
 * tapping and also key the selection, so initSize belongs with the data. The checker hears of each
 * change made by a tap or unselectSeat, but not of clearSelected.
 */
package com.zendara.cinema.core.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zendara.cinema.core.modle.SeatBean;
import com.zendara.cinema.core.utils.ToastSingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Seat map of one hall: the screen with the hall's name on top, then the rows and columns of
 * SeatBean.sites, one square cell a seat, scaled so the whole grid fits the view.
 * <p>
 * A seat's state: below 0 is no seat (aisle, or the blank cells SeatSelectActivity pads with,
 * state -2), drawn as nothing; 0 is free and can be tapped; above 0 is sold and drawn grey. A tap on
 * a free seat selects it and calls {@link SeatChecker#checked}, a tap on a selected one unselects it
 * and calls {@link SeatChecker#unCheck}; a selection past the limit of setMaxSelected is refused.
 */
public class SeatTable extends View {

    public interface SeatChecker {
        /**
         * @param row     grid row in the seat data
         * @param column  grid column in the seat data
         * @param row_phy the seat's own row number (SitesBean.getRow)
         * @param col_phy the seat's own column number (SitesBean.getCol)
         */
        void checked(int row, int column, int row_phy, int col_phy);

        void unCheck(int row, int column, int row_phy, int col_phy);
    }

    private static final int COLOR_FREE = Color.WHITE;
    private static final int COLOR_FREE_BORDER = Color.parseColor("#999999");
    private static final int COLOR_SOLD = Color.parseColor("#CCCCCC");
    private static final int COLOR_SELECTED = Color.parseColor("#FF5A5F");
    private static final int COLOR_SCREEN = Color.parseColor("#E0E0E0");
    private static final int COLOR_SCREEN_TEXT = Color.parseColor("#666666");

    /**
     * Grid size from initSize. Drawing and taps stop at these bounds even when the seat lists are
     * longer.
     */
    private int rows;
    private int columns;
    /**
     * Indexed [row][column]; a row may be shorter than columns, and its missing cells count as no
     * seat.
     */
    private List<List<SeatBean.SitesBean>> seats;
    /**
     * The default allows any number of seats.
     */
    private int maxSelected = Integer.MAX_VALUE;
    private SeatChecker seatChecker;
    private String screenName = "";

    /**
     * Selected seats as row * columns + column.
     */
    private final List<Integer> selected = new ArrayList<>();

    private final Paint seatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint screenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF seatRect = new RectF();
    private final Path screenPath = new Path();

    private final float density;
    /**
     * Height of the screen band above the seats.
     */
    private final float screenHeight;

    public SeatTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // Fixed height in dp, taken off the height left for seats.
        screenHeight = 36 * density;
        seatPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(COLOR_FREE_BORDER);
        screenPaint.setStyle(Paint.Style.FILL);
        screenPaint.setColor(COLOR_SCREEN);
        textPaint.setColor(COLOR_SCREEN_TEXT);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setScreenName(String name) {
        screenName = name == null ? "" : name;
        invalidate();
    }

    public void initSize(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        requestLayout();
        invalidate();
    }

    public void setSeatData(List<List<SeatBean.SitesBean>> sites) {
        seats = sites;
        invalidate();
    }

    public void setMaxSelected(int max) {
        maxSelected = max;
    }

    public void setSeatChecker(SeatChecker checker) {
        seatChecker = checker;
    }

    /**
     * Drops the whole selection without calling the checker; the caller clears its own lists.
     */
    public void clearSelected() {
        selected.clear();
        invalidate();
    }

    /**
     * Unselects one seat, as a tap on it would, and reports it to the checker's unCheck.
     */
    public void unselectSeat(int row, int column) {
        // Integer.valueOf forces remove(Object); a bare int would call remove(int) and drop an
        // entry by index. If the seat wasn't selected, nothing happens and the checker isn't
        // called.
        if (selected.remove(Integer.valueOf(row * columns + column))) {
            invalidate();
            if (seatChecker != null) {
                SeatBean.SitesBean seat = getSeat(row, column);
                seatChecker.unCheck(row, column, seat.getRow(), seat.getCol());
            }
        }
    }

    private SeatBean.SitesBean getSeat(int row, int column) {
        // Returns null for any cell outside the loaded data, including before setSeatData and past
        // the end of a short row.
        if (seats == null || row < 0 || row >= seats.size()) return null;
        List<SeatBean.SitesBean> line = seats.get(row);
        if (column < 0 || column >= line.size()) return null;
        return line.get(column);
    }

    /**
     * Uses the same key as selected: with 20 columns, row 3 column 5 is 65.
     */
    private boolean isSelected(int row, int column) {
        return selected.contains(row * columns + column);
    }

    /**
     * Side of one square cell: the largest that lets every row and column fit.
     */
    private float cellSize() {
        // Example: 1000 by 872 content with a 72 px band leaves 800 for seats; 16 rows and 10
        // columns give min(100, 50) = 50.
        if (rows <= 0 || columns <= 0) return 0;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - screenHeight;
        return Math.max(0, Math.min(width / columns, height / rows));
    }

    private float gridLeft(float cell) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centres the grid across the width. With the example above, (1000 - 500) / 2 = 250 past
        // the left padding. Vertically the grid sits right under the band.
        return getPaddingLeft() + (width - cell * columns) / 2f;
    }

    private float gridTop() {
        return getPaddingTop() + screenHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired height is padding plus band plus the rows' height. Example: width 1000, 10
        // columns and 16 rows give cells of 100, so 1600 is added. resolveSize lets an exact or
        // at-most parent height win.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int desiredHeight = getPaddingTop() + getPaddingBottom() + (int) screenHeight;
        if (columns > 0) {
            // Without a height from the parent, cells are as wide as the width allows.
            float cell = (float) (width - getPaddingLeft() - getPaddingRight()) / columns;
            desiredHeight += (int) (cell * rows);
        }
        setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScreen(canvas);
        if (seats == null) return;
        float cell = cellSize();
        if (cell <= 0) return;
        float left = gridLeft(cell);
        float top = gridTop();
        // Each seat is inset 12% of a cell on every side, so the drawn square spans 76% of the
        // cell and neighbours stay apart.
        float gap = cell * 0.12f;
        float corner = cell * 0.15f;
        // Both the declared size and the actual lists bound the loops, so mismatched data draws
        // only the cells in both.
        for (int r = 0; r < rows && r < seats.size(); r++) {
            List<SeatBean.SitesBean> line = seats.get(r);
            for (int c = 0; c < columns && c < line.size(); c++) {
                int state = line.get(c).getState();
                if (state < 0) continue;
                seatRect.set(left + c * cell + gap, top + r * cell + gap,
                        left + (c + 1) * cell - gap, top + (r + 1) * cell - gap);
                // A sold state wins over selection; a free seat gets its fill first and then the
                // border on top.
                if (state > 0) {
                    seatPaint.setColor(COLOR_SOLD);
                    canvas.drawRoundRect(seatRect, corner, corner, seatPaint);
                } else if (isSelected(r, c)) {
                    seatPaint.setColor(COLOR_SELECTED);
                    canvas.drawRoundRect(seatRect, corner, corner, seatPaint);
                } else {
                    seatPaint.setColor(COLOR_FREE);
                    canvas.drawRoundRect(seatRect, corner, corner, seatPaint);
                    canvas.drawRoundRect(seatRect, corner, corner, borderPaint);
                }
            }
        }
    }

    /**
     * A trapezoid band across the top, wider at the top edge, with the hall name in it.
     */
    private void drawScreen(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerX = getPaddingLeft() + width / 2f;
        // The band starts 4 dp below the top padding and ends 8 dp above the seats.
        float top = getPaddingTop() + 4 * density;
        float bottom = getPaddingTop() + screenHeight - 8 * density;
        // Half-widths of 30% and 25% of the content width make the top edge span 60% of it and the
        // bottom edge 50%.
        float topHalf = width * 0.3f;
        float bottomHalf = width * 0.25f;
        screenPath.reset();
        screenPath.moveTo(centerX - topHalf, top);
        screenPath.lineTo(centerX + topHalf, top);
        screenPath.lineTo(centerX + bottomHalf, bottom);
        screenPath.lineTo(centerX - bottomHalf, bottom);
        screenPath.close();
        canvas.drawPath(screenPath, screenPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Half of ascent plus descent is subtracted from the band's middle to centre the glyphs
        // vertically.
        float baseline = (top + bottom) / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(screenName, centerX, baseline, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event is what lets the up event arrive.
                return true;
            case MotionEvent.ACTION_UP:
                // The tap is judged where the finger lifts, so a press that slides onto another
                // seat selects that one.
                performClick();
                tap(event.getX(), event.getY());
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void tap(float x, float y) {
        float cell = cellSize();
        if (cell <= 0) return;
        float left = gridLeft(cell);
        float top = gridTop();
        // Touches left of the grid or in the band above it are dropped here; truncation below
        // would otherwise turn small negative offsets into 0.
        if (x < left || y < top) return;
        int column = (int) ((x - left) / cell);
        int row = (int) ((y - top) / cell);
        // Example: with cell 50 and left 250, x = 420 gives column 3. A touch at or past the
        // grid's right or bottom edge gives an index out of range and returns here.
        if (row >= rows || column >= columns) return;
        SeatBean.SitesBean seat = getSeat(row, column);
        // Only free seats respond; sold seats and empty cells are ignored.
        if (seat == null || seat.getState() != 0) return;
        if (isSelected(row, column)) {
            unselectSeat(row, column);
            return;
        }
        // A new seat is refused once the count reaches the limit; unselecting still works because
        // it returned above.
        if (selected.size() >= maxSelected) {
            ToastSingleton.getSingleton().showToast("最多只能选择" + maxSelected + "个座位");
            return;
        }
        // The seat is stored and redrawn before the checker is called, so the checker runs with
        // the view already updated.
        selected.add(row * columns + column);
        invalidate();
        if (seatChecker != null) {
            seatChecker.checked(row, column, seat.getRow(), seat.getCol());
        }
    }
}
