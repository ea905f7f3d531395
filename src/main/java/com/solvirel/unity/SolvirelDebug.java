/*
 * Writes debug lines under the shared tag, but only while ENABLE_DEBUG is true.
 */
package com.solvirel.unity;

import android.util.Log;

public class SolvirelDebug {

    private static boolean ENABLE_DEBUG = false;

    public static void Log(String message) {
        if (ENABLE_DEBUG) {
            Log.d(NativeConstants.TAG, message);
        }
    }
}
