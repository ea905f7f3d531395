/*
 * Static entry points that load, check and show MoPub rewarded videos for a Unity app. Each one
 * stores UnityPlayer.currentActivity in the shared unityActivity field and posts its MoPub work to
 * that activity's UI thread. Load and show return at once, while the availability check blocks
 * until its answer is ready. Loading first registers a fresh RewardedVideoAdListener in both MoPub
 * listener roles, so the events from that load reach Unity. Every MoPub call made by the entry
 * points goes through a SafeDK wrapper, which logs the call, skips it while MoPub is disabled and
 * otherwise times it.
 */
package com.cydero.ads.networks.mopub.rewardedvideo;

import android.app.Activity;
import android.location.Location;

import com.mopub.common.MediationSettings;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.RewardedVideoCustomEventAdListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class RewardedVideoMopubMediator {
    /**
     * Static and shared by all three entry points; it is only used to reach the UI thread.
     */
    private static Activity unityActivity;

    /**
     * The request is posted, not run, so this returns before MoPub sees the load; success or
     * failure arrives later as Unity messages through the listener.
     */
    public static void loadRewarded(final String adUnitId, final String customerId) {
        // Each entry point takes the current Unity activity, so availability and show work before
        // any load.
        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A new listener replaces the previous one on every load, and because it holds no
                // state, nothing is lost. Both registrations come before loadRewardedVideo so that
                // callbacks from this load, including per-network attempts, find a listener.
                RewardedVideoAdListener listener = new RewardedVideoAdListener();
                safedk_MoPubRewardedVideos_setRewardedVideoListener_ef4c9f0e5c4025af203022f011b58e5a(listener);
                safedk_MoPubRewardedVideos_setRewardedVideoCustomEventAdListener_51937d47bff7a7ec2ac49b96abe555e9(listener);
                // RequestParameters receives only the customer id, in its last slot, while the two
                // strings and the Location before it are null. The empty MediationSettings array
                // passes no per-network settings. If MoPub is disabled, the parameters wrapper
                // returns null, but the load wrapper is skipped under the same check, so that null
                // is never used.
                safedk_MoPubRewardedVideos_loadRewardedVideo_57a429fb815550b3b2e31aef9714f7b2(adUnitId,
                        safedk_MoPubRewardedVideoManager$RequestParameters_init_a49a36f26cedfbf58fce3ec94f563e50(null,
                                null, null, customerId),
                        new MediationSettings[0]);
            }
        });
    }

    /**
     * The check is posted to the UI thread as a FutureTask, and the calling thread waits on get()
     * until it completes.
     */
    public static boolean IsRewardedAvailable(final String adUnitId) {
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(
                new Callable<Boolean>() {
                    public Boolean call() {
                        // A null or empty id short-circuits to false before MoPub is asked; ""
                        // gives false without any hasRewardedVideo call.
                        return (adUnitId != null)
                                && !"".equals(adUnitId)
                                && safedk_MoPubRewardedVideos_hasRewardedVideo_8e08e5c41b6b9a99fc2e1efd6178f741(adUnitId);
                    }
                });

        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(futureResult);

        // An exception from the check, or an interrupt while waiting, is reported as not available
        // instead of being thrown to the caller.
        try {
            return futureResult.get();
        } catch (ExecutionException | InterruptedException e) {
            return false;
        }
    }

    /**
     * customData goes to MoPub's showRewardedVideo unchanged. Results come back through whichever
     * listener is registered, and in this class only loadRewarded registers one.
     */
    public static void showRewarded(final String adUnitId, final String customData) {
        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
            public void run() {
                safedk_MoPubRewardedVideos_showRewardedVideo_22471f4033f507f990f376f90491a375(adUnitId, customData);
            }
        });
    }

    // SafeDK-measured MoPub calls; each one is skipped while the MoPub SDK is disabled.

    public static MoPubRewardedVideoManager.RequestParameters safedk_MoPubRewardedVideoManager$RequestParameters_init_a49a36f26cedfbf58fce3ec94f563e50(String p0,
            String p1, Location p2, String p3) {
        // Logging comes before the enabled check, so each call appears in the debug log whether or
        // not MoPub runs.
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubRewardedVideoManager$RequestParameters;-><init>(Ljava/lang/String;Ljava/lang/String;Landroid/location/Location;Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/MoPubRewardedVideoManager$RequestParameters;-><init>(Ljava/lang/String;Ljava/lang/String;Landroid/location/Location;Ljava/lang/String;)V");
        // Arguments keep their given order; p3 carries the customer id from loadRewarded.
        MoPubRewardedVideoManager.RequestParameters parameters = new MoPubRewardedVideoManager.RequestParameters(p0,
                p1, p2, p3);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubRewardedVideoManager$RequestParameters;-><init>(Ljava/lang/String;Ljava/lang/String;Landroid/location/Location;Ljava/lang/String;)V");
        return parameters;
    }

    public static void safedk_MoPubRewardedVideos_loadRewardedVideo_57a429fb815550b3b2e31aef9714f7b2(String p0,
            MoPubRewardedVideoManager.RequestParameters p1, MediationSettings[] p2) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubRewardedVideos;->loadRewardedVideo(Ljava/lang/String;Lcom/mopub/mobileads/MoPubRewardedVideoManager$RequestParameters;[Lcom/mopub/common/MediationSettings;)V");
        // Returning here means no load is made, so while MoPub is disabled no load result reaches
        // Unity.
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/MoPubRewardedVideos;->loadRewardedVideo(Ljava/lang/String;Lcom/mopub/mobileads/MoPubRewardedVideoManager$RequestParameters;[Lcom/mopub/common/MediationSettings;)V");
        // Only the MoPub call sits inside the measured span; if it throws, stopMeasure is skipped.
        MoPubRewardedVideos.loadRewardedVideo(p0, p1, p2);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubRewardedVideos;->loadRewardedVideo(Ljava/lang/String;Lcom/mopub/mobileads/MoPubRewardedVideoManager$RequestParameters;[Lcom/mopub/common/MediationSettings;)V");
    }

    public static void safedk_MoPubRewardedVideos_setRewardedVideoCustomEventAdListener_51937d47bff7a7ec2ac49b96abe555e9(RewardedVideoCustomEventAdListener p0) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubRewardedVideos;->setRewardedVideoCustomEventAdListener(Lcom/mopub/mobileads/RewardedVideoCustomEventAdListener;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/MoPubRewardedVideos;->setRewardedVideoCustomEventAdListener(Lcom/mopub/mobileads/RewardedVideoCustomEventAdListener;)V");
        // This is registered together with the setter below, and both receive the same listener
        // instance from loadRewarded.
        MoPubRewardedVideos.setRewardedVideoCustomEventAdListener(p0);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubRewardedVideos;->setRewardedVideoCustomEventAdListener(Lcom/mopub/mobileads/RewardedVideoCustomEventAdListener;)V");
    }

    public static void safedk_MoPubRewardedVideos_setRewardedVideoListener_ef4c9f0e5c4025af203022f011b58e5a(MoPubRewardedVideoListener p0) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubRewardedVideos;->setRewardedVideoListener(Lcom/mopub/mobileads/MoPubRewardedVideoListener;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/MoPubRewardedVideos;->setRewardedVideoListener(Lcom/mopub/mobileads/MoPubRewardedVideoListener;)V");
        MoPubRewardedVideos.setRewardedVideoListener(p0);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubRewardedVideos;->setRewardedVideoListener(Lcom/mopub/mobileads/MoPubRewardedVideoListener;)V");
    }

    public static boolean safedk_MoPubRewardedVideos_hasRewardedVideo_8e08e5c41b6b9a99fc2e1efd6178f741(String p0) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubRewardedVideos;->hasRewardedVideo(Ljava/lang/String;)Z");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            // This false makes IsRewardedAvailable report no ad while MoPub is disabled.
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/MoPubRewardedVideos;->hasRewardedVideo(Ljava/lang/String;)Z");
        // This runs on the UI thread because IsRewardedAvailable posts its FutureTask there.
        boolean hasRewardedVideo = MoPubRewardedVideos.hasRewardedVideo(p0);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubRewardedVideos;->hasRewardedVideo(Ljava/lang/String;)Z");
        return hasRewardedVideo;
    }

    public static void safedk_MoPubRewardedVideos_showRewardedVideo_22471f4033f507f990f376f90491a375(String p0,
            String p1) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubRewardedVideos;->showRewardedVideo(Ljava/lang/String;Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            // A skipped show calls into MoPub not at all, so no started, playback-error or closed
            // message is sent for it.
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/MoPubRewardedVideos;->showRewardedVideo(Ljava/lang/String;Ljava/lang/String;)V");
        // The measured span covers only the show call itself; if it throws, stopMeasure is not
        // reached.
        MoPubRewardedVideos.showRewardedVideo(p0, p1);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubRewardedVideos;->showRewardedVideo(Ljava/lang/String;Ljava/lang/String;)V");
    }
}
