package com.draratix.android.sdk.utility;

import android.os.Looper;
import android.view.View;

/** General helpers of the ad network. */
public class Utils {

    /** A fresh view id (every API level the app runs on, 19 and up, has View.generateViewId). */
    public static int generateViewIdCompat() {
        // These ids do not clash with the ids generated from resources.
        return View.generateViewId();
    }

    /** Throws when called off the main thread. */
    public static void assertRunningOnMainThread() {
        // A thread without a looper has myLooper null, so it throws as well.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }
}
