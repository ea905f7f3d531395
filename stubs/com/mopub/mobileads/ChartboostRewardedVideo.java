package com.mopub.mobileads;

/**
 * Part of the MoPub SDK stand-in: the Chartboost rewarded video adapter (its network is not here).
 */
public class ChartboostRewardedVideo extends UnservedNetworkRewardedVideo {
}
