package com.cydero.ads.banner.impls;

import android.app.Activity;
import android.widget.FrameLayout;

import com.cydero.ads.BannerListener;
import com.cydero.ads.banner.interfaces.BannerAdManager;
import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;

import org.jetbrains.annotations.NotNull;

/**
 * Banners switched off in the config: there is never a banner, so placing one fails with NO_FILL
 * and the timing settings have nothing to act on.
 */
public class BannerAdManagerDisabled extends EmptyActivityLifecycleCallbacks implements BannerAdManager {
    /**
     * The timing setters keep nothing, since no banner is ever loaded or refreshed.
     */
    @Override
    public void setRetryIntervalMilliseconds(long milliseconds) {
    }

    @Override
    public void setRefreshIntervalMilliseconds(long milliseconds) {
    }

    @Override
    public void setRefreshMinimumVisibilityRatio(double visibilityRatio) {
    }

    @Override
    public void placeBannerAd(@NotNull Funnel funnel, @NotNull Activity activity, @NotNull FrameLayout adContainer, @NotNull BannerListener listener) {
        // Fails synchronously, so the caller's listener runs before placeBannerAd returns.
        listener.onFailure(AdFailureReason.NO_FILL);
    }

    @Override
    public void removeBannerAd() {
    }
}
