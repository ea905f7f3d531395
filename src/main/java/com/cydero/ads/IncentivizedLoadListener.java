/*
 * Callbacks for loading an incentivized ad unit: ready, or failed with a reason.
 */
package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface IncentivizedLoadListener {
    void onIncentivizedReady(String adUnit);

    void onFailure(String adUnit, AdFailureReason adFailureReason);
}
