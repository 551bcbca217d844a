/*
 * Counts activity lifecycle events across the whole app in static counters, so any code can ask
 * whether an activity is showing without holding a reference to one. WayrApplication registers one
 * instance. Each counter only grows, and the answers come from comparing pairs of counters.
 */
package com.soldenia.wayr;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started and resumed activities, so a push receiver can tell whether the app is on screen.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static int resumed;
    private static int paused;
    private static int started;
    private static int stopped;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
    }

    public static boolean isApplicationVisible() {
        // Example: started 3 and stopped 2 means one activity is started but not stopped, so the
        // app is visible.
        return started > stopped;
    }

    public static boolean isApplicationInForeground() {
        // Resumed but not yet paused means an activity is in front; between one activity pausing
        // and the next resuming, this briefly reads false.
        return resumed > paused;
    }
}
