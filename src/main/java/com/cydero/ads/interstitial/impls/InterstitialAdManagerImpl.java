/*
 * Fronts an interstitial mediator for the app. Load and show requests are checked against the UI
 * thread, forwarded to the mediator taken from Providers, and wrapped in listeners that log each
 * stage through AdLog and update shared state. loadFunnel, isAdLoaded and isAdShowing together
 * record whether an ad is loading, loaded or on screen, and they decide whether repeat calls are
 * rejected. init must run first, since it sets the mediator and starts a background fetch of the
 * advertising id that getAdvertisingId later returns. Activity lifecycle callbacks are passed
 * straight to the mediator.
 */
package com.cydero.ads.interstitial.impls;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.cydero.ads.Ads;
import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.interstitial.interfaces.InterstitialAdManager;
import com.cydero.ads.interstitial.interfaces.InterstitialAdMediator;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.utils.AdvertisingIdSource;
import com.cydero.ads.utils.CalledFromWrongThreadException;
import com.cydero.ads.utils.Utils;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class InterstitialAdManagerImpl implements	InterstitialAdManager,
                                                    AdvertisingIdSource
{
	private static final String	TAG	= InterstitialAdManagerImpl.class.getSimpleName();

	/**
	 * Set only by init; every load, show, availability and lifecycle call dereferences it, so init
	 * must come first.
	 */
	protected InterstitialAdMediator	mediator;
	/**
	 * Funnel of the load in progress or completed; while non-null it blocks new loads. Cleared on
	 * load failure, when an ad is shown, and on show failure.
	 */
	private Funnel			loadFunnel;
	/**
	 * While loadFunnel is set, tells a finished load from a pending one, choosing ALREADY_LOADED
	 * or ALREADY_LOADING.
	 */
	private boolean		isAdLoaded;
	/**
	 * True from onInterstitialShown until dismissal or show failure; rejects overlapping shows.
	 */
	private boolean		isAdShowing;
	/**
	 * Written by the background fetch and read by getAdvertisingId, both under this object's lock;
	 * null until a fetch succeeds.
	 */
	private String		advertisingId;

	public InterstitialAdManager init(Application application)
	{
		mediator = Providers.getInstance().getMopubMediator();
        advertisingId = null;
        // Runs on a new thread, so init returns before the id is known.
        requestAdvertisingIdAsync(application);

		return this;
	}

	@Override
	public void loadInterstitialAd(	@NotNull final Funnel funnel,
									@NotNull final Activity activity,
									@NotNull final InterstitialLoadListener listener)
	{
		logLoad(funnel, EventType.AD_LOAD_REQUESTED);
		// Off the UI thread the request is only logged as failed with WRONG_THREAD and goes no
		// further.
		if(!isOnUiThread())
		{
			logLoad(funnel, EventType.AD_LOAD_FAILED, AdLog.extra(AdFailureReason.WRONG_THREAD), AdLog.extra("exception", new CalledFromWrongThreadException()));
		}
		else if(loadFunnel == null)
		{
			// Claiming the slot before calling the mediator means a second call made before the
			// first completes sees loadFunnel set and is rejected.
			loadFunnel = funnel;
			mediator.loadInterstitialAd(funnel, activity, new InterstitialProviderLoadListener()
			{
				@Override
				public void onInterstitialReady()
				{
					// Duration is measured from the funnel passed to this call.
					logLoad(loadFunnel, EventType.AD_LOAD_SUCCEEDED, AdLog.extra("duration", funnel.sinceStart()));
					isAdLoaded = true;
					listener.onInterstitialReady();
				}

				@Override
				public void onInterstitialLoadFailure(AdFailureReason reason)
				{
					logLoad(loadFunnel, EventType.AD_LOAD_FAILED, AdLog.extra(reason), AdLog.extra("duration", funnel.sinceStart()));
					// Releasing the slot lets the next loadInterstitialAd start a fresh load.
					loadFunnel = null;
					listener.onFailure(reason);
				}
			});
		}
		else
		{
			// Example: a load completes (isAdLoaded true), then a second load gets ALREADY_LOADED;
			// if the first were still pending it would get ALREADY_LOADING.
			final AdFailureReason reason = isAdLoaded ? AdFailureReason.ALREADY_LOADED : AdFailureReason.ALREADY_LOADING;
			logLoad(funnel, EventType.AD_LOAD_FAILED, AdLog.extra(reason));
			listener.onFailure(reason);
		}
	}

	@Override
	public boolean isInterstitialAvailable()
	{
		return mediator.isInterstitialAvailable();
	}

	@Override
	public void showInterstitialAd(	@NotNull final Funnel funnel,
									@NotNull final Activity activity,
									@NotNull final InterstitialShowListener listener)
	{
		logShow(funnel, EventType.AD_DISPLAY_REQUESTED);
		if(!isOnUiThread())
		{
			logShow(funnel, EventType.AD_DISPLAY_FAILED, AdLog.extra("exception", new CalledFromWrongThreadException()));
		}
		else if(isAdShowing)
		{
			logShow(funnel, EventType.AD_DISPLAY_FAILED, AdLog.extra(AdFailureReason.ALREADY_DISPLAYING));
			listener.onFailure(AdFailureReason.ALREADY_DISPLAYING);
		}
		else
		{
			mediator.showInterstitialAd(funnel, activity, new InterstitialProviderShowListener()
			{
				@NotNull InterstitialShowListener wrappedListener = listener;
                Funnel showFunnel = funnel;
                // Snapshot of the load funnel at show time, so display events stay tied to that
                // load after the field is cleared in onInterstitialShown.
                final Funnel loadFunnel = InterstitialAdManagerImpl.this.loadFunnel;

				@Override
				public void onInterstitialShown()
				{
					log(loadFunnel, showFunnel, EventType.AD_DISPLAYED);
					// Consuming the loaded ad frees the load slot, so a new load may start while
					// this ad is on screen; isAdShowing still blocks another show.
					InterstitialAdManagerImpl.this.loadFunnel = null;
					isAdLoaded = false;
					isAdShowing = true;
					wrappedListener.onInterstitialShown();
				}

				@Override
				public void onInterstitialDismissed()
				{
					log(loadFunnel, showFunnel, EventType.AD_DISMISSED);
					isAdShowing = false;
					wrappedListener.onInterstitialFinished();
				}

				@Override
				public void onRemoveAds(Context context)
				{
					// Sent as a local broadcast, so only receivers registered with
					// LocalBroadcastManager in this process get it.
					Intent intent = new Intent("com.cydero.ads.remove_ads");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}

				@Override
				public void onInterstitialShowFailure(AdFailureReason reason)
				{
					log(loadFunnel, showFunnel, EventType.AD_DISPLAY_FAILED, AdLog.extra(reason));
					// Resets all three state fields, reopening both load and show.
					isAdShowing = false;
					InterstitialAdManagerImpl.this.loadFunnel = null;
					isAdLoaded = false;
					wrappedListener.onFailure(reason);
				}

				@Override
				public void onInterstitialClicked()
				{
					log(loadFunnel, showFunnel, EventType.AD_CLICKED);
					// A click is recorded on the show funnel and logged; the wrapped listener gets
					// no click callback.
					showFunnel.setHasRegisteredOnClick(true);
				}
			});
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
		// Each lifecycle callback is passed unchanged to the mediator.
		mediator.onActivityCreated(activity, savedInstanceState);
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		mediator.onActivityStarted(activity);
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		mediator.onActivityResumed(activity);
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		mediator.onActivityPaused(activity);
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
		mediator.onActivityStopped(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
		mediator.onActivitySaveInstanceState(activity, outState);
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
		mediator.onActivityDestroyed(activity);
	}

	/**
	 * Overridable hook behind the thread checks in both load and show.
	 */
	protected boolean isOnUiThread()
	{
		return Utils.isOnUiThread();
	}

	protected Activity getCurrentActivity()
	{
		return Ads.getCurrentActivity();
	}

	/**
	 * Puts the funnel in the load slot of log and leaves the show slot null; logShow does the
	 * reverse.
	 */
	@SafeVarargs
	protected final void logLoad(	Funnel funnel,
	                                EventType eventType,
	                                Pair<String, Object>... extras)
	{
		log(funnel, null, eventType, extras);
	}

	@SafeVarargs
	protected final void logShow(	Funnel funnel,
	                                EventType eventType,
	                                Pair<String, Object>... extras)
	{
		log(null, funnel, eventType, extras);
	}

	@SafeVarargs
	protected final void log(	Funnel loadFunnel,
	                              Funnel showFunnel,
	                              EventType eventType,
	                              Pair<String, Object>... extras)
	{
		// Every event from this class is logged at SYSTEM layer with AdNetwork.None and type
		// INTERSTITIAL.
		AdLog.log(loadFunnel, showFunnel, SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, eventType, extras);
	}

    @Nullable
	@Override
	public synchronized String getAdvertisingId() {
		return advertisingId;
	}

	/**
	 * getAdvertisingIdInfo blocks and refuses to run on the main thread, hence a separate thread.
	 */
	protected void requestAdvertisingIdAsync(final Application application) {
        Thread getAdIdThread = new Thread() {
            @Override
            public void run() {
                requestAdvertisingId(application);
            }
        };
        getAdIdThread.start();
    }

    private void requestAdvertisingId(Context context)
    {
        AdvertisingIdClient.Info adInfo = null;

        try {
            // On any of the caught exceptions adInfo stays null and so does the stored id.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException ignored) {
        }

        if (adInfo != null) {
            // Writing under the lock pairs with the synchronized getter, so other threads see the
            // value set here.
            synchronized (this) {
                advertisingId = adInfo.getId();
            }
        }
    }
}
