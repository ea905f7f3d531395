/*
 * Converts the plugin's int flags into SolvirelNotification values, and turns a notification into
 * a posted system notification. showNotification is the shared display step: NotificationLocal
 * calls it when an alarm fires, and NotificationRemote calls it when a GCM message arrives. It
 * posts nothing while the Unity window is shown. The tap action opens the app's launch activity.
 * On Oreo and later it creates the "default" channel before posting.
 */
package com.solvirel.unity.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.solvirel.unity.SolvirelDebug;
import com.unity3d.player.UnityPlayer;

class NotificationFactory {

	static SolvirelNotification createNotification(int id, long delayMillis, String title, String message, String ticker,
			int enableSound, int enableVibrate, int enableLights, String iconLarge, String iconSmall,
            int backgroundColor, int executeMode, NotificationType type, String deepLink) {
		// Only exactly 1 means enabled, so 2 or -1 become false.
		return new SolvirelNotification(id, delayMillis, title, message, ticker, enableSound == 1 ? true : false,
				enableVibrate == 1 ? true : false, enableLights == 1 ? true : false, iconLarge, iconSmall, backgroundColor, executeMode, type, deepLink);
	}

	static void showNotification(Context context, SolvirelNotification notification) {
		// A visible decor view means the app is in the foreground; the notification is then
		// dropped, not deferred.
		if (UnityPlayer.currentActivity != null && UnityPlayer.currentActivity.getWindow().getDecorView().isShown()) {
			SolvirelDebug
					.Log("GCM showNotification ignored because app is foreground ID: " + notification.getId());
			return;
		}

		@SuppressWarnings("rawtypes")
		Class mainActivity = null;
		String packageName = context.getPackageName();
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// The tap target is the activity the launcher starts, found by class name.
		String className = launchIntent.getComponent().getClassName();
		try {
			mainActivity = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		Intent notificationIntent = new Intent(context, mainActivity);
		// CLEAR_TOP reuses a running instance of the activity and closes the activities above it.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (notification.getDeepLink() != null)
		{
			// The deep link travels as intent data so the opened activity can read it.
			notificationIntent.setData(Uri.parse(notification.getDeepLink()));
		}

        // Every notification uses request code 0, so intents that differ only in extras share one
        // PendingIntent, while a different deep link (intent data) gives a separate one.
        // FLAG_ONE_SHOT lets it fire once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

		@SuppressWarnings("deprecation")
		Notification.Builder builder;
		// From Oreo the builder needs a channel ID; older builders have no channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			SolvirelDebug.Log("Notification builder with channel " + PRIMARY_CHANNEL + " for Android Oreo");
			builder = new Notification.Builder(context, PRIMARY_CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// Auto-cancel removes the notification once the user taps it.
		builder.setContentIntent(contentIntent).setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentTitle(notification.getTitle()).setContentText(notification.getMessage());

		// setColor exists only from Lollipop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setColor(notification.getBackgroundColor());
		}

		// A null or empty ticker leaves the builder's ticker unset.
		if (notification.getTicker() != null && notification.getTicker().length() > 0) {
			builder.setTicker(notification.getTicker());
		}

		// An unknown name resolves to 0, and without a valid small icon the system may reject the
		// notification; without a name the app's icon is used.
		if (notification.getIconSmall() != null && notification.getIconSmall().length() > 0) {
			builder.setSmallIcon(
					context.getResources().getIdentifier(notification.getIconSmall(), "drawable", context.getPackageName()));
		} else {
			builder.setSmallIcon(context.getApplicationInfo().icon);
		}

		if (notification.getIconLarge() != null && notification.getIconLarge().length() > 0) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
					context.getResources().getIdentifier(notification.getIconLarge(), "drawable", context.getPackageName())));
		}

		if (notification.isSoundEnabled()) {
			// On Oreo and later the channel's settings govern sound, vibration and lights, not
			// these builder calls.
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}

		if (notification.isVibrateEnabled()) {
			// The pattern waits 1000 ms, then vibrates for 1000 ms.
			builder.setVibrate(new long[] { 1000, 1000 });
		}

		if (notification.isLightsEnabled()) {
			// ARGB light color, on for 3000 ms and off for 3000 ms.
			builder.setLights(0xFF00FF00, 3000, 3000);
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel must exist before notify on Oreo. Creating it again on every post is
		// allowed, and an existing channel keeps its user-set importance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			SolvirelDebug.Log("Create notification channel " + PRIMARY_CHANNEL + " for Android Oreo");
			CharSequence name = PRIMARY_CHANNEL;
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel mChannel = new NotificationChannel(PRIMARY_CHANNEL, name, importance);
			notificationManager.createNotificationChannel(mChannel);
		}

		// Posting with an ID already on display replaces that notification.
		notificationManager.notify(notification.getId(), builder.build());
	}

	/**
	 * Used as both the channel ID and its visible name.
	 */
	public static final String PRIMARY_CHANNEL = "default";
}
