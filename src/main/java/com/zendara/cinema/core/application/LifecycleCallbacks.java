/*
 * Application-wide activity callbacks with two jobs. Start and stop events move a counter that
 * detects foreground changes and notifies AppForegroundListener instances. Destroy events remove
 * the activity from ActivityStack. The other callbacks do nothing, and none of this runs until the
 * object is registered with the Application.
 */
package com.zendara.cinema.core.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the started activities to tell when the app comes to the foreground (the first one
 * starts) or goes to the background (the last one stops), and tells the listeners.
 */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final List<AppForegroundListener> listeners = new ArrayList<>();
    /**
     * Number of activities between onStart and onStop. Moving between activities starts the new
     * one before the old one stops, so the count stays above zero and no background event fires in
     * between.
     */
    private int startedCount;

    public void addForegroundListener(AppForegroundListener listener) {
        listeners.add(listener);
    }

    public void removeForegroundListener(AppForegroundListener listener) {
        listeners.remove(listener);
    }

    private void notifyForeground(boolean isForeground) {
        // Iterating over a copy lets a listener add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (AppForegroundListener listener : new ArrayList<>(listeners)) {
            listener.onForegroundChanged(isForeground);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Only the step from zero to one reports foreground, so further activities starting do not
        // repeat it.
        if (startedCount == 1) {
            notifyForeground(true);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Only the step down to zero reports background.
        if (startedCount == 0) {
            notifyForeground(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // An activity that finishAll has already cleared is simply not found here, and remove
        // leaves the list unchanged.
        ActivityStack.getInstance().removeActivity(activity);
    }

    /**
     * Gets true when the app comes to the foreground and false when it goes to the background.
     */
    public interface AppForegroundListener {
        void onForegroundChanged(boolean isForeground);
    }
}
