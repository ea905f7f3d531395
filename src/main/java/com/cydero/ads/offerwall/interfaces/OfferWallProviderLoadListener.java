/*
 * Receives the outcome of a provider load: ready, or failure with a reason.
 */
package com.cydero.ads.offerwall.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface OfferWallProviderLoadListener {
    void onOfferWallReady();
    void onFailure(AdFailureReason reason);
}
