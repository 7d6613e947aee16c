/*
 * Thin wrapper that feeds motion events to the platform gesture detector, with a listener type
 * that hears taps, double taps and scrolls.
 */
package com.zendara.cinema.core.selectImg;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Tap, double-tap and one-finger scroll detection for the image preview, reported to a
 * TapGestureListener whose methods all default to doing nothing.
 */
public class GestureDetector {

    /**
     * Override the gestures of interest; the rest report "not handled".
     */
    public static class TapGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
    }

    private final android.view.GestureDetector detector;

    public GestureDetector(Context context, TapGestureListener listener) {
        // The listener is also the double-tap listener, so onDoubleTap and onSingleTapConfirmed
        // are reported.
        detector = new android.view.GestureDetector(context, listener);
    }

    /**
     * Returns whether the listener handled a gesture from this event; every event of the stream
     * must be passed so taps can be told from double taps.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        return detector.onTouchEvent(ev);
    }
}
