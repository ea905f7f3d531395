package com.cydero.unity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * This receiver is necessary in order to ensure that the device
 * stays awake while the service does an intensive task, such as downloading data, etc.
 * Once the service completes its work, it calls { WakefulBroadcastReceiver.completeWakefulIntent(Intent) } to notify
 * the underlying Android framework that it can turn the device off.
 */
public class UnityAdmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any ADM intent is redirected to UnityAdmMessageHandler inside this package, replacing
        // whatever component it named.
        ComponentName comp = new ComponentName(context.getPackageName(),
                UnityAdmMessageHandler.class.getName());

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports the broadcast as handled to any ordered-broadcast sender.
        setResultCode(Activity.RESULT_OK);
    }
}
