package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.MoPubReward;

import java.util.Map;

/**
 * Part of the MoPub SDK stand-in: a rewarded video custom event, the code that loads and plays one
 * network's rewarded video for a line item. It reports back through its listener.
 */
public abstract class CustomEventRewardedAd {

    public interface CustomEventRewardedAdListener {
        void onRewardedAdLoaded();

        void onRewardedAdFailed(MoPubErrorCode errorCode);

        void onRewardedAdStarted();

        void onRewardedAdClicked();

        void onRewardedAdPlaybackError(MoPubErrorCode errorCode);

        void onRewardedAdCompleted(MoPubReward reward);

        void onRewardedAdClosed();
    }

    protected abstract void loadRewardedAd(Activity activity, CustomEventRewardedAdListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showRewardedAd();

    protected abstract void onInvalidate();
}
