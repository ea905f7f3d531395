/*
 * Callback that names which interstitial provider has become invalid.
 */
package com.cydero.ads.interstitial.interfaces;

public interface InterstitialInvalidationListener
{
	void onInterstitialInvalidated( InterstitialAdProvider interstitialAdProvider );
}
