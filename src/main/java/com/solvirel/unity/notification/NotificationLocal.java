/*
 * Schedules local notifications as alarms and shows them when the alarm broadcast arrives. create
 * cancels any pending alarm with the same ID, then registers a broadcast PendingIntent to this
 * receiver carrying the notification's fields as extras. When it fires, onReceive rebuilds the
 * notification from those extras and passes it to NotificationFactory.showNotification. The ID
 * serves as the request code, which ties together scheduling, cancelling and the posted
 * notification.
 */
package com.solvirel.unity.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solvirel.unity.SolvirelDebug;
import com.unity3d.player.UnityPlayer;

public class NotificationLocal extends BroadcastReceiver implements INotification {

	@Override
	public void create(SolvirelNotification notification) {
		SolvirelDebug.Log("GCM Local create ID: " + notification.getId());
		Activity currentActivity = UnityPlayer.currentActivity;
		// Cancel first: getBroadcast with flag 0 would otherwise return the existing PendingIntent
		// for this ID and keep its old extras.
		NotificationFacade.getInstance().cancelNotification(notification.getId(), currentActivity.getApplicationContext());

		AlarmManager alarmManager = (AlarmManager) currentActivity.getSystemService(Context.ALARM_SERVICE);
		Intent notificationIntent = notification.toIntent();
		// The trigger is wall-clock now plus the delay, so a delay of 60000 fires about a minute
		// later. RTC_WAKEUP wakes the device.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
            // executeMode 2 fires exactly even in Doze, 1 fires exactly, and any other value lets
            // the system batch the alarm.
            if (notification.getExecuteMode() == 2)
            {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + notification.getDelayMillis(),
                        PendingIntent.getBroadcast(currentActivity, notification.getId(), notificationIntent, 0));
            } else if (notification.getExecuteMode() == 1) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + notification.getDelayMillis(),
                        PendingIntent.getBroadcast(currentActivity, notification.getId(), notificationIntent, 0));
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + notification.getDelayMillis(),
                        PendingIntent.getBroadcast(currentActivity, notification.getId(), notificationIntent, 0));
            }
        }
		else
		{
            // Before Marshmallow, every mode uses the inexact set call.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + notification.getDelayMillis(),
                    PendingIntent.getBroadcast(currentActivity, notification.getId(), notificationIntent, 0));
        }
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Missing extras fall back to defaults, so a missing type reads as Local.
		SolvirelNotification notification = SolvirelNotification.convertToNotification(intent);
		SolvirelDebug.Log("GCM Local onReceive ID: " + notification.getId());
		NotificationFactory.showNotification(context, notification);
	}

}
