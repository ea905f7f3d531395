/*
 * Receives a zone's incentivized load outcome: ready, or failure with reason.
 */
package com.cydero.ads.incentivized.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface IncentivizedProviderLoadListener {
	void onIncentivizedReady(String zoneId);

	void onFailure(String zoneId, AdFailureReason reason);
}
