/*
 * Callbacks for loading an interstitial: ready, or failed with a reason.
 */
package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface InterstitialLoadListener {
    void onInterstitialReady();

    void onFailure(AdFailureReason adFailureReason);
}
