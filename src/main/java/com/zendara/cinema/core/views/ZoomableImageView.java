/*
 * Draws through a matrix with two parts: baseMatrix, rebuilt when the drawable or size changes,
 * and zoomMatrix, changed by pinch, drag and double-tap. Every change ends in applyMatrix, which
 * combines them, corrects the zoom translation and sets the image matrix. scale mirrors the factor
 * in zoomMatrix and decides whether drags move the image and whether the parent may intercept. Any
 * base rebuild resets the zoom.
 */
package com.zendara.cinema.core.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image into the view and lets the user pinch-zoom (1x to 4x), drag the
 * zoomed image, and double-tap to zoom in to 2x or back out. While zoomed in it keeps its parent
 * (a pager) from taking the drag.
 */
public class ZoomableImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Fits the drawable into the view, centred.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and drag on top of baseMatrix.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * Cumulative zoom factor, held between MIN_SCALE and MAX_SCALE by zoomBy.
     */
    private float scale = MIN_SCALE;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomableImageView(Context context) {
        super(context);
        // MATRIX makes ImageView draw with the image matrix that applyMatrix sets.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > MIN_SCALE) {
                    // distanceX and distanceY are the previous position minus the current one, so
                    // they are negated to move the image with the finger; at 1x, drags are
                    // ignored.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > MIN_SCALE) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /**
     * Back to the whole image fitted in the view.
     */
    public void resetZoom() {
        zoomMatrix.reset();
        scale = MIN_SCALE;
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The factor is recomputed from the clamped scale so the matrix and scale stay equal.
        // Example: scale 3 and a factor of 2 clamp to 4, so the matrix is scaled by 4 / 3.
        float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        factor = newScale / scale;
        scale = newScale;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a drawable before the fields exist.
        if (baseMatrix != null) {
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // CENTER keeps the aspect ratio, fits the whole image in the view and centres it.
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        // Any old zoom was built on the old base, so a new drawable or size discards it.
        resetZoom();
    }

    /**
     * Keeps the zoomed image from leaving a gap at an edge: a side smaller than the view is centred,
     * a larger one is pulled back to the view's edges.
     */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the zoom after the base, so focus points and drag distances act in
        // view pixels.
        drawMatrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(displayRect);
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0, dy = 0;
            // Example: a 1000-wide view and an image drawn 2000 wide starting at x = 100 get dx =
            // -100, which pulls its left edge to the view's edge.
            if (displayRect.width() <= viewWidth) {
                dx = (viewWidth - displayRect.width()) / 2f - displayRect.left;
            } else if (displayRect.left > 0) {
                dx = -displayRect.left;
            } else if (displayRect.right < viewWidth) {
                dx = viewWidth - displayRect.right;
            }
            if (displayRect.height() <= viewHeight) {
                dy = (viewHeight - displayRect.height()) / 2f - displayRect.top;
            } else if (displayRect.top > 0) {
                dy = -displayRect.top;
            } else if (displayRect.bottom < viewHeight) {
                dy = viewHeight - displayRect.bottom;
            }
            // The correction also goes into zoomMatrix, so the next gesture starts from the
            // corrected position.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // The parent may intercept again only once zoom is back at 1x, so a pager can swipe
            // between images.
            getParent().requestDisallowInterceptTouchEvent(scale > MIN_SCALE);
        }
        // Always true, so this view keeps receiving the whole gesture.
        return true;
    }
}
