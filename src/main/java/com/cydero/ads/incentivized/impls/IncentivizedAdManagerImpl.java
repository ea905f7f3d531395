/*
 * Coordinates loading and showing rewarded ads per zone id by delegating to a mediator taken from
 * Providers, logging each step as a rewarded, system-layer event. init must run first, because it
 * creates the two shared collections and the mediator. loadFunnels marks a zone as loading or
 * loaded, and readyZones separates the two, so duplicate loads are rejected with the right reason.
 * A single isAdShowing flag permits one display at a time; it is set on show and cleared by the
 * finish or failure callback. Activity lifecycle callbacks are forwarded unchanged to the
 * mediator.
 */
package com.cydero.ads.incentivized.impls;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.incentivized.Reward;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdManager;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdMediator;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.utils.CalledFromWrongThreadException;
import com.cydero.ads.utils.Utils;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import org.jetbrains.annotations.NotNull;

public class IncentivizedAdManagerImpl implements IncentivizedAdManager {
    private static final String TAG = IncentivizedAdManagerImpl.class.getSimpleName();

    /**
     * Set in init; calls that reach it before init throw NullPointerException.
     */
    protected IncentivizedAdMediator mediator;

    /**
     * Maps a zone id to the funnel that started its load. An entry stays until the load fails, the
     * ad is shown, or the show fails.
     */
    Map<String, Funnel> loadFunnels;
    /**
     * Zones whose load reported ready; read only to choose ALREADY_LOADED over ALREADY_LOADING.
     */
    Set<String> readyZones;

    /**
     * Set before the mediator's show call and cleared only by the finish or failure callback.
     */
    private boolean isAdShowing;

    /**
     * Recreates both collections, so calling init again discards tracked loads; returns this for
     * chaining.
     */
    public IncentivizedAdManager init(Application application, AdManagerConfig adManagerConfig) {
        loadFunnels = new ConcurrentHashMap<>();
        readyZones = new ConcurrentSkipListSet<>();

        mediator = Providers.getInstance().getMopubIncentivizedMediator();

        return this;
    }

    @Override
    public void loadIncentivizedAd(@NotNull Funnel funnel, @NotNull Activity activity, String zoneID, @NotNull IncentivizedLoadListener listener) {
        // Logged before the thread check, so even rejected requests are recorded.
        log(funnel, null, EventType.AD_LOAD_REQUESTED, AdLog.extra("ad_unit_id", zoneID));

        // Off the UI thread, the request is logged as failed and dropped without calling the
        // listener.
        if(!Utils.isOnUiThread()) {
            log(funnel, null, EventType.AD_LOAD_FAILED,
                    AdLog.extra(AdFailureReason.WRONG_THREAD),
                    AdLog.extra("ad_unit_id", zoneID),
                    AdLog.extra("error", new CalledFromWrongThreadException()));
            return;
        }//if placement is already loading or loaded, do not make additional load calls
        else if(loadFunnels.containsKey(zoneID)) {
            // A zone in readyZones has finished loading; otherwise its load is still in progress.
            AdFailureReason failureReason = readyZones.contains(zoneID) ? AdFailureReason.ALREADY_LOADED : AdFailureReason.ALREADY_LOADING;
            log(funnel, null, EventType.AD_LOAD_FAILED, AdLog.extra("ad_unit_id", zoneID), AdLog.extra(failureReason));
            listener.onFailure(zoneID, failureReason);
        } else {
            // Recorded before calling the mediator, so a request arriving during the load is
            // rejected as ALREADY_LOADING.
            loadFunnels.put(zoneID, funnel);
            mediator.loadIncentivized(funnel, activity, zoneID, new IncentivizedProviderLoadListener() {
                @Override
                public void onIncentivizedReady(String zoneId) {
                    log(funnel, null, EventType.AD_LOAD_SUCCEEDED,
                            AdLog.extra("duration", funnel.sinceStart()),
                            AdLog.extra("ad_unit_id", zoneId));
                    // The loadFunnels entry is kept, so later loads report ALREADY_LOADED until
                    // the ad is shown.
                    readyZones.add(zoneId);
                    listener.onIncentivizedReady(zoneId);
                }

                @Override
                public void onFailure(String zoneId, AdFailureReason failureReason) {
                    log(funnel, null, EventType.AD_LOAD_FAILED,
                            AdLog.extra("duration", funnel.sinceStart()),
                            AdLog.extra(failureReason),
                            AdLog.extra("ad_unit_id", zoneId));
                    // Removing the entry lets the zone be requested again.
                    loadFunnels.remove(zoneId);
                    listener.onFailure(zoneId, failureReason);
                }
            });
        }
    }

