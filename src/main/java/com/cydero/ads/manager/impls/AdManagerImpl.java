/*
 * Routes load, show and availability requests for interstitial, rewarded (incentivized), banner
 * and offer-wall ads to one manager per kind, picked in init from the config flags. Most calls are
 * wrapped so that an exception thrown by a manager reaches the caller's listener as
 * UNCAUGHT_EXCEPTION instead of propagating. Load requests are merged: when a manager answers
 * ALREADY_LOADING, the caller's listener waits in a pending set until the load already in flight
 * reports ready or failure. The placement-based methods create a Funnel, log opportunity events
 * through AdLog and replace null listeners with no-op ones. For rewarded and offer-wall display,
 * the funnel is kept per placement from "opportunity reached" until the show or expiry call. init
 * must run before anything else, because every manager field stays null until then.
 */
package com.cydero.ads.manager.impls;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.cydero.ads.BannerListener;
import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.OfferWallLoadListener;
import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.Placement;
import com.cydero.ads.banner.impls.BannerAdManagerDisabled;
import com.cydero.ads.banner.impls.BannerAdManagerImpl;
import com.cydero.ads.banner.interfaces.BannerAdManager;
import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.incentivized.impls.IncentivizedAdManagerDisabled;
import com.cydero.ads.incentivized.impls.IncentivizedAdManagerImpl;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdManager;
import com.cydero.ads.interstitial.impls.InterstitialAdManagerDisabled;
import com.cydero.ads.interstitial.impls.InterstitialAdManagerImpl;
import com.cydero.ads.interstitial.interfaces.InterstitialAdManager;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.manager.interfaces.AdManager;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.noop.NoOpBannerListener;
import com.cydero.ads.noop.NoOpIncentivizedLoadListener;
import com.cydero.ads.noop.NoOpIncentivizedShowListener;
import com.cydero.ads.noop.NoOpInterstitialLoadListener;
import com.cydero.ads.noop.NoOpInterstitialShowListener;
import com.cydero.ads.noop.NoOpOfferWallLoadListener;
import com.cydero.ads.noop.NoOpOfferWallShowListener;
import com.cydero.ads.offerwall.impls.OfferWallManagerDisabled;
import com.cydero.ads.offerwall.impls.OfferWallManagerImpl;
import com.cydero.ads.offerwall.interfaces.OfferWallManager;
import com.cydero.ads.offerwall.interfaces.OfferwallOnConnectListener;
import com.cydero.ads.utils.MapSet;
import com.cydero.ads.utils.keywords.KeywordStore;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.cydero.ads.manager.enums.AdFailureReason.NO_ACTIVITY;

public class AdManagerImpl implements AdManager {

    // Synchronized maps rather than concurrent ones, since the placement may be null.
    final Map<Placement, Funnel> incentivizedShowFunnels = Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds offer-wall display funnels from showOfferWallOpportunityReached until showOfferWall or
     * showOfferWallOpportunityExpired removes them, one funnel per placement.
     */
    final Map<Placement, Funnel> offerwallShowFunnels = Collections.synchronizedMap(new HashMap<>());

    /**
     * Listeners waiting on an interstitial load that was already running. There is a single set,
     * not one per key, so any finished interstitial load releases every waiter. Because it is a
     * set, adding the same listener twice still notifies it only once.
     */
    final Set<InterstitialLoadListener> pendingInterstitialListeners = ConcurrentHashMap.newKeySet();
    /**
     * Waiting rewarded-load listeners, grouped by zone ID so that only the outcome of a load for
     * the same zone releases them.
     */
    final MapSet<String, IncentivizedLoadListener> pendingIncentivizedListeners = new MapSet.ConcurrentMapSet<>();
    final Set<OfferWallLoadListener> pendingOfferwallListeners = ConcurrentHashMap.newKeySet();

    /**
     * Each of the four manager fields holds either the real implementation or its Disabled
     * counterpart, depending on the config flag. All four stay null when init gets a null config.
     */
    InterstitialAdManager interstitialAdManager;
    IncentivizedAdManager incentivizedAdManager;
    BannerAdManager bannerAdManager;
    OfferWallManager offerWallManager;

    /**
     * The store passed to init; getKeywordStore returns this same instance.
     */
    KeywordStore keywordStore;

