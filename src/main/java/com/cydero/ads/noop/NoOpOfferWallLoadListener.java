/*
 * Offer wall load listener whose ready and failure callbacks do nothing, ignoring the failure
 * reason.
 */
package com.cydero.ads.noop;

import com.cydero.ads.OfferWallLoadListener;
import com.cydero.ads.manager.enums.AdFailureReason;

public class NoOpOfferWallLoadListener implements OfferWallLoadListener {

    @Override
    public void onOfferWallReady() {
    }

    @Override
    public void onFailure(AdFailureReason reason) {

    }

}
