/*
 * Callback told which incentivized provider had its ad invalidated.
 */
package com.cydero.ads.incentivized.interfaces;

public interface IncentivizedInvalidationListener {
	void onIncentivizedInvalidated(IncentivizedAdProvider provider);
}
