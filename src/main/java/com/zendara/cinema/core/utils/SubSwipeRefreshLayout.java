/*
 * A SwipeRefreshLayout that refuses to intercept moves that are more horizontal than vertical, so
 * children receive those moves. It also ignores children's requests to disallow interception, so
 * every gesture still reaches its check.
 */
package com.zendara.cinema.core.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 下拉刷新的自定义控件
 * 可检测滑动手势，在水平方向滑动小于45度禁止下拉刷新
 */
public class SubSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * The down point: X is relative to this view, Y is the raw screen coordinate.
     */
    private float mDownX, mDownY;
    public SubSwipeRefreshLayout(Context context) {
        super(context);
    }

    public SubSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 忽略子控件禁止拦截的请求
    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getRawY();
                return super.onInterceptTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getRawY();
                // 纵向与横向位移之比小于tan45°时视为侧滑，不交给下拉刷新处理
                boolean sideSlideGesture = Math.abs(moveY-mDownY)/Math.abs(moveX-mDownX) < Math.tan(Math.PI/4);
                System.out.println("ssssss");
                System.out.println(Math.abs(moveX-mDownX));
                System.out.println(Math.abs(moveY-mDownY));
                if(!sideSlideGesture){
                    return super.onInterceptTouchEvent(event);
                }
                break;
            default:
                return super.onInterceptTouchEvent(event);
        }
        // Reached only for a side slide, so the child view keeps the move.
        return false;
    }
}
