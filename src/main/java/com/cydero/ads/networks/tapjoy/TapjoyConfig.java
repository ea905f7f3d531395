/*
 * Holds the Tapjoy API key and four placement names, read from bundled string resources by the
 * fromResources factory.
 */
package com.cydero.ads.networks.tapjoy;

import android.content.Context;

import com.cydero.ads.utils.resources.JarableResources;

public class TapjoyConfig {
    /**
     * Passed to Tapjoy.connect by the provider; the placement fields name the placements it
     * requests.
     */
    public final String apiKey;
    public final String incentivizedPlacement;
    public final String interstitialPlacement;
    public final String offerWallPlacement;
    public final String appLaunchPlacement;

    public TapjoyConfig(String apiKey, String incentivizedPlacement, String interstitialPlacement, String offerWallPlacement, String appLaunchPlacement) {
        this.apiKey = apiKey;
        this.incentivizedPlacement = incentivizedPlacement;
        this.interstitialPlacement = interstitialPlacement;
        this.offerWallPlacement = offerWallPlacement;
        this.appLaunchPlacement = appLaunchPlacement;
    }

    /**
     * Looks up each value by its resource key through JarableResources and passes them to the
     * constructor in this order: key, incentivized, interstitial, offer wall, app launch.
     */
    public static TapjoyConfig fromResources(Context context) {
        JarableResources r = new JarableResources(context);
        String apiKey = r.getString("cydero.ads_config.network.tapjoy_api.key");
        String incentivizedPlacement = r.getString("cydero.ads_config.network.tapjoy_incentivized.placement");
        String interstitialPlacement = r.getString("cydero.ads_config.network.tapjoy_interstitial.placement");
        String offerWallPlacement = r.getString("cydero.ads_config.network.tapjoy_offerwall.placement");
        String appLaunchPlacement = r.getString("cydero.ads_config.network.tapjoy_applaunch.placement");

        return new TapjoyConfig(apiKey, incentivizedPlacement, interstitialPlacement, offerWallPlacement, appLaunchPlacement);
    }
}
