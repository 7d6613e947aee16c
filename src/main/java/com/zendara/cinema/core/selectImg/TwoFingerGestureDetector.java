/*
 * Recognizes a two-finger pinch from MotionEvents passed into onTouchEvent and reports begin,
 * scale and end to a TwoFingerGestureListener. While idle, a second finger going down snapshots
 * the event as the baseline. If either finger sits within the edge slop of a screen border, the
 * start is held back until a move brings both fingers inward; otherwise onScaleBegin decides
 * whether the gesture starts. While in progress, each move recomputes the finger offsets against
 * the stored previous event, which advances only when the pressure check passes and onScale
 * returns true, so span and scale factor are measured from the last accepted event. A finger lift
 * or a cancel ends the gesture and recycles both stored events.
 */
package com.zendara.cinema.core.selectImg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 双指手势识别类
 * <p/>
 */
@SuppressLint("FloatMath")
public class TwoFingerGestureDetector {

    /**
     * 获取类名用来添加到日志TAG
     */
    public static final String TAG = TwoFingerGestureDetector.class.getSimpleName();

    /**
     * 上下文
     */
    private final Context mContext;

    /**
     * 实现缩放识别监听器
     */
    private final TwoFingerGestureListener mListener;

    /**
     * 屏幕边缘滑动像素
     */
    private final float mEdgeSlop;

    /**
     * 前一个事件中两根手指在各坐标轴上的像素间隔
     */
    private float mPrevFingerDiffX;
    private float mPrevFingerDiffY;

    /**
     * The distance in pixels between the current pointers on each axis.
     */
    private float mCurrFingerDiffX;
    /**
     * Like the previous pair, each value is finger 1 minus finger 0 on one axis. getCurrentSpan
     * takes its length from these: offsets (30, 40) give 50 px.
     */
    private float mCurrFingerDiffY;

    /**
     * The coordinates between the two pointers.
     */
    private float mFocusX;
    /**
     * Midpoint of pointers 0 and 1 in view-local coordinates, refreshed on each in-progress move
     * and passed to onScale.
     */
    private float mFocusY;

    /**
     * 当前与前一个点之间的距离
     */
    private float mCurrLen;
    /**
     * Both lengths and mScaleFactor use -1 as a not-yet-computed mark. updateStateByEvent sets
     * them to -1, and the getters compute and cache the value on their first call.
     */
    private float mPrevLen;

    /**
     * 当前缩放因子
     * <p/>
     * 用于已经经过放大、缩小或其他操作的手势，该值是相对于原始情况下的一个比例值
     */
    private float mScaleFactor;

    /**
     * 当前事件的累计压力 (pressure)
     */
    private float mCurrPressure;

    /**
     * 之前事件的累计压力 (pressure)
     */
    private float mPrevPressure;

    /**
     * 当前点与前一个点之间的时间变化
     */
    private long mTimeDelta;

    /**
     * 屏幕右边缘与下边缘的判定界线（屏幕宽高减去边缘滑动像素）
     */
    private float mRightSlopEdge;
    /**
     * Recomputed from the display size on each second-finger down, so they follow the screen's
     * current width and height.
     */
    private float mBottomSlopEdge;

    /**
     * 如果当前边缘手势为true、
     * <p/>
     * 当开始使用双指手势的时候，if判断时如果第一个触摸点或第二个触摸点
     * 在屏幕边缘则判定为true，{@link #onTouchEvent(MotionEvent)}}
     */
    private boolean mSloppyGesture;

    /**
     * Current motion event.
     */
    private MotionEvent mCurrEvent;

    /**
     * Previous motion event.
     */
    private MotionEvent mPrevEvent;

    /**
     * 确定如果当前手势正在进行中（执行两步交互）
     */
    private boolean mInProgress;

