/*
 * Holds the rectangle from setStartLocation and, on startTrans, passes it with the full-width
 * target to the shared animation; onTransDone forwards its end to the listener. setStartLocation
 * must come first, and the view must be laid out so the target has a size.
 */
package com.zendara.cinema.core.views.ImagePreview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Zoom-in transition: draws its image growing from a thumbnail's rectangle on screen to the full
 * width of this view, centred vertically with the image's aspect ratio, then hides itself and
 * reports the end.
 */
public class TransBigImageView extends TransImageView {

    public interface OnTransEndListener {
        void onTransEnd();
    }

    /**
     * Start rectangle in window coordinates, as given to setStartLocation.
     */
    private final RectF startRect = new RectF();
    private OnTransEndListener transEndListener;

    public TransBigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartLocation(int left, int top, float width, float height) {
        startRect.set(left, top, left + width, top + height);
    }

    public void setTransEnd(OnTransEndListener l) {
        transEndListener = l;
    }

    public void startTrans() {
        // The start is moved into this view's coordinates at call time, using where this view sits
        // in the window then.
        animateRect(fromWindow(startRect), fullRect());
    }

    @Override
    void onTransDone() {
        if (transEndListener != null) transEndListener.onTransEnd();
    }
}
