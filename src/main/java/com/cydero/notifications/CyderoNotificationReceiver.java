/*
 * Schedules local notifications as AlarmManager broadcasts back to this receiver, then in
 * onReceive turns each broadcast carrying Title and Message extras into a system notification.
 * Once two or more are cached, they are shown as one inbox-style summary. Request codes of
 * scheduled alarms are kept as a comma-separated list in shared preferences so clearNotifications
 * can cancel them later. Several pieces of static state are shared across calls: the sound
 * preference (loaded lazily from preferences), optional icon and sound resource names, and a queue
 * of local-notification payloads. That queue is held until setUnityReady flushes it to Unity;
 * setUnityReady also creates the Android O channels that individualNotification targets by id.
 */
package com.cydero.notifications;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.cydero.ActivityManagerFactory;
import com.cydero.unity.StackingNotifications;
import com.cydero.unity.UnityGcmListenerService;
import com.cydero.unity.UnitySupport;
import com.cydero.utils.CyderoBitmapUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CyderoNotificationReceiver extends BroadcastReceiver {

	private static String TAG = "SP-NotificationReceiver";

	private static final String INTENT_TITLE_KEY = "Title";
	private static final String INTENT_MESSAGE_KEY = "Message";
	private static final String INTENT_LOCAL_NOTIF_KEY = "IsLocalNotif";
	/**
	 * Caller extras are stored under this prefix so they cannot collide with the Title, Message
	 * and IsLocalNotif keys; onReceive strips it again when building the Unity payload.
	 */
	private static final String INTENT_EXTRA_DATA_PREFIX = "APP_EXTRA:";
	private static final String CYDERO_PREFS_NAME = "CyderoPrefs";
	/**
	 * Holds the request codes of alarms set by scheduleNotificationWithExtras, joined by
	 * ID_SEPARATOR, for example "123,456".
	 */
	private static final String SCHEDULED_IDS_KEY = "ScheduledIds";
	private static final String ID_SEPARATOR = ",";
	/**
	 * Set on both the scheduling and the cancelling intent; PendingIntent matching compares action
	 * and component, so cancel only finds the alarm when both agree.
	 */
	private static final String INTENT_ACTION = CyderoNotificationReceiver.class.getCanonicalName();
	private static final String NOTIF_SOUNDS_KEY = "NotifSoundsEnabled";
	private static final String GROUP_LOCAL_NOTIF = "GroupLocalNotif";
	private static final String DEFAULT_NOTIFICATIONS_ICON_RESOURCE_NAME = "notifications_icon";
	private static final String DEFAULT_NOTIFICATIONS_SOUND_RESOURCE_NAME = "cydero_notification";
	private static final String DEFAULT_NOTIFICATIONS_RESOURCE_STRING= "notification_you_have_unread_messages";
	private static final String DEFAULT_NOTIFICATIONS_RESOURCE_LOCAL_CHANNEL_NAME = "sp_notification_local_channel_name";
	private static final String DEFAULT_NOTIFICATIONS_RESOURCE_REMOTE_CHANNEL_NAME = "sp_notification_remote_channel_name";

	public static final String LOCAL_NOTIFICATION_CHANNEL = "cydero_local";
	public static final String REMOTE_NOTIFICATION_CHANNEL = "cydero_remote";

	/**
	 * Guards the lazy read in ensurePrefsLoaded. setNotificationSoundEnabled also sets it, so an
	 * in-memory value is not overwritten by a later read.
	 */
	private static boolean arePrefsLoaded;
	private static boolean isNotificationSoundEnabled = true;
	/**
	 * Null means the default resource name is looked up instead; the same applies to the sound
	 * name below.
	 */
	private static String notificationsIconResourceName;
	private static String notificationsSoundResourceName;
	
	private static boolean isUnityReady;
	/**
	 * Doubles as the lock shared by setUnityReady and onReceive.
	 */
	private static List<String> pendingNotificationsForUnity = new ArrayList<String>();
	
	/**
	 * Marks Unity as able to receive messages, delivers the queued local-notification payloads in
	 * arrival order, then creates the notification channels. It relies on
	 * UnityPlayer.currentActivity being set.
	 */
	public static void setUnityReady()
	{
		isUnityReady = true;

		ensurePrefsLoaded(UnityPlayer.currentActivity);

		// send any pending notification events back to Unity
		synchronized (pendingNotificationsForUnity)
		{
			for (String jsonStr : pendingNotificationsForUnity)
			{
				UnitySupport.invokeSendMessage("CyderoPlatform", "HandleNativeNotificationReceived", jsonStr);
			}

			// Clearing inside the same lock as the sends means no payload is delivered twice.
			pendingNotificationsForUnity.clear();
		}

		// create notification channels
		createNotificationChannels(UnityPlayer.currentActivity);
	}

	/**
	 * The runtime check below keeps the API 26 channel classes from being touched on older
	 * devices.
	 */
	@TargetApi(26)
	private static void createNotificationChannels(Context context) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		NotificationManager notificationManager =
				(NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

		Resources resources = context.getResources();
		int remoteChannelNameResourceId = resources.getIdentifier(DEFAULT_NOTIFICATIONS_RESOURCE_REMOTE_CHANNEL_NAME, "string", context.getPackageName());
		int localChannelNameResourceId = resources.getIdentifier(DEFAULT_NOTIFICATIONS_RESOURCE_LOCAL_CHANNEL_NAME, "string", context.getPackageName());

		// getIdentifier returns 0 when the app defines no such string, so English fallback names
		// are used.
		String remoteChannelName = remoteChannelNameResourceId != 0 ? resources.getString(remoteChannelNameResourceId) : "Remote notifications";
		String localChannelName = localChannelNameResourceId != 0 ? resources.getString(localChannelNameResourceId) : "Local notifications";

		NotificationChannel localNotificationChannel = new NotificationChannel(LOCAL_NOTIFICATION_CHANNEL, localChannelName, NotificationManager.IMPORTANCE_DEFAULT);
		NotificationChannel remoteNotificationChannel = new NotificationChannel(REMOTE_NOTIFICATION_CHANNEL, remoteChannelName, NotificationManager.IMPORTANCE_DEFAULT);

		// The sound preference must be loaded before deciding whether the channels get the custom
		// sound. Once a channel exists, the system keeps its sound, so later
		// setNotificationSoundEnabled calls do not change these channels.
		ensurePrefsLoaded(context);
		Uri notificationSoundUri = getNotificationSoundUri(context);
		if (isNotificationSoundEnabled && notificationSoundUri != null) {
			AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
			localNotificationChannel.setSound(notificationSoundUri, audioAttributes);
			remoteNotificationChannel.setSound(notificationSoundUri, audioAttributes);
		}

		notificationManager.createNotificationChannels(Arrays.asList(localNotificationChannel, remoteNotificationChannel));
	}
	
	/**
	 * Updates the in-memory flag at once and persists it asynchronously with apply. On pre-O
	 * devices it affects the next notification built; on O and later the sound comes from the
	 * channel.
	 */
	public static void setNotificationSoundEnabled(boolean enabled) {
		isNotificationSoundEnabled = enabled;
		SharedPreferences sharedPreferences = UnityPlayer.currentActivity.getSharedPreferences(CYDERO_PREFS_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(NOTIF_SOUNDS_KEY, enabled).apply();
		arePrefsLoaded = true;
	}

	/**
	 * Cancels every shown notification, empties the stacking cache and cancels each alarm whose
	 * request code was recorded. Nothing happens if no current activity is available.
	 */
	public static void clearNotifications()
	{
		Activity activity = null;
		if (UnitySupport.isUnity())
		{
			activity = UnityPlayer.currentActivity;
		}
		else
		{
			activity = ActivityManagerFactory.getCurrentActivity();
		}

		if (activity != null)
		{
			NotificationManager nm = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll();
			StackingNotifications.clearCachedNotifications(activity);
			
			SharedPreferences sp = activity.getSharedPreferences(CYDERO_PREFS_NAME, Context.MODE_PRIVATE);
			String scheduledIdsStr = sp.getString(SCHEDULED_IDS_KEY, "");
			
			if (scheduledIdsStr.length() > 0)
			{
				String[] scheduledIds = scheduledIdsStr.split(ID_SEPARATOR, -1);
				AlarmManager alarmManager = (AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
				
				// Rebuilt with the same component and action but no extras; PendingIntent matching
				// ignores extras, so it still finds each scheduled alarm by its request code.
				Intent intent = new Intent(activity, CyderoNotificationReceiver.class);
				intent.setAction(INTENT_ACTION);
				
				for (String scheduledId : scheduledIds)
				{
					PendingIntent clearIntent = PendingIntent.getBroadcast(
							activity.getApplicationContext(), Integer.parseInt(scheduledId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					alarmManager.cancel(clearIntent);
				}
				
				SharedPreferences.Editor editor = sp.edit();
				// The list is removed only after every recorded alarm has been cancelled.
				editor.remove(SCHEDULED_IDS_KEY);
				editor.apply();
			}
		}
	}

	public static void scheduleNotification(String title, String text, int seconds, boolean isLocalNotif)
	{
		scheduleNotificationWithExtras(title, text, seconds, isLocalNotif, null, null);
	}
	
	/**
	 * Sets a wall-clock alarm that wakes the device and broadcasts to this receiver, then records
	 * its request code. On API 19 and later AlarmManager.set delivery is inexact.
	 */
	public static void scheduleNotificationWithExtras(String title, String text, int seconds, boolean isLocalNotif, String[] extrasKeys, String[] extrasVals)
	{
		Activity activity = null;
		if (UnitySupport.isUnity())
		{
			activity = UnityPlayer.currentActivity;
		}
		else
		{
			activity = ActivityManagerFactory.getCurrentActivity();
		}

		if (activity != null)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// For example, seconds = 60 gives a trigger time one minute after now.
			calendar.add(Calendar.SECOND, seconds);
			
			AlarmManager alarmManager = (AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

			// Assuming no duplicate notifications will be scheduled with identical IDs within a normal session.
			int uniqueId = (int) System.currentTimeMillis();
			// The cast keeps only the low 32 bits of the millisecond clock, so the id may be
			// negative; its string form is what gets stored.
			String uniqueIdStr = String.valueOf(uniqueId);
			
			Intent intent = new Intent(activity, CyderoNotificationReceiver.class);
			intent.putExtra(INTENT_TITLE_KEY, title);
			intent.putExtra(INTENT_MESSAGE_KEY, text);
			intent.putExtra(INTENT_LOCAL_NOTIF_KEY, isLocalNotif);
			
			// Extras are copied only when both arrays are non-null, non-empty and of equal length,
			// otherwise all are ignored. For example, keys ["level"] and values ["5"] add the
			// extra "APP_EXTRA:level" = "5"; pairs with a null key or value are skipped.
			if (extrasKeys != null && extrasKeys.length > 0 && extrasVals != null && extrasVals.length == extrasKeys.length)
			{
				for (int i = 0; i < extrasKeys.length; ++i)
				{
					if (extrasKeys[i] != null && extrasVals[i] != null)
					{
						intent.putExtra(INTENT_EXTRA_DATA_PREFIX + extrasKeys[i], extrasVals[i]);
					}
				}
			}
			
			// Must match the action clearNotifications sets, or its cancel will not match this
			// alarm.
			intent.setAction(INTENT_ACTION);
			
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					activity.getApplicationContext(), uniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

			SharedPreferences sp = activity.getSharedPreferences(CYDERO_PREFS_NAME, Context.MODE_PRIVATE);
			String scheduledIds = sp.getString(SCHEDULED_IDS_KEY, "");
			
			// Appends the new id: "" becomes "123", and "123" becomes "123,456".
			if ("".equals(scheduledIds)) {
				scheduledIds = uniqueIdStr;
			}
			else {
				scheduledIds += ID_SEPARATOR + uniqueIdStr;
			}

			SharedPreferences.Editor editor = sp.edit();
			editor.putString(SCHEDULED_IDS_KEY, scheduledIds);
			editor.apply();
		}
	}

	/**
	 * Returns 0 when no drawable with that name exists; individualNotification then leaves the
	 * small icon unset.
	 */
	public static int getNotificationIconResId(Context context)
	{
		return context.getResources().getIdentifier(
				(notificationsIconResourceName == null) ? DEFAULT_NOTIFICATIONS_ICON_RESOURCE_NAME : notificationsIconResourceName,
				"drawable", context.getPackageName());
	}

	public static Uri getNotificationSoundUri(Context context) {
		int resourceId = context.getResources()
				.getIdentifier(
						(notificationsSoundResourceName == null) ?
								DEFAULT_NOTIFICATIONS_SOUND_RESOURCE_NAME
								: notificationsSoundResourceName, "raw",
						context.getPackageName());

		// Null if the raw resource is not found, so callers keep the default sound.
		return resourceId != 0 ? Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId) : null;
	}

	/**
	 * Same as the full overload with isBigPicture false.
	 */
	public static void createNotification(final Context context, final String title, final String text, String payload, boolean isLocalNotif, String largeIconUrl) {
		createNotification(context, title, text, payload, isLocalNotif, largeIconUrl, false);
	}

	// With isBigPicture, the downloaded large icon is also shown as a big picture.
	public static void createNotification(final Context context, final String title, final String text, String payload, boolean isLocalNotif, String largeIconUrl, boolean isBigPicture) {

		// Local notifications are suppressed while the app is in the foreground; remote ones are
		// always shown here. onReceive has already sent local ones to Unity either way.
		boolean shouldShowNotification = !isLocalNotif || !ActivityManagerFactory.isInForeground();

		if (shouldShowNotification) {
			JSONArray previousNotifications = StackingNotifications.getCachedNotifications(context);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder notification = null;
			// onReceive caches the current message before calling this, so the count includes it.
			// The first notification gives 1 and is shown alone; the second gives 2 and is
			// collated.
			int notificationsCount = previousNotifications != null ? previousNotifications.length() : 0;

			if (notificationsCount >= 2) {
				notification = collateNotifications(context, title, payload, isLocalNotif, previousNotifications, largeIconUrl);
			} else {
				notification = individualNotification(context, title, text, payload, isLocalNotif, largeIconUrl, isBigPicture);
			}

			Notification compatNotification = notification != null ? notification.build() : null;

			if (compatNotification != null) {
				// Every post uses id 0 and replaces the previous one, which is why earlier
				// messages survive only through the collated summary.
				notificationManager.notify(0, compatNotification);
			} else {
				Log.w(TAG, "Notification was not created");
			}
		}
	}

	/**
	 * Builds a summary whose content text is the localized count. Where supported, it adds one
	 * inbox line per cached message. A JSONException while reading the cache makes it return null,
	 * and the caller then logs it.
	 */
	private static NotificationCompat.Builder collateNotifications(Context context, final String title, String payload, boolean isLocalNotif, JSONArray previousNotifications, String largeIconUrl) {
		NotificationCompat.Builder notification;

		try {
			Resources resources = context.getResources();
			int textResourceId = resources.getIdentifier(DEFAULT_NOTIFICATIONS_RESOURCE_STRING, "string", context.getPackageName());
			// If the app does not define the resource, the English fallback is used, as for the
			// channel names.
			String text = textResourceId != 0 ? resources.getString(textResourceId) : "You have {quantity} unread messages";

			// Fills the count into the localized string. For example, "{quantity} unread" with 3
			// cached entries becomes "3 unread".
			text  = text.replace("{quantity}", String.valueOf(previousNotifications.length()));
			notification = individualNotification(context, title, text, payload, isLocalNotif, largeIconUrl, false);

			// InboxStyle and grouping are applied only from API 20. On older devices the summary
			// keeps the BigTextStyle set by individualNotification.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && notification != null) {
				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

				for(int i = 0; i < previousNotifications.length(); i++) {
					// Every cached entry needs a "message" string, or the whole summary is dropped
					// through the catch below.
					inboxStyle.addLine(previousNotifications.getJSONObject(i).getString("message"));
				}

				inboxStyle.setBigContentTitle(title);
				notification.setStyle(inboxStyle);
				notification.setGroup(GROUP_LOCAL_NOTIF);
				notification.setGroupSummary(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			notification = null;
		}

		return notification;
	}

	/**
	 * Reads the sound flag once per process, defaulting to enabled like the field itself.
	 */
	private static void ensurePrefsLoaded(Context context) {
		if (!arePrefsLoaded) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(CYDERO_PREFS_NAME, Context.MODE_PRIVATE);
			isNotificationSoundEnabled = sharedPreferences.getBoolean(NOTIF_SOUNDS_KEY, true);
			arePrefsLoaded = true;
		}
	}

    /**
     * The content intent opens the app's launcher activity with the payload and launch markers as
     * extras. Any exception, such as a missing launch intent or an unloadable class, returns null
     * instead of a builder.
     */
    private static NotificationCompat.Builder individualNotification(Context context, final String title, final String text, String payload, boolean isLocalNotif, String largeIconUrl, boolean isBigPicture) {
        String pkgName = context.getPackageName();
        // Get the notification application icon
        int drawableId = getNotificationIconResId(context);
        Uri notificationSound = getNotificationSoundUri(context);
        
        try {
            
            Intent launcherIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(pkgName);
            
            String className = launcherIntent.getComponent().getClassName();
            Intent intent = new Intent(context, Class.forName(className));
            intent.putExtra("NotificationLaunch", true);
            intent.putExtra("payload", payload);
            
            if (isLocalNotif) {
                intent.putExtra(INTENT_LOCAL_NOTIF_KEY, true);
            }
            
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent, so the latest payload replaces earlier extras.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context);

            // BigTextStyle is the default style; a big picture below, or InboxStyle in
            // collateNotifications, replaces it.
            mBuilder.setTicker(title + " " + text)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(contentIntent)
            .setStyle(new NotificationCompat.BigTextStyle()
            .bigText(text)).setAutoCancel(true);

            // Use large icon image (if it has been set)
            if (!TextUtils.isEmpty(largeIconUrl)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    Bitmap iconBmp = CyderoBitmapUtil.getLargeIconFromUrl(context, largeIconUrl);

                    // A null bitmap is only logged, and the notification is still shown without a
                    // large icon.
                    if (iconBmp != null) {
                        mBuilder.setLargeIcon(iconBmp);
                        if (isBigPicture) {
                            mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(iconBmp).setSummaryText(text));
                        }
                    } else {
                        Log.w(TAG, String.format("Large icon download failed for URL: %s", largeIconUrl));
                    }
                }
            }
            
            // On O and later the sound comes from the channel; before O it is set on each
            // notification when enabled and a resource exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(isLocalNotif ? LOCAL_NOTIFICATION_CHANNEL : REMOTE_NOTIFICATION_CHANNEL);
            } else {
                try {
                    ensurePrefsLoaded(context);
                    if (notificationSound != null && isNotificationSoundEnabled) {
                        mBuilder.setSound(notificationSound);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            if (drawableId != 0) { // if the icon resource was found
                mBuilder.setSmallIcon(drawableId);
            }
            
            return mBuilder;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Broadcasts with no extras, or with an "lp_message" extra, are ignored. Local notifications
     * are first forwarded to Unity as JSON, then any broadcast with a title and text is cached and
     * posted.
     */
    public void onReceive(Context context, Intent intent) {
		Bundle notificationData = intent.getExtras();
		if (notificationData == null || notificationData.isEmpty() || notificationData.getString("lp_message") != null) {
			return;
		}

		// Intents without the flag default to false and are handled as remote.
		boolean isLocalNotification = intent.getExtras().getBoolean(INTENT_LOCAL_NOTIF_KEY, false);

        // If this is a local notification, pass it to Unity as well.
		if (isLocalNotification) {

			JSONObject payload = new JSONObject();
			Set<String> keys = notificationData.keySet();

			// Copy all extras into the payload, stripping the app extra prefix.
			for(String key: keys) {
				try {
					// The prefix is removed wherever it appears in the key, so "APP_EXTRA:level"
					// becomes "level", while Title, Message and IsLocalNotif are copied unchanged.
					payload.put(key.replace(INTENT_EXTRA_DATA_PREFIX, ""), UnityGcmListenerService.wrap(notificationData.get(key)));
				} catch (JSONException e) {
					Log.e(TAG, "Error packaging JSON from gcm message:"+ e.getMessage());
				}
			}

			// When this is a notification scheduled by the application,
			// set a parameter called "notification_type" in the package
			// so that a check can be made for this parameter in the game.
			// a "local" value passed here indicates the notification
			// was scheduled locally in the app.
			try {
				payload.put("notification_type", "local");
			} catch (JSONException e) {
				Log.e(TAG, "Error adding notification_type to JSON payload:"+ e.getMessage());
			}

			// Until setUnityReady runs, payloads are queued. They are flushed in arrival order
			// once Unity can receive messages. The flag is read under the flush's lock, so a
			// payload cannot be queued after the flush.
			synchronized(pendingNotificationsForUnity) {
				if (isUnityReady) {
					UnitySupport.invokeSendMessage("CyderoPlatform", "HandleNativeNotificationReceived", payload.toString());
				} else {
					pendingNotificationsForUnity.add(payload.toString());
				}
			}
		}

		final String title = notificationData.getString(INTENT_TITLE_KEY);
		final String text = notificationData.getString(INTENT_MESSAGE_KEY);
		// This key is read without the app-extra prefix, while extras passed to
		// scheduleNotificationWithExtras arrive prefixed and are not read here.
		String largeIconUrl = notificationData.getString("LargeIconUrl");

		JSONObject jsonObject = new JSONObject();
		final JSONObject messageJson = new JSONObject();

		try {
			messageJson.put(INTENT_TITLE_KEY, title);
			messageJson.put("Text", text);

			// The resulting payload is
			// {"Message":{"Title":...,"Text":...},"SPLaunchedFromNotification":true} and travels
			// as the content intent's "payload" extra.
			jsonObject.put("Message", messageJson);
			jsonObject.put("SPLaunchedFromNotification", true);
		} catch (JSONException e) {
			Log.e(TAG, "Failed creating local notification JSON payload:" + e.getMessage());
		}

		final String payload = jsonObject.toString();

		// Unity delivery above has already happened, so a local notification with an empty title
		// or text still reaches Unity but shows nothing.
		if ((title == null || title.isEmpty()) || (text == null || text.isEmpty())) {
			return;
		}

		Log.d(TAG, "Handling custom push intent. "+title+" | "+text);

		// Cached before posting so that createNotification's count includes this message.
		StackingNotifications.cacheNotification(context, title, text);

		createNotification(context, title, text, payload, isLocalNotification, largeIconUrl);
	}

	/**
	 * Passing null restores the default icon name.
	 */
	public static void setNotificationsIconResourceName(String resourceName) {
		notificationsIconResourceName = resourceName;
	}

	/**
	 * Passing null restores the default sound name.
	 */
	public static void setNotificationsSoundResourceName(String notificationsSoundResourceName) {
		CyderoNotificationReceiver.notificationsSoundResourceName = notificationsSoundResourceName;
	}

}
