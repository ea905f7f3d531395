/*
 * Wraps a MoPub custom-event interstitial listener so each load attempt is logged against a funnel
 * before the callback reaches the wrapped listener. The static wrap factory creates an attempt id,
 * logs the load request and records the start time. The load-success and load-failure callbacks
 * later log the same id with the elapsed time, then forward. Shown, click, leave-application and
 * dismiss callbacks forward with no logging.
 */
package com.cydero.ads.networks.mopub;

import android.util.Pair;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.UUID;

import static com.cydero.ads.utils.logging.AdLog.extra;

public class WrappedInterstitialListener implements CustomEventInterstitial.CustomEventInterstitialListener {
    private final AdNetwork network;
    /**
     * Wall-clock milliseconds at wrap time, which getDuration subtracts from the current time;
     * created at 1000 and loaded at 3500 gives a logged duration of 2500.
     */
    private final long creationTime;
    private final CustomEventInterstitial.CustomEventInterstitialListener delegate;
    /**
     * Shared by the request, success and failure log entries so all three can be matched for one
     * load attempt.
     */
    private final String attemptId;
    private final Funnel loadFunnel;

    public WrappedInterstitialListener(CustomEventInterstitial.CustomEventInterstitialListener interstitialListener,
                                       Funnel loadFunnel, AdNetwork adNetwork, long creationTime, String attemptId) {
        this.delegate = interstitialListener;
        this.loadFunnel = loadFunnel;
        this.network = adNetwork;
        this.creationTime = creationTime;
        this.attemptId = attemptId;
    }

    @Override
    public void onInterstitialLoaded() {
        // Recorded on the funnel before logging and before the delegate runs, so anything the
        // delegate triggers already sees which network filled.
        loadFunnel.setLoadedNetwork(network);
        log(EventType.AD_LOAD_SUCCEEDED, extra("duration", getDuration()), extra("attempt_id", attemptId));
        delegate.onInterstitialLoaded();
    }

    @SafeVarargs
    private final void log(EventType eventType, Pair<String, Object>... extras) {
        AdLog.log(loadFunnel, null, SystemLayer.PROVIDER, network, AdType.INTERSTITIAL, eventType, extras);
    }

    @Override
    public void onInterstitialFailed(MoPubErrorCode errorCode) {
        log(EventType.AD_LOAD_FAILED,
                extra("duration", getDuration()),
                extra(MopubMediator.getFailureReason(errorCode)),
                extra("attempt_id", attemptId)
        );
        delegate.onInterstitialFailed(errorCode);
    }

    private long getDuration() {
        return System.currentTimeMillis() - this.creationTime;
    }

    @Override
    public void onInterstitialShown() {
        delegate.onInterstitialShown();
    }

    @Override
    public void onInterstitialClicked() {
        delegate.onInterstitialClicked();
    }

    @Override
    public void onLeaveApplication() {
        delegate.onLeaveApplication();
    }

    @Override
    public void onInterstitialDismissed() {
        delegate.onInterstitialDismissed();
    }

    public static WrappedInterstitialListener wrap(CustomEventInterstitial.CustomEventInterstitialListener interstitialListener, Funnel funnel, AdNetwork network) {
        // A fresh random id per call, so one wrapper covers one load attempt; its start time is
        // fixed at construction and would not reset for a second load.
        String id = UUID.randomUUID().toString();
        AdLog.log(funnel, null, SystemLayer.PROVIDER, network, AdType.INTERSTITIAL, EventType.AD_LOAD_REQUESTED,
                extra("attempt_id", id));
        return new WrappedInterstitialListener(interstitialListener, funnel, network, System.currentTimeMillis(), id);
    }
}
