package com.leanplum;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Stand-in for Leanplum's push listener (Leanplum is not served): it takes the push the app hands
 * over and logs its message.
 */
public class LeanplumPushListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Only logs here; Leanplum's own service shows the push as a notification.
        Log.i("LeanplumPushListener", "Leanplum push from " + from + ": " + data.getString("lp_message"));
    }
}
