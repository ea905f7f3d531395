/*
 * Keeps one MoPub interstitial in a static field and offers three static entry points: load,
 * availability check and show. Each one hops onto the UI thread of Unity's current activity before
 * touching that interstitial. Loading destroys any previous interstitial, creates a new one for
 * the ad unit, and attaches a fresh InterstitialAdListener for both lifecycle and adapter
 * callbacks before starting the load. Load results reach Unity through that listener. The
 * availability check blocks its caller until the UI thread answers, while load and show return at
 * once. Every MoPub call goes through a helper that checks the SDK is enabled and times the call;
 * when the SDK is disabled, the helper skips the call and returns null or false where a value is
 * expected.
 */
package com.cydero.ads.networks.mopub.interstitial;

import android.app.Activity;

import com.mopub.mobileads.DefaultInterstitialAdListener;
import com.mopub.mobileads.InterstitialCustomEventAdListener;
import com.mopub.mobileads.MoPubInterstitial;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class InterstitialMopubMediator extends DefaultInterstitialAdListener {

    /**
     * Written only inside the load runnable and read only inside the check and show tasks, all of
     * which run on the UI thread, so every access happens on that one thread.
     */
    private static MoPubInterstitial moPubInterstitial;
    /**
     * Set to Unity's current activity by each entry point, which posts through it.
     */
    private static Activity unityActivity;

    // SDK calls are routed through SafeDK, which skips them while the MoPub SDK is disabled.
    static {
        // Class initialization only logs and, when the SDK is enabled, times a call to staticInit,
        // whose body is empty.
        Logger.d("MoPub|SafeDK: Execution> Lcom/cydero/ads/networks/mopub/interstitial/InterstitialMopubMediator;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.mopub",
                    "Lcom/cydero/ads/networks/mopub/interstitial/InterstitialMopubMediator;-><clinit>()V");
            staticInit();
            instance.stopMeasure("Lcom/cydero/ads/networks/mopub/interstitial/InterstitialMopubMediator;-><clinit>()V");
        }
    }

    public static void loadInterstitial(final String adUnitId) {

        // Captured on every call, as in the check and the show.
        unityActivity = UnityPlayer.currentActivity;
        // The work is queued on the UI thread, and this method returns before the load starts. The
        // outcome reaches Unity later as HandleInterstitialReady or HandleInterstitialLoadFailed.
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each load gets its own listener instance, so a replacement interstitial never
                // shares a listener with the one it replaces.
                InterstitialAdListener listener = createAdListener();
                // Every call destroys the stored interstitial and replaces it with a fresh one for
                // the given ad unit.
                if (getInterstitial() != null) {
                    // The previous interstitial is destroyed before its reference is overwritten,
                    // so it is not left alive without a holder.
                    InterstitialAdListener.destroyInterstitial(getInterstitial());
                }
                // Reads UnityPlayer.currentActivity again at run time instead of the captured
                // unityActivity; the two are the same object unless the activity changed after the
                // call was queued.
                setInterstitial(createInterstitial(UnityPlayer.currentActivity, adUnitId));
                // Both registrations happen before loadAd, so callbacks raised during the load
                // reach the listener.
                setAdListener(getInterstitial(), listener);
                setCustomEventAdListener(getInterstitial(), listener);
                loadAd(getInterstitial());
            }

            // Returns null when the SDK is disabled. In that case getInterstitial,
            // createInterstitial and setInterstitial also return null, and the setters and loadAd
            // return early, so the whole load path does nothing.
            public static InterstitialAdListener createAdListener() {
                Logger.d("MoPub|SafeDK: Call> Lcom/cydero/ads/networks/mopub/interstitial/InterstitialAdListener;-><init>()V");
                if (!DexBridge.isSDKEnabled("com.mopub")) {
                    return null;
                }
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.mopub",
                        "Lcom/cydero/ads/networks/mopub/interstitial/InterstitialAdListener;-><init>()V");
                InterstitialAdListener listener = new InterstitialAdListener();
                instance.stopMeasure("Lcom/cydero/ads/networks/mopub/interstitial/InterstitialAdListener;-><init>()V");
                return listener;
            }

            // Returns null when the SDK is disabled, even if an interstitial is stored.
            public static MoPubInterstitial getInterstitial() {
                Logger.d("MoPub|SafeDK: Call> Lcom/cydero/ads/networks/mopub/interstitial/InterstitialMopubMediator;->access$000()Lcom/mopub/mobileads/MoPubInterstitial;");
                if (!DexBridge.isSDKEnabled("com.mopub")) {
                    return null;
                }
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.mopub",
                        "Lcom/cydero/ads/networks/mopub/interstitial/InterstitialMopubMediator;->access$000()Lcom/mopub/mobileads/MoPubInterstitial;");
                MoPubInterstitial interstitial = InterstitialMopubMediator.moPubInterstitial;
                instance.stopMeasure("Lcom/cydero/ads/networks/mopub/interstitial/InterstitialMopubMediator;->access$000()Lcom/mopub/mobileads/MoPubInterstitial;");
                return interstitial;
            }

            public static MoPubInterstitial setInterstitial(MoPubInterstitial interstitial) {
                Logger.d("MoPub|SafeDK: Call> Lcom/cydero/ads/networks/mopub/interstitial/InterstitialMopubMediator;->access$002(Lcom/mopub/mobileads/MoPubInterstitial;)Lcom/mopub/mobileads/MoPubInterstitial;");
                if (!DexBridge.isSDKEnabled("com.mopub")) {
                    return null;
                }
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.mopub",
                        "Lcom/cydero/ads/networks/mopub/interstitial/InterstitialMopubMediator;->access$002(Lcom/mopub/mobileads/MoPubInterstitial;)Lcom/mopub/mobileads/MoPubInterstitial;");
                // The chained assignment stores the argument and returns it; when the SDK is
                // disabled, the field keeps its old value and null is returned.
                MoPubInterstitial stored = InterstitialMopubMediator.moPubInterstitial = interstitial;
                instance.stopMeasure("Lcom/cydero/ads/networks/mopub/interstitial/InterstitialMopubMediator;->access$002(Lcom/mopub/mobileads/MoPubInterstitial;)Lcom/mopub/mobileads/MoPubInterstitial;");
                return stored;
            }

            public static MoPubInterstitial createInterstitial(Activity activity, String adUnitId) {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;-><init>(Landroid/app/Activity;Ljava/lang/String;)V");
                if (!DexBridge.isSDKEnabled("com.mopub")) {
                    return null;
                }
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.mopub",
                        "Lcom/mopub/mobileads/MoPubInterstitial;-><init>(Landroid/app/Activity;Ljava/lang/String;)V");
                // The interstitial is bound to the given activity and ad unit; nothing is fetched
                // until loadAd.
                MoPubInterstitial interstitial = new MoPubInterstitial(activity, adUnitId);
                instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;-><init>(Landroid/app/Activity;Ljava/lang/String;)V");
                return interstitial;
            }

            public static void setAdListener(MoPubInterstitial interstitial, MoPubInterstitial.InterstitialAdListener listener) {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialAdListener(Lcom/mopub/mobileads/MoPubInterstitial$InterstitialAdListener;)V");
                if (!DexBridge.isSDKEnabled("com.mopub")) {
                    return;
                }
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.mopub",
                        "Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialAdListener(Lcom/mopub/mobileads/MoPubInterstitial$InterstitialAdListener;)V");
                interstitial.setInterstitialAdListener(listener);
                instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialAdListener(Lcom/mopub/mobileads/MoPubInterstitial$InterstitialAdListener;)V");
            }

            // Registers the receiver of per-adapter events, which InterstitialAdListener turns
            // into the three Attempt messages.
            public static void setCustomEventAdListener(MoPubInterstitial interstitial, InterstitialCustomEventAdListener customEventListener) {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialCustomEventAdListener(Lcom/mopub/mobileads/InterstitialCustomEventAdListener;)V");
                if (!DexBridge.isSDKEnabled("com.mopub")) {
                    return;
                }
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.mopub",
                        "Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialCustomEventAdListener(Lcom/mopub/mobileads/InterstitialCustomEventAdListener;)V");
                interstitial.setInterstitialCustomEventAdListener(customEventListener);
                instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialCustomEventAdListener(Lcom/mopub/mobileads/InterstitialCustomEventAdListener;)V");
            }

            public static void loadAd(MoPubInterstitial interstitial) {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->load()V");
                if (!DexBridge.isSDKEnabled("com.mopub")) {
                    return;
                }
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->load()V");
                // The result of the load arrives as callbacks on the two listeners set just
                // before.
                interstitial.load();
                instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->load()V");
            }
        });
    }

    /**
     * Returns true only when an interstitial is stored and reports ready; the check runs on the UI
     * thread while the caller waits for the answer.
     */
    public static boolean isInterstitialAvailable() {
        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both getInterstitial calls see the same value, because the field is only written
                // on this same thread.
                return getInterstitial() != null && isAdReady(getInterstitial());
            }

            public static MoPubInterstitial getInterstitial() {
                Logger.d("MoPub|SafeDK: Call> Lcom/cydero/ads/networks/mopub/interstitial/InterstitialMopubMediator;->access$000()Lcom/mopub/mobileads/MoPubInterstitial;");
                if (!DexBridge.isSDKEnabled("com.mopub")) {
                    return null;
                }
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.mopub",
                        "Lcom/cydero/ads/networks/mopub/interstitial/InterstitialMopubMediator;->access$000()Lcom/mopub/mobileads/MoPubInterstitial;");
                MoPubInterstitial interstitial = InterstitialMopubMediator.moPubInterstitial;
                instance.stopMeasure("Lcom/cydero/ads/networks/mopub/interstitial/InterstitialMopubMediator;->access$000()Lcom/mopub/mobileads/MoPubInterstitial;");
                return interstitial;
            }

            public static boolean isAdReady(MoPubInterstitial interstitial) {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->isReady()Z");
                if (!DexBridge.isSDKEnabled("com.mopub")) {
                    // With the SDK disabled this returns false, although getInterstitial would
                    // already have returned null first.
                    return false;
                }
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->isReady()Z");
                boolean ready = interstitial.isReady();
                instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->isReady()Z");
                return ready;
            }
        });

        unityActivity = UnityPlayer.currentActivity;
        // If this is called on the UI thread, runOnUiThread runs the task immediately; otherwise
        // the task is posted and runs later.
        unityActivity.runOnUiThread(task);
        boolean res = false;
        try {
            // Blocks until the task has run. An exception thrown inside call arrives as an
            // ExecutionException, and an interrupt arrives as an InterruptedException; both leave
            // res false, so the interstitial reads as unavailable.
            res = task.get();
        } catch (ExecutionException | InterruptedException ignore) {
            // no action needed
        }
        return res;
    }

    /**
     * Returns at once, and the show runs later on the UI thread. It reads whatever interstitial
     * loadInterstitial last stored.
     */
    public static void showInterstitial() {
        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The boolean from showAd is discarded, so Unity learns the outcome from listener
                // messages such as HandleInterstitialDidAppear.
                showAd(getInterstitial());
            }

            public static MoPubInterstitial getInterstitial() {
                Logger.d("MoPub|SafeDK: Call> Lcom/cydero/ads/networks/mopub/interstitial/InterstitialMopubMediator;->access$000()Lcom/mopub/mobileads/MoPubInterstitial;");
                if (!DexBridge.isSDKEnabled("com.mopub")) {
                    return null;
                }
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.mopub",
                        "Lcom/cydero/ads/networks/mopub/interstitial/InterstitialMopubMediator;->access$000()Lcom/mopub/mobileads/MoPubInterstitial;");
                MoPubInterstitial interstitial = InterstitialMopubMediator.moPubInterstitial;
                instance.stopMeasure("Lcom/cydero/ads/networks/mopub/interstitial/InterstitialMopubMediator;->access$000()Lcom/mopub/mobileads/MoPubInterstitial;");
                return interstitial;
            }

            public static boolean showAd(MoPubInterstitial interstitial) {
                Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->show()Z");
                if (!DexBridge.isSDKEnabled("com.mopub")) {
                    return false;
                }
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->show()Z");
                // Reached only when the SDK is enabled, and passes through the result of show().
                boolean shown = interstitial.show();
                instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->show()Z");
                return shown;
            }
        });
    }

    /**
     * Has an empty body; it is the call that the static initializer times.
     */
    static void staticInit() {}
}
