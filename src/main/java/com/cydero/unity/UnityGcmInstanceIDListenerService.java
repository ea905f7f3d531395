package com.cydero.unity;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class UnityGcmInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "CyderoGcmInstanceIDLS";

    /**
     * Called if the InstanceID token is updated; starts the registration service
     * to fetch the new token.
     */
    @Override
    public void onTokenRefresh() {
        // Every refresh requests a fresh token from the registration service, which then passes it
        // to Unity.
        Log.d(TAG, "OnTokenRefresh!");

        Intent intent = new Intent(this, UnityGcmRegistrationIntentService.class);
        UnityGcmRegistrationIntentService.enqueueWork(this, intent);
    }
}
