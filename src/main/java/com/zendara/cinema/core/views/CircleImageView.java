/*
 * Clips ordinary ImageView drawing to a circle. onSizeChanged rebuilds the circle path for the new
 * size, and onDraw clips the canvas to that path around the parent's drawing.
 */
package com.zendara.cinema.core.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round avatar: the image, centre-cropped, is drawn inside the largest circle that fits the view's
 * content area.
 */
public class CircleImageView extends ImageView {

    private final Path circlePath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Runs after super(context, attrs), so it overrides any scaleType set in XML.
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Padding is subtracted so the circle sits inside the content area. Example: a 100x80 view
        // with 10 px padding has 80x60 content, centre (50, 40) and radius 30.
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        // The path is built here, not in onDraw, so drawing allocates nothing.
        circlePath.reset();
        circlePath.addCircle(getPaddingLeft() + contentWidth / 2f, getPaddingTop() + contentHeight / 2f,
                Math.min(contentWidth, contentHeight) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore limit the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(circlePath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
