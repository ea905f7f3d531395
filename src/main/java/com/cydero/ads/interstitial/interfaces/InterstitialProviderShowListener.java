/*
 * Callbacks a provider fires around showing an interstitial: click, shown, dismissed, failure with
 * a reason, and a remove-ads request carrying a Context.
 */
package com.cydero.ads.interstitial.interfaces;

import android.content.Context;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface InterstitialProviderShowListener
{
	void onInterstitialClicked();
	void onInterstitialShown();
	void onInterstitialDismissed();
    void onInterstitialShowFailure(AdFailureReason failureReason);
	void onRemoveAds(Context context);
}
