package com.mopub.mobileads;

import android.app.Activity;

import java.util.Map;

/**
 * Part of the MoPub SDK stand-in: the base of the ad networks' rewarded adapters. Their network
 * SDKs are not here, so the network never has a video: a load fails with NETWORK_NO_FILL.
 */
public abstract class UnservedNetworkRewardedVideo extends CustomEventRewardedAd {
    @Override
    protected void loadRewardedAd(Activity activity, CustomEventRewardedAdListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        listener.onRewardedAdFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }

    /**
     * This is empty here, while the real network adapters play the network's video.
     */
    @Override
    protected void showRewardedAd() {
    }

    @Override
    protected void onInvalidate() {
    }
}