    /**
     * 双指手势构造器
     *
     * @param context  The <code>Context</code> the gesture view runs in.
     * @param listener The listener about which gesutre events being
     *                 reported.
     */
    public TwoFingerGestureDetector(Context context, TwoFingerGestureListener listener) {
        ViewConfiguration config = ViewConfiguration.get(context);

        mContext = context;
        mListener = listener;
        // Scaled edge slop from ViewConfiguration, in pixels. A finger closer than this to any
        // border counts as being at the edge.
        mEdgeSlop = config.getScaledEdgeSlop();
    }


    /**
     * 提供一个TouchEvent事件通过系统调用
     * <p/>
     * 当检测到双指触摸事件时调用对应接口监听函数的实现
     *
     * @param event The touch event occurred.
     * @return always true
     */
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        if (!mInProgress) {
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_POINTER_DOWN: {
                    /*
                     * 第一个触摸点在屏幕上按下，第二个触摸点也在屏幕上按下，
                     * 就获取屏幕的长度值，求出刚才有提到的 前一个边缘与触摸点的距离 用于判断触摸点是否在边缘
                     */
                    DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                    mRightSlopEdge = metrics.widthPixels - mEdgeSlop;
                    mBottomSlopEdge = metrics.heightPixels - mEdgeSlop;

                    /*
                     * 开始执行放大缩小的本操作，重置状态，复制Motionevent之前的数据到当先的数据
                     * 从该Motionevent开始 新的原始的 大小/比例/缩放因子
                     */
                    resetState();
                    // Must follow resetState, which recycles and nulls mPrevEvent, and must
                    // precede updateStateByEvent, which reads it. Because the baseline is a copy
                    // of this same event, previous and current spans start equal and the scale
                    // factor starts at 1.
                    mPrevEvent = MotionEvent.obtain(event);
                    mTimeDelta = 0;
                    updateStateByEvent(event);

                    /*
                     * 边缘检测：第一个或第二个触摸点位于屏幕边缘时认为是边缘手势
                     */
                    final float edgeSlop = mEdgeSlop;
                    final float rightSlop = mRightSlopEdge;
                    final float bottomSlop = mBottomSlopEdge;

                    final float rawX0 = event.getRawX();
                    final float rawY0 = event.getRawY();
                    final float rawX1 = getRawPointerX(event, 1);
                    final float rawY1 = getRawPointerY(event, 1);

                    boolean p0sloppy = rawX0 < edgeSlop || rawY0 < edgeSlop || rawX0 > rightSlop || rawY0 > bottomSlop;
                    boolean p1sloppy = rawX1 < edgeSlop || rawY1 < edgeSlop || rawX1 > rightSlop || rawY1 > bottomSlop;

                    // Evaluates to p0sloppy || p1sloppy, so one finger near an edge is enough to
                    // hold the gesture back. Example: on a 1080 px wide screen with a 24 px slop,
                    // a finger at raw x 1070 exceeds 1056 and marks the gesture sloppy.
                    boolean sloppy = p0sloppy & p1sloppy | p0sloppy | p1sloppy;
                    if (sloppy) {
                        mSloppyGesture = true;
                    } else {
                        // The listener's answer becomes mInProgress. Returning false leaves the
                        // detector idle with mSloppyGesture false, so later moves are ignored
                        // until another pointer goes down.
                        mInProgress = mListener.onScaleBegin(this);
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE:
                    // Uses the edge bounds computed at the pointer down. The baseline event is not
                    // renewed here, so once the gesture begins its first spans are measured from
                    // the pointer-down snapshot.
                    if (mSloppyGesture) {
                        /*
                         * 当ACTION_POINTER_DOWN时满足上述边缘检测条件判断为边缘手势时
                         * 在ACTION_MOVE时反复判断边缘检测条件，同时找到合适的时机判断边缘手势结束，开始继续放大缩小操作
                         */
                        final float edgeSlop = mEdgeSlop;
                        final float rightSlop = mRightSlopEdge;
                        final float bottomSlop = mBottomSlopEdge;

                        final float rawX0 = event.getRawX();
                        final float rawY0 = event.getRawY();
                        final float rawX1 = getRawPointerX(event, 1);
                        final float rawY1 = getRawPointerY(event, 1);

                        boolean p0sloppy = rawX0 < edgeSlop || rawY0 < edgeSlop || rawX0 > rightSlop || rawY0 > bottomSlop;
                        boolean p1sloppy = rawX1 < edgeSlop || rawY1 < edgeSlop || rawX1 > rightSlop || rawY1 > bottomSlop;

                        boolean sloppy = p0sloppy & p1sloppy | p0sloppy | p1sloppy;
                        if (!sloppy) {
                            mSloppyGesture = false;
                            mInProgress = mListener.onScaleBegin(this);
                        }
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // A finger lifted ends the sloppy wait, so a later one-finger move reads no
                    // second pointer.
                    if (mSloppyGesture) {
                        mSloppyGesture = false;
                    }
                    break;
            }
        } else {
            /*
             * 手势进行中：移动时更新状态并回调缩放，手指抬起或取消时结束手势
             */

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_UP:
                    // The lifting event still holds both pointers, so the final spans can be read
                    // inside onScaleEnd.
                    updateStateByEvent(event);
                    // While a gesture is in progress mSloppyGesture is always false, because it is
                    // cleared before every onScaleBegin that can start one. onScaleEnd is
                    // therefore called here and on cancel.
                    if (!mSloppyGesture) {
                        mListener.onScaleEnd(this);
                    }

                    // Returns to idle. The remaining finger cannot restart the gesture without a
                    // new pointer down.
                    resetState();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    if (!mSloppyGesture) {
                        mListener.onScaleEnd(this);
                    }

                    resetState();
                    break;

                case MotionEvent.ACTION_MOVE: {

                    updateStateByEvent(event);
                    // Focus is in view coordinates: fingers at x 100 and 300 give a focus x of
                    // 200.
                    mFocusX = (event.getX(0) + event.getX(1)) / 2;
                    mFocusY = (event.getY(0) + event.getY(1)) / 2;

                    // accept the move only when the pressure ratio is above 0.67F
                    if ((mCurrPressure / mPrevPressure) > 0.67F && mListener.onScale(this, mFocusX, mFocusY)) {
                        // The baseline advances only on acceptance, so a rejected move is measured
                        // again from the same earlier event next time. The old copy is recycled
                        // before it is replaced.
                        mPrevEvent.recycle();
                        mPrevEvent = MotionEvent.obtain(event);
                    }
                }
                break;

                default:
                    break;
            }
        }

        return true;
    }

