/*
 * Operations an offer wall source supplies: load and show with result listeners, an availability
 * check, its network identity, connect listeners, and activity lifecycle callbacks.
 */
package com.cydero.ads.offerwall.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.utils.logging.enums.AdNetwork;

public interface OfferWallProvider extends Application.ActivityLifecycleCallbacks
{
    void loadOfferWall(Funnel funnel, Activity activity, OfferWallProviderLoadListener listener);
    boolean isOfferWallAvailable();
    void showOfferWall(Funnel funnel, Activity activity, OfferWallProviderShowListener listener);
    AdNetwork network();
    void addOfferwallOnConnectListener(OfferwallOnConnectListener offerwallOnConnectListener);
}
