/*
 * Keeps the SDK's state in static fields that init fills once and every later call shares: the
 * config, the keyword store, the ad manager and the activity that the load and show calls pass on.
 * Apart from the getters, getAdsSDKVersion and addOfferwallOnConnectListener, each method goes
 * straight to adManager or keywordStore, so init must run before them. Offer wall connect results
 * pass through a relay listener to whatever listeners are registered when each result arrives.
 */
package com.cydero.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;

import com.cydero.ads.manager.impls.AdManagerConfigImpl;
import com.cydero.ads.manager.impls.AdManagerImpl;
import com.cydero.ads.manager.interfaces.AdManager;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.offerwall.interfaces.OfferwallOnConnectListener;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.iap.IapObserver;
import com.cydero.ads.utils.keywords.KeywordStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's static facade. init reads the config from the resources, builds the keyword store,
 * the providers and the ad manager, and follows the application's activities; the calls that take
 * no activity use the current (last resumed) one. Only the first init takes effect.
 */
public class Ads {

    private static final String SDK_VERSION = "1.0";

    private static Application application;
    private static AdManagerConfig config;
    private static KeywordStore keywordStore;
    private static AdManager adManager;
    /**
     * Starts as the activity given to init and then follows each resumed activity. It becomes null
     * when that activity is destroyed and stays null until another one resumes. The load and show
     * calls pass it on as it is, null included.
     */
    private static Activity currentActivity;
    private static boolean isDebug;

    /** Told of the offer wall connect result; may be added before init. */
    private static final List<OfferwallOnConnectListener> offerwallOnConnectListeners = new CopyOnWriteArrayList<>();