    private static float getRawPointerX(MotionEvent event, int pointerIndex) {
        // Adds pointer 0's screen-to-view offset to the other pointer's view coordinate. With rawX
        // 500 and getX 400 the offset is 100, so a pointer at view x 250 maps to screen x 350. The
        // same offset is assumed for every pointer.
        return event.getRawX() - event.getX() + event.getX(pointerIndex);
    }

    private static float getRawPointerY(MotionEvent event, int pointerIndex) {
        return event.getRawY() - event.getY() + event.getY(pointerIndex);
    }

    /**
     * 复制现有点击事件
     */
    private void updateStateByEvent(MotionEvent event) {
        // Requires mPrevEvent to be set and both events to hold at least two pointers, since
        // indices 0 and 1 are read from each.
        final MotionEvent prev = mPrevEvent;

        if (mCurrEvent != null) {
            mCurrEvent.recycle();
        }
        // Keeps a private copy, recycling the old one first so the pooled event is returned.
        mCurrEvent = MotionEvent.obtain(event);

        // Previous
        mCurrLen = -1;
        // Invalidates the cached span and scale values so the getters recompute them from the new
        // offsets.
        mPrevLen = -1;
        mScaleFactor = -1;

        // finger 0
        final float px0 = prev.getX(0);
        final float py0 = prev.getY(0);
        final float cx0 = event.getX(0);
        final float cy0 = event.getY(0);

        // finger 1
        final float px1 = prev.getX(1);
        final float py1 = prev.getY(1);
        final float cx1 = event.getX(1);
        final float cy1 = event.getY(1);

        final float pvx = px1 - px0;
        final float pvy = py1 - py0;
        final float cvx = cx1 - cx0;
        final float cvy = cy1 - cy0;

        mPrevFingerDiffX = pvx;
        mPrevFingerDiffY = pvy;
        mCurrFingerDiffX = cvx;
        mCurrFingerDiffY = cvy;

        // Elapsed milliseconds between the baseline and this event. It is zero at the pointer
        // down, where both are the same event.
        mTimeDelta = event.getEventTime() - prev.getEventTime();
        // Sums the pressure of the two tracked fingers; the ratio of these sums gates each
        // in-progress move.
        mCurrPressure = event.getPressure(0) + event.getPressure(1);
        mPrevPressure = prev.getPressure(0) + prev.getPressure(1);
    }

