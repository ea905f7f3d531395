/*
 * Wraps a MoPub custom event banner listener to log one provider-level load attempt per custom
 * event load, then forwards each callback to the wrapped listener. wrap() starts the attempt: it
 * draws a random attempt id, logs AD_LOAD_REQUESTED and stamps the start time. A later success or
 * failure logs the elapsed time with that same id.
 */
package com.cydero.ads.networks.mopub;

import android.util.Pair;
import android.view.View;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.UUID;

public class WrappedBannerListener implements CustomEventBanner.CustomEventBannerListener {

    private final CustomEventBanner.CustomEventBannerListener delegate;
    private final Funnel funnel;
    private final AdNetwork network;
    /**
     * Wall-clock start of the attempt in milliseconds, set by wrap().
     */
    private final long creation;
    /**
     * Random UUID shared by the request, success and failure events of one attempt.
     */
    private final String attemptId;

    public WrappedBannerListener(CustomEventBanner.CustomEventBannerListener delegate, Funnel funnel, AdNetwork network, long creation, String attemptId) {
        this.delegate = delegate;
        this.funnel = funnel;
        this.network = network;
        this.creation = creation;
        this.attemptId = attemptId;
    }

    @Override
    public void onBannerLoaded(View banner) {
        // Records the serving network on the funnel before logging and before the delegate sees
        // the load.
        funnel.setLoadedNetwork(network);
        log(EventType.AD_LOAD_SUCCEEDED, AdLog.extra("duration", getDuration()), AdLog.extra("attempt_id", attemptId));
        delegate.onBannerLoaded(banner);
    }

    @Override
    public void onBannerFailed(MoPubErrorCode errorCode) {
        log(EventType.AD_LOAD_FAILED, AdLog.extra("duration", getDuration()), AdLog.extra(MopubMediator.getFailureReason(errorCode)), AdLog.extra("attempt_id", attemptId));
        delegate.onBannerFailed(errorCode);
    }

    /**
     * Milliseconds since wrap(); a wrap at 1000 and a load at 1450 give 450. It uses wall-clock
     * time, so a clock change shifts the result.
     */
    private long getDuration() {
        return System.currentTimeMillis() - creation;
    }

    /**
     * Expand, collapse, click and leave events are forwarded without logging.
     */
    @Override
    public void onBannerExpanded() {
        delegate.onBannerExpanded();
    }

    @Override
    public void onBannerCollapsed() {
        delegate.onBannerCollapsed();
    }

    @Override
    public void onBannerClicked() {
        delegate.onBannerClicked();
    }

    @Override
    public void onLeaveApplication() {
        delegate.onLeaveApplication();
    }

    @SafeVarargs
    private final void log(EventType eventType, Pair<String, Object>... extras) {
        AdLog.log(funnel, funnel, SystemLayer.PROVIDER, network, AdType.BANNER, eventType, extras);
    }

    public static WrappedBannerListener wrap(CustomEventBanner.CustomEventBannerListener customEventBannerListener, Funnel funnel, AdNetwork network) {
        String attemptId = UUID.randomUUID().toString();
        AdLog.log(funnel, funnel, SystemLayer.PROVIDER, network, AdType.BANNER, EventType.AD_LOAD_REQUESTED, AdLog.extra("attempt_id", attemptId));
        return new WrappedBannerListener(customEventBannerListener, funnel, network, System.currentTimeMillis(), attemptId);
    }
}
