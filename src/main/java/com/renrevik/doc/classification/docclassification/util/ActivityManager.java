package com.renrevik.doc.classification.docclassification.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so they can all be closed at once (logout, refused forced update).
 * BaseActivity adds itself in onCreate and removes itself in onDestroy.
 */
public class ActivityManager {
    public static List<Activity> listActivity = new ArrayList<>();
    private static ActivityManager instance;

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        listActivity.add(activity);
    }

    public void finishAllActivity() {
        // A copy, so an activity leaving the list meanwhile does not disturb the loop.
        for (Activity activity : new ArrayList<>(listActivity)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        listActivity.clear();
    }
}