    @SafeVarargs
    private final void log(Funnel loadFunnel, Funnel showFunnel, EventType event, Pair<String, Object>... details) {
        AdLog.log(loadFunnel, showFunnel, SystemLayer.SYSTEM, AdNetwork.None, AdType.REWARDED, event, details);
    }

    @Override
    public void showIncentivizedAd(@NotNull final Funnel funnel, @NotNull Activity activity, final String zoneID, @NotNull final IncentivizedShowListener listener) {
        log(null, funnel, EventType.AD_DISPLAY_REQUESTED, AdLog.extra("ad_unit_id", zoneID));
        // Unlike load, this case notifies no listener and leaves isAdShowing unchanged.
        if(!Utils.isOnUiThread()) {
            log(null, funnel, EventType.AD_DISPLAY_FAILED, AdLog.extra("ad_unit_id", zoneID), AdLog.extra("error",
                    new CalledFromWrongThreadException()));
        } else if(isAdShowing) {
            AdFailureReason failureReason = AdFailureReason.ALREADY_DISPLAYING;
            log(null, funnel, EventType.AD_DISPLAY_FAILED, AdLog.extra(failureReason), AdLog.extra("ad_unit_id", zoneID));
            listener.onFailure(zoneID, failureReason);
        } else {
            // Set before the mediator call, so any show during this display is rejected as
            // ALREADY_DISPLAYING.
            isAdShowing = true;
            mediator.showIncentivized(funnel, activity, zoneID, new IncentivizedProviderShowListener() {
                // Captured when the listener is built, before the mediator runs, so later
                // callbacks keep the load funnel after its map entry is removed; it is null if the
                // zone was never loaded here.
                Funnel loadFunnel = loadFunnels.get(zoneID);
                Funnel showFunnel = funnel;

                @Override
                public void onIncentivizedAdShown(String zoneId) {
                    log(loadFunnel, showFunnel, EventType.AD_DISPLAYED, AdLog.extra("ad_unit_id", zoneId));
                    // Once shown, the zone counts as neither loaded nor loading, so a new load is
                    // accepted.
                    readyZones.remove(zoneId);
                    loadFunnels.remove(zoneId);
                    listener.onIncentivizedShown(zoneId);
                }

                @Override
                public void onIncentivizedAdClicked() {
                    // This callback carries no zone argument, so the outer zoneID is logged.
                    log(loadFunnel, showFunnel, EventType.AD_CLICKED, AdLog.extra("ad_unit_id", zoneID));
                    showFunnel.setHasRegisteredOnClick(true);
                }

                @Override
                public void onIncentivizedAdFinished(String zoneId) {
                    log(loadFunnel, showFunnel, EventType.AD_DISMISSED, AdLog.extra("ad_unit_id", zoneId));
                    // Clearing the flag here lets the next show proceed.
                    isAdShowing = false;
                    listener.onIncentivizedFinished(zoneId);
                }

                @Override
                public void onIncentivizedRewarded(final Reward reward) {
                    // The reward is logged, but the listener is only told that a reward happened.
                    log(loadFunnel, showFunnel, EventType.AD_REWARDED, AdLog.extra(reward), AdLog.extra("ad_unit_id", zoneID));
                    listener.onIncentivizedRewarded();
                }

                @Override
                public void onRemoveAds(Context context) {
                    // Delivered only to receivers registered with LocalBroadcastManager in this
                    // process.
                    final Intent intent = new Intent("com.cydero.ads.remove_ads");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

                @Override
                public void onFailure(String zoneId, AdFailureReason reason) {
                    log(loadFunnel, showFunnel, EventType.AD_DISPLAY_FAILED, AdLog.extra("ad_unit_id", zoneId), AdLog.extra(reason));
                    // A failed show clears all state for the zone, so it must be loaded again
                    // before it can be shown.
                    isAdShowing = false;
                    readyZones.remove(zoneId);
                    loadFunnels.remove(zoneId);
                    listener.onFailure(zoneId, reason);
                }
            });
        }
    }

    @Override
    public boolean isIncentivizedAvailable(String zoneID) {
        // Answers from the mediator's state, not from readyZones.
        return mediator.isIncentivizedReady(zoneID);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        mediator.onActivityCreated(activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mediator.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mediator.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mediator.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mediator.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        mediator.onActivitySaveInstanceState(activity, bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mediator.onActivityDestroyed(activity);
    }
}
