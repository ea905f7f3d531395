/*
 * Read-only view of the ad manager settings: per-format enable switches, network configuration,
 * and the incentivized and interstitial control URLs.
 */
package com.cydero.ads.manager.interfaces;

import com.cydero.ads.networks.NetworkConfig;

public interface AdManagerConfig {

    boolean bannersEnabled();

    boolean interstitialsEnabled();

    boolean incentivizedEnabled();

    boolean offerWallEnabled();

    NetworkConfig getNetworkConfig();

    String getIncentivizedControlUrl();

    String getInterstitialControlUrl();

    boolean contextualAdEnabled();

}
