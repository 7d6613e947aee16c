/*
 * Process-wide registry of open activities, created lazily on first getInstance, which every
 * caller then shares.
 */
package com.zendara.cinema.core.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities in the order they were created, so that leaving the app can close
 * them all at once. BaseActivity adds itself; LifecycleCallbacks removes an activity when it is
 * destroyed.
 */
public class ActivityStack {

    /**
     * volatile ensures that other threads see a fully built instance in the double-checked
     * getInstance.
     */
    private static volatile ActivityStack instance;
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // making two stacks.
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every stacked activity, the newest first, and empties the stack.
     */
    public void finishAll() {
        // Walking from the end finishes the newest first. finish only asks an activity to close,
        // so the list is cleared right here instead of waiting for each destroy callback.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            // Activities already finishing are skipped, so finish is not requested twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
