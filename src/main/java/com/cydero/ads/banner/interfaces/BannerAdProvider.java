/*
 * Banner source for one ad network: creates a banner for a funnel and activity, reports through a
 * listener, and receives activity lifecycle callbacks.
 */
package com.cydero.ads.banner.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.utils.logging.enums.AdNetwork;

public interface BannerAdProvider extends Application.ActivityLifecycleCallbacks {
    void createBannerAd(Funnel funnel, Activity activity, BannerProviderListener listener);

    AdNetwork network();
}
