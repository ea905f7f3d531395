/*
 * Defines the app-facing interstitial API: it reports readiness and loads and shows an ad for a
 * funnel and activity, with results sent to the listener given to each call; it also receives
 * activity lifecycle callbacks.
 */
package com.cydero.ads.interstitial.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.funnel.Funnel;

import org.jetbrains.annotations.NotNull;

public interface InterstitialAdManager extends Application.ActivityLifecycleCallbacks
{
	boolean isInterstitialAvailable();
	
	void showInterstitialAd( @NotNull Funnel funnel, @NotNull Activity activity, @NotNull InterstitialShowListener interstitialShowListener );
	
	void loadInterstitialAd( @NotNull Funnel funnel, @NotNull Activity activity, @NotNull InterstitialLoadListener interstitialLoadListener );
}
