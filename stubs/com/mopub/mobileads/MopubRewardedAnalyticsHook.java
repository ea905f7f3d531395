package com.mopub.mobileads;

import java.util.Map;
import java.util.Set;

/**
 * Part of the MoPub SDK stand-in (a hook of the customised SDK): told of each rewarded custom event
 * load attempt and its result.
 */
public interface MopubRewardedAnalyticsHook {
    <T extends CustomEventRewardedAd> void onLoadCustomEvent(Class<T> customEventClass, String adapterId, Map<String, Object> localExtras, Map<String, String> serverExtras);

    <T extends CustomEventRewardedAd> void onRewardedVideoLoadSuccess(Class<T> customEventClass, String adapterId, Set<String> adUnitIds);

    <T extends CustomEventRewardedAd> void onRewardedVideoLoadFailure(Class<T> customEventClass, String adapterId, MoPubErrorCode errorCode, Set<String> adUnitIds);
}
