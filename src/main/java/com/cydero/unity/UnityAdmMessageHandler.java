/*
 * Handles Amazon Device Messaging pushes. onMessage turns the message extras into a JSON object
 * and hands it to Unity's CyderoPlatform object through UnitySupport, or queues it until
 * setUnityReady flushes the queue. When notifications are enabled and the Unity activity is not in
 * the foreground, it also creates a local notification from the extras' Message JSON via
 * CyderoNotificationReceiver. The ready flag, the enabled flag and the queue are static, so every
 * handler instance shares them.
 */
package com.cydero.unity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.cydero.notifications.CyderoNotificationReceiver;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityAdmMessageHandler extends ADMMessageHandlerBase {

    private static final String JSON_DATA_MSG_KEY = "Message";
    private static final String JSON_DATA_TEXT_KEY = "Text";
    private static final String JSON_DATA_ANDROID_TITLE_KEY = "AndroidTitle";
    private static final String JSON_DATA_ANDROID_TEXT_KEY = "AndroidText";

    /**
     * Stays false until setUnityReady; while false, onMessage queues payloads instead of sending
     * them.
     */
    private static boolean isUnityReady;
    /**
     * Starts true; it gates only the local notification, never delivery to Unity.
     */
    private static boolean isNotificationEnabled = true;

    /**
     * Holds serialized JSON strings and doubles as the lock for both queueing and flushing.
     */
    private static List<String> pendingNotificationsForUnity = new ArrayList<>();

    public UnityAdmMessageHandler() {
        super("UnityAdmMessageHandler");
    }

    /**
     * Calling this again only flushes an already empty queue.
     */
    public static void setUnityReady() {
        isUnityReady = true;
        sendPendingNotifications();
    }

    public static void setIsNotificationEnabled(boolean isEnabled) {
        isNotificationEnabled = isEnabled;
    }

    @Override
    protected void onRegistered(String newRegistrationId) {
        // Not in use
    }

    @Override
    protected void onUnregistered(String registrationId) {
        // Not in use
    }

    @Override
    protected void onRegistrationError(String errorId) {
        // Not in use
    }

    @Override
    protected void onMessage(Intent intent) {
        Bundle extras = intent.getExtras();
        // A message without extras, or with an empty bundle, carries nothing for Unity.
        if (null != extras && !extras.isEmpty()) {
            JSONObject json = jsonFromExtras(extras);

            // Allow notification to be handled by C#
            sendToUnityEventually(json);
        }

        // Push to local notifications if the Unity view is not in focus and notifications are enabled
        if (null != extras && isNotificationEnabled && !UnityActivityManager.getInstance().isInForeground()) {
            // Only a null bundle is excluded here; an empty bundle has no Message string, so
            // nothing is created.
            createLocalNotification(extras, getApplication());
        }

        // Release the wake lock held since the broadcast receiver started this service
        UnityAdmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private static JSONObject jsonFromExtras(Bundle extras) {
        JSONObject json = new JSONObject();

        for (String key : extras.keySet()) {
            try {
                // With org.json, put with a null value removes the key, so values wrap cannot
                // convert are left out. A failing put, such as for a NaN double, is logged and
                // skipped without losing the other keys.
                json.put(key, wrap(extras.get(key)));
            } catch (JSONException e) {
                Log.e("UnityAdmMessageHandler", "Error packaging JSON from adm message:" + e.getMessage());
            }
        }

        return json;
    }

    private static void sendToUnityEventually(JSONObject json) {
        // isUnityReady is read under the flush's lock, so a message cannot be queued after the
        // flush.
        synchronized (pendingNotificationsForUnity) {
            if (isUnityReady) {
                UnitySupport.invokeSendMessage("CyderoPlatform", "HandleNativeRemoteNotificationData", json.toString());
            } else {
                pendingNotificationsForUnity.add(json.toString());
            }
        }
    }

    /**
     * Payloads go out in the order they were queued, then the list is emptied; holding the lock
     * throughout stops sendToUnityEventually from adding mid-iteration, which would throw
     * ConcurrentModificationException.
     */
    private static void sendPendingNotifications() {
        synchronized (pendingNotificationsForUnity) {
            for (String payload : pendingNotificationsForUnity) {
                UnitySupport.invokeSendMessage("CyderoPlatform", "HandleNativeRemoteNotificationData", payload);
            }
            pendingNotificationsForUnity.clear();
        }
    }

    /**
     * Title is AndroidTitle, else the app's label; text is AndroidText, else Text. For example, a
     * Message of {"Text":"Hi"} gives the app label and "Hi", while {"AndroidTitle":"A"} alone
     * creates nothing because no text is found.
     */
    private static void createLocalNotification(Bundle extras, Context context) {
        String messageJson = extras.getString(JSON_DATA_MSG_KEY);
        if (messageJson != null) {
            try {
                final JSONObject messageObject = new JSONObject(messageJson);

                String title;
                if (messageObject.has(JSON_DATA_ANDROID_TITLE_KEY)) {
                    title = messageObject.getString(JSON_DATA_ANDROID_TITLE_KEY);
                } else {
                    int stringId = context.getApplicationInfo().labelRes;
                    title = context.getString(stringId);
                }
                String text = null;
                if (messageObject.has(JSON_DATA_ANDROID_TEXT_KEY)) {
                    text = messageObject.getString(JSON_DATA_ANDROID_TEXT_KEY);
                } else if (messageObject.has(JSON_DATA_TEXT_KEY)) {
                    text = messageObject.getString(JSON_DATA_TEXT_KEY);
                }

                if (text != null) {
                    String largeIconUrl = extras.getString("LargeIconUrl");
                    // largeIconUrl is null when the extras have no LargeIconUrl.
                    CyderoNotificationReceiver.createNotification(context, title, text, "", true, largeIconUrl);
                }
            } catch (JSONException e) {
                Log.w("UnityAdmMessageHandler", "Unable to parse Message element of received ADM message - ignoring");
            }
        }
    }

    // Converts a bundle value into something that can be stored in a JSONObject
    private static Object wrap(Object o) {
        // Examples: null becomes JSONObject.NULL, an int[] {1, 2} becomes [1,2] element by
        // element, a Date becomes its toString text, and a type outside java.* such as a nested
        // Bundle returns null. Any exception during conversion also yields null.
        if (o == null) {
            return JSONObject.NULL;
        }
        if (o instanceof JSONArray || o instanceof JSONObject
                || o.equals(JSONObject.NULL)
                ) {
            return o;
        }
        try {
            if (o instanceof Collection) {
                return new JSONArray((Collection) o);
            } else if (o.getClass().isArray()) {
                JSONArray a = new JSONArray();
                int length = Array.getLength(o);
                for (int i = 0; i < length; ++i) {
                    a.put(wrap(Array.get(o, i)));
                }
                return a;
            }
            if (o instanceof Map) {
                return new JSONObject((Map) o);
            }
            if (o instanceof Boolean || o instanceof Byte
                    || o instanceof Character || o instanceof Double
                    || o instanceof Float || o instanceof Integer
                    || o instanceof Long || o instanceof Short
                    || o instanceof String) {
                return o;
            }
            // Other JDK types fall back to their string form
            if (o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            }
        } catch (Exception ignored) {
        }

        return null;
    }
}
