/*
 * Answers every request synchronously, on the caller's thread and before the call returns, and
 * passes the zoneId back as given, even when it is null. The lifecycle methods are the empty
 * inherited ones, so no state is kept.
 */
package com.cydero.ads.incentivized.impls;

import android.app.Activity;

import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdManager;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;

import org.jetbrains.annotations.NotNull;

/**
 * Rewarded videos switched off in the config: there is never an ad, so loads and shows fail with
 * NO_FILL.
 */
public class IncentivizedAdManagerDisabled extends EmptyActivityLifecycleCallbacks implements IncentivizedAdManager {
    @Override
    public void loadIncentivizedAd(@NotNull Funnel funnel, @NotNull Activity activity, String zoneId, @NotNull IncentivizedLoadListener listener) {
        listener.onFailure(zoneId, AdFailureReason.NO_FILL);
    }

    @Override
    public boolean isIncentivizedAvailable(String zoneId) {
        // Matches the loads, which never succeed, so a caller that checks availability first never
        // reaches showIncentivizedAd.
        return false;
    }

    @Override
    public void showIncentivizedAd(@NotNull Funnel funnel, @NotNull Activity activity, String zoneId, @NotNull IncentivizedShowListener listener) {
        listener.onFailure(zoneId, AdFailureReason.NO_FILL);
    }
}
