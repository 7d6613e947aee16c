package com.zendara.cinema.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {
  public MyGridView(Context context) {
    super(context);
  }

  public MyGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Shifting by 2 keeps the size inside the bits a MeasureSpec leaves beside the mode.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // measure with the largest AT_MOST height so that the grid is tall enough to show all the items.
    super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
  }

  private InvalidPositionListener invalidPositionListener;

  public interface InvalidPositionListener {
    /**
     * Called when a touch ends on no item; returning true consumes the event
     */
    boolean onInvalidPosition(int position);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Ignore position calculation if we have no listener
    if (invalidPositionListener != null) {

      // Ignore all touches if GridView is disabled
      if (!this.isEnabled()) {
        // When disabled, the event is consumed if clickable, but nothing is handled.
        return this.isClickable() || this.isLongClickable();
      } else {

        // check if we hit on an invalid position
        final int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        // The listener only ever receives INVALID_POSITION, and only after super has handled the
        // UP.
        if (ev.getAction() == MotionEvent.ACTION_UP &&
            position == INVALID_POSITION) {

          // handle normally first
          super.onTouchEvent(ev);

          // consume the event if the listener wants it
          return invalidPositionListener.onInvalidPosition(position);
        }
      }
    }

    // handle normally
    return super.onTouchEvent(ev);
  }

  public void setOnTouchInvalidPositionListener(
      InvalidPositionListener listener) {
    invalidPositionListener = listener;
  }
}
