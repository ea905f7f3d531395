/*
 * On API 26 and above, each start command first creates a minimum-importance channel named after
 * the app's label. It then posts a foreground notification with the app's notification icon and
 * label, and only after that hands the intent to Leanplum's own handling. Below API 26 the command
 * goes straight to the superclass.
 */
package com.cydero.unity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.cydero.notifications.CyderoNotificationReceiver;
import com.leanplum.LeanplumPushListenerService;

/**
 * Leanplum's push listener inside the app. From API 26 LeanplumJobService starts it as a
 * foreground service, so it goes to the foreground before Leanplum handles the push.
 */
public class CyderoLeanplumPushListenerService extends LeanplumPushListenerService {
    private static final String SERVICE_CHANNEL = "cydero_push_service";
    private static final int FOREGROUND_ID = 1002;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists only updates its name, so repeating this
            // on every start still leaves one channel.
            notificationManager.createNotificationChannel(new NotificationChannel(SERVICE_CHANNEL,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_MIN));
            Notification notification = new NotificationCompat.Builder(this, SERVICE_CHANNEL)
                    .setSmallIcon(CyderoNotificationReceiver.getNotificationIconResId(this))
                    .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                    .build();
            // The fixed id means repeated starts update a single notification rather than adding
            // more.
            startForeground(FOREGROUND_ID, notification);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
