/*
 * Callbacks while an interstitial shows: shown, finished, or failed with a reason.
 */
package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface InterstitialShowListener {
    void onInterstitialShown();

    void onInterstitialFinished();

    void onFailure(AdFailureReason adFailureReason);
}
