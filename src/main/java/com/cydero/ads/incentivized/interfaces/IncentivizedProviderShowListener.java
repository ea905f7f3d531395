/*
 * Receives events from showing an incentivized ad: shown, clicked, finished, failed, reward
 * granted, and a remove-ads request carrying a Context.
 */
package com.cydero.ads.incentivized.interfaces;

import android.content.Context;

import com.cydero.ads.incentivized.Reward;
import com.cydero.ads.manager.enums.AdFailureReason;

public interface IncentivizedProviderShowListener {
	void onIncentivizedAdShown(String zoneId);

	void onIncentivizedAdClicked();

	void onIncentivizedAdFinished(String zoneId);

	void onFailure(String zoneId, AdFailureReason reason);

	void onIncentivizedRewarded(Reward reward);

	void onRemoveAds(Context context);
}
