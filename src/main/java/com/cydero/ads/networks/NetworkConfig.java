/*
 * Groups the MoPub and Tapjoy settings into one object that the ad manager config carries.
 */
package com.cydero.ads.networks;

import android.content.Context;

import com.cydero.ads.networks.mopub.MopubConfig;
import com.cydero.ads.networks.tapjoy.TapjoyConfig;

public class NetworkConfig {

    private MopubConfig mopubConfig;

    private TapjoyConfig tapjoyConfig;

    public NetworkConfig(MopubConfig mopubConfig, TapjoyConfig tapjoyConfig) {
        this.mopubConfig = mopubConfig;
        this.tapjoyConfig = tapjoyConfig;
    }

    public MopubConfig getMopubConfig() {
        return mopubConfig;
    }

    public TapjoyConfig getTapjoyConfig() {
        return tapjoyConfig;
    }

    /**
     * Both configs are read from the same context, but only the MoPub settings depend on
     * isDebugMode; the Tapjoy settings are read from the context alone.
     */
    public static NetworkConfig fromResources(Context context, Boolean isDebugMode) {
        MopubConfig mopubConfig = MopubConfig.fromResources(context, isDebugMode);
        TapjoyConfig tapjoyConfig = TapjoyConfig.fromResources(context);
        return new NetworkConfig(mopubConfig, tapjoyConfig);
    }
}
