/*
 * Fails every load and show through the listener at once, on the calling thread, and keeps no
 * state. Activity events reach the empty inherited callbacks.
 */
package com.cydero.ads.offerwall.impls;

import android.app.Activity;

import com.cydero.ads.OfferWallLoadListener;
import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.offerwall.interfaces.OfferWallManager;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;

import org.jetbrains.annotations.NotNull;

/**
 * The offer wall switched off in the config: there is never a wall, so loads and shows fail with
 * NO_FILL.
 */
public class OfferWallManagerDisabled extends EmptyActivityLifecycleCallbacks implements OfferWallManager {
    @Override
    public void loadOfferWall(@NotNull Funnel funnel, @NotNull Activity activity, @NotNull OfferWallLoadListener listener) {
        listener.onFailure(AdFailureReason.NO_FILL);
    }

    @Override
    public boolean isOfferWallAvailable() {
        // False in every case, so a caller that checks before showing never gets to showOfferWall.
        return false;
    }

    @Override
    public void showOfferWall(@NotNull Funnel funnel, @NotNull Activity activity, @NotNull OfferWallShowListener listener) {
        listener.onFailure(AdFailureReason.NO_FILL);
    }
}