    /**
     * Returns this so creation and initialisation can be chained. The managers are built first,
     * then the keyword store is stored and filled with package details.
     */
    public AdManagerImpl init(@NotNull Application application,
                              @Nullable AdManagerConfig adManagerConfig,
                              @NotNull KeywordStore keywordStore,
                              @Nullable OfferwallOnConnectListener offerwallOnConnectListener) {

        // With a null config no manager is created. The wrapped ad calls then fail with
        // UNCAUGHT_EXCEPTION from the NullPointerException, the availability checks return false,
        // lifecycle forwarding skips the nulls, and the three banner setters throw because they
        // have no wrapper.
        if (adManagerConfig != null) {
            this.bannerAdManager = initializeBannerAdManager(application, adManagerConfig);
            this.interstitialAdManager = initializeInterstitialAdManager(application, adManagerConfig);
            this.incentivizedAdManager = initializeIncentivizedAdManager(application, adManagerConfig);
            this.offerWallManager = initializeOfferWallAdManager(application, adManagerConfig, offerwallOnConnectListener);
        }

        this.keywordStore = keywordStore;
        // If the package cannot be found, the exception is swallowed. init still returns normally,
        // and the store simply lacks the three package keys.
        try {
            PackageInfo packageInfo = getPackageInfo(application);
            updateKeywordStoreWithPackageInfo(keywordStore, packageInfo);
        } catch (PackageManager.NameNotFoundException exception) {
            //FIXME: Log
        }
        return this;
    }

    /**
     * Writes three keys: the package name, the version name and the integer version code. Being
     * protected, this can be replaced in a subclass.
     */
    protected void updateKeywordStoreWithPackageInfo(KeywordStore keywordStore, PackageInfo packageInfo) {
        keywordStore.put("applicationId", packageInfo.packageName);
        keywordStore.put("version", packageInfo.versionName);
        keywordStore.put("versionCode", packageInfo.versionCode);
    }

    /**
     * Looks up this application's own package. Flags of 0 ask for no optional sections, only the
     * basic fields read above.
     */
    protected PackageInfo getPackageInfo(Application application) throws PackageManager.NameNotFoundException {
        return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
    }

    protected InterstitialAdManager initializeInterstitialAdManager(Application application, AdManagerConfig adManagerConfig) {
        return adManagerConfig.interstitialsEnabled() ?
                new InterstitialAdManagerImpl().init(application)
                : new InterstitialAdManagerDisabled();
    }

    protected BannerAdManager initializeBannerAdManager(Application application, AdManagerConfig adManagerConfig) {
        return adManagerConfig.bannersEnabled() ?
                new BannerAdManagerImpl().init(application, adManagerConfig)
                : new BannerAdManagerDisabled();
    }

    /**
     * The connect listener may be null and is passed only to the real offer-wall manager; the
     * Disabled path never sees it.
     */
    protected OfferWallManager initializeOfferWallAdManager(Application application, AdManagerConfig adManagerConfig, @Nullable OfferwallOnConnectListener onConnectListener) {
        return adManagerConfig.offerWallEnabled() ?
                new OfferWallManagerImpl().init(application, adManagerConfig, onConnectListener)
                : new OfferWallManagerDisabled();
    }

    protected IncentivizedAdManager initializeIncentivizedAdManager(Application application, AdManagerConfig adManagerConfig) {
        return adManagerConfig.incentivizedEnabled() ?
                new IncentivizedAdManagerImpl().init(application, adManagerConfig)
                : new IncentivizedAdManagerDisabled();
    }

    //Human-optimized Ad Management

