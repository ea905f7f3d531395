/*
 * Contract an incentivized ad source fulfils: loading and showing by zone id, readiness checks,
 * invalidation with listener registration, reporting its ad network, and receiving activity
 * lifecycle callbacks.
 */
package com.cydero.ads.incentivized.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.utils.logging.enums.AdNetwork;

public interface IncentivizedAdProvider extends Application.ActivityLifecycleCallbacks {
	void loadIncentivized(Funnel funnel, Activity activity, String zoneId, IncentivizedProviderLoadListener listener);

	boolean isIncentivizedReady(String zoneId);

	void invalidateIncentivized();

	void showIncentivized(Funnel funnel, Activity activity, String zoneId, IncentivizedProviderShowListener listener);

	void registerIncentivizedInvalidationListener(IncentivizedInvalidationListener listener);

	AdNetwork network();
}
