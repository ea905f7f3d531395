/*
 * Static sets hold the units with a load under way and each unit's ready custom event. A unit
 * leaves the loading set when an event loads, when its line items run out, or at once when it is
 * not initialised or is already loaded. A show takes the event out of the loaded map, so each load
 * serves one show.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.AdServer;
import com.mopub.common.MoPubReward;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the MoPub SDK stand-in: rewarded videos, by ad unit. They work once initialised with an
 * activity. A load asks the ad server (AdServer) for the unit's line items on the main thread and
 * walks them in order, telling the analytics hook of each attempt, until one custom event loads;
 * with none left it reports NO_FILL. A show plays the loaded video of the unit.
 */
public class MoPubRewardedVideos {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static WeakReference<Activity> activity;
    private static MoPubRewardedVideoListener listener;
    private static MopubRewardedAnalyticsHook analyticsHook;
    private static final Set<String> loading = new HashSet<>();
    private static final Map<String, CustomEventRewardedAd> loaded = new HashMap<>();

    public static void initializeRewardedVideo(Activity activity) {
        MoPubRewardedVideos.activity = new WeakReference<>(activity);
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        MoPubRewardedVideos.listener = listener;
    }

    public static void setRewardedAnalyticsHook(MopubRewardedAnalyticsHook hook) {
        analyticsHook = hook;
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.containsKey(adUnitId);
    }

    public static void loadRewardedVideo(final String adUnitId, final MoPubRewardedVideoManager.RequestParameters parameters) {
        if (loading.contains(adUnitId)) {
            return;
        }
        loading.add(adUnitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Activity current = activity != null ? activity.get() : null;
                // MoPub's rewarded manager only logs when it is used before initialisation, while
                // this stub reports INTERNAL_ERROR to the listener.
                if (current == null) {
                    // not initialised: no request is made
                    loading.remove(adUnitId);
                    if (listener != null) listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.INTERNAL_ERROR);
                    return;
                }
                if (loaded.containsKey(adUnitId)) {
                    loading.remove(adUnitId);
                    if (listener != null) listener.onRewardedVideoLoadSuccess(adUnitId);
                    return;
                }
                loadNext(current, adUnitId, new ArrayDeque<>(AdServer.request(adUnitId,
                        parameters != null ? parameters.keywords : null,
                        parameters != null ? parameters.customerId : null)));
            }
        });
    }

    private static void loadNext(final Activity current, final String adUnitId, final Deque<AdServer.LineItem> waterfall) {
        AdServer.LineItem item = waterfall.poll();
        if (item == null) {
            loading.remove(adUnitId);
            if (listener != null) listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
            return;
        }
        final Set<String> adUnitIds = Collections.singleton(adUnitId);
        final Map<String, Object> localExtras = new HashMap<>();
        final Class<? extends CustomEventRewardedAd> customEventClass;
        final CustomEventRewardedAd customEvent;
        try {
            customEventClass = Class.forName(item.customEventClassName).asSubclass(CustomEventRewardedAd.class);
            Constructor<? extends CustomEventRewardedAd> constructor = customEventClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            customEvent = constructor.newInstance();
        } catch (Exception e) {
            loadNext(current, adUnitId, waterfall);
            return;
        }
        if (analyticsHook != null) analyticsHook.onLoadCustomEvent(customEventClass, adUnitId, localExtras, item.serverExtras);
        // Unlike MoPub's manager, this sets no timeout, so an event that never answers keeps the
        // unit loading.
        customEvent.loadRewardedAd(current, new CustomEventRewardedAd.CustomEventRewardedAdListener() {
            private boolean done;

            @Override
            public void onRewardedAdLoaded() {
                if (done) return;
                done = true;
                loading.remove(adUnitId);
                loaded.put(adUnitId, customEvent);
                if (analyticsHook != null) analyticsHook.onRewardedVideoLoadSuccess(customEventClass, adUnitId, adUnitIds);
                if (listener != null) listener.onRewardedVideoLoadSuccess(adUnitId);
            }

            @Override
            public void onRewardedAdFailed(MoPubErrorCode errorCode) {
                if (done) return;
                done = true;
                customEvent.onInvalidate();
                if (analyticsHook != null) analyticsHook.onRewardedVideoLoadFailure(customEventClass, adUnitId, errorCode, adUnitIds);
                loadNext(current, adUnitId, waterfall);
            }

            @Override
            public void onRewardedAdStarted() {
                // Unlike MoPub's manager, no impression or click is tracked here; only the
                // listener is told.
                if (listener != null) listener.onRewardedVideoStarted(adUnitId);
            }

            @Override
            public void onRewardedAdClicked() {
                if (listener != null) listener.onRewardedVideoClicked(adUnitId);
            }

            @Override
            public void onRewardedAdPlaybackError(MoPubErrorCode errorCode) {
                if (listener != null) listener.onRewardedVideoPlaybackError(adUnitId, errorCode);
            }

            @Override
            public void onRewardedAdCompleted(MoPubReward reward) {
                if (listener != null) listener.onRewardedVideoCompleted(adUnitIds, reward);
            }

            @Override
            public void onRewardedAdClosed() {
                customEvent.onInvalidate();
                if (listener != null) listener.onRewardedVideoClosed(adUnitId);
            }
        }, localExtras, new HashMap<>(item.serverExtras));
    }

    /** Plays the unit's loaded video; with none, reports a playback error. */
    public static void showRewardedVideo(String adUnitId) {
        CustomEventRewardedAd ad = loaded.remove(adUnitId);
        if (ad == null) {
            if (listener != null) listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            return;
        }
        ad.showRewardedAd();
    }
}
