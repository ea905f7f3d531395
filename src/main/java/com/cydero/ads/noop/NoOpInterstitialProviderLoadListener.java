/*
 * Provider-level interstitial load listener whose ready and load-failure callbacks do nothing and
 * ignore the failure reason they receive.
 */
package com.cydero.ads.noop;

import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.manager.enums.AdFailureReason;

public class NoOpInterstitialProviderLoadListener implements InterstitialProviderLoadListener {

    @Override
    public void onInterstitialReady() {
    }

    @Override
    public void onInterstitialLoadFailure(AdFailureReason reason) {

    }
}
