package com.mopub.mobileads;

import android.content.Context;

import com.mopub.mobileads.factories.CustomEventBannerAdapterFactory;

/**
 * Part of the MoPub SDK stand-in (a hook of the customised SDK): a banner view that takes the
 * adapter factory for its loads and a listener told before each refresh.
 */
public class HookableMopubView extends MoPubView {

    public HookableMopubView(Context context) {
        super(context);
    }

    public HookableMopubView setCustomEventBannerAdapterFactory(CustomEventBannerAdapterFactory factory) {
        customEventBannerAdapterFactory = factory;
        return this;
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }
}
