/*
 * Keeps a JSON array of title and message pairs as one string under a single key in private shared
 * preferences. cacheNotification reads the whole array through getCachedNotifications, appends one
 * entry and writes the array back; clearCachedNotifications drops the key. The three public
 * methods are static synchronized on the class, so within one process one call's read, append and
 * write never interleave with another's.
 */
package com.cydero.unity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notifications shown so far, kept across launches, so the next one can stack them.
 */
public class StackingNotifications {
    private static final String TAG = "StackingNotifications";
    private static final String PREFS_NAME = "CyderoStackingNotifications";
    private static final String CACHED_KEY = "CachedNotifications";

    public static synchronized void cacheNotification(Context context, String title, String text) {
        // Read-append-write: two unsynchronized callers could each read N entries and both write
        // N+1, losing one.
        JSONArray cached = getCachedNotifications(context);
        try {
            cached.put(new JSONObject().put("title", title).put("message", text));
        } catch (JSONException e) {
            Log.e(TAG, "Failed caching notification: " + e.getMessage());
            // Returning before the write leaves the stored array exactly as it was.
            return;
        }
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // getCachedNotifications right after this already sees the new entry.
        prefs(context).edit().putString(CACHED_KEY, cached.toString()).apply();
    }

    public static synchronized JSONArray getCachedNotifications(Context context) {
        try {
            // With no key stored, the "[]" default parses to an empty array.
            return new JSONArray(prefs(context).getString(CACHED_KEY, "[]"));
        } catch (JSONException e) {
            Log.e(TAG, "Failed reading cached notifications: " + e.getMessage());
            // An unparsable stored string reads as empty, so the next cacheNotification overwrites
            // it with just the new entry.
            return new JSONArray();
        }
    }

    public static synchronized void clearCachedNotifications(Context context) {
        prefs(context).edit().remove(CACHED_KEY).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
