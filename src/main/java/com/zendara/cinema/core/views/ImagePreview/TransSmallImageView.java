/*
 * Mirrors the zoom-in. startExit animates from fullRect to the given window rectangle moved into
 * this view's coordinates, and onTransDone forwards the end to the exit listener. The view needs
 * its size and drawable before startExit, so that the full-width start has the image's shape.
 */
package com.zendara.cinema.core.views.ImagePreview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Zoom-out (exit) transition: draws its image shrinking from the full width of this view, centred
 * vertically with the image's aspect ratio, to a thumbnail's rectangle on screen, then hides itself
 * and reports the end.
 */
public class TransSmallImageView extends TransImageView {

    public interface OnExitEndListener {
        void onExitEnd();
    }

    private OnExitEndListener exitEndListener;

    public TransSmallImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        animateRect(fullRect(), fromWindow(new RectF(left, top, left + width, top + height)));
    }

    @Override
    void onTransDone() {
        if (exitEndListener != null) exitEndListener.onExitEnd();
    }
}
