/*
 * Registers the Amazon ad SDK with the app ID on the Unity activity's UI thread, sets MoPub as its
 * MRAID policy, and ties both logging and test mode to one debug flag.
 */
package com.cydero.ads.networks.mopub;

import android.app.Activity;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;
import com.unity3d.player.UnityPlayer;

public class AmazonMediator {

    public static void init (final String appID, final boolean isDebug) {
        // The Unity activity must already exist when init is called.
        final Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRegistration.getInstance(appID, unityActivity);
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);

                AdRegistration.enableLogging(isDebug);
                AdRegistration.enableTesting(isDebug);
            }
        });
    }
}
