/*
 * Offer wall show listener whose shown, finished and failure callbacks all do nothing, ignoring
 * the failure reason passed in.
 */
package com.cydero.ads.noop;

import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;

public class NoOpOfferWallShowListener implements OfferWallShowListener {


    @Override
    public void onOfferWallShown() {
    }

    @Override
    public void onFailure(AdFailureReason reason) {

    }

    @Override
    public void onOfferWallFinished() {
    }
}
