/*
 * A child ImageView in matrix mode shows the bitmap through one shared Matrix that maps bitmap
 * pixels to layout coordinates. Pinches scale that matrix about the fingers and drags translate
 * it, and after each change applyMatrix pulls the image back so it still covers the frame.
 * onSizeChanged and setClipImage both reset the matrix, so they can come in either order.
 * dispatchDraw paints the shade and the outline over the child. clip() draws the bitmap again with
 * the same matrix, offset by the frame's corner.
 */
package com.zendara.cinema.core.views.ImageClip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Avatar cropper: shows an image under a square frame (the layout's shorter side less 20dp on each
 * side) with the outside dimmed. The user pinches and drags the image, which always covers the
 * frame; clip() returns the part inside the frame as a square bitmap.
 */
public class ClipImageLayout extends RelativeLayout {

    /**
     * Relative to minScale: the image can grow to at most four times the scale at which it just
     * covers the frame.
     */
    private static final float MAX_ZOOM = 4f;

    private final ImageView imageView;
    /**
     * Shared by the on-screen image and clip(), so the part cut out is exactly the part shown in
     * the frame.
     */
    private final Matrix imageMatrix = new Matrix();
    private final RectF frameRect = new RectF();
    /**
     * A scratch rectangle reused on every gesture step, so touches allocate nothing here.
     */
    private final RectF displayRect = new RectF();
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shadePath = new Path();
    /**
     * 20 dp in pixels.
     */
    private final float framePadding;
    private Bitmap bitmap;
    /**
     * Scale at which the image just covers the frame; the user cannot zoom out further.
     */
    private float minScale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        framePadding = 20 * density;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A translucent black, used to dim the area outside the frame.
        shadePaint.setColor(Color.parseColor("#AA000000"));
        shadePaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A stroke one dp wide.
        borderPaint.setStrokeWidth(density);
        setWillNotDraw(false);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the scale to [minScale, 4 × minScale] and applies only the ratio to the
                // current scale. Example: with minScale 0.5, current 1.8 and a gesture factor of
                // 1.25, 2.25 is clamped to 2.0, so the factor is 2.0 / 1.8 ≈ 1.11.
                float current = getCurrentScale();
                float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, current * detector.getScaleFactor()));
                float factor = target / current;
                // Scaling about the focus point keeps the spot under the fingers in place.
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the old position minus the new one, so negating them
                // moves the image with the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Loads the image file, subsampled so neither side is much above twice the screen width.
     */
    public void setClipImage(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int limit = getResources().getDisplayMetrics().widthPixels * 2;
        int sampleSize = 1;
        // Doubles the sample size while halving once more would still reach the limit. Example: an
        // 8000x6000 file on a 1080 px wide screen (limit 2160) ends at sample size 2 and decodes
        // to 4000x3000. Each final side stays under twice the limit.
        while (options.outWidth / (sampleSize * 2) >= limit || options.outHeight / (sampleSize * 2) >= limit) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // decodeFile returns null when the file cannot be decoded. The null-bitmap checks then
        // leave the matrix as identity, and clip() returns a blank bitmap.
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        imageView.setImageBitmap(bitmap);
        // Before layout the frame is empty, so this only resets to identity; onSizeChanged lays
        // the image out later.
        resetMatrix();
    }

    /**
     * @return the part of the image inside the frame, frame-sized and square
     */
    public Bitmap clip() {
        int side = (int) frameRect.width();
        // createBitmap throws on a zero size, so before layout clip() returns a blank 1x1 bitmap.
        // The output is frame-sized in screen pixels, not source pixels.
        Bitmap result = Bitmap.createBitmap(Math.max(side, 1), Math.max(side, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Moves the frame's top-left corner to the origin, so the matrix, which places the bitmap
        // in layout coordinates, draws the framed part into the result.
        canvas.translate(-frameRect.left, -frameRect.top);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, imageMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 1080x1920 layout at density 3 has 60 px padding, a side of 960 and a frame of
        // (60, 480, 1020, 1440). max(0) keeps the side from going negative in layouts smaller than
        // 40 dp.
        float side = Math.max(0, Math.min(w, h) - 2 * framePadding);
        frameRect.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
        // Any size change throws away the user's zoom and pan.
        resetMatrix();
    }

    /**
     * Centres the image at the scale that just covers the frame.
     */
    private void resetMatrix() {
        imageMatrix.reset();
        if (bitmap != null && frameRect.width() > 0) {
            // Taking the larger ratio makes both sides cover the frame. Example: a 960 px frame
            // and a 2000x1000 bitmap give max(0.48, 0.96) = 0.96, so the height fills the frame
            // exactly and the width of 1920 overflows it.
            minScale = Math.max(frameRect.width() / bitmap.getWidth(), frameRect.height() / bitmap.getHeight());
            imageMatrix.postScale(minScale, minScale);
            // Moves the scaled image so its centre lands on the frame's centre.
            imageMatrix.postTranslate(frameRect.centerX() - bitmap.getWidth() * minScale / 2f,
                    frameRect.centerY() - bitmap.getHeight() * minScale / 2f);
        }
        imageView.setImageMatrix(imageMatrix);
        imageView.invalidate();
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        // Reading MSCALE_X alone is enough because only uniform scales and translations are ever
        // applied, never a rotation.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Pulls the image back wherever it would leave part of the frame uncovered.
     */
    private void applyMatrix() {
        if (bitmap == null) return;
        displayRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Maps the bitmap's bounds through the matrix to get where the image lies on screen.
        imageMatrix.mapRect(displayRect);
        float dx = 0, dy = 0;
        // The scale never drops below minScale, so the image is at least as large as the frame and
        // only one edge per axis can fall inside it. Example: image left at 100 with frame left at
        // 60 gives dx = -40.
        if (displayRect.left > frameRect.left) {
            dx = frameRect.left - displayRect.left;
        } else if (displayRect.right < frameRect.right) {
            dx = frameRect.right - displayRect.right;
        }
        if (displayRect.top > frameRect.top) {
            dy = frameRect.top - displayRect.top;
        } else if (displayRect.bottom < frameRect.bottom) {
            dy = frameRect.bottom - displayRect.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
        imageView.setImageMatrix(imageMatrix);
        imageView.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event. The gesture detector is fed only when no pinch is
        // in progress, so a pinch does not also pan.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true claims the whole gesture, including the first ACTION_DOWN, without which
        // no later events would arrive.
        return true;
    }

    /**
     * Dims everything outside the frame and outlines it, over the image.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the shade and outline lie on top of the image.
        super.dispatchDraw(canvas);
        shadePath.reset();
        // With EVEN_ODD, the frame, which lies inside both rectangles, becomes a hole, so only the
        // area around it is shaded.
        shadePath.setFillType(Path.FillType.EVEN_ODD);
        shadePath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        shadePath.addRect(frameRect, Path.Direction.CW);
        canvas.drawPath(shadePath, shadePaint);
        canvas.drawRect(frameRect, borderPaint);
    }
}
