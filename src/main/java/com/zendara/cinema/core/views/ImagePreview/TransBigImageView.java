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
 * Zoom-in transition: draws its image growing from a thumbnail's rectangle on screen to the full
 * width of this view, centred vertically with the image's aspect ratio, then hides itself and
 * reports the end.
 */
public class TransBigImageView extends ImageView {

    public interface OnTransEndListener {
        void onTransEnd();
    }

    private static final long DURATION = 300;

    /**
     * Start rectangle in window coordinates, as given to setStartLocation.
     */
    private final RectF startRect = new RectF();
    private final RectF drawRect = new RectF();
    private boolean transforming;
    private OnTransEndListener transEndListener;

    public TransBigImageView(Context context) {
        super(context);
    }

    public TransBigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransBigImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStartLocation(int left, int top, float width, float height) {
        startRect.set(left, top, left + width, top + height);
    }

    public void setTransEnd(OnTransEndListener l) {
        transEndListener = l;
    }

    public void startTrans() {
        int[] location = new int[2];
        getLocationInWindow(location);
        final RectF from = new RectF(startRect);
        from.offset(-location[0], -location[1]);
        final RectF to = new RectF(0, 0, getWidth(), getHeight());
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float height = getWidth() * (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            to.top = (getHeight() - height) / 2f;
            to.bottom = to.top + height;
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
                if (transEndListener != null) transEndListener.onTransEnd();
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
