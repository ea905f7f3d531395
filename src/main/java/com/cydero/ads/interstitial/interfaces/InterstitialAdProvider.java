/*
 * Per-network interstitial contract: a provider names its AdNetwork, loads and shows ads through
 * provider-level listeners, can be invalidated, and also receives activity lifecycle callbacks.
 */
package com.cydero.ads.interstitial.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.utils.logging.enums.AdNetwork;

/**
 * An InterstitialAdProvider represents an interface to a given network to use for interstitial ads.
 */
public interface InterstitialAdProvider extends Application.ActivityLifecycleCallbacks
{
	AdNetwork network();
	
	boolean isInterstitialAvailable();
	
	void invalidateInterstitial();
	
	void loadInterstitialAd(Funnel funnel, Activity activity, InterstitialProviderLoadListener providerLoadListener );
	
	void showInterstitialAd(Funnel funnel, Activity activity, InterstitialProviderShowListener providerShowListener );
	
	/**
	 * The invalidation callback receives the provider itself as its argument, so one listener can
	 * be registered with several providers and still tell them apart.
	 */
	void registerInterstitialInvalidationListener( InterstitialInvalidationListener interstitialInvalidationListener );
}