    /**
     * 重置基准值
     */
    private void resetState() {
        if (mPrevEvent != null) {
            mPrevEvent.recycle();
            mPrevEvent = null;
        }

        if (mCurrEvent != null) {
            mCurrEvent.recycle();
            mCurrEvent = null;
        }

        // Clearing both flags sends the next event to the idle branch.
        mSloppyGesture = false;
        mInProgress = false;
    }

    /**
     * 判断该次手势是否进行中
     * Return if double gesture in progress.(是否执行双指触摸移动事件)
     *
     * @return true if in progress.
     */
    public boolean isInProgress() {
        return mInProgress;
    }

    /**
     * 获取当前触摸两个点间的距离
     * Get the distance between two fingers in the current state.
     *
     * @return span in pixels
     */
    public float getCurrentSpan() {
        // Computed once per update as the hypotenuse of the two offsets.
        if (mCurrLen == -1) {
            final float cvx = mCurrFingerDiffX;
            final float cvy = mCurrFingerDiffY;
            mCurrLen = FloatMath.sqrt(cvx * cvx + cvy * cvy);
        }
        return mCurrLen;
    }

    /**
     * 获取前一个两个触摸点间的距离
     * * Get the distance between two fingers in the previous state.
     *
     * @return span in pixels
     */
    public float getPreviousSpan() {
        if (mPrevLen == -1) {
            final float pvx = mPrevFingerDiffX;
            final float pvy = mPrevFingerDiffY;
            mPrevLen = FloatMath.sqrt(pvx * pvx + pvy * pvy);
        }
        return mPrevLen;
    }

    /**
     * 获取缩放因子
     * Scale factor relative to the initial point.
     *
     * @return the scale factor value.
     */
    public float getScaleFactor() {
        if (mScaleFactor == -1) {
            // Example: a previous span of 100 and a current span of 150 give 1.5. This is float
            // division, so a previous span of 0 yields Infinity, or NaN if both spans are 0.
            mScaleFactor = getCurrentSpan() / getPreviousSpan();
        }
        return mScaleFactor;
    }

    /**
     * TwoFingerGestureListener 事件接口说明:
     * <p/>
     * 进行缩放/缩放的开始/结束时响应的操作回调
     */
    public interface TwoFingerGestureListener {
        /**
         * 当缩放时（缩小/放大）时调用的回调函数
         *
         * @return reporting true
         */
        boolean onScale(TwoFingerGestureDetector detector, float focusX, float focusY);

        /**
         * 开始缩小/缩放的回调函数
         *
         * @return reporting true·
         */
        boolean onScaleBegin(TwoFingerGestureDetector detector);

        /**
         * 结束缩小/缩放的回调函数
         */
        void onScaleEnd(TwoFingerGestureDetector detector);
    }

    /**
     * No-op listener to subclass. onScaleBegin returns true, so every pinch that is not at an edge
     * starts. onScale returns false, so the baseline never advances and the scale factor stays
     * relative to the start of the pinch.
     */
    public static class TwoFingerGestureAdapter implements TwoFingerGestureListener {

        @Override
        public boolean onScale(TwoFingerGestureDetector detector, float focusX, float focusY) {
            return false;
        }

        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(TwoFingerGestureDetector detector) {

        }
    }

}
