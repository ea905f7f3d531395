/*
 * Bridges a Unity game to the Ads SDK on Android. Static entry points called from Unity post each
 * SDK call onto the activity's UI thread, and the listener callbacks come back to Unity as
 * messages to the "AdsManager" game object, each naming a handler method and carrying a reason
 * string, a placement id or an empty string. init must run first: it captures the current Unity
 * activity, registers the logger and the Offer Wall connect listener, initializes the SDK, flushes
 * buffered keywords, and only then sets the initialized flag. Until that flag is set, load and
 * show calls report SYSTEM_UNINITIALIZED to the matching failure handler instead of reaching the
 * SDK. Banners need setBannerLayout before showBanner or hideBanner, because both use the
 * container and placement it stores.
 */
package com.cydero.ads.unity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydero.ads.Ads;
import com.cydero.ads.BannerListener;
import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.OfferWallLoadListener;
import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.Placement;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.offerwall.interfaces.OfferwallOnConnectListener;
import com.cydero.ads.utils.logging.AdLog;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class UnityAdsManager {

    private static final String TAG = UnityAdsManager.class.getSimpleName();

    /**
     * Every UnitySendMessage call in this class targets this object name, so a Unity scene needs a
     * game object with exactly this name to receive any result.
     */
    private static final String unityManagingGameObjectName = "AdsManager";

    /**
     * Each string below is a method name passed to UnitySendMessage, so renaming one here needs
     * the same rename in the Unity script that handles it.
     */
    private static final String managingMethodNameInterstitialReady = "HandleInterstitialReady";
    private static final String managingMethodNameInterstitialLoadFailed = "HandleInterstitialLoadFailed";

    private static final String managingMethodNameInterstitialShown = "HandleInterstitialShown";
    private static final String managingMethodNameInterstitialFinished = "HandleInterstitialFinished";
    private static final String managingMethodNameInterstitialShowFailed = "HandleInterstitialShowFailed";

    /**
     * Incentivized results go to handlers named "Rewarded" on the Unity side, so the Java and
     * Unity names differ on purpose.
     */
    private static final String managingMethodNameIncentivizedReady = "HandleRewardedReady";
    private static final String managingMethodNameIncentivizedLoadFailed = "HandleRewardedLoadFailed";

    private static final String managingMethodNameIncentivizedRewarded = "HandleRewardedReward";
    private static final String managingMethodNameIncentivizedShown = "HandleRewardedShown";
    private static final String managingMethodNameIncentivizedFinished = "HandleRewardedFinished";
    private static final String managingMethodNameIncentivizedShowFailed = "HandleRewardedShowFailed";

    private static final String managingMethodNameOfferWallLoadFailed = "HandleOfferWallLoadFailed";
    private static final String managingMethodNameOfferWallReady = "HandleOfferWallReady";

    private static final String managingMethodNameOfferWallShowFailed = "HandleOfferWallShowFailed";
    private static final String managingMethodNameOfferWallShown = "HandleOfferWallShown";
    private static final String managingMethodNameOfferWallFinished = "HandleOfferWallFinished";

    /**
     * Sent from the Offer Wall connect listener that init registers, not from any load or show
     * call.
     */
    private static final String managingMethodNameOfferWallInitSuccess = "HandleOfferWallInitSuccess";
    private static final String managingMethodNameOfferWallInitFailure = "HandleOfferWallInitFailure";

    /**
     * The failed handler also receives SYSTEM_UNINITIALIZED from setBannerLayout, showBanner and
     * hideBanner when their preconditions are not met.
     */
    private static final String managingMethodNameBannerAdLoaded = "HandleBannerReady";
    private static final String managingMethodNameBannerAdLoadFailed = "HandleBannerFailed";
    private static final String managingMethodNameBannerInitialized = "HandleBannerInitialized";

    /**
     * Holds the wrapper built in onBannerPlaced, and hideBanner destroys the banner through it; it
     * stays null until the SDK first places a banner.
     */
    private static AdBanner loadedAdBanner;

    /**
     * Assigned only in init, from UnityPlayer.currentActivity; every load and show call posts its
     * runnable through it.
     */
    private static Activity unityActivity;
    /**
     * Volatile because it is written on the UI thread inside init's runnable but read on whichever
     * thread Unity calls the load and show methods from.
     */
    private static volatile boolean isInitialized = false;

    /**
     * Created anew by each setBannerLayout call and added to the activity's content view;
     * showBanner hands it to the SDK as the banner container.
     */
    private static FrameLayout bannerLayout;
    private static FrameLayout.LayoutParams bannerLayoutParams;
    /**
     * Remembered by setBannerLayout so that showBanner, which takes no arguments, knows which
     * placement to request.
     */
    private static Placement bannerPlacement;

    /**
     * Collects keywords set before the SDK is ready, and also serves as the lock for the
     * initialized flag. Because it is a map, a second put with the same name replaces the earlier
     * value, so only the last value is flushed.
     */
    private static final Map<String, Object> keywordsPendingInit = new HashMap<String, Object>();

    /**
     * Returns before the SDK is ready: the real setup runs later on the UI thread, and load or
     * show calls made in between still report SYSTEM_UNINITIALIZED. isDebug is passed unchanged to
     * Ads.init.
     */
    public static void init(final boolean isDebug) {
        // The flag becomes true only at the end of the posted runnable, so this early return skips
        // calls made after a completed init, not calls made while one is still queued.
        if (isInitialized) {
            return;
        }

        // Every later UI-thread post goes through this activity. Until init has captured it, the
        // availability checks return false.
        unityActivity = UnityPlayer.currentActivity;

        // Leaves the flag false, so all load and show calls keep failing with
        // SYSTEM_UNINITIALIZED; a later init call can try again once Unity has an activity.
        if (unityActivity == null) {
            Log.w(TAG, "Attempt to initialize Ads SDK for Unity when the main activity isn't active - Ads are disabled.");
            return;
        }

        // All SDK setup, including the keyword flush, runs on the UI thread, in the same place the
        // load and show runnables later run.
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Route SDK logging through the Unity logger
                AdLog.registerAdLogger(new UnityAdLogger());

                //Forward the Offer Wall connection result to Unity
                Ads.addOfferwallOnConnectListener(new OfferwallOnConnectListener() {
                    @Override
                    public void onOfferwallConnectSuccessful(Context context) {
                        // The connect result carries no data to Unity, so the message argument is
                        // an empty string for both success and failure.
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallInitSuccess, "");
                    }

                    @Override
                    public void onOfferwallConnectFailure() {
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallInitFailure, "");
                    }
                });

                // Called after the connect listener is registered and before the keyword flush, so
                // buffered keywords reach an SDK that has already been initialized.
                Ads.init(unityActivity, isDebug);

                //Keywords submitted before initialization are passed to the SDK now
                synchronized (keywordsPendingInit) {
                    // Only String and Integer values are passed on; a value of any other type
                    // stays in the map and is never sent. For example, the Integer from
                    // putAdsAge's extra keyword goes through the Integer overload, and every other
                    // helper here buffers a String.
                    for (Map.Entry<String, Object> entry : keywordsPendingInit.entrySet()) {
                        if (entry.getValue() instanceof String) {
                            Ads.putKeyword(entry.getKey(), (String) entry.getValue());
                        } else if (entry.getValue() instanceof Integer) {
                            Ads.putKeyword(entry.getKey(), (Integer) entry.getValue());
                        }
                    }

                    // Set inside the same lock as the flush, so a concurrent putAdsKeyword either
                    // adds its entry before this loop runs or sees true and sends the keyword
                    // directly.
                    isInitialized = true;
                }
            }
        });
    }

    /**
     * Delegates straight to the SDK on the caller's thread, with no init check.
     */
    public static String getAdsSDKVersion() {
        return Ads.getAdsSDKVersion();
    }

    private static boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Buffers the keyword until init completes, otherwise passes it straight to the SDK. The flag
     * is read under the lock the flush holds while it sets the flag, so a put that races the
     * flush is either flushed or sent.
     */
    public static void putAdsKeyword(String keywordName, Object keywordValue) {
        synchronized (keywordsPendingInit) {
            if (!isInitialized) {
                keywordsPendingInit.put(keywordName, keywordValue);
            } else {
                // After init the keyword goes to the SDK on the caller's thread, not the UI
                // thread; as in the flush, values that are neither String nor Integer are silently
                // ignored.
                if (keywordValue instanceof String) {
                    Ads.putKeyword(keywordName, (String) keywordValue);
                } else if (keywordValue instanceof Integer) {
                    Ads.putKeyword(keywordName, (Integer) keywordValue);
                }
            }
        }

    }

    /**
     * Stored under the fixed keyword name "userId", buffered like any other keyword if init has
     * not finished.
     */
    public static void putAdsUserId(String userId) {
        putAdsKeyword("userId", userId);
    }

    public static void putAdsDeviceToken(String deviceToken) {
        putAdsKeyword("deviceToken", deviceToken);
    }

    /**
     * The network name prefixes both the key and the value: network "net" with birthday text "b"
     * is stored as key "net:birthday" with value "net:b".
     */
    public static void putAdsBirthday(String networkName, String birthdayAsString) {
        String kadfBirthday = networkName + ":birthday";
        birthdayAsString = networkName + ":" + birthdayAsString;
        putAdsKeyword(kadfBirthday, birthdayAsString);
    }

    /**
     * The age is sent as text with a prefix: network "net" and age 25 give key "net:age" with
     * value "net:25". Only the extra keyword below carries the age as a raw Integer.
     */
    public static void putAdsAge(String networkName, int age) {
        String kadfAgeName = networkName + ":age";
        String ageAsString = networkName + ":" + age;
        putAdsKeyword(kadfAgeName, ageAsString);

        // The comparison ignores case, so any capitalization of this one network name also adds
        // "m_age" holding the plain Integer, for example 25.
        if (networkName.equalsIgnoreCase("mopub")) { //These guys need an additional keyword
            String kadfMopubAgeName = "m_age";
            putAdsKeyword(kadfMopubAgeName, age);
        }
    }

    /**
     * Network "net" with gender "F" gives key "net:gender" and value "net:F", keeping the caller's
     * case. The extra keyword below is always lowercase.
     */
    public static void putAdsGender(String networkName, String genderAsString) {
        String kadfGenderName = networkName + ":gender";
        String genderValue = networkName + ":" + genderAsString;
        putAdsKeyword(kadfGenderName, genderValue);

        if (networkName.equalsIgnoreCase("mopub")) {
            // Only "m" or "f" in any case adds "m_gender", normalized to lowercase; any other
            // gender text adds only the prefixed keyword above.
            if (genderAsString.equalsIgnoreCase("m")) { //These guys need an additional keyword
                String kadfMopubGenderKeyword = "m_gender";
                String mopubGenderValue = "m";
                putAdsKeyword(kadfMopubGenderKeyword, mopubGenderValue);
            } else if (genderAsString.equalsIgnoreCase("f")) {
                String kadfMopubGenderKeyword = "m_gender";
                String mopubGenderValue = "f";
                putAdsKeyword(kadfMopubGenderKeyword, mopubGenderValue);
            }

        }
    }

    /**
     * The boolean becomes text: network "net" with tracking on gives key "net:locationTracking"
     * with value "net:true".
     */
    public static void putAdsLocationTracking(String networkName, boolean enabled) {
        String kadfLocationName = networkName + ":locationTracking";
        String locationTracking = networkName + ":" + enabled;
        putAdsKeyword(kadfLocationName, locationTracking);
    }


    //AVAILABILITY CHECKS

    public static boolean isIncentivizedAvailable(final String placementId) {
        if (unityActivity == null) {
            return false;
        }
        // Wraps the query in a FutureTask so that the answer, computed on the UI thread, can be
        // waited for on the calling thread.
        FutureTask<Boolean> f = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Ads.isIncentivizedAvailable(placementId);
            }
        });

        // When the caller is already on the UI thread, runOnUiThread runs the task at once and the
        // get below returns immediately; otherwise the task is queued behind other UI work.
        unityActivity.runOnUiThread(f);
        boolean isAvailable;

        try {
            // Waits at most one second. If the UI thread is busy for longer, the timeout yields
            // false even when an ad is ready, and the queued task still runs later with its result
            // discarded. An exception thrown by the SDK query also yields false.
            isAvailable = f.get(1, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            isAvailable = false;
        }

        return isAvailable;
    }

    /**
     * Uses the same pattern as isIncentivizedAvailable: a UI-thread query with a one-second wait,
     * where a timeout, exception or missing activity all give false.
     */
    public static boolean isInterstitialAvailable() {
        if (unityActivity == null) {
            return false;
        }
        FutureTask<Boolean> f = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Ads.isInterstitialAvailable();
            }
        });

        unityActivity.runOnUiThread(f);
        boolean isAvailable;

        try {
            isAvailable = f.get(1, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            isAvailable = false;
        }

        return isAvailable;
    }

    /**
     * Uses the same one-second UI-thread query pattern, and calls the SDK's isOfferWallAvailable.
     */
    public static boolean isOfferwallAvailable() {
        if (unityActivity == null) {
            return false;
        }
        FutureTask<Boolean> f = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Ads.isOfferWallAvailable();
            }
        });

        unityActivity.runOnUiThread(f);
        boolean isAvailable;

        try {
            isAvailable = f.get(1, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            isAvailable = false;
        }

        return isAvailable;
    }

    /**
     * Not gated on init and not posted to the UI thread; the price is an integer count of cents,
     * for example 199 for 1.99.
     */
    public static void trackIap(String storeSku, String gameSku, int priceInDollarCents, String currencyCode) {
        Ads.trackIap(storeSku, gameSku, priceInDollarCents, currencyCode);
    }

    //INTERSTITIALS
    public static void loadInterstitial(final Placement placement) {
        // The SDK is not called before init finishes; the failure handler receives the enum's text
        // form, the same form that real SDK failures use.
        if (!isInitialized()) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialLoadFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        } else {

            // Both the SDK call and its listener registration happen on the UI thread; the
            // callbacks then forward straight to Unity.
            unityActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Ads.loadInterstitialOpportunityReached(placement, true, new InterstitialLoadListener() {
                        @Override
                        public void onInterstitialReady() {
                            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialReady, "");
                        }

                        @Override
                        public void onFailure(AdFailureReason reason) {
                            // Unity receives only the failure reason's text form; the placement
                            // itself is not included in the message.
                            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialLoadFailed, reason.toString());
                        }
                    });
                }
            });
        }
    }

    /**
     * Unity can receive up to three handlers for one show: shown, then finished, or the
     * show-failed handler with a reason.
     */
    public static void showInterstitial(final Placement placement) {
        if (!isInitialized()) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialShowFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        } else {

            unityActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Ads.showInterstitialOpportunityReached(placement, true, new InterstitialShowListener() {
                        @Override
                        public void onInterstitialShown() {
                            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialShown, "");
                        }

                        @Override
                        public void onInterstitialFinished() {
                            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialFinished, "");
                        }

                        @Override
                        public void onFailure(AdFailureReason reason) {
                            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialShowFailed, reason.toString());
                        }
                    });
                }
            });
        }
    }

    //INCENTIVIZED VIDEOS
    public static void loadIncentivized(final Placement placement, final String placementId) {
        // Pre-init failures use the same load-failed handler as SDK failures, so Unity cannot tell
        // them apart except by the reason text.
        if (!isInitialized()) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedLoadFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        } else {
            unityActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Ads.loadIncentivizedOpportunityReached(placement, true, placementId, new IncentivizedLoadListener() {
                        @Override
                        public void onIncentivizedReady(String placementId) {
                            // The ready message carries the placement id the SDK reports, so Unity
                            // can tell which rewarded placement loaded.
                            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedReady, placementId);
                        }

                        @Override
                        public void onFailure(String placementId, AdFailureReason reason) {
                            // Unlike the ready path, the failure message carries only the reason
                            // and drops the placement id.
                            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedLoadFailed, reason.toString());
                        }
                    });
                }
            });
        }
    }

    public static void showIncentivized(final Placement placement, final String placementId) {
        if (!isInitialized()) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedShowFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        } else {
            unityActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Uses showIncentivizedAd with the placement id, rather than an
                    // OpportunityReached call with a boolean as the load path does.
                    Ads.showIncentivizedAd(placement, placementId, new IncentivizedShowListener() {
                        @Override
                        public void onIncentivizedShown(String placementId) {
                            // Shown and finished send empty messages even though the SDK supplies
                            // a placement id.
                            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedShown, "");
                        }

                        @Override
                        public void onIncentivizedFinished(String placementId) {
                            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedFinished, "");
                        }

                        @Override
                        public void onIncentivizedRewarded() {
                            // The reward arrives as its own message, separate from finished, so
                            // Unity should grant rewards here rather than on finish.
                            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedRewarded, "");
                        }

                        @Override
                        public void onFailure(String placementId, AdFailureReason failureReason) {
                            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedShowFailed, failureReason.toString());
                        }
                    });
                }
            });

        }
    }

    /**
     * Forwards to the SDK with no listener, so Unity gets a message only in the uninitialized
     * case, and that goes to the rewarded show-failed handler.
     */
    public static void showIncentivizedOpportunityExpired(Placement placement, String placementId) {
        if (!isInitialized()) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedShowFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        } else {
            unityActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Ads.showIncentivizedOpportunityExpired(placement);
                }
            });
        }
    }

    /**
     * Like the expired variant, this only signals the SDK and reports nothing back on success.
     */
    public static void showIncentivizedOpportunityReached(Placement placement, String placementId) {
        if (!isInitialized()) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedShowFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        } else {
            unityActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Ads.showIncentivizedOpportunityReached(placement);
                }
            });
        }
    }

    //OFFERWALL
    public static void loadOfferWall(final Placement placement) {
        // Follows the same path as the interstitial load: a pre-init failure, or a UI-thread SDK
        // load whose ready and failure callbacks go to Unity.
        if (!isInitialized()) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallLoadFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        } else {

            unityActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Ads.loadOfferWallOpportunityReached(placement, true, new OfferWallLoadListener() {
                        @Override
                        public void onOfferWallReady() {
                            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallReady, "");
                        }

                        @Override
                        public void onFailure(AdFailureReason reason) {
                            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallLoadFailed, reason.toString());
                        }
                    });
                }
            });
        }
    }

    public static void showOfferWall(final Placement placement) {
        if (!isInitialized()) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallShowFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        } else {

            unityActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Unlike the load call, showOfferWall takes no boolean flag; the shown,
                    // finished and failure callbacks each map to their own Unity handler.
                    Ads.showOfferWall(placement, new OfferWallShowListener() {
                        @Override
                        public void onOfferWallShown() {
                            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallShown, "");
                        }

                        @Override
                        public void onFailure(AdFailureReason reason) {
                            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallShowFailed, reason.toString());
                        }

                        @Override
                        public void onOfferWallFinished() {
                            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallFinished, "");
                        }
                    });
                }
            });
        }
    }

    /**
     * Only signals the SDK; no listener is attached, so success produces no Unity message.
     */
    public static void showOfferWallOpportunityReached(Placement placement) {
        if (!isInitialized()) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallShowFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        } else {
            unityActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Ads.showOfferWallOpportunityReached(placement);
                }
            });
        }
    }

    /**
     * Like the reached variant, this gives no success message, and pre-init calls are reported to
     * the Offer Wall show-failed handler.
     */
    public static void showOfferWallOpportunityExpired(Placement placement) {
        if (!isInitialized()) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallShowFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        } else {
            unityActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Ads.showOfferWallOpportunityExpired(placement);
                }
            });
        }
    }

    /**
     * Sizes and margins are FrameLayout pixel values relative to the activity's content view: x=0,
     * y=100, width=320, height=50 places a 320 by 50 container whose top-left corner is at
     * (0,100).
     */
    public static void setBannerLayout(final Placement placement, final int x, final int y, final int width, final int height) {
        if (!isInitialized()) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerAdLoadFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        }

        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Takes the previous container out of the content view first, so repeated calls
                // replace the banner area instead of stacking copies of it.
                if (bannerLayout != null) {
                    ViewGroup groupView = unityActivity.findViewById(android.R.id.content);
                    groupView.removeView(bannerLayout);
                }
                LayoutInflater inf = unityActivity.getLayoutInflater();
                Resources res = unityActivity.getResources();
                String packageName = unityActivity.getPackageName();
                // Resolves the layout by name at run time, so the app must contain a resource
                // named banner_ad_layout whose root is a FrameLayout. A missing resource yields 0
                // and the inflate fails; a different root type makes the cast fail.
                int viewId = res.getIdentifier("banner_ad_layout", "layout", packageName);
                // Inflated with no parent, so the size and position come only from the params
                // built below, not from the XML root's attributes.
                bannerLayout = (FrameLayout) inf.inflate(viewId, null);

                bannerLayoutParams = new FrameLayout.LayoutParams(width, height);
                bannerLayoutParams.gravity = Gravity.TOP;
                bannerLayoutParams.leftMargin = x;
                bannerLayoutParams.topMargin = y;
                // Bottom and right margins are forced to zero so only the left and top offsets
                // position the container.
                bannerLayoutParams.bottomMargin = bannerLayoutParams.rightMargin = 0;

                unityActivity.addContentView(bannerLayout, bannerLayoutParams);
                // Kept invisible until onBannerLoaded, so an empty container never shows before an
                // ad fills it.
                bannerLayout.setVisibility(View.INVISIBLE);
                // Stored last on the UI thread; showBanner reads it from inside its own UI
                // runnable, which is queued after this one.
                bannerPlacement = placement;
            }
        });
    }

    public static void showBanner() {
        // bannerLayout is assigned inside setBannerLayout's posted runnable, so this check passes
        // only once that runnable has run; a missing layout is reported with the same
        // SYSTEM_UNINITIALIZED reason as a missing init.
        if (!(isInitialized() && bannerLayout != null)) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerAdLoadFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        }

        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The container from setBannerLayout is where the SDK places the banner; the
                // callbacks below switch its visibility and notify Unity.
                Ads.bannerOpportunityReached(bannerPlacement, true, unityActivity, bannerLayout, new BannerListener() {
                    @Override
                    public void onBannerPlaced(final AdBanner adBanner) {
                        // hideBanner calls destroy on this wrapper, so destroying the SDK banner
                        // also makes the container invisible.
                        loadedAdBanner = new AdBanner() { //Wrapper on the AdBanner so as to hide the banner AND destroy it
                            @Override
                            public void destroy() {
                                adBanner.destroy();
                                bannerLayout.setVisibility(View.INVISIBLE);
                            }
                        };

                        // The container stays invisible here; only a later onBannerLoaded makes it
                        // visible and notifies Unity.
                        bannerLayout.invalidate();
                    }

                    @Override
                    public void onBannerLoaded() {
                        // The container becomes visible only when an ad has loaded, and Unity
                        // learns of it right after.
                        bannerLayout.setVisibility(View.VISIBLE);
                        bannerLayout.invalidate();
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerAdLoaded, "");
                    }

                    @Override
                    public void onFailure(AdFailureReason adFailureReason) {
                        // The container is hidden again on failure, so an old or partial banner is
                        // not left showing while Unity gets the reason.
                        bannerLayout.setVisibility(View.INVISIBLE);
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerAdLoadFailed, adFailureReason.toString());
                    }
                });
            }
        });
    }

    public static void hideBanner() {
        if (!(isInitialized() && bannerLayout != null)) {
            // Fails with SYSTEM_UNINITIALIZED when there is no container yet, the same way
            // showBanner does.
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerAdLoadFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        }

        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Destroy the internal SDK handling banner
                Ads.removeBannerAd();

                //Destroy the returned adBanner reference
                if (loadedAdBanner != null) {
                    // The wrapper's destroy sets the container to INVISIBLE; the GONE that follows
                    // overrides it, so the container no longer takes up space until a later load
                    // makes it visible again.
                    loadedAdBanner.destroy();
                }
                //Hide the layout as well
                bannerLayout.setVisibility(View.GONE);
            }
        });
    }

}
