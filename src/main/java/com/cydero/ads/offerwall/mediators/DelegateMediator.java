/*
 * Mediator that passes every call to one fixed provider given at construction, with no selection
 * among networks. It changes behaviour in only two places: on load it marks the funnel's mediator
 * as None before delegating, and network() reports None rather than the provider's network.
 * Listeners given to load and show go to the provider as they are, so results reach the manager
 * directly.
 */
package com.cydero.ads.offerwall.mediators;

import android.app.Activity;
import android.os.Bundle;

import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.offerwall.interfaces.OfferWallMediator;
import com.cydero.ads.offerwall.interfaces.OfferWallProvider;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderLoadListener;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderShowListener;
import com.cydero.ads.offerwall.interfaces.OfferwallOnConnectListener;
import com.cydero.ads.utils.logging.enums.AdNetwork;

import static com.cydero.ads.utils.logging.enums.AdNetwork.None;

public class DelegateMediator implements OfferWallMediator {
    /**
     * Set once and never null-checked; a null provider shows up as a NullPointerException on the
     * first delegated call.
     */
    private final OfferWallProvider provider;

    public DelegateMediator(OfferWallProvider provider) {
        this.provider = provider;
    }

    @Override
    public void loadOfferWall(Funnel funnel, Activity activity, OfferWallProviderLoadListener listener) {
        // Set before delegating so the funnel already carries this value when the provider
        // receives it.
        funnel.setMediator(None);
        provider.loadOfferWall(funnel, activity, listener);
    }

    @Override
    public void showOfferWall(Funnel funnel, Activity activity, OfferWallProviderShowListener listener) {
        provider.showOfferWall(funnel, activity, listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        provider.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        provider.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        provider.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        provider.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        provider.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        provider.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        provider.onActivityDestroyed(activity);
    }

    @Override
    public AdNetwork network() {
        // Reports None for the mediator itself; the wrapped provider's network() is not consulted.
        return None;
    }

    @Override
    public void addOfferwallOnConnectListener(OfferwallOnConnectListener offerwallOnConnectListener) {
        provider.addOfferwallOnConnectListener(offerwallOnConnectListener);
    }

    @Override
    public boolean isOfferWallAvailable() {
        return provider.isOfferWallAvailable();
    }
}
