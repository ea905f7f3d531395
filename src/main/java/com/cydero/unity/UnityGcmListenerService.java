/*
 * Receives GCM pushes and holds the static calls Unity makes when it becomes ready or wants its
 * token removed. onMessageReceived flattens the message bundle into JSON and forwards it to
 * CyderoPlatform at once or parks it with PendingEventManager. Bundles with lp_version then go on
 * to a Leanplum listener: through LeanplumJobService on API 26 and higher, straight to
 * LeanplumPushListenerService below that. Other pushes may become a local notification built from
 * their Message JSON. Token fetching and deletion run in UnityGcmRegistrationIntentService; this
 * class only enqueues that work.
 */
package com.cydero.unity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GcmReceiver;
import com.leanplum.LeanplumPushListenerService;
import com.cydero.notifications.CyderoNotificationReceiver;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityGcmListenerService extends GcmListenerService {
    private static final String TAG = "CyderoUnityGcmListener";
    private static final String HANDLE_NATIVE_NOTIFICATION_RECEIVED = "HandleNativeNotificationReceived";
    /**
     * Bundle key read for the notification's large icon.
     */
    public static final String LARGE_ICON_URL_KEY = "LargeIconUrl";
    private static boolean isUnityReady;
    /**
     * Starts true; only the non-Leanplum branch checks it, so Leanplum pushes are passed on either
     * way.
     */
    private static boolean isNotificationEnabled = true;
    private static List<String> pendingNotificationsForUnity = new ArrayList<>();

    /**
     * Must differ from UnityGcmRegistrationIntentService.JOB_ID (1000) because both use the same
     * app job namespace. Each Leanplum job takes the next id from 1001 up, so scheduling one does
     * not replace a job still pending.
     */
    private static final int JOB_ID = 1001;
    /**
     * getAndIncrement is atomic, so concurrent messages get distinct ids: 1001 first, then 1002.
     * The counter lives only in memory and starts again at 1001 in a new process.
     */
    private static final AtomicInteger nextJobId = new AtomicInteger(JOB_ID);

    public static void setIsNotificationEnabled(boolean isEnabled) {
        isNotificationEnabled = isEnabled;
    }

    /**
     * Order of steps: parked notifications are flushed first, then a token cached earlier in this
     * process is sent, then fresh registration work is queued. That work sends
     * HandleNativePushTokenReceived again when it gets a token, so Unity may see the token twice.
     */
    public static void setUnityReady() {
        PendingEventManager.sendPendingEvents();

        String pushToken = UnityGcmRegistrationIntentService.getGcmToken();
        if (pushToken != null) {
            UnitySupport.invokeSendMessage("CyderoPlatform", "HandleNativePushTokenReceived",
                    pushToken);
        }

        // If the application instance does not exist yet, no registration is queued and only an
        // error is logged.
        Context context = CyderoUnityApplication.getInstance();
        if (context != null) {
            Intent intent = new Intent(context, UnityGcmRegistrationIntentService.class);
            UnityGcmRegistrationIntentService.enqueueWork(context, intent);
        } else {
            Log.e(TAG, "Context was null, unable to invoke UnityGcmRegistrationIntentService");
        }

        Log.d(TAG, "Unity is ready");
    }

    /**
     * Only queues the work; the token is deleted later on the service's work thread, which also
     * clears the cached copy.
     */
    public static void deleteGcmToken() {
        Log.d(TAG, "Raising intent to delete GCM token...");

        Context context = CyderoUnityApplication.getInstance();
        if (context != null) {
            Intent intent = new Intent(context, UnityGcmRegistrationIntentService.class);
            intent.putExtra("deleteToken", true);
            UnityGcmRegistrationIntentService.enqueueWork(context, intent);
        } else {
            Log.e(TAG, "Context was null, unable to proceed with deleting GCM token");
        }
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // A non-null empty bundle is ignored entirely: nothing reaches Unity and no notification
        // is created.
        if (null == data || !data.isEmpty()) {
            JSONObject json = new JSONObject();

            for (String key : data.keySet()) {
                try {
                    // wrap returns null for values it cannot convert, and put with null removes
                    // the key, so those values are left out.
                    json.put(key, wrap(data.get(key)));
                } catch (JSONException e) {
                    Log.e(TAG, "Error packaging JSON from gcm message:" + e.getMessage());
                }
            }

            try {
                // Written after the bundle keys, so it replaces any notification_type the message
                // itself carried.
                json.put("notification_type", "remote");
            } catch (JSONException e) {
                Log.e(TAG, "Error adding notification_type to JSON payload:" + e.getMessage());
            }

            // When the platform isn't ready, the JSON string is stored under the method name so
            // setUnityReady can replay it through PendingEventManager.
            if (UnitySupport.getCyderoPlatformReady()) {
                UnitySupport.invokeSendMessage("CyderoPlatform", HANDLE_NATIVE_NOTIFICATION_RECEIVED, json.toString());
            } else {
                PendingEventManager.addEventsForUnity(HANDLE_NATIVE_NOTIFICATION_RECEIVED, json.toString());
            }

            try {
                // Added after Unity's copy was serialized, so only the payload handed to Leanplum
                // or the local notification carries this flag.
                json.put("SPLaunchedFromNotification", true);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to add SPLaunchedFromNotification flag:" + e.getMessage());
            }

            String payload = json.toString();

            // The extra keys go into the original bundle, so the Leanplum listener gets the raw
            // push fields plus from, NotificationLaunch and the JSON payload.
            if (data.containsKey("lp_version")) {
                data.putString("from", from);
                data.putBoolean("NotificationLaunch", true);
                data.putString("payload", payload);

                // From API 26, background apps cannot start services freely, so the push travels
                // as job extras to LeanplumJobService, which starts
                // CyderoLeanplumPushListenerService as a foreground service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ComponentName serviceComponent = new ComponentName(this.getApplicationContext().getPackageName(), LeanplumJobService.class.getName());
                    // A new id per push means scheduling does not replace an earlier push still
                    // waiting.
                    JobInfo.Builder builder = new JobInfo.Builder(nextJobId.getAndIncrement(), serviceComponent)
                            .setExtras(BundleUtils.toPersistableBundle(data))
                            .setOverrideDeadline(0); // set as 0 so the job starts immediately

                    JobScheduler jobScheduler = (JobScheduler) this.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    jobScheduler.schedule(builder.build());
                } else {
                    final Intent intent = new Intent();

                    intent.putExtras(data);
                    intent.setAction("com.google.android.c2dm.intent.RECEIVE");
                    intent.setComponent(new ComponentName(this.getPackageName(), LeanplumPushListenerService.class.getName()));

                    // The wakeful start keeps the device awake while the Leanplum service starts.
                    GcmReceiver.startWakefulService(this.getApplicationContext(), intent);
                }
            } else {
                // Push to local notifications if the Unity view is not in focus and notifications are enabled
                if (isNotificationEnabled && !UnityActivityManager.getInstance().isInForeground()) {
                    String messageJson = null;
                    // "Message" wins over lowercase "message" when both are present.
                    if (data.containsKey("Message")) {
                        messageJson = data.getString("Message");
                    } else if (data.containsKey("message")) {
                        messageJson = data.getString("message");
                    }
                    if (messageJson != null) {
                        try {
                            final JSONObject messageObject = new JSONObject(messageJson);
                            Context context = getApplication();

                            String title;
                            // Each candidate is skipped when absent, JSON null or the literal
                            // string "null"; for example, {"AndroidTitle":"null","Title":"Sale"}
                            // gives "Sale", and {} falls back to the app's label.
                            if (messageObject.has("AndroidTitle") && !messageObject.isNull("AndroidTitle") && !messageObject.getString("AndroidTitle").equals("null")) {
                                title = messageObject.getString("AndroidTitle");
                            } else if (messageObject.has("Title") && !messageObject.isNull("Title") && !messageObject.getString("Title").equals("null")) {
                                title = messageObject.getString("Title");
                            } else {
                                int stringId = context.getApplicationInfo().labelRes;
                                title = context.getString(stringId);
                            }
                            String text = null;
                            // Same rule as the title but with no fallback: if neither AndroidText
                            // nor Text is usable, no notification is created.
                            if (messageObject.has("AndroidText") && !messageObject.isNull("AndroidText") && !messageObject.getString("AndroidText").equals("null")) {
                                text = messageObject.getString("AndroidText");
                            } else if (messageObject.has("Text") && !messageObject.isNull("Text") && !messageObject.getString("Text").equals("null")) {
                                text = messageObject.getString("Text");
                            }

                            if (text != null) {
                                Log.d(TAG, "Creating notification from game-specific GCM message");
                                StackingNotifications.cacheNotification(context, title, text);
                                // The payload here includes SPLaunchedFromNotification, and false
                                // is passed where the ADM handler passes true.
                                CyderoNotificationReceiver.createNotification(context, title, text, payload,false, data.getString(LARGE_ICON_URL_KEY));
                            }
                        } catch (JSONException e) {
                            // Reached when Message is not valid JSON; nothing is created.
                            Log.w(TAG, "Unable to parse Message element of received GCM message - ignoring");
                        }
                    }
                }
            }
        }
    }

    // Converts a bundle value into something that can be stored in a JSONObject
    public static Object wrap(Object o) {
        // Public converter with the same rules as the ADM handler's: null becomes JSONObject.NULL,
        // and arrays are wrapped element by element, so a String[] {"a","b"} becomes ["a","b"].
        // Other java.* types become their toString text, and anything else, or any exception,
        // yields null.
        if (o == null) {
            return JSONObject.NULL;
        }
        if (o instanceof JSONArray || o instanceof JSONObject
                || o.equals(JSONObject.NULL)) {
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
