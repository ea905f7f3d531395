package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * Part of the MoPub SDK stand-in (a hook of the customised SDK): a banner custom event that hands
 * every call to another one, so a subclass can step in.
 */
public class DelegateBanner extends CustomEventBanner {
    private final CustomEventBanner delegate;

    public DelegateBanner(CustomEventBanner delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        delegate.loadBanner(context, customEventBannerListener, localExtras, serverExtras);
    }

    @Override
    protected void onInvalidate() {
        delegate.onInvalidate();
    }
}
