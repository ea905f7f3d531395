package com.cydero.ads.interstitial.interfaces;

/**
 * InterstitialAdMediators are InterstitialAdProviders.
 */
public interface InterstitialAdMediator extends InterstitialAdProvider
{
}
