/*
 * Keeps a static list of activities, which callers add and remove. finishAll finishes each entry
 * that is not already finishing and then empties the list.
 */
package com.evnoto.broadband.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理类
 */
public class ActivityCollector {

    /**
     * The list keeps duplicates, and remove drops only the first equal entry.
     */
    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有Activity
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing after the loop also drops activities that were skipped because they were
        // already finishing.
        activities.clear();
    }
}
