/*
 * Interstitial show listener whose shown, finished and failure callbacks all do nothing,
 * discarding any failure reason passed in.
 */
package com.cydero.ads.noop;

import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;

public class NoOpInterstitialShowListener implements InterstitialShowListener {

    @Override
    public void onInterstitialShown() {
    }

    @Override
    public void onInterstitialFinished() {
    }

    @Override
    public void onFailure(AdFailureReason reason) {

    }
}
