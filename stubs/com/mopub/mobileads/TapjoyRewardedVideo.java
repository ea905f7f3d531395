package com.mopub.mobileads;

/**
 * Part of the MoPub SDK stand-in: the Tapjoy rewarded video adapter (its network is not here).
 */
public class TapjoyRewardedVideo extends UnservedNetworkRewardedVideo {
}
