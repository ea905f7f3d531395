/*
 * One shared instance receives the application's activity lifecycle callbacks. It tracks the
 * latest created or resumed activity, held weakly so a finished activity can still be collected,
 * and counts started minus stopped activities to tell whether any is on screen. Callers read both
 * through getCurrentActivity and isInForeground.
 */
package com.cydero.unity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * The one tracking of the app's activities: which activity is current and whether any is on
 * screen. CyderoUnityApplication registers it.
 */
public class UnityActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final UnityActivityManager instance = new UnityActivityManager();

    /**
     * get() returns null before any activity is created, after the current one is destroyed, or
     * once it has been collected.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Started minus stopped; above zero means at least one activity is visible.
     */
    private int startedActivities;

    public static UnityActivityManager getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public boolean isInForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Created and resumed both overwrite, so returning to an earlier activity makes it current
        // again on its resume.
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero, so a stop with no counted start, as when registration came after an
        // activity started, cannot push the count negative.
        startedActivities = Math.max(0, startedActivities - 1);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the current one; an activity that was
        // already replaced leaves the newer one in place.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }
}
