/*
 * Callbacks while an incentivized ad unit shows: shown, finished, rewarded, or failed with a
 * reason, with most of them carrying the ad unit.
 */
package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface IncentivizedShowListener {
    void onIncentivizedShown(String adUnit);

    void onIncentivizedFinished(String adUnit);

    void onIncentivizedRewarded();

    void onFailure(String adUnit, AdFailureReason adFailureReason);
}
