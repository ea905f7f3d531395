package com.mopub.mobileads;

/**
 * Part of the MoPub SDK stand-in: the Google AdMob rewarded video adapter (its network is not here).
 */
public class GooglePlayServicesRewardedVideo extends UnservedNetworkRewardedVideo {
}
