/*
 * Keeps a process-wide list of open activities in the order they were added, so one can be found
 * by its class or all can be finished together, as exitApp does. Each activity has to be added and
 * removed by its own code.
 */
package com.quamevio.dair;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有打开的Activity
 */
public class ActivityTack {

    private static ActivityTack instance;
    private final List<Activity> activityList = new ArrayList<Activity>();

    public static ActivityTack getInstanse() {
        if (instance == null) {
            instance = new ActivityTack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有Activity
     */
    public void finishAll() {
        // Iterates over a copy so that an activity removing itself from activityList while it
        // finishes cannot disturb the loop.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            activity.finish();
        }
    }

    /**
     * @return 指定类的Activity，没有则返回null
     */
    public Activity getActivityByClass(Class<?> cls) {
        for (Activity activity : activityList) {
            // Only an exact class match counts; a subclass of cls does not. The earliest added
            // match is returned.
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }
}
