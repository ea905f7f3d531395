/*
 * Callbacks for one banner placement: the placed banner handle, a successful load, or a failure
 * with its reason.
 */
package com.cydero.ads;

import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.manager.enums.AdFailureReason;

public interface BannerListener {
    void onBannerPlaced(AdBanner advertisement);

    void onBannerLoaded();

    void onFailure(AdFailureReason adFailureReason);
}
