/*
 * Public contract for loading, checking and showing an offer wall with caller-supplied funnels and
 * listeners; it also receives activity lifecycle callbacks so implementations can pass them on.
 */
package com.cydero.ads.offerwall.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.OfferWallLoadListener;
import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.funnel.Funnel;

import org.jetbrains.annotations.NotNull;

public interface OfferWallManager extends Application.ActivityLifecycleCallbacks {
    void loadOfferWall(@NotNull Funnel funnel, @NotNull Activity activity, @NotNull OfferWallLoadListener listener);

    boolean isOfferWallAvailable();

    void showOfferWall(@NotNull Funnel funnel, @NotNull Activity activity, @NotNull OfferWallShowListener listener);
}
