/*
 * Contract for placing a banner ad into a container layout for a given funnel and activity, with
 * tunable retry and refresh timing and a minimum visibility ratio for refresh; it also receives
 * activity lifecycle callbacks.
 */
package com.cydero.ads.banner.interfaces;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.cydero.ads.BannerListener;
import com.cydero.ads.funnel.Funnel;

import org.jetbrains.annotations.NotNull;

public interface BannerAdManager extends Application.ActivityLifecycleCallbacks {
    void setRetryIntervalMilliseconds(long milliseconds);

    void setRefreshIntervalMilliseconds(long milliseconds);

    void setRefreshMinimumVisibilityRatio(double visibilityRatio);

    void placeBannerAd(@NotNull Funnel funnel, @NotNull Activity activity, @NotNull FrameLayout adContainer, @NotNull BannerListener listener);

    void removeBannerAd();
}
