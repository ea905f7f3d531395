/*
 * Creates the custom event at load time, reports ADAPTER_NOT_FOUND through its own failure
 * callback if that fails, and gives the event copies of both extras maps.
 */
package com.mopub.mobileads;

import com.mopub.common.AdReport;
import com.mopub.mobileads.factories.CustomEventInterstitialFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the MoPub SDK stand-in: runs one line item's interstitial custom event for a
 * MoPubInterstitial and passes its callbacks on, until invalidated.
 */
public class CustomEventInterstitialAdapter implements CustomEventInterstitial.CustomEventInterstitialListener {
    private final MoPubInterstitial moPubInterstitial;
    private final String className;
    private final Map<String, String> serverExtras;
    private final AdReport adReport;
    private final CustomEventInterstitialFactory factory;
    private CustomEventInterstitial customEvent;
    private boolean invalidated;

    public CustomEventInterstitialAdapter(MoPubInterstitial moPubInterstitial, String className, Map<String, String> serverExtras, long broadcastIdentifier, AdReport adReport, CustomEventInterstitialFactory factory) {
        this.moPubInterstitial = moPubInterstitial;
        this.className = className;
        this.serverExtras = serverExtras;
        this.adReport = adReport;
        this.factory = factory;
    }

    public AdReport getAdReport() {
        return adReport;
    }

    void loadInterstitial() {
        try {
            customEvent = factory.internalCreate(className);
        } catch (Exception e) {
            onInterstitialFailed(MoPubErrorCode.ADAPTER_NOT_FOUND);
            return;
        }
        Map<String, Object> localExtras = moPubInterstitial.getLocalExtras();
        // Unlike MoPub's adapter, this sets no load timeout, so an event that never answers leaves
        // the load pending.
        customEvent.loadInterstitial(moPubInterstitial.getActivity(), this,
                localExtras != null ? new HashMap<>(localExtras) : new HashMap<String, Object>(),
                new HashMap<>(serverExtras));
    }

    void showInterstitial() {
        if (!invalidated && customEvent != null) {
            customEvent.showInterstitial();
        }
    }

    void invalidate() {
        if (!invalidated && customEvent != null) {
            customEvent.onInvalidate();
        }
        invalidated = true;
    }

    @Override
    public void onInterstitialLoaded() {
        if (!invalidated) moPubInterstitial.onCustomEventLoaded(this);
    }

    @Override
    public void onInterstitialFailed(MoPubErrorCode errorCode) {
        if (!invalidated) moPubInterstitial.onCustomEventFailed(this, errorCode);
    }

    @Override
    public void onInterstitialShown() {
        if (!invalidated) moPubInterstitial.onCustomEventShown(this);
    }

    @Override
    public void onInterstitialClicked() {
        if (!invalidated) moPubInterstitial.onCustomEventClicked(this);
    }

    @Override
    public void onLeaveApplication() {
    }

    @Override
    public void onInterstitialDismissed() {
        if (!invalidated) moPubInterstitial.onCustomEventDismissed(this);
    }
}
