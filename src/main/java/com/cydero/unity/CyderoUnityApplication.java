package com.cydero.unity;

import android.app.Application;

/**
 * The app's application class: it starts the tracking of the app's activities and gives the
 * plug-in a context when no activity is at hand.
 */
public class CyderoUnityApplication extends Application {
    private static CyderoUnityApplication instance;

    public static CyderoUnityApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until onCreate has run.
        instance = this;
        registerActivityLifecycleCallbacks(UnityActivityManager.getInstance());
    }
}
