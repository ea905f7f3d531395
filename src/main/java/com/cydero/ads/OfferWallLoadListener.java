/*
 * Callbacks for loading an offer wall: ready, or failed with a reason.
 */
package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface OfferWallLoadListener {
    void onOfferWallReady();

    void onFailure(AdFailureReason adFailureReason);
}
