package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * Part of the MoPub SDK stand-in (a hook of the customised SDK): an interstitial custom event that
 * hands every call to another one, so a subclass can step in.
 */
public class DelegateInterstitial extends CustomEventInterstitial {
    private final CustomEventInterstitial delegate;

    public DelegateInterstitial(CustomEventInterstitial delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        delegate.loadInterstitial(context, customEventInterstitialListener, localExtras, serverExtras);
    }

    @Override
    protected void showInterstitial() {
        delegate.showInterstitial();
    }

    @Override
    protected void onInvalidate() {
        delegate.onInvalidate();
    }
}
