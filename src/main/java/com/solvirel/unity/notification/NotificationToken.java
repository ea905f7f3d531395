package com.solvirel.unity.notification;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.solvirel.unity.SolvirelDebug;
import com.solvirel.unity.INativeListener;
import com.solvirel.unity.NativeConstants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.unity3d.player.UnityPlayer;

/**
 * Fetches the device registration token.
 */
class NotificationToken {

	void request(final INativeListener listener) {
		// When Play Services is unavailable, the listener is never called.
		if (checkPlayServices(UnityPlayer.currentActivity)) {
			// The token fetch blocks, so it runs on its own thread.
			Thread t = new Thread() {
				public void run() {
					try {
						String senderId = getSenderId(UnityPlayer.currentActivity);
						SolvirelDebug.Log("GCM Registration getting Token for senderId " + senderId);
						InstanceID instanceID = InstanceID.getInstance(UnityPlayer.currentActivity.getApplicationContext());
						String token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

						SolvirelDebug.Log("GCM Registration Token: " + token);
						if (listener != null) {
							// Called on the worker thread. If the fetch fails, the exception is
							// printed and the listener gets a null token.
							listener.OnDeviceTokenRequestComplete(token);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (listener != null) {
							listener.OnDeviceTokenRequestComplete(null);
						}
					}
				}
			};
			t.start();
		}
	}

	// Check the device to make sure it has the Google Play Services APK. If it
	// doesn't, display a dialog that allows users to download the APK from the
	// Google Play Store or enable it in the device's system settings.
	private boolean checkPlayServices(Activity activity) {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int resultCode = googleAPI.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(resultCode)) {
				googleAPI.getErrorDialog(activity, resultCode, NativeConstants.PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			} else {
				SolvirelDebug.Log("GCM This device is not supported.");
			}
			// Also false when a resolution dialog was shown; the request is not retried.
			return false;
		}
		return true;
	}

	private String getSenderId(Activity mainActivity) {
		try {
			ApplicationInfo ai = mainActivity.getPackageManager().getApplicationInfo(mainActivity.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle aBundle = ai.metaData;
			// metaData is null when the manifest has none, and that NullPointerException is caught
			// below.
			return aBundle.getString(NativeConstants.SENDER_ID_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(NativeConstants.TAG, "GCM Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(NativeConstants.TAG, "GCM Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		// A null sender id is passed on to the token request.
		return null;
	}
}
