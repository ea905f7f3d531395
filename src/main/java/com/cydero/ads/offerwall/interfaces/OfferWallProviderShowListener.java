/*
 * Receives a provider show's progress: shown, finished, or failure with a reason.
 */
package com.cydero.ads.offerwall.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface OfferWallProviderShowListener {
    void onOfferWallShown();
    void onOfferWallFinished();
    void onFailure(AdFailureReason reason);
}
