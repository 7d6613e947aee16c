/*
 * Turns short taps on a ViewPager into page jumps chosen by where the finger went down, so pages
 * peeking out at the sides can be reached by tapping. On each UP the zone bounds are recomputed
 * from the screen width and the pager width. A tap with less than 30 px horizontal travel in one
 * of four side zones changes the current item and consumes the event. Drags and taps elsewhere go
 * to ViewPager as usual, and isTap reports whether the last UP was a tap.
 */
package com.zendara.cinema.core.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zendara.cinema.core.utils.ViewUtils;

/**
 * 点击两侧露出的页面时切换到对应页面的ViewPager
 */
public class ClipViewPager extends ViewPager {
  private Context context;

  public ClipViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public ClipViewPager(Context context) {
    super(context);
    this.context = context;
  }

  protected int downX, upX, leftBound, rightCenterX, rightBound, centerX;
  protected boolean tapped = false;

  /**
   * 轻触时按按下位置向左或向右切换一页或两页，其余事件交给ViewPager处理
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:

        downX = (int) event.getRawX();
        break;
      case MotionEvent.ACTION_UP:
        upX = (int) event.getRawX();
        // Zones use raw screen X. Example: a 1080 px screen and a 400 px pager give leftBound 340,
        // rightBound 740, centerX 200 and rightCenterX 880, so X up to 200 goes back two, 200 to
        // 340 back one, 740 to 880 forward one, 880 and above forward two, and 340 to 740 falls
        // through to ViewPager.
        leftBound = (ViewUtils.getScreenWidth(context) - this.getWidth()) / 2;
        rightBound = (ViewUtils.getScreenWidth(context) + this.getWidth()) / 2;
        centerX = this.getWidth() / 2;
        rightCenterX = ViewUtils.getScreenWidth(context) - centerX;
        if (Math.abs(downX - upX) < 30) {
          tapped = true;
          if (downX <= centerX) {
            if (this.getCurrentItem() > 1) {
              this.setCurrentItem(this.getCurrentItem() - 2);
            }
            // Returning true keeps this UP from ViewPager even when the current item is already at
            // the edge and no page change happens.
            return true;
          }
          if (downX < leftBound && downX > centerX) {
            if (this.getCurrentItem() != 0) {
              this.setCurrentItem(this.getCurrentItem() - 1);
            }
            return true;
          }
          if (downX > rightBound && downX < rightCenterX) {
            if (this.getCurrentItem() != this.getAdapter().getCount() - 1) {
              this.setCurrentItem(this.getCurrentItem() + 1);
            }
            return true;
          }
          if (downX >= rightCenterX) {
            if (this.getCurrentItem() < this.getAdapter().getCount() - 2) {
              this.setCurrentItem(this.getCurrentItem() + 2);
            }
            return true;
          }
        } else {
          tapped = false;
        }
        break;
    }
    return super.dispatchTouchEvent(event);
  }

  public boolean isTap() {
    return tapped;
  }
}
