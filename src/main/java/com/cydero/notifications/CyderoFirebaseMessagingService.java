package com.cydero.notifications;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cydero.unity.PendingEventManager;
import com.cydero.unity.StackingNotifications;
import com.cydero.unity.UnityActivityManager;
import com.cydero.unity.UnityGcmListenerService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives FCM tokens and data pushes, queues them for Unity through PendingEventManager and may
 * post a system notification while the game is not in the foreground.
 */
public class CyderoFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM_Cydero_Push";
    private static final String APP_NAME_RESOURCE_STRING = "app_name";
    private static boolean isNotificationEnabled = true;
    private static final String HANDLE_NATIVE_TOKEN_RECEIVED = "HandleNativePushTokenReceived";
    private static final String HANDLE_NATIVE_NOTIFICATION_RECEIVED = "HandleNativeNotificationReceived";
    private static String pushToken;

    public static String getPushToken() {
        return pushToken;
    }

    //Called when Unity is ready to receive messages, so we can send the pending ones
    public static void setUnityReady() {
        PendingEventManager.sendPendingEvents();
    }

    //Called when we receive a new token from FCM
    @Override
    public void onNewToken(String fcmToken) {
        super.onNewToken(fcmToken);
        Log.d("NEW_TOKEN", fcmToken);
        pushToken = fcmToken;
        // The token is queued instead of sent directly, because Unity may not be ready yet;
        // setUnityReady flushes the queue.
        PendingEventManager.addEventsForUnity(HANDLE_NATIVE_TOKEN_RECEIVED,fcmToken);
    }

    //Handle the FCM Message
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Map dataPayload = remoteMessage.getData();

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if(notification != null) {
            Log.d(TAG, "Message Notification Body: " + notification.getBody());
        }
        // Pushes that carry only a notification block are logged and nothing else happens.
        if(dataPayload != null && !dataPayload.isEmpty()) {
            JSONObject jsonPayload = jsonFromMap(dataPayload);
            Log.d(TAG, "Message data payload: " + dataPayload);
            //Pushes from the legacy LP client are only logged; processing continues below
            if (dataPayload.containsKey("lp_version")) {
                Log.d(TAG,"Arrived push from LP but it is not supported in this version");
            }

            //Mark the payload as a remote notification the app was launched from
            try {
                jsonPayload.put("notification_type", "remote");
                jsonPayload.put("SPLaunchedFromNotification", true);
            } catch (JSONException e) {
                Log.e(TAG, "Error adding notification_type and SPLaunchedFromNotification to JSON payload:" + e.getMessage());
            };
            //This will be the JSON string we will pass to unity
            String pendingNotification = jsonPayload.toString();
            //Cache the payload defined above for Unity
            PendingEventManager.addEventsForUnity(HANDLE_NATIVE_NOTIFICATION_RECEIVED, pendingNotification);

            //HELPSHIFT NOTIFICATIONS
            //Show a support notification for helpshift pushes
            if(dataPayload.containsKey("origin") && "helpshift".equals(dataPayload.get("origin"))) {
                Log.e(TAG, "Helshift push - not managed here");
                String appName = (String)dataPayload.get("app_name");
                CyderoNotificationReceiver.createNotification(getApplication(), appName, "New message from Support", pendingNotification, false, (String)dataPayload.get("LargeIconUrl"), false);
                return;
            }

            //On foreground we don't show any notifications / banners
            if(isNotificationEnabled && !UnityActivityManager.getInstance().isInForeground()) {
                //Look for the game-specific Message payload
                String message = null;

                // The capitalised "Message" key takes priority over the lowercase "message" when
                // both are present.
                Boolean hasCapitalisedMessageKey = dataPayload.containsKey("Message");
                Boolean hasLowercaseMessageKey = dataPayload.containsKey("message");

                if(hasCapitalisedMessageKey ) {
                    message = (String) dataPayload.get("Message");
                } else if(hasLowercaseMessageKey) {
                    message = (String) dataPayload.get("message");
                }

                //Create the notification based on the values found on the GCM payload.
                Context context = getApplication();
                String title = null;
                String text = null;
                if(message == null) {
                    //If we have no Message key in the data payload, check if we have these items instead
                    title = (String)dataPayload.get("title");
                    text = (String)dataPayload.get("body");

                } else {
                    //Otherwise, parse the Message JSON.
                    try {
                        JSONObject messageObject = new JSONObject(message);
                        // Each field must be present, not JSON null, not the text "null" and not
                        // empty before it is used; otherwise the next key in the chain is tried.
                        if(messageObject.has("AndroidTitle") && !messageObject.isNull("AndroidTitle") && !"null".equals(messageObject.getString("AndroidTitle")) && !messageObject.getString("AndroidTitle").isEmpty()) {
                            // Use AndroidTitle and AndroidText if it's present
                            title = messageObject.getString("AndroidTitle");
                        } else if(messageObject.has("Title") && !messageObject.isNull("Title") && !"null".equals(messageObject.getString("Title")) && !messageObject.getString("Title").isEmpty()) {
                            // Failing that use Title and Text
                            title = messageObject.getString("Title");
                        } else {
                            // Failing that use name of app
                            title = context.getString(context.getApplicationInfo().labelRes);
                        }
                        if(messageObject.has("AndroidText") && !messageObject.isNull("AndroidText") && !"null".equals(messageObject.getString("AndroidText")) && !messageObject.getString("AndroidText").isEmpty()) {
                            text = messageObject.getString("AndroidText");
                        } else if(messageObject.has("Text") && !messageObject.isNull("Text") && !"null".equals(messageObject.getString("Text")) && !messageObject.getString("Text").isEmpty()) {
                            text = messageObject.getString("Text");
                        }
                    } catch (JSONException e) {
                        // On a parse failure the title and text stay null, so the title falls back
                        // to the app name and, with no text, no notification is shown.
                        Log.w(TAG, "Unable to parse Message element of received GCM message - ignoring");
                    }
                }

                //Get app name if title is still undefined
                if(title == null) {
                    Resources resources = context.getResources();
                    int app_name_resource_id = resources.getIdentifier(APP_NAME_RESOURCE_STRING, "string", context.getPackageName());
                    if (app_name_resource_id != 0) {
                        title = resources.getString(app_name_resource_id);
                    } else {
                        title = "";
                    }
                }

                // A title or text that is the literal string "null" counts as absent, so no
                // notification is posted; text has no fallback, so a payload without text is only
                // passed to Unity.
                if(title != null && text != null && !title.equals("null") && !text.equals("null")) {
                    Log.d(TAG,"Creating notification from game-specific GCM message");

                    // Only the exact string "true" turns on the big-picture style; a missing key
                    // or any other value leaves it off.
                    Boolean isBigPicture = dataPayload.get("BigPicture") != null && ((String) dataPayload.get("BigPicture")).equals("true");

                    //Create the local notification to show in the notification center
                    StackingNotifications.cacheNotification(context, title, text);
                    CyderoNotificationReceiver.createNotification(context, title, text, pendingNotification, false, (String)dataPayload.get("LargeIconUrl"), isBigPicture);
                }

            }
        }
    }

    /**
     * Copies each entry on its own, so a key that fails to convert is logged and skipped while the
     * rest are kept.
     */
    private JSONObject jsonFromMap(final Map<String, String> map) {
        final JSONObject json  = new JSONObject();

        for (final String key : map.keySet()) {
            try {
                json.put(key, UnityGcmListenerService.wrap(map.get(key)));
            } catch (final JSONException je) {
                Log.e(TAG, "Error packaging JSON from gcm message:" + je.getMessage());
            }
        }

        return json;
    }
}
