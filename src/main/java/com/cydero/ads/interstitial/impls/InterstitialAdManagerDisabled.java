/*
 * Each call fails through its listener at once, on the calling thread and before it returns, so
 * callers must handle a failure that arrives during the call. The lifecycle methods come empty
 * from the base class, and no state is kept.
 */
package com.cydero.ads.interstitial.impls;

import android.app.Activity;

import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.interstitial.interfaces.InterstitialAdManager;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;

import org.jetbrains.annotations.NotNull;

/**
 * Interstitials switched off in the config: there is never an ad, so loads and shows fail with
 * NO_FILL.
 */
public class InterstitialAdManagerDisabled extends EmptyActivityLifecycleCallbacks implements InterstitialAdManager {
    @Override
    public boolean isInterstitialAvailable() {
        // Always false, matching loads that never succeed.
        return false;
    }

    @Override
    public void showInterstitialAd(@NotNull Funnel funnel, @NotNull Activity activity, @NotNull InterstitialShowListener interstitialShowListener) {
        interstitialShowListener.onFailure(AdFailureReason.NO_FILL);
    }

    @Override
    public void loadInterstitialAd(@NotNull Funnel funnel, @NotNull Activity activity, @NotNull InterstitialLoadListener interstitialLoadListener) {
        interstitialLoadListener.onFailure(AdFailureReason.NO_FILL);
    }
}
