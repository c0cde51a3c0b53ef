package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics tracker: it records nothing remote, it only logs each screen's start
 * and stop.
 */
public class EasyTracker {

    private static EasyTracker instance;

    public static EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.d("EasyTracker", "start " + activity.getLocalClassName());
    }

    public void activityStop(Activity activity) {
        Log.d("EasyTracker", "stop " + activity.getLocalClassName());
    }
}
