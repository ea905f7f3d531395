/*
 * Callbacks reporting each interstitial custom event attempt: its start with network and adapter
 * names, its success, and its failure with a MoPubErrorCode.
 */
package com.mopub.mobileads;

public interface InterstitialCustomEventAdListener {
    public void onCustomEventInterstitialAttempted(MoPubInterstitial interstitial, String networkName, String nativeAdapterName);
    public void onCustomEventInterstitialAttemptSucceeded(MoPubInterstitial interstitial, String nativeNetworkName);
    public void onCustomEventInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
}
