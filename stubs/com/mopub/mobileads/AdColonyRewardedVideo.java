package com.mopub.mobileads;

/**
 * Part of the MoPub SDK stand-in: the AdColony rewarded video adapter (its network is not here).
 */
public class AdColonyRewardedVideo extends UnservedNetworkRewardedVideo {
}
