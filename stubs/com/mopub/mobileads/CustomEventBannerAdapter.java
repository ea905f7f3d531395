package com.mopub.mobileads;

import android.view.View;

import com.mopub.common.AdReport;
import com.mopub.mobileads.factories.CustomEventBannerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the MoPub SDK stand-in: runs one line item's banner custom event for a MoPubView and
 * passes its callbacks on, until invalidated.
 */
public class CustomEventBannerAdapter implements CustomEventBanner.CustomEventBannerListener {
    private final MoPubView moPubView;
    private final String className;
    private final Map<String, String> serverExtras;
    private final AdReport adReport;
    private final CustomEventBannerFactory factory;
    private CustomEventBanner customEvent;
    private boolean invalidated;

    public CustomEventBannerAdapter(MoPubView moPubView, String className, Map<String, String> serverExtras, long broadcastIdentifier, AdReport adReport, CustomEventBannerFactory factory) {
        this.moPubView = moPubView;
        this.className = className;
        this.serverExtras = serverExtras;
        this.adReport = adReport;
        this.factory = factory;
    }

    public AdReport getAdReport() {
        return adReport;
    }

    void loadAd() {
        try {
            customEvent = factory.internalCreate(className);
        } catch (Exception e) {
            onBannerFailed(MoPubErrorCode.ADAPTER_NOT_FOUND);
            return;
        }
        // Local extras are always empty here and the broadcast identifier is ignored, whereas
        // MoPub's adapter passes the view's local extras with that identifier and arms a load
        // timeout.
        customEvent.loadBanner(moPubView.getContext(), this, new HashMap<String, Object>(), new HashMap<>(serverExtras));
    }

    void invalidate() {
        if (!invalidated && customEvent != null) {
            customEvent.onInvalidate();
        }
        invalidated = true;
    }

    @Override
    public void onBannerLoaded(View bannerView) {
        if (!invalidated) moPubView.onCustomEventLoaded(this, bannerView);
    }

    @Override
    public void onBannerFailed(MoPubErrorCode errorCode) {
        if (!invalidated) moPubView.onCustomEventFailed(this, errorCode);
    }

    /**
     * This does nothing here, unlike MoPub, which pauses the view's autorefresh while the banner
     * is expanded.
     */
    @Override
    public void onBannerExpanded() {
    }

    @Override
    public void onBannerCollapsed() {
    }

    @Override
    public void onBannerClicked() {
        if (!invalidated) moPubView.onCustomEventClicked(this);
    }

    @Override
    public void onLeaveApplication() {
    }
}
