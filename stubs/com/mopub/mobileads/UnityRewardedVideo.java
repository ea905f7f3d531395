package com.mopub.mobileads;

/**
 * Part of the MoPub SDK stand-in: the Unity Ads rewarded video adapter (its network is not here).
 */
public class UnityRewardedVideo extends UnservedNetworkRewardedVideo {
}
