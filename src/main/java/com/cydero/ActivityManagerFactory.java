package com.cydero;

import android.app.Activity;

import com.cydero.unity.UnityActivityManager;

/**
 * The app's current activity and foreground state, as UnityActivityManager tracks them.
 */
public class ActivityManagerFactory {

    /**
     * Both answers are whatever the UnityActivityManager singleton last recorded.
     */
    public static Activity getCurrentActivity() {
        return UnityActivityManager.getInstance().getCurrentActivity();
    }

    public static boolean isInForeground() {
        return UnityActivityManager.getInstance().isInForeground();
    }
}
