/*
 * Turns each incoming GCM message into a system notification. onMessageReceived takes the
 * "message" extra as the body text, and the notification opens the Unity proxy activity when
 * tapped. The title comes from the application label, and the icon is looked up by the drawable
 * name "app_icon". Every notification is posted with id 0, so each new message replaces the one
 * already shown.
 */
package com.solvirel.nativeplugin.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.unity3d.player.UnityPlayerProxyActivity;

public class NotificationService extends GcmListenerService
{

    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        // Bundle.getString returns null when the key is absent, which leaves the notification with
        // no body text.
        String message = data.getString("message");
        sendNotification(message);
    }

    private void sendNotification(String message)
    {
        Intent intent = new Intent(this,UnityPlayerProxyActivity.class);
        // If the activity is already in the task, the activities above it are cleared rather than
        // a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT makes the pending intent usable only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Resources res = getResources();
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
            .setSmallIcon(res.getIdentifier("app_icon", "drawable", getPackageName()))
            .setContentTitle(getApplicationName())
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
            (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Falls back to the fixed default name when loading the label throws; the exception message is
     * only logged.
     */
    public String getApplicationName()
    {
        String appName = "Pepe Game";
        try
        {
            ApplicationInfo applicationInfo = getApplicationInfo();
            appName = applicationInfo.loadLabel(getPackageManager()).toString();

            Log.i(NotificationRequester.TAG, "GCM App Name: "+appName);

        } catch (Exception ex)
        {
            Log.i(NotificationRequester.TAG, "GCM App Name error: "+ex.getMessage());
        }

        return appName;
    }
    
    

}
