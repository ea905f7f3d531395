/*
 * Fetches or deletes this app's GCM token on JobIntentService's background thread, handling one
 * queued intent at a time. Both branches look up the gcmSenderId string resource by name and only
 * log if it is absent. A fetched token is cached for setUnityReady and sent to CyderoPlatform at
 * once. A delete clears the cache.
 */
package com.cydero.unity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * A {@link JobIntentService} that fetches or deletes the GCM registration token
 * on a background thread.
 */
public class UnityGcmRegistrationIntentService extends JobIntentService {

    private static final String TAG = "CyderoGcmRegService";
    /**
     * JobIntentService needs the same id for every enqueue of this class; the listener's Leanplum
     * jobs start at 1001 to keep clear of it.
     */
    static final int JOB_ID = 1000;

    /**
     * Null until the first successful registration and after a delete; it is written on the work
     * thread and read from setUnityReady without synchronization.
     */
    private static String gcmToken;

    /**
     * Every caller shown goes through this wrapper, so all work shares JOB_ID.
     */
    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UnityGcmRegistrationIntentService.class, JOB_ID, work);
    }

    public static String getGcmToken() {
        return gcmToken;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // A missing extra reads as false, so a plain intent means register.
        boolean deleteToken = intent.getBooleanExtra("deleteToken", false);

        if (deleteToken) {
            Log.i(TAG, "Deleting GCM token...");
            try {
                InstanceID instanceID = InstanceID.getInstance(this);

                // getIdentifier returns 0 when no such resource exists.
                int stringId = getResources().getIdentifier("gcmSenderId", "string", getPackageName());

                if (stringId == 0) {
                    Log.e(TAG, "Resources from values.xml are missing - the SDK isn't configured properly - failed to find gcmSenderId");
                } else {
                    String projectNumber = getResources().getString(stringId);
                    Log.d(TAG, "Deleting GCM token with gcmSenderId = [" + projectNumber + "]...");
                    if (projectNumber != null) {
                        // The cached gcmToken is forgotten too, so getGcmToken no longer returns it.
                        instanceID.deleteToken(projectNumber, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                        // Runs only after deleteToken returns, so a failed delete keeps the old
                        // token cached.
                        gcmToken = null;
                        Log.i(TAG, "GCM token deleted");
                    }
                }
            } catch (Exception ex){
                Log.w(TAG, "Failed to delete GCM token", ex);
            }
        } else {
            Log.i(TAG, "Registering with GCM...");
            try {
                InstanceID instanceID = InstanceID.getInstance(this);

                int stringId = getResources().getIdentifier("gcmSenderId", "string", getPackageName());

                if (stringId == 0) {
                    Log.e(TAG, "Resources from values.xml are missing - the SDK isn't configured properly - failed to find gcmSenderId");
                } else {
                    String projectNumber = getResources().getString(stringId);
                    Log.d(TAG, "Getting GCM token with gcmSenderId = [" + projectNumber + "]...");
                    if (projectNumber != null) {

                        // getToken blocks on network I/O, which is why it runs here off the main
                        // thread; if it throws, gcmToken keeps its previous value and nothing is
                        // sent to Unity.
                        gcmToken = instanceID.getToken(projectNumber, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                        Log.i(TAG, "GCM Registration Token received");

                        UnitySupport.invokeSendMessage("CyderoPlatform", "HandleNativePushTokenReceived",
                                gcmToken);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "Failed to complete token refresh", e);
            }
        }
    }
}
