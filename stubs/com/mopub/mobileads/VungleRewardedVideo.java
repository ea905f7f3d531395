package com.mopub.mobileads;

/**
 * Part of the MoPub SDK stand-in: the Vungle rewarded video adapter (its network is not here).
 */
public class VungleRewardedVideo extends UnservedNetworkRewardedVideo {
}