    @Override
    public void loadIncentivizedAd(@NotNull final Funnel funnel,
                                   @NotNull final Activity activity,
                                   final String zoneID,
                                   @NotNull final IncentivizedLoadListener listener) {
        try {
            // The manager receives this wrapper rather than the caller's listener, so every
            // outcome passes through the merging logic below first.
            incentivizedAdManager.loadIncentivizedAd(funnel, activity, zoneID, new IncentivizedLoadListener() {
                @Override
                public void onIncentivizedReady(String zoneID) {
                    // The caller that started the load is told first, then every listener waiting
                    // on the same zone, and finally that zone's waiters are cleared so none is
                    // notified twice.
                    listener.onIncentivizedReady(zoneID);
                    //Clear pending listeners and notify
                    for (IncentivizedLoadListener pendingListener : pendingIncentivizedListeners.get(zoneID)) {
                        pendingListener.onIncentivizedReady(zoneID);
                    }
                    pendingIncentivizedListeners.get(zoneID).clear();
                }

                @Override
                public void onFailure(String zoneID, AdFailureReason reason) {
                    // Merging rule. Suppose caller A starts a load for zone "z", and caller B asks
                    // for "z" before it finishes. B's wrapper gets ALREADY_LOADING and parks B
                    // under "z". When A's load ends, A's wrapper notifies A and then B.
                    switch (reason) {
                        // An ad that is already loaded counts as success, but only for this
                        // caller. The pending waiters are left as they are, because they belong to
                        // a load still running.
                        case ALREADY_LOADED:
                            listener.onIncentivizedReady(zoneID);
                            break;

                        // This caller's own load does nothing further. Its listener only fires
                        // when the other load's wrapper reaches the ready or default branch.
                        case ALREADY_LOADING:
                            pendingIncentivizedListeners.flatPut(zoneID, listener);
                            break;

                        // Any other reason is a real failure. It goes to this caller and to
                        // everyone waiting on the same zone, with the same reason, before the
                        // zone's set is emptied.
                        default:
                            listener.onFailure(zoneID, reason);
                            //Clear pending listeners and notify
                            for (IncentivizedLoadListener pendingListener : pendingIncentivizedListeners.get(zoneID)) {
                                pendingListener.onFailure(zoneID, reason);
                            }
                            pendingIncentivizedListeners.get(zoneID).clear();
                            break;
                    }
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown by the manager call itself, including the
            // NullPointerException raised when init had no config.
            listener.onFailure(zoneID, AdFailureReason.UNCAUGHT_EXCEPTION);
        }
    }

    @Override
    public void showIncentivizedAd(@NotNull final Funnel funnel,
                                   @NotNull final Activity activity,
                                   final String zoneID,
                                   @NotNull final IncentivizedShowListener listener) {
        try {
            // Show requests are not merged; the caller's listener goes straight to the manager.
            incentivizedAdManager.showIncentivizedAd(funnel, activity, zoneID, listener);
        } catch (Exception e) {
            listener.onFailure(zoneID, AdFailureReason.UNCAUGHT_EXCEPTION);
        }
    }

    @Override
    public boolean isIncentivizedAvailable(String zoneID) {
        // Any exception, including a missing manager, is reported as "not available" instead of
        // being thrown to the caller.
        try {
            return incentivizedAdManager.isIncentivizedAvailable(zoneID);
        } catch(Exception e) {
            return false;
        }
    }

    @Override
    public void loadInterstitialAd(@NotNull final Funnel funnel,
                                   @NotNull final Activity activity,
                                   @NotNull final InterstitialLoadListener listener) {
        try {
            // Same merging scheme as the rewarded load, but with no zone key. Waiters here are
            // released by whichever interstitial load reports next.
            interstitialAdManager.loadInterstitialAd(funnel, activity, new InterstitialLoadListener() {
                @Override
                public void onInterstitialReady() {
                    listener.onInterstitialReady();
                    //Clear pending listeners and notify
                    for (InterstitialLoadListener pendingListener : pendingInterstitialListeners) {
                        pendingListener.onInterstitialReady();
                    }
                    pendingInterstitialListeners.clear();
                }

                @Override
                public void onFailure(AdFailureReason reason) {
                    switch (reason) {
                        // As with rewarded ads, a ready ad satisfies only this caller; waiters
                        // stay parked for the load that is still running.
                        case ALREADY_LOADED:
                            listener.onInterstitialReady();
                            break;

                        // A later ready or failure from the load in flight notifies this listener
                        // and then removes it.
                        case ALREADY_LOADING:
                            pendingInterstitialListeners.add(listener);
                            break;

                        // The failure reaches this caller and every waiting listener, with the
                        // same reason, before the set is cleared.
                        default:
                            listener.onFailure(reason);
                            //Clear pending listeners and notify
                            for (InterstitialLoadListener pendingListener : pendingInterstitialListeners) {
                                pendingListener.onFailure(reason);
                            }
                            pendingInterstitialListeners.clear();
                            break;
                    }
                }
            });
        } catch (Exception e) {
            listener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
        }
    }

    @Override
    public boolean isInterstitialAvailable() {
        try {
            return interstitialAdManager.isInterstitialAvailable();
        } catch(Exception e) {
            return false;
        }
    }

    @Override
    public void showInterstitialAd(@NotNull final Funnel funnel,
                                   @NotNull final Activity activity,
                                   @NotNull final InterstitialShowListener listener) {
        try {
            // No merging for show; the listener is passed unchanged.
            interstitialAdManager.showInterstitialAd(funnel, activity, listener);
        } catch (Exception e) {
            listener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
        }
    }

    @Override
    public void setRefreshIntervalMilliseconds(long millis) {
        // The three banner setters have no try/catch, so any exception, including one from a null
        // banner manager, reaches the caller.
        bannerAdManager.setRefreshIntervalMilliseconds(millis);
    }

    @Override
    public void setRetryIntervalMilliseconds(long millis) {
        bannerAdManager.setRetryIntervalMilliseconds(millis);
    }

    @Override
    public void setRefreshMinimumVisibilityRatio(double visibilityRatio) {
        bannerAdManager.setRefreshMinimumVisibilityRatio(visibilityRatio);
    }

    @Override
    public void placeBannerAd(@NotNull final Funnel funnel,
                              @NotNull final Activity activity,
                              @NotNull final FrameLayout container,
                              @NotNull final BannerListener listener) {
        try {
            // Exceptions become UNCAUGHT_EXCEPTION on the banner listener, as with the other ad
            // calls.
            bannerAdManager.placeBannerAd(funnel, activity, container, listener);
        } catch (Exception e) {
            listener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
        }
    }

    @Override
    public void removeBannerAd() {
        try {
            // Any exception is swallowed silently, because there is no listener to report it to.
            bannerAdManager.removeBannerAd();
        } catch (Exception e) {
        }
    }

    @Override
    public void loadOfferWall(@NotNull final Funnel funnel,
                              @NotNull final Activity activity,
                              @NotNull final OfferWallLoadListener listener) {
        try {
            // The offer wall uses the same merging scheme as interstitials: one shared pending set
            // with no key.
            offerWallManager.loadOfferWall(funnel, activity, new OfferWallLoadListener() {
                @Override
                public void onOfferWallReady() {
                    listener.onOfferWallReady();
                    //Clear pending listeners and notify
                    for (OfferWallLoadListener pendingListener : pendingOfferwallListeners) {
                        pendingListener.onOfferWallReady();
                    }
                    pendingOfferwallListeners.clear();
                }

                @Override
                public void onFailure(AdFailureReason reason) {
                    switch (reason) {
                        // Already loaded means ready for this caller only; the pending set is not
                        // touched.
                        case ALREADY_LOADED:
                            listener.onOfferWallReady();
                            break;

                        // The listener waits until the load in flight calls this wrapper's ready
                        // or default branch.
                        case ALREADY_LOADING:
                            pendingOfferwallListeners.add(listener);
                            break;

                        // The failure goes to the caller and to all waiters, then the set is
                        // cleared.
                        default:
                            listener.onFailure(reason);
                            //Clear pending listeners and notify
                            for (OfferWallLoadListener pendingListener : pendingOfferwallListeners) {
                                pendingListener.onFailure(reason);
                            }
                            pendingOfferwallListeners.clear();
                            break;
                    }
                }
            });
        } catch (Exception e) {
            listener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
        }
    }

    @Override
    public void showOfferWall(@NotNull final Funnel funnel,
                              @NotNull final Activity activity,
                              @NotNull final OfferWallShowListener listener) {
        try {
            // Offer-wall show is not merged; any exception becomes UNCAUGHT_EXCEPTION on the
            // listener.
            offerWallManager.showOfferWall(funnel, activity, listener);
        } catch (Exception e) {
            listener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
        }

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each lifecycle event is sent to every non-null manager in the order given by
        // getActiveCallbacks. Unlike the ad calls, exceptions are not caught here.
        for (Application.ActivityLifecycleCallbacks callbacks : getActiveCallbacks()) {
            callbacks.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callbacks : getActiveCallbacks()) {
            callbacks.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callbacks : getActiveCallbacks()) {
            callbacks.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callbacks : getActiveCallbacks()) {
            callbacks.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callbacks : getActiveCallbacks()) {
            callbacks.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (Application.ActivityLifecycleCallbacks callbacks : getActiveCallbacks()) {
            callbacks.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callbacks : getActiveCallbacks()) {
            callbacks.onActivityDestroyed(activity);
        }
    }

    /**
     * Callbacks are forwarded in this fixed order: banner, rewarded, interstitial, offer wall.
     * Managers that init left null, for a null config, are skipped.
     */
    private List<Application.ActivityLifecycleCallbacks> getActiveCallbacks() {
        // The list is rebuilt on every event, so it always reflects the current manager fields,
        // and a manager left null is never called.
        List<Application.ActivityLifecycleCallbacks> callbacks = new ArrayList<>(
                Arrays.asList(bannerAdManager, incentivizedAdManager, interstitialAdManager, offerWallManager));
        // removeAll with a singleton null removes every null entry, not just the first one.
        callbacks.removeAll(Collections.singleton(null));
        return callbacks;
    }

    @Override
    public KeywordStore getKeywordStore() {
        return keywordStore;
    }

    //endregion

    //region Programmatic Ad Management

    @Override
    public void bannerOpportunityReached(@Nullable Placement placement,
                                         boolean seizeOpportunity,
                                         @Nullable Activity activity,
                                         @Nullable FrameLayout frameLayout,
                                         @Nullable BannerListener bannerListener) {
        // A banner is loaded and displayed in one step, so the same funnel fills both the load and
        // display slots. Both "reached" events are logged before the decision.
        Funnel funnel = new Funnel(placement);
        AdLog.log(funnel, funnel, SystemLayer.SYSTEM, AdNetwork.None, AdType.BANNER, EventType.AD_LOAD_OPPORTUNITY_REACHED);
        AdLog.log(funnel, funnel, SystemLayer.SYSTEM, AdNetwork.None, AdType.BANNER, EventType.AD_DISPLAY_OPPORTUNITY_REACHED);

        if(seizeOpportunity) {
            // A missing listener becomes a no-op, so the failure path below can call it without a
            // null check.
            bannerListener = bannerListener == null ? new NoOpBannerListener() : bannerListener;
            // A banner needs both an activity and a container. If either is missing, the
            // load-failure path with NO_ACTIVITY is taken.
            if(activity != null && frameLayout != null) {
                placeBannerAd(funnel, activity, frameLayout, bannerListener);
            } else {
                AdLog.log(funnel, funnel, SystemLayer.SYSTEM, AdNetwork.None, AdType.BANNER, EventType.AD_LOAD_FAILED, AdLog.extra(NO_ACTIVITY));
                bannerListener.onFailure(NO_ACTIVITY);
            }
        } else {
            // When the opportunity is declined, both load and display are logged as skipped and no
            // listener is called.
            AdLog.log(funnel, funnel, SystemLayer.SYSTEM, AdNetwork.None, AdType.BANNER, EventType.AD_LOAD_OPPORTUNITY_SKIPPED);
            AdLog.log(funnel, funnel, SystemLayer.SYSTEM, AdNetwork.None, AdType.BANNER, EventType.AD_DISPLAY_OPPORTUNITY_SKIPPED);
        }
    }

    @Override
    public void loadInterstitialOpportunityReached(@Nullable Placement placement,
                                                   boolean seizeOpportunity,
                                                   @Nullable Activity activity,
                                                   @Nullable InterstitialLoadListener interstitialLoadListener) {
        Funnel funnel = new Funnel(placement);
        // Load events put the funnel in the first AdLog slot and leave the display slot null; the
        // show methods below do the reverse.
        AdLog.log(funnel, null, SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_LOAD_OPPORTUNITY_REACHED);

        if(seizeOpportunity) {
            // A null listener becomes a no-op so the NO_ACTIVITY failure always has a target.
            interstitialLoadListener = interstitialLoadListener != null ? interstitialLoadListener : new NoOpInterstitialLoadListener();
            if(activity != null) {
                loadInterstitialAd(funnel, activity, interstitialLoadListener);
            } else {
                AdLog.log(funnel, null, SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED, AdLog.extra(NO_ACTIVITY));
                interstitialLoadListener.onFailure(NO_ACTIVITY);
            }
        } else {
            // Declined opportunity: only the skip is logged, and the listener is not touched.
            AdLog.log(funnel, null, SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_LOAD_OPPORTUNITY_SKIPPED);
        }
    }

    @Override
    public void showInterstitialOpportunityReached(@Nullable Placement placement,
                                                   boolean seizeOpportunity,
                                                   @Nullable Activity activity,
                                                   @Nullable InterstitialShowListener interstitialShowListener) {
        Funnel funnel = new Funnel(placement);
        // The funnel goes in the display slot only, because this marks a display opportunity, not
        // a load.
        AdLog.log(null, funnel, SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_DISPLAY_OPPORTUNITY_REACHED);

        if(seizeOpportunity) {
            // The no-op default keeps the NO_ACTIVITY call below free of null checks.
            interstitialShowListener = interstitialShowListener != null ? interstitialShowListener : new NoOpInterstitialShowListener();
            if(activity != null) {
                showInterstitialAd(funnel, activity, interstitialShowListener);
            } else {
                interstitialShowListener.onFailure(NO_ACTIVITY);
            }
        } else {
            AdLog.log(null, funnel, SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_DISPLAY_OPPORTUNITY_SKIPPED);
        }
    }

    @Override
    public void loadIncentivizedOpportunityReached(@Nullable Placement placement,
                                                   boolean seizeOpportunity,
                                                   @Nullable Activity activity,
                                                   @Nullable String zoneID,
                                                   @Nullable IncentivizedLoadListener incentivizedLoadListener) {
        Funnel funnel = new Funnel(placement);
        AdLog.log(funnel, null, SystemLayer.SYSTEM, AdNetwork.None, AdType.REWARDED, EventType.AD_LOAD_OPPORTUNITY_REACHED);

        if(seizeOpportunity) {
            // The no-op default means the NO_ACTIVITY call below always has a target. The zone ID
            // may be null and is passed on as it is.
            incentivizedLoadListener = incentivizedLoadListener != null ? incentivizedLoadListener : new NoOpIncentivizedLoadListener();
            if(activity != null) {
                loadIncentivizedAd(funnel, activity, zoneID, incentivizedLoadListener);
            } else {
                AdLog.log(funnel, null, SystemLayer.SYSTEM, AdNetwork.None, AdType.REWARDED, EventType.AD_LOAD_FAILED, AdLog.extra(NO_ACTIVITY));
                incentivizedLoadListener.onFailure(zoneID, NO_ACTIVITY);
            }
        } else {
            AdLog.log(funnel, null, SystemLayer.SYSTEM, AdNetwork.None, AdType.REWARDED, EventType.AD_LOAD_OPPORTUNITY_SKIPPED);
        }
    }

    @Override
    public void showIncentivizedOpportunityReached(@Nullable Placement placement) {

        // If an earlier opportunity for the same placement is still open, it is first closed as
        // skipped. For example, two "reached" calls for placement P log reached, skipped, reached,
        // and leave only the newer funnel stored.
        if(incentivizedShowFunnels.containsKey(placement)) {
            showIncentivizedOpportunityExpired(placement);
        }

        Funnel funnel = new Funnel(placement);
        // The funnel is stored so that the later show or expiry for this placement logs against
        // the same funnel.
        incentivizedShowFunnels.put(placement, funnel);
        AdLog.log(null, funnel, SystemLayer.SYSTEM, AdNetwork.None, AdType.REWARDED, EventType.AD_DISPLAY_OPPORTUNITY_REACHED);
    }

    @Override
    public void showIncentivizedOpportunityExpired(@Nullable Placement placement) {
        // Takes the stored funnel out of the map. Without a matching "reached" call, a new funnel
        // is made so that the skip is still logged.
        Funnel funnel = incentivizedShowFunnels.remove(placement);
        funnel = (funnel != null ? funnel : new Funnel(placement));
        AdLog.log(null, funnel, SystemLayer.SYSTEM, AdNetwork.None, AdType.REWARDED, EventType.AD_DISPLAY_OPPORTUNITY_SKIPPED);
    }

    @Override
    public void showIncentivizedAd(@Nullable Placement placement,
                                   @Nullable Activity activity,
                                   @Nullable String zoneID,
                                   @Nullable IncentivizedShowListener incentivizedShowListener) {
        // Removing the stored funnel closes the opportunity. A show that had a "reached" call logs
        // against that funnel; one without gets a new funnel that has no "reached" event.
        Funnel funnel = incentivizedShowFunnels.remove(placement);
        funnel = (funnel != null ? funnel : new Funnel(placement));

        // A null listener becomes a no-op so the NO_ACTIVITY failure below can always be reported.
        incentivizedShowListener = incentivizedShowListener != null ? incentivizedShowListener : new NoOpIncentivizedShowListener();

        if(activity != null) {
            showIncentivizedAd(funnel, activity, zoneID, incentivizedShowListener);
        } else {
            // With no activity, the display failure is logged against the funnel before the
            // listener is told. The funnel has already left the map, so a later expiry call starts
            // a new one.
            AdLog.log(null, funnel, SystemLayer.SYSTEM, AdNetwork.None, AdType.REWARDED, EventType.AD_DISPLAY_FAILED, AdLog.extra(NO_ACTIVITY));
            incentivizedShowListener.onFailure(zoneID, NO_ACTIVITY);
        }
    }

    @Override
    public void loadOfferWallOpportunityReached(@Nullable Placement placement,
                                                boolean seizeOpportunity,
                                                @Nullable Activity activity,
                                                @Nullable OfferWallLoadListener offerWallLoadListener) {
        Funnel funnel = new Funnel(placement);
        AdLog.log(funnel, null, SystemLayer.SYSTEM, AdNetwork.None, AdType.OFFERWALL, EventType.AD_LOAD_OPPORTUNITY_REACHED);

        if(seizeOpportunity) {
            // The no-op default keeps the NO_ACTIVITY failure below safe to call.
            offerWallLoadListener = offerWallLoadListener != null ? offerWallLoadListener : new NoOpOfferWallLoadListener();
            if(activity != null) {
                loadOfferWall(funnel, activity, offerWallLoadListener);
            } else {
                AdLog.log(funnel, null, SystemLayer.SYSTEM, AdNetwork.None, AdType.OFFERWALL, EventType.AD_LOAD_FAILED, AdLog.extra(NO_ACTIVITY));
                offerWallLoadListener.onFailure(NO_ACTIVITY);
            }
        } else {
            AdLog.log(funnel, null, SystemLayer.SYSTEM, AdNetwork.None, AdType.OFFERWALL, EventType.AD_LOAD_OPPORTUNITY_SKIPPED);
        }
    }

    @Override
    public boolean isOfferWallAvailable() {
        try {
            // As with the other availability checks, any exception, including a null manager,
            // counts as "not available".
            return offerWallManager.isOfferWallAvailable();
        } catch(Exception e) {
            return false;
        }
    }

    @Override
    public void showOfferWallOpportunityReached(@Nullable Placement placement) {

        // Same rule as for rewarded display: an open opportunity for this placement is logged as
        // skipped before it is replaced.
        if(offerwallShowFunnels.containsKey(placement)) {
            showOfferWallOpportunityExpired(placement);
        }

        Funnel funnel = new Funnel(placement);
        // The stored funnel is later taken out by showOfferWall or
        // showOfferWallOpportunityExpired.
        offerwallShowFunnels.put(placement, funnel);
        AdLog.log(null, funnel, SystemLayer.SYSTEM, AdNetwork.None, AdType.OFFERWALL, EventType.AD_DISPLAY_OPPORTUNITY_REACHED);
    }

    @Override
    public void showOfferWallOpportunityExpired(@Nullable Placement placement) {
        // Consumes the stored funnel. A fresh one is used when none was recorded, so the skip
        // event is always logged.
        Funnel funnel = offerwallShowFunnels.remove(placement);
        funnel = (funnel != null ? funnel : new Funnel(placement));
        AdLog.log(null, funnel, SystemLayer.SYSTEM, AdNetwork.None, AdType.OFFERWALL, EventType.AD_DISPLAY_OPPORTUNITY_SKIPPED);
    }

    @Override
    public void showOfferWall(@Nullable Placement placement, @Nullable Activity activity, @Nullable OfferWallShowListener offerWallShowListener) {
        // Taking the funnel out means each "reached" call is closed by exactly one later show or
        // expiry call.
        Funnel funnel = offerwallShowFunnels.remove(placement);
        funnel = (funnel != null ? funnel : new Funnel(placement));

        // A null listener becomes a no-op so the NO_ACTIVITY report below needs no null check.
        offerWallShowListener = offerWallShowListener != null ? offerWallShowListener : new NoOpOfferWallShowListener();

        if(activity != null) {
            showOfferWall(funnel, activity, offerWallShowListener);
        } else {
            // The display failure is logged against the funnel before the listener is told about
            // NO_ACTIVITY.
            AdLog.log(null, funnel, SystemLayer.SYSTEM, AdNetwork.None, AdType.OFFERWALL, EventType.AD_DISPLAY_FAILED, AdLog.extra(NO_ACTIVITY));
            offerWallShowListener.onFailure(NO_ACTIVITY);
        }
    }
    //endregion
}
