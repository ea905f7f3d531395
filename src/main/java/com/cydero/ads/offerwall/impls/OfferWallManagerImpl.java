/*
 * Runs one offer wall at a time through a mediator created in init, with load and show state kept
 * in three fields that the provider callbacks also update. loadFunnel is held from load start
 * until the wall is shown or a load or show fails, isAdLoaded marks a provider-ready load, and
 * isAdShowing covers a show from request to finish or failure. Load and show must be called on the
 * UI thread; every request, outcome and rejection is logged with the load and show funnels.
 */
package com.cydero.ads.offerwall.impls;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import com.cydero.ads.OfferWallLoadListener;
import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.offerwall.interfaces.OfferWallManager;
import com.cydero.ads.offerwall.interfaces.OfferWallMediator;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderLoadListener;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderShowListener;
import com.cydero.ads.offerwall.interfaces.OfferwallOnConnectListener;
import com.cydero.ads.offerwall.mediators.DelegateMediator;
import com.cydero.ads.utils.CalledFromWrongThreadException;
import com.cydero.ads.utils.Utils;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.cydero.ads.manager.enums.AdFailureReason.ALREADY_DISPLAYING;
import static com.cydero.ads.manager.enums.AdFailureReason.ALREADY_LOADED;
import static com.cydero.ads.manager.enums.AdFailureReason.ALREADY_LOADING;
import static com.cydero.ads.manager.enums.AdFailureReason.WRONG_THREAD;
import static com.cydero.ads.utils.logging.AdLog.extra;
import static com.cydero.ads.utils.logging.enums.SystemLayer.SYSTEM;

public class OfferWallManagerImpl implements OfferWallManager {
    private static final String TAG = OfferWallManagerImpl.class.getSimpleName();

    // Mediator
    protected OfferWallMediator mediator;

    // Funnel to associate loads with shows
    private Funnel loadFunnel;

    // Descriptors for the current state of this instance
    private boolean isAdLoaded;
    /**
     * While true, further show requests are refused with ALREADY_DISPLAYING.
     */
    private boolean isAdShowing;

    /**
     * Must run first: mediator stays null until here and every other method dereferences it.
     * Returns this for chaining; the optional connect listener reaches the provider through the
     * mediator.
     */
    public OfferWallManager init(Application application,
                                 AdManagerConfig config,
                                 @Nullable OfferwallOnConnectListener offerwallOnConnectListener) {

        mediator = new DelegateMediator(Providers.getInstance().getTapjoy());

        if (offerwallOnConnectListener != null) {
            mediator.addOfferwallOnConnectListener(offerwallOnConnectListener);
        }

        return this;
    }

    @Override
    public void loadOfferWall(@NotNull Funnel funnel, @NotNull Activity activity, @NotNull OfferWallLoadListener listener) {
        log(funnel, null, EventType.AD_LOAD_REQUESTED);

        // Off-thread calls are only logged as failed, with the exception attached as an extra.
        if (!Utils.isOnUiThread()) {
            log(funnel, null, EventType.AD_LOAD_FAILED, extra(WRONG_THREAD),
                    extra("error", new CalledFromWrongThreadException(
                            "Load/show ad methods must be called on the UI thread")));
        } else if (loadFunnel != null) {
            // loadFunnel still set means an earlier load is pending or not yet shown; for example,
            // once onOfferWallReady has set isAdLoaded a second call gets ALREADY_LOADED, and
            // before that it gets ALREADY_LOADING.
            AdFailureReason reason = isAdLoaded ? ALREADY_LOADED : ALREADY_LOADING;
            log(funnel, null, EventType.AD_LOAD_FAILED, extra(reason));
            listener.onFailure(reason);
        } else {
            // Claimed before calling the provider so overlapping load requests are refused.
            loadFunnel = funnel;
            mediator.loadOfferWall(funnel, activity, new OfferWallProviderLoadListener() {
                @Override
                public void onOfferWallReady() {
                    log(funnel, null, EventType.AD_LOAD_SUCCEEDED, extra("duration",
                            funnel.sinceStart()));
                    isAdLoaded = true;
                    listener.onOfferWallReady();
                }

                @Override
                public void onFailure(AdFailureReason reason) {
                    log(funnel, null, EventType.AD_LOAD_FAILED, extra(reason),
                            extra("duration", funnel.sinceStart()));
                    // Clearing the funnel lets the next load request start afresh.
                    loadFunnel = null;
                    listener.onFailure(reason);
                }
            });
        }
    }

    @Override
    public boolean isOfferWallAvailable() {
        // Delegated to the mediator; isAdLoaded is not consulted.
        return mediator.isOfferWallAvailable();
    }

    @Override
    public void showOfferWall(@NotNull Funnel funnel, @NotNull Activity activity, @NotNull OfferWallShowListener listener) {
        log(null, funnel, EventType.AD_DISPLAY_REQUESTED);

        if (!Utils.isOnUiThread()) {
            log(null, funnel, EventType.AD_DISPLAY_FAILED, extra(WRONG_THREAD),
                    extra("error", new CalledFromWrongThreadException(
                            "Load/show ad methods must be called on the UI thread")));
        } else if (!isAdShowing) {
            // Set before the provider call so a repeat show arriving before any callback is
            // refused; isAdLoaded is not checked.
            isAdShowing = true;

            mediator.showOfferWall(funnel, activity, new OfferWallProviderShowListener() {
                Funnel showFunnel = funnel;
                // Snapshot of the outer load funnel at show time, shadowing the outer field, so
                // later callbacks still log the pair after onOfferWallShown clears it; outer
                // writes use OfferWallManagerImpl.this.
                Funnel loadFunnel = OfferWallManagerImpl.this.loadFunnel;

                @Override
                public void onOfferWallShown() {
                    log(loadFunnel, showFunnel, EventType.AD_DISPLAYED);

                    // Load state clears here while isAdShowing stays true, so a new load may start
                    // with the wall still open.
                    OfferWallManagerImpl.this.loadFunnel = null;
                    isAdLoaded = false;

                    listener.onOfferWallShown();
                }

                @Override
                public void onOfferWallFinished() {
                    log(loadFunnel, showFunnel, EventType.AD_DISMISSED);

                    // Only finish or failure ends the showing state and reopens showOfferWall.
                    isAdShowing = false;

                    listener.onOfferWallFinished();
                }

                @Override
                public void onFailure(AdFailureReason reason) {
                    log(loadFunnel, showFunnel, EventType.AD_DISPLAY_FAILED, extra(reason));

                    // A failed show resets all three fields to their initial idle values.
                    OfferWallManagerImpl.this.loadFunnel = null;
                    isAdLoaded = false;
                    isAdShowing = false;

                    listener.onFailure(reason);
                }
            });
        } else {
            log(null, funnel, EventType.AD_DISPLAY_FAILED, extra(ALREADY_DISPLAYING));
        }
    }

    @SafeVarargs
    private final void log(Funnel loadFunnel, Funnel showFunnel, EventType eventType,
                           Pair<String, Object>... extras) {
        // All events are tagged SYSTEM, AdNetwork.None and OFFERWALL; load events pass only the
        // load funnel, and show requests and rejections only the show funnel, leaving the other
        // null.
        AdLog.log(loadFunnel, showFunnel, SYSTEM, AdNetwork.None, AdType.OFFERWALL, eventType,
                extras);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Lifecycle callbacks pass unchanged to the mediator.
        mediator.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mediator.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mediator.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mediator.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mediator.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        mediator.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mediator.onActivityDestroyed(activity);
    }
}
