/*
 * Reacts to the sensor's rotation readings in degrees. It only acts when the context is an
 * Activity that currently requests landscape or reverse landscape, and then it flips between those
 * two as the device turns. Readings arrive only after the owner calls enable() on the listener,
 * and they stop after disable().
 */
package com.zendara.cinema.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * While the activity is held in landscape (full-screen video), turns it to the landscape side the
 * device is held in. Portrait and the switch into and out of landscape are left to the player.
 */
public class ScreenOrientationSwitcher extends OrientationEventListener {

    private final Context context;

    public ScreenOrientationSwitcher(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // An unknown reading comes when the device lies close to flat. A context that is not an
        // Activity has no requested orientation to change.
        if (!(context instanceof Activity) || orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        Activity activity = (Activity) context;
        int requested = activity.getRequestedOrientation();
        // Any other requested orientation, such as portrait, sensor or unspecified, means the
        // screen is not held in landscape, so nothing is forced.
        if (requested != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && requested != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            return;
        }
        // Device turned clockwise (top to the right, about 90 degrees) shows reverse landscape;
        // turned the other way (about 270 degrees) shows landscape.
        if (60 <= orientation && orientation <= 120
                && requested != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            // Readings between the two windows (0-59, 121-239 and 301-359) change nothing, so
            // small wobbles near a boundary do not flip the screen back and forth. The requested
            // check stops the same orientation being requested again on every sensor event.
            // Example: a reading of 90 while LANDSCAPE is requested switches to REVERSE_LANDSCAPE,
            // and further readings of 70 or 110 do nothing.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (240 <= orientation && orientation <= 300
                && requested != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
