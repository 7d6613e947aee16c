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
 * Zoom-out (exit) transition: draws its image shrinking from the full width of this view, centred
 * vertically with the image's aspect ratio, to a thumbnail's rectangle on screen, then hides itself
 * and reports the end.
 */
public class TransSmallImageView extends ImageView {

    public interface OnExitEndListener {
        void onExitEnd();
    }

    private static final long DURATION = 300;

    private final RectF drawRect = new RectF();
    private boolean transforming;
    private OnExitEndListener exitEndListener;

    public TransSmallImageView(Context context) {
        super(context);
    }

    public TransSmallImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransSmallImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExitEnd(OnExitEndListener l) {
        exitEndListener = l;
    }

    /**
     * @param left   target left in window coordinates
     * @param top    target top in window coordinates
     * @param width  target width
     * @param height target height
     */
    public void startExit(int left, int top, float width, float height) {
        int[] location = new int[2];
        getLocationInWindow(location);
        final RectF to = new RectF(left, top, left + width, top + height);
        to.offset(-location[0], -location[1]);
        final RectF from = new RectF(0, 0, getWidth(), getHeight());
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float fullHeight = getWidth() * (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            from.top = (getHeight() - fullHeight) / 2f;
            from.bottom = from.top + fullHeight;
        }
        setVisibility(VISIBLE);
        transforming = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                drawRect.set(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                        from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                transforming = false;
                setVisibility(INVISIBLE);
                if (exitEndListener != null) exitEndListener.onExitEnd();
            }
        });
        drawRect.set(from);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (!transforming || drawable == null) return;
        drawable.setBounds((int) drawRect.left, (int) drawRect.top, (int) drawRect.right, (int) drawRect.bottom);
        drawable.draw(canvas);
    }
}
