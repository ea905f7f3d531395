package com.cydero.ads.noop;

import com.cydero.ads.BannerListener;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.manager.enums.AdFailureReason;

/**
 * Banner listener whose callbacks do nothing, for callers that need none. The banner passed on
 * placement is ignored.
 */
public class NoOpBannerListener implements BannerListener {
    @Override
    public void onBannerLoaded() {
    }

    @Override
    public void onBannerPlaced(AdBanner banner) {
    }

    @Override
    public void onFailure(AdFailureReason reason) {
    }
}
