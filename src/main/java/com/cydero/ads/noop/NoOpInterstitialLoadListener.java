/*
 * Interstitial load listener whose ready and failure callbacks do nothing; the failure reason is
 * ignored.
 */
package com.cydero.ads.noop;

import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.manager.enums.AdFailureReason;

public class NoOpInterstitialLoadListener implements InterstitialLoadListener {
    @Override
    public void onInterstitialReady() {
    }

    @Override
    public void onFailure(AdFailureReason reason) {
    }

}
