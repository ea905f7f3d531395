/*
 * Incentivized load listener whose ready and failure callbacks do nothing, ignoring the zone id
 * and reason they receive.
 */
package com.cydero.ads.noop;

import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.manager.enums.AdFailureReason;

public class NoOpIncentivizedLoadListener implements IncentivizedLoadListener {
    @Override
    public void onIncentivizedReady(String zoneId) {
    }

    @Override
    public void onFailure(String zoneId, AdFailureReason reason) {
    }
}
