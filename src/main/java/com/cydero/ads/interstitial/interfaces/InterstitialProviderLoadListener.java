/*
 * Callback for the outcome of a provider load: ready, or failure with a reason.
 */
package com.cydero.ads.interstitial.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface InterstitialProviderLoadListener
{
	void onInterstitialReady();
    void onInterstitialLoadFailure(AdFailureReason failureReason);
}
