package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * Part of the MoPub SDK stand-in: a banner custom event, the code that loads one network's banner
 * view for a line item. It reports back through its listener.
 */
public abstract class CustomEventBanner {

    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerExpanded();

        void onBannerCollapsed();

        void onBannerClicked();

        void onLeaveApplication();
    }

    protected abstract void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();
}
