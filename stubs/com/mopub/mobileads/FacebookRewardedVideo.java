package com.mopub.mobileads;

/**
 * Part of the MoPub SDK stand-in: the Facebook Audience Network rewarded video adapter (its network is not here).
 */
public class FacebookRewardedVideo extends UnservedNetworkRewardedVideo {
}
