/*
 * Obtains a GCM registration token on a background thread and reports it through a NativeListener.
 * Each construction stores the new requester in a static field, so GetInstance returns the most
 * recently constructed one, or null before any exists. requestDeviceToken first checks Play
 * services on the calling thread and starts the fetch thread only when they are available. The
 * listener then receives the token, or null if the fetch throws. getDeviceToken returns the last
 * token stored, which stays null until a fetch succeeds.
 */
package com.solvirel.nativeplugin.notification;

import android.app.Activity;
import android.util.Log;

import com.solvirel.nativeplugin.NativeListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class NotificationRequester
{

    // Singleton
    private static NotificationRequester mInstance;

    private Activity mActivity;
    private String mSenderId;
    private NativeListener mListener;
    private volatile String mDeviceToken;
    private String mNotificationTitle;

    //Broadcast Intents
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    // Constants
    public static final String TAG = "SolvirelNative";
    /**
     * Request code passed to the Play services error dialog; the dialog's result is delivered to
     * the activity with this code.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public NotificationRequester(Activity activity, String senderId, NativeListener listener, String notificationTitle)
    {
        mActivity = activity;
        mSenderId = senderId;
        mListener = listener;
        mNotificationTitle = notificationTitle;
        // Replaces any earlier requester, so GetInstance always reflects the latest constructor
        // call.
        mInstance = this;
    }

    public static NotificationRequester GetInstance()
    {
        return mInstance;
    }

    public String GetNotificationTitle()
    {
        return mNotificationTitle;
    }

    public void requestDeviceToken()
    {

        // When Play services are unavailable, no thread starts and the listener is never called.
        if(checkPlayServices(mActivity))
        {
            Thread thread = new Thread()
            {
                public void run()
                {

                    try
                    {
                        Log.i(TAG, "GCM Registration getting Token for senderId "+mSenderId);
                        InstanceID instanceID = InstanceID.getInstance(mActivity.getApplicationContext());
                        // mDeviceToken is written on the worker thread and read by getDeviceToken;
                        // it is volatile, so the reader sees the stored token.
                        mDeviceToken = instanceID.getToken(mSenderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                        Log.i(TAG, "GCM Registration Token: "+mDeviceToken);

                        if (mListener != null)
                        {
                            // The callback runs on the worker thread, not on the main thread.
                            mListener.OnDeviceTokenRequestComplete(mDeviceToken);
                        }

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        // A failed fetch is reported as a null token, so the caller stops waiting.
                        if (mListener != null)
                        {
                            mListener.OnDeviceTokenRequestComplete(null);
                        }
                    }
                }
            };
            thread.start();
        }
    }

    public String getDeviceToken()
    {
        return mDeviceToken;
    }

    /**
     * Returns true only on SUCCESS. A user-resolvable error shows the Play services dialog; any
     * other error logs and finishes the activity. Both of those paths return false.
     */
    private boolean checkPlayServices(Activity activity)
    {
        boolean result = false;

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (apiAvailability.isUserResolvableError(resultCode))
            {
                apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else
            {
                Log.i(TAG, "This device is not supported.");
                activity.finish();
            }
        }
        else
        {
            result = true;
        }

        return result;
    }

}
