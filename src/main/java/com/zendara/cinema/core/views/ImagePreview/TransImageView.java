/*
 * Runs one rectangle-to-rectangle animation for its subclasses: animateRect interpolates drawRect,
 * onDraw paints the drawable into it, and the end listener hides the view and calls the subclass's
 * onTransDone. Subclasses build both rectangles with fromWindow and fullRect.
 */
package com.zendara.cinema.core.views.ImagePreview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The part TransBigImageView and TransSmallImageView share: draws its image moving from one
 * rectangle to another, then hides itself and calls onTransDone.
 */
abstract class TransImageView extends ImageView {

    /**
     * Animation length in milliseconds.
     */
    private static final long DURATION = 300;

    private final RectF drawRect = new RectF();
    /**
     * True only between animateRect and the animation's end; onDraw paints nothing outside that
     * span.
     */
    private boolean transforming;

    TransImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    abstract void onTransDone();

    /**
     * The given rectangle in window coordinates, moved into this view's coordinates.
     */
    RectF fromWindow(RectF rect) {
        // Example: with this view at window position (0, 72), a rectangle whose top is 300 gets
        // top 228.
        int[] location = new int[2];
        getLocationInWindow(location);
        RectF moved = new RectF(rect);
        moved.offset(-location[0], -location[1]);
        return moved;
    }

    /**
     * The full width of this view, centred vertically with the image's aspect ratio.
     */
    RectF fullRect() {
        // Example: a 1080 by 1920 view and an 800 by 600 image give height 810, top 555 and bottom
        // 1365. Without a drawable of known size, the whole view is used.
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float height = getWidth() * (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            rect.top = (getHeight() - height) / 2f;
            rect.bottom = rect.top + height;
        }
        return rect;
    }

    void animateRect(final RectF from, final RectF to) {
        setVisibility(VISIBLE);
        transforming = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // Each edge moves linearly from its start value to its end value with the animated
                // fraction.
                drawRect.set(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                        from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so the view is hidden and the subclass
                // notified either way.
                transforming = false;
                setVisibility(INVISIBLE);
                onTransDone();
            }
        });
        // Seeds drawRect so a frame drawn before the first update shows the start rectangle.
        drawRect.set(from);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // ImageView's own drawing is never called, so the image appears only while animating.
        if (!transforming || drawable == null) return;
        drawable.setBounds((int) drawRect.left, (int) drawRect.top, (int) drawRect.right, (int) drawRect.bottom);
        drawable.draw(canvas);
    }
}
