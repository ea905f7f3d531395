/*
 * Holds the MoPub interstitial, banner and medium-rectangle ad unit ids, loads them from string
 * resources using either the debug or the release keys, and maps a MoPub event's ad type string to
 * the logging AdType.
 */
package com.cydero.ads.networks.mopub;

import android.content.Context;

import com.mopub.common.event.BaseEvent;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.resources.JarableResources;

public class MopubConfig {

    public String interstitialId;
    public String bannerId;
    public String medrectId;

    /**
     * Each id is stored as given with no check, so null or empty ids pass through.
     */
    public MopubConfig(String interstitialId, String bannerId, String medrectId) {
        this.interstitialId = interstitialId;
        this.bannerId = bannerId;
        this.medrectId = medrectId;
    }

    public static MopubConfig fromResources(Context context, Boolean isDebug) {
        JarableResources adsResources = new JarableResources(context);

        // isDebug is a boxed Boolean that the if unboxes, so a null argument throws
        // NullPointerException; true picks the keys with the debug segment.
        if(isDebug) {
            return new MopubConfig(
                adsResources.getString("cydero.ads_config.network.mopub_interstitial.debug.id"),
                adsResources.getString("cydero.ads_config.network.mopub_banner.debug.id"),
                adsResources.getString("cydero.ads_config.network.mopub_medrect.debug.id")
            );
        }

        return new MopubConfig(
            adsResources.getString("cydero.ads_config.network.mopub_interstitial.id"),
            adsResources.getString("cydero.ads_config.network.mopub_banner.id"),
            adsResources.getString("cydero.ads_config.network.mopub_medrect.id")
        );
    }

    /**
     * The match is exact and case-sensitive; any other ad type string, including null, gives NONE.
     */
    public static AdType adType(BaseEvent event) {
        if ("mraid".equals(event.getAdType())) {
            return AdType.INTERSTITIAL;
        } else if ("rewarded_video".equals(event.getAdType())) {
            return AdType.REWARDED;
        } else {
            return AdType.NONE;
        }
    }
}
