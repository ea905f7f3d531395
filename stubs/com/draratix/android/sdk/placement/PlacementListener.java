package com.draratix.android.sdk.placement;

import com.draratix.android.sdk.core.DraraTixErrors;

/** Stand-in for the ad network's placement callbacks (the network's SDK is not here). */
public interface PlacementListener {
    void onAdStarted(Placement placement);

    void onAdClosed(Placement placement, boolean finished);

    void onAdDisplayError(Placement placement, DraraTixErrors error);

    void onAdAvailable(Placement placement);

    void onAdNotAvailable(Placement placement);
}
