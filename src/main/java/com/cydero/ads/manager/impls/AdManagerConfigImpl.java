/*
 * Holds the ad manager settings: five per-format enable switches, the per-network configuration
 * and two control URLs. Values are set once through the constructor and only read back through the
 * getters, since the class has no setters. fromResources builds an instance by reading each value
 * from a named resource key through JarableResources, and delegates the network settings to
 * NetworkConfig.fromResources with the same context and debug flag.
 */
package com.cydero.ads.manager.impls;

import android.content.Context;

import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.NetworkConfig;
import com.cydero.ads.utils.resources.JarableResources;

public class AdManagerConfigImpl implements AdManagerConfig
{
    private boolean bannersEnabled;

    private boolean interstitialsEnabled;

    private boolean incentivizedEnabled;

    private boolean offerWallEnabled;

    private boolean contextualAdEnabled;

    private NetworkConfig networkConfig;

    private String incentivizedControlUrl;

    private String interstitialControlUrl;

    /**
     * Stores each argument as given with no validation, so a null network config or URL is handed
     * back unchanged by its getter. Argument order matters: banners, interstitials, incentivized,
     * offer wall and contextual ad flags, then the network config, then the incentivized URL
     * before the interstitial URL; swapping the two strings or two booleans still compiles.
     */
    public AdManagerConfigImpl(boolean bannersEnabled, boolean interstitialsEnabled, boolean incentivizedEnabled, boolean offerWallEnabled, boolean contextualAdEnabled, NetworkConfig networkConfig, String incentivizedControlUrl, String interstitialControlUrl) {
        this.bannersEnabled = bannersEnabled;
        this.interstitialsEnabled = interstitialsEnabled;
        this.incentivizedEnabled = incentivizedEnabled;
        this.offerWallEnabled = offerWallEnabled;
        this.contextualAdEnabled = contextualAdEnabled;
        this.networkConfig = networkConfig;
        this.incentivizedControlUrl = incentivizedControlUrl;
        this.interstitialControlUrl= interstitialControlUrl;
    }

    @Override
    public boolean bannersEnabled()
    {
        return bannersEnabled;
    }

    @Override
    public boolean interstitialsEnabled()
    {
        return interstitialsEnabled;
    }

    @Override
    public boolean incentivizedEnabled()
    {
        return incentivizedEnabled;
    }

    @Override
    public boolean offerWallEnabled()
    {
        return offerWallEnabled;
    }

    @Override
    public NetworkConfig getNetworkConfig() {
        return networkConfig;
    }

    @Override
    public String getIncentivizedControlUrl()
    {
        return incentivizedControlUrl;
    }

    @Override
    public String getInterstitialControlUrl()
    {
        return interstitialControlUrl;
    }

    @Override
    public boolean contextualAdEnabled()
    {
        return contextualAdEnabled;
    }

    /**
     * Each field is read from its own resource key, and isDebugMode is not used here except to
     * pass it on.
     */
    public static AdManagerConfigImpl fromResources(Context context, Boolean isDebugMode) {
        JarableResources resources = new JarableResources(context);
        boolean bannersEnabled = resources.getBoolean("cydero.ads_config_banners.enabled");
        boolean interstitialsEnabled = resources.getBoolean("cydero.ads_config_interstitials.enabled");
        boolean incentivizedEnabled = resources.getBoolean("cydero.ads_config_incentivized.enabled");
        boolean offerWallEnabled = resources.getBoolean("cydero.ads_config_offerwall.enabled");
        boolean contextualAdEnabled = resources.getBoolean("cydero.ads_config_contextualad.enabled");
        String incentivizedControlUrl = resources.getString("cydero.ads_config_incentivized_control.url");
        // Only the network settings receive the debug flag; the enable switches and control URLs
        // are read the same way in either mode.
        NetworkConfig networkConfig = NetworkConfig.fromResources(context, isDebugMode);
        String interstitialControlUrl = resources.getString("cydero.ads_config_interstitial_control.url");
        // Argument order must match the constructor, keeping the incentivized URL ahead of the
        // interstitial URL.
        return new AdManagerConfigImpl(
                bannersEnabled,
                interstitialsEnabled,
                incentivizedEnabled,
                offerWallEnabled,
                contextualAdEnabled,
                networkConfig,
                incentivizedControlUrl,
                interstitialControlUrl
        );
    }
}
