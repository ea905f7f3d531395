package com.mopub.mobileads;

import com.cydero.ads.utils.logging.enums.AdNetwork;

/**
 * A custom event that tells which ad network it loads from, for the provider-level logs.
 */
public interface AdNetworkable {
    /**
     * Lets the logs name the ad network without knowing the custom event's class.
     */
    AdNetwork getAdNetwork();
}
