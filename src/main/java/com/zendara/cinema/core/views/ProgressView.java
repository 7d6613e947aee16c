/*
 * onDraw fits a square ring into the content area and draws a fixed 90-degree arc on it from
 * startAngle. An animator tied to attach and detach moves startAngle from 0 to 360 degrees each
 * second. A new animator is made on each attach and is cancelled and dropped on detach, so a
 * detached view is never redrawn by it.
 */
package com.zendara.cinema.core.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Indeterminate progress: a grey ring with a quarter arc turning round it once a second while the
 * view is attached.
 */
public class ProgressView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private float startAngle;
    private ValueAnimator animator;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = 4 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(Color.parseColor("#E0E0E0"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#FF5A5F"));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Linear interpolation and endless repeats give a constant turning speed with no pause at
        // the wrap from 360 back to 0.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole stroke inside the square instead of clipped
        // at its edges.
        float inset = ringPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Example: a 100 by 60 content area without padding and a stroke of 8 gives size 60, left
        // 20 and top 0, so the ring rectangle runs from (24, 4) to (76, 56).
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        ringRect.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(ringRect, ringPaint);
        // The sweep is 90 degrees clockwise from startAngle, which counts from the 3 o'clock
        // position.
        canvas.drawArc(ringRect, startAngle, 90, false, arcPaint);
    }
}