    /**
     * The guard tests adManager, which is set only after the config, keyword store and providers
     * are built, so if one of those steps throws, a later init runs the whole setup again.
     * Synchronized keeps two first calls from both building it.
     */
    public static synchronized void init(Activity activity, boolean isDebug) {
        if (adManager != null) {
            return;
        }
        Ads.isDebug = isDebug;
        currentActivity = activity;
        application = activity.getApplication();
        config = AdManagerConfigImpl.fromResources(application, isDebug);
        keywordStore = new KeywordStore();
        Providers.init(application, config, keywordStore);
        // The relay keeps no state and reads offerwallOnConnectListeners on each result, so a
        // listener added after init still hears later results. A listener added while a result is
        // being dispatched misses that result, because the copy-on-write loop walks the old array.
        adManager = new AdManagerImpl().init(application, config, keywordStore, new OfferwallOnConnectListener() {
            @Override
            public void onOfferwallConnectSuccessful(Context context) {
                for (OfferwallOnConnectListener listener : offerwallOnConnectListeners) {
                    listener.onOfferwallConnectSuccessful(context);
                }
            }

            @Override
            public void onOfferwallConnectFailure() {
                for (OfferwallOnConnectListener listener : offerwallOnConnectListeners) {
                    listener.onOfferwallConnectFailure();
                }
            }
        });
        // Registered before adManager, and Android calls lifecycle callbacks in registration
        // order, so on a resume currentActivity is already the new activity when the managers
        // react.
        application.registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                currentActivity = resumed;
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                // Compared by identity so that only the tracked activity clears it; e.g. A
                // resumes, B resumes, then A is destroyed: currentActivity stays B.
                if (currentActivity == destroyed) {
                    currentActivity = null;
                }
            }
        });
        // The ad manager is itself a set of lifecycle callbacks, and from here on it hears every
        // later activity event.
        application.registerActivityLifecycleCallbacks(adManager);
        // The activity already exists, so the managers get the calls they missed for it.
        adManager.onActivityCreated(activity, null);
        adManager.onActivityStarted(activity);
        adManager.onActivityResumed(activity);
    }

    public static String getAdsSDKVersion() {
        return SDK_VERSION;
    }

    public static Application getApplication() {
        return application;
    }

    public static AdManagerConfig getConfig() {
        return config;
    }

    public static KeywordStore getKeywordStore() {
        return keywordStore;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static boolean getIsDebug() {
        return isDebug;
    }

    /**
     * Goes to the store shared with the providers and the ad manager; the int form stores the
     * decimal string, e.g. 25 becomes "25".
     */
    public static void putKeyword(String key, String value) {
        keywordStore.put(key, value);
    }

    public static void putKeyword(String key, int value) {
        keywordStore.put(key, value);
    }

    public static void addOfferwallOnConnectListener(OfferwallOnConnectListener listener) {
        offerwallOnConnectListeners.add(listener);
    }

    public static boolean isInterstitialAvailable() {
        return adManager.isInterstitialAvailable();
    }

    public static boolean isIncentivizedAvailable(String zoneId) {
        return adManager.isIncentivizedAvailable(zoneId);
    }

    public static boolean isOfferWallAvailable() {
        return adManager.isOfferWallAvailable();
    }

    /** Reports a purchase to every party following purchases (Tapjoy). */
    public static void trackIap(String storeSku, String gameSku, int amountUsCents, String currencyCode) {
        IapObserver.getInstance().postIapEvent(storeSku, gameSku, amountUsCents, currencyCode);
    }

    /**
     * The load and show calls take the activity from currentActivity, not from the caller, so they
     * act on whichever activity resumed last.
     */
    public static void loadInterstitialOpportunityReached(Placement placement, boolean seizeOpportunity, InterstitialLoadListener listener) {
        adManager.loadInterstitialOpportunityReached(placement, seizeOpportunity, currentActivity, listener);
    }

    public static void showInterstitialOpportunityReached(Placement placement, boolean seizeOpportunity, InterstitialShowListener listener) {
        adManager.showInterstitialOpportunityReached(placement, seizeOpportunity, currentActivity, listener);
    }

    public static void loadIncentivizedOpportunityReached(Placement placement, boolean seizeOpportunity, String zoneId, IncentivizedLoadListener listener) {
        adManager.loadIncentivizedOpportunityReached(placement, seizeOpportunity, currentActivity, zoneId, listener);
    }

    /**
     * Takes only the placement; the ad itself is shown by showIncentivizedAd, which supplies the
     * current activity and a listener.
     */
    public static void showIncentivizedOpportunityReached(Placement placement) {
        adManager.showIncentivizedOpportunityReached(placement);
    }

    public static void showIncentivizedOpportunityExpired(Placement placement) {
        adManager.showIncentivizedOpportunityExpired(placement);
    }

    public static void showIncentivizedAd(Placement placement, String zoneId, IncentivizedShowListener listener) {
        adManager.showIncentivizedAd(placement, currentActivity, zoneId, listener);
    }

    public static void loadOfferWallOpportunityReached(Placement placement, boolean seizeOpportunity, OfferWallLoadListener listener) {
        adManager.loadOfferWallOpportunityReached(placement, seizeOpportunity, currentActivity, listener);
    }

    public static void showOfferWallOpportunityReached(Placement placement) {
        adManager.showOfferWallOpportunityReached(placement);
    }

    public static void showOfferWallOpportunityExpired(Placement placement) {
        adManager.showOfferWallOpportunityExpired(placement);
    }

    public static void showOfferWall(Placement placement, OfferWallShowListener listener) {
        adManager.showOfferWall(placement, currentActivity, listener);
    }

    /**
     * Unlike the other placement calls, this one takes the activity from the caller, along with
     * the container the banner is placed in.
     */
    public static void bannerOpportunityReached(Placement placement, boolean seizeOpportunity, Activity activity, FrameLayout container, BannerListener listener) {
        adManager.bannerOpportunityReached(placement, seizeOpportunity, activity, container, listener);
    }

    public static void removeBannerAd() {
        adManager.removeBannerAd();
    }
}
