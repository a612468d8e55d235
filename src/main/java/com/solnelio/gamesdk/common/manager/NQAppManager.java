/*
 * Tracks live SDK screens in one process-wide list. Base activities add themselves on create and
 * remove themselves on destroy, and finishActivity closes every listed screen of a class.
 */
package com.solnelio.gamesdk.common.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's open screens, added on create and removed on destroy, so one can be closed
 * from elsewhere.
 */
public class NQAppManager {

    private static final NQAppManager instance = new NQAppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static NQAppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes the first matching entry; an activity that is not in the list leaves it
        // unchanged.
        activities.remove(activity);
    }

    /**
     * Closes every open screen of that class.
     */
    public void finishActivity(Class<?> cls) {
        // Loops over a copy, so the list may change while the loop runs without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            // The class must match exactly; a subclass of cls is not closed.
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }
}
