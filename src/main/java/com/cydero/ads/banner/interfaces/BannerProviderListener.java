/*
 * Callbacks a banner provider uses to report the created view and banner handle, load success,
 * clicks, and load failure with a reason.
 */
package com.cydero.ads.banner.interfaces;

import android.view.View;

import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.manager.enums.AdFailureReason;

public interface BannerProviderListener {
    void onBannerCreated(View view, AdBanner ad);

    void onBannerAdLoaded(Funnel funnel);

    void onBannerClicked(Funnel funnel);

    void onBannerLoadFailed(Funnel funnel, AdBanner ad, AdFailureReason reason);
}
