/*
 * Entry point for notification work: token requests, scheduling, cancelling pending alarms and
 * dismissing shown notifications. Scheduling builds a SolvirelNotification through
 * NotificationFactory and hands it to NotificationLocal, which sets an alarm. Cancelling finds
 * that alarm's PendingIntent again by notification ID. The public methods reach the app through
 * UnityPlayer.currentActivity, so they expect a running Unity activity. The package-private
 * overloads take a Context, which the receiver and the GCM service pass in.
 */
package com.solvirel.unity.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solvirel.unity.SolvirelDebug;
import com.solvirel.unity.INativeListener;
import com.unity3d.player.UnityPlayer;

public class NotificationFacade {

	/**
	 * Created eagerly and stateless, so every caller shares one instance.
	 */
	private static NotificationFacade instance = new NotificationFacade();

	static NotificationFacade getInstance() {
		return instance;
	}

	// Request the device token to GCM.
	public void requestDeviceToken(INativeListener listener) {
		// A fresh token object per request; the listener is called later on a worker thread, not
		// before this returns.
		NotificationToken notificationToken = new NotificationToken();
		notificationToken.request(listener);
	}

	// Schedule a new local notification to be shown in the system.
	public void scheduleNotification(int id, long delayMillis, String title, String message, String ticker,
                                     int enableSound, int enableVibrate, int enableLights, String iconLarge, String iconSmall,
                                     int backgroundColor,  int executeMode, String deepLink) {
		// The int flags become booleans in the factory, and only the value 1 counts as enabled.
		SolvirelNotification notification = NotificationFactory.createNotification(id, delayMillis, title, message,
				ticker, enableSound, enableVibrate, enableLights, iconLarge, iconSmall, backgroundColor, executeMode, NotificationType.Local, deepLink);

		INotification implNotification = new NotificationLocal();
		implNotification.create(notification);
	}

	// Cancel all local notifications scheduled.
	public void cancelAll(int counter) {
		SolvirelDebug.Log("GCM Local cancelAll");
        // With no current activity nothing is cancelled.
        Activity currentActivity = UnityPlayer.currentActivity;
        if (currentActivity != null)
        {
            // Cancels IDs 0 to counter - 1 only; for example, counter 3 cancels IDs 0, 1 and 2,
            // and an alarm scheduled with ID 7 survives.
            for (int i = 0; i < counter; i++) {
                cancelNotification(i, currentActivity.getApplicationContext());
            }
        }
	}

	// Cancel a local notification scheduled.
	public void cancelNotification(int id) {
		// Precondition: UnityPlayer.currentActivity must be non-null here, since cancelAll's null
		// check is not repeated.
		cancelNotification(id, UnityPlayer.currentActivity.getApplicationContext());
	}

	void cancelNotification(int id, Context context) {
		SolvirelDebug.Log("GCM Local cancelNotification ID: " + id);

		// Must match the scheduling intent: same NotificationLocal component and request code
		// equal to the ID. Extras are ignored when intents are matched.
		Intent notificationIntent = new Intent(context, NotificationLocal.class);
		// FLAG_NO_CREATE returns null when no such PendingIntent exists, so an unknown ID is a
		// no-op.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, notificationIntent,
				PendingIntent.FLAG_NO_CREATE);
		if (contentIntent != null) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(contentIntent);
			// Also cancels the PendingIntent itself, so a later FLAG_NO_CREATE lookup for this ID
			// returns null.
			contentIntent.cancel();
		}
	}

	// Dismiss all notifications displayed in the system.
	public void dismissAll() {
		SolvirelDebug.Log("GCM Local dismissAll");
		Activity currentActivity = UnityPlayer.currentActivity;
		if (currentActivity != null) {
			NotificationManager notificationManager = (NotificationManager) currentActivity
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Removes every notification this app has on display, local or remote.
			notificationManager.cancelAll();
		}
	}

	// Dismiss a specific notification displayed in the system.
	void dismissNotification(int id, Context context) {
		SolvirelDebug.Log("GCM Local dismissNotification ID: " + id);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Works because showNotification posts with the same ID that was used to schedule.
		notificationManager.cancel(id);
	}

}
