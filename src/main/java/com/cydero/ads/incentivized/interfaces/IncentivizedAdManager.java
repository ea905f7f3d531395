package com.cydero.ads.incentivized.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.funnel.Funnel;

import org.jetbrains.annotations.NotNull;

/**
 * Public entry point for rewarded ads, keyed by zone id; it also receives activity lifecycle
 * callbacks so it can pass them on.
 */
public interface IncentivizedAdManager extends Application.ActivityLifecycleCallbacks {

	/** loads an incentivized ad
	 *
	 * @param activity current activity that requests the ad
	 */
	void loadIncentivizedAd(@NotNull Funnel funnel, @NotNull Activity activity, String zoneId, @NotNull IncentivizedLoadListener listener);

	/** check if incentivized is available
	 *
	 * @return true if an incentivized is available
	 */
	boolean isIncentivizedAvailable(String zoneId);

	/**
	 * shows an incentivized
	 * @param activity current activity that requests the ad
	 * @param listener callback for the outcome of the showing.
	 */
	void showIncentivizedAd(@NotNull Funnel funnel, @NotNull Activity activity, String zoneId, @NotNull IncentivizedShowListener listener);
}
