/*
 * Incentivized show listener whose shown, finished, failure and rewarded callbacks all do nothing,
 * ignoring any zone id or reason, for callers needing no show notifications.
 */
package com.cydero.ads.noop;

import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;

public class NoOpIncentivizedShowListener implements IncentivizedShowListener {
    @Override
    public void onIncentivizedShown(String zoneId) {
    }

    @Override
    public void onIncentivizedFinished(String zoneId) {
    }

    @Override
    public void onFailure(String zoneId, AdFailureReason reason) {
    }

    @Override
    public void onIncentivizedRewarded() {
    }
}
