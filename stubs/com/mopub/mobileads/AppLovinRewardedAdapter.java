package com.mopub.mobileads;

/**
 * Part of the MoPub SDK stand-in: the AppLovin rewarded video adapter (its network is not here).
 */
public class AppLovinRewardedAdapter extends UnservedNetworkRewardedVideo {
}
