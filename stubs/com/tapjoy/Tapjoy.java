package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Stand-in for the Tapjoy SDK's entry point. connect succeeds, on the main thread, when given a
 * context and a non-empty SDK key, and fails otherwise. It keeps the user id, the debug flag, the
 * started activity and each tracked purchase.
 */
public class Tapjoy {
    private static final String TAG = "Tapjoy";

    private static boolean connected;
    private static String userId;
    private static boolean debugEnabled;
    private static Activity startedActivity;
    private static final List<String> trackedPurchases = new ArrayList<>();

    public static void connect(final Context context, final String sdkKey, Hashtable<String, ?> flags, final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty key connects here, unlike Tapjoy, which checks the key with its
                // servers.
                connected = context != null && sdkKey != null && !sdkKey.isEmpty();
                if (listener == null) return;
                if (connected) listener.onConnectSuccess();
                else listener.onConnectFailure();
            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static String getUserID() {
        return userId;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void onActivityStart(Activity activity) {
        startedActivity = activity;
    }

    public static void onActivityStop(Activity activity) {
        if (startedActivity == activity) startedActivity = null;
    }

    public static Activity getStartedActivity() {
        return startedActivity;
    }

    public static void trackPurchase(String skuDetails, String purchaseData, String dataSignature, String campaignId) {
        if (debugEnabled) Log.d(TAG, "trackPurchase " + skuDetails);
        // Only recorded here; Tapjoy sends it to its servers.
        synchronized (trackedPurchases) {
            trackedPurchases.add(skuDetails);
        }
    }

    /** The sku details of each purchase tracked so far, oldest first. */
    public static List<String> getTrackedPurchases() {
        synchronized (trackedPurchases) {
            return new ArrayList<>(trackedPurchases);
        }
    }
}
