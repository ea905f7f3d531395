package com.draratix.android.sdk.placement;

import com.draratix.android.sdk.core.DraraTix;
import com.draratix.android.sdk.core.DraraTixErrors;

/**
 * Stand-in for an ad network placement (the network's SDK is not here). A load is filled with an
 * ad the network has on offer for this placement's name, else it reports no ad; showing uses the
 * loaded ad up, and {@link #close} plays the user closing it. Answers come on the main thread.
 */
public class Placement {
    private final DraraTix network;
    private final String name;
    private PlacementListener listener;
    private boolean adAvailable;

    public Placement(DraraTix network, String name) {
        this.network = network;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Placement setPlacementListener(PlacementListener listener) {
        this.listener = listener;
        return this;
    }

    public void loadAd() {
        network.post(new Runnable() {
            @Override
            public void run() {
                adAvailable = adAvailable || network.takeAd(name);
                if (adAvailable) {
                    listener.onAdAvailable(Placement.this);
                } else {
                    listener.onAdNotAvailable(Placement.this);
                }
            }
        });
    }

    public boolean isAdAvailable() {
        return adAvailable;
    }

    public void showAd() {
        final boolean showing = adAvailable;
        adAvailable = false;
        network.post(new Runnable() {
            @Override
            public void run() {
                if (showing) {
                    listener.onAdStarted(Placement.this);
                } else {
                    listener.onAdDisplayError(Placement.this, DraraTixErrors.NO_AD_AVAILABLE);
                }
            }
        });
    }

    /** The user closes the ad shown; {@code finished} tells whether it played to its end. */
    public void close(boolean finished) {
        listener.onAdClosed(this, finished);
    }
}
