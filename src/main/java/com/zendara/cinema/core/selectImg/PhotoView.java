/*
 * Zoomable image view that draws through a matrix built from two parts. baseMatrix, recomputed
 * whenever the bitmap or the view size changes, fits the bitmap into the view; suppMatrix holds
 * the gesture zoom and pan. Every change ends in setImageMatrix(getImageViewMatrix()), so the
 * drawn matrix is base followed by supp. Scales are read from suppMatrix alone, so they are
 * relative to the fitted image. updateDisplay pulls the image back into view after a change.
 */
package com.zendara.cinema.core.selectImg;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Image page of the picker preview. The bitmap is fitted into the view, centred (the base matrix);
 * on top of that a zoom and pan matrix carries the user's gestures, which its owner applies through
 * translate, scaleAt, zoomAt and the like. A scale of 1 is the fitted image.
 */
public class PhotoView extends ImageView {

    private static final long ZOOM_DURATION = 300;

    /**
     * The bitmap shown; the owner releases it when the page goes away.
     */
    public BitmapHolder imageHolder = new BitmapHolder();
    /**
     * Scale from bitmap pixels to the fitted image: below 1 when the bitmap was shrunk to fit.
     */
    public float baseScale = 1f;
    /**
     * These bounds are applied only by applyScale; setScale, scaleAt and zoomAt take any scale as
     * given.
     */
    public float minScale = 1f;
    public float maxScale = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];

    public PhotoView(Context context) {
        super(context);
        // MATRIX scale type makes ImageView draw with the matrix set here instead of doing its own
        // fitting.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shows the bitmap fitted into the view.
     *
     * @param resetSupp also drop the current zoom and pan
     */
    public void setImage(Bitmap bitmap, boolean resetSupp) {
        imageHolder.setBitmap(bitmap);
        setImageBitmap(bitmap);
        if (resetSupp) {
            suppMatrix.reset();
        }
        updateBaseMatrix();
    }

    /**
     * Drops the image and the zoom; used once the holder's bitmap has been released.
     */
    public void reset() {
        clearAnimation();
        setImageDrawable(null);
        suppMatrix.reset();
        baseMatrix.reset();
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Bitmap bitmap = imageHolder.getBitmap();
        // Before the first layout the view has no size, so the base stays identity until
        // onSizeChanged calls this again.
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            // Fit inside on the tighter axis: a 2160x1440 bitmap in a 1080x1920 view gives
            // min(0.5, 1.33) = 0.5. It is drawn 1080x720 and moved down (1920 - 720) / 2 = 600 to
            // centre it.
            baseScale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            baseMatrix.postScale(baseScale, baseScale);
            baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * baseScale) / 2f,
                    (getHeight() - bitmap.getHeight() * baseScale) / 2f);
        }
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * @return a copy of the matrix the image is drawn with, base then zoom and pan
     */
    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        // A new Matrix is returned so callers cannot alter displayMatrix, which is reused between
        // calls.
        return new Matrix(displayMatrix);
    }

    public float getScale() {
        suppMatrix.getValues(values);
        // Reading MSCALE_X works because suppMatrix only ever gets uniform scales and translations
        // here, with no rotation or skew.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Sets the scale at the view's centre and keeps the image in view.
     */
    public void setScale(float scale) {
        scaleAt(scale, getWidth() / 2f, getHeight() / 2f);
        updateDisplay(true, true);
    }

    public void translate(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Sets the scale around a point, as it is, without keeping the image in view.
     */
    public void scaleAt(float scale, float centerX, float centerY) {
        // A factor relative to the current scale makes the target absolute: going from 2 to 3
        // posts 1.5 about the point, which stays fixed on screen.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Sets the scale around a point, held between minScale and maxScale.
     */
    public void applyScale(float scale, float centerX, float centerY) {
        scaleAt(Math.max(minScale, Math.min(maxScale, scale)), centerX, centerY);
    }

    /**
     * Zooms to the scale around a point over a short animation, keeping the image in view.
     */
    public void zoomAt(float scale, final float centerX, final float centerY) {
        ValueAnimator animator = ValueAnimator.ofFloat(getScale(), scale);
        animator.setDuration(ZOOM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets the animated absolute scale, so frames don't compound, and then
                // re-centres to keep the image in view throughout the zoom.
                scaleAt((float) animation.getAnimatedValue(), centerX, centerY);
                updateDisplay(true, true);
            }
        });
        animator.start();
    }

    /**
     * Plays a visual scale of the whole view from one factor to another around a point; the image
     * matrix is not changed.
     */
    public void animateScale(float fromScale, float toScale, float centerX, float centerY) {
        // The pivot is in the view's own coordinates. Being a view animation, it only changes how
        // the view is drawn, and reset stops it with clearAnimation.
        ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, centerX, centerY);
        animation.setDuration(ZOOM_DURATION);
        startAnimation(animation);
    }

    /**
     * Keeps the image in view on the given axes: a side smaller than the view is centred, a larger
     * one is moved so it leaves no gap at the edges.
     */
    public void updateDisplay(boolean horizontal, boolean vertical) {
        Bitmap bitmap = imageHolder.getBitmap();
        if (bitmap == null) return;
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The bitmap bounds mapped through base and supp give where the image sits on screen right
        // now.
        getImageViewMatrix().mapRect(rect);
        float dx = 0, dy = 0;
        if (horizontal) {
            if (rect.width() <= getWidth()) {
                // Example: a 600 px wide image at left 100 in a 1080 view moves by (1080 - 600) /
                // 2 - 100 = 140, so it sits centred at 240.
                dx = (getWidth() - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
        }
        if (vertical) {
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
        }
        translate(dx, dy);
    }
}
