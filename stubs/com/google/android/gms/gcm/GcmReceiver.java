package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Stand-in for GCM's receiver (GCM is not served): it hands each RECEIVE broadcast to the app's
 * listener service, keeping the device awake until that service is done
 * (startWakefulService comes from WakefulBroadcastReceiver).
 */
public class GcmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent.getAction()).setPackage(context.getPackageName());
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        startWakefulService(context, service);
    }
}
