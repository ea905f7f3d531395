/*
 * Places one banner at a time into a caller's container, using a mediator taken from Providers in
 * init, and logs load and display events through AdLog. placeBannerAd must run on the UI thread.
 * It removes any earlier banner, then wraps the new one in a RefreshingBanner, which asks the
 * mediator to create the ad, adds its view to the container and forwards created, loaded, failed
 * and clicked events to the caller's listener. Each RefreshingBanner registers application-wide
 * lifecycle callbacks to track whether its own activity is paused, and destroys its banner when
 * that activity is destroyed. The manager's own lifecycle methods pass straight through to the
 * mediator.
 */
package com.cydero.ads.banner.impls;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import com.cydero.ads.BannerListener;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerAdManager;
import com.cydero.ads.banner.interfaces.BannerAdMediator;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.utils.CalledFromWrongThreadException;
import com.cydero.ads.utils.Utils;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import org.jetbrains.annotations.NotNull;

public class BannerAdManagerImpl implements BannerAdManager {

    private static final String TAG = BannerAdManagerImpl.class.getSimpleName();
    private static final double DEFAULT_REFRESH_MINIMUM_VISIBILITY_RATIO = 0.5; // refresh container cannot be less than 50% visible
    private static final long DEFAULT_REFRESH_INTERVAL_MILLISECONDS = 30000; // 30 seconds
    private static final long DEFAULT_RETRY_INTERVAL_MILLISECONDS = 5000; // 5 seconds

    protected long refreshIntervalMilliseconds = DEFAULT_REFRESH_INTERVAL_MILLISECONDS;
    protected long retryIntervalMilliseconds = DEFAULT_RETRY_INTERVAL_MILLISECONDS;
    /**
     * Compared with the visible share of the container's area in isContainerVisible. At 0.5, at
     * least half the area must be on screen.
     */
    protected double refreshMinimumVisibilityRatio = DEFAULT_REFRESH_MINIMUM_VISIBILITY_RATIO;

    /**
     * Set by init and used by every lifecycle pass-through, so those methods need init to have run
     * first.
     */
    protected BannerAdMediator mediator;

    /**
     * The single banner currently placed, or null. placeBannerAd replaces it and removeBannerAd
     * clears it.
     */
    private RefreshingBanner refreshingBanner;
    /**
     * Static, so it is shared by every manager instance. It becomes true on the first
     * placeBannerAd call that runs on the UI thread, and nothing here resets it.
     */
    private static Boolean isBannerCached = false;

    @NotNull
    public BannerAdManager init(Application application, AdManagerConfig adManagerConfig) {
        // Takes the mediator from the Providers singleton. The application and config arguments
        // are not read here.
        mediator = Providers.getInstance().getMopubMediator();
        return this;
    }

    @Override
    public void setRefreshIntervalMilliseconds(long refreshInterval) {
        this.refreshIntervalMilliseconds = refreshInterval;
    }

    @Override
    public void setRetryIntervalMilliseconds(long retryInterval) {
        this.retryIntervalMilliseconds = retryInterval;
    }

    @Override
    public void setRefreshMinimumVisibilityRatio(double ratio) {
        this.refreshMinimumVisibilityRatio = ratio;
    }

    @Override
    public void placeBannerAd(@NotNull Funnel funnel, @NotNull Activity activity, @NotNull final FrameLayout container, @NotNull final BannerListener listener) {
        // Both requests are logged before the thread check. A wrong-thread call therefore shows up
        // in the log as requested and then failed, for both load and display.
        log(funnel, EventType.AD_LOAD_REQUESTED);
        log(funnel, EventType.AD_DISPLAY_REQUESTED);
        // Off the UI thread nothing is placed, the earlier banner is kept, and the listener gets
        // no callback, because the failure is only logged.
        if (!Utils.isOnUiThread()) {
            log(funnel, EventType.AD_LOAD_FAILED, AdLog.extra("error", new CalledFromWrongThreadException()));
            log(funnel, EventType.AD_DISPLAY_FAILED, AdLog.extra("error", new CalledFromWrongThreadException()));
            return;
        }
        if (!isBannerCached) {
            isBannerCached = true;
        }
        // A banner still placed is removed first, so removeBannerAd always reaches the only one.
        removeBannerAd();
        // The mediator field is captured at this point, so a later init does not change which
        // mediator this banner uses. The constructor registers the lifecycle callbacks before
        // placeBanner requests the ad.
        refreshingBanner = new RefreshingBanner(funnel, activity, container, listener, mediator);
        refreshingBanner.placeBanner();
    }

    @SafeVarargs
    private final void log(Funnel funnel, EventType eventType, Pair<String, Object>... extras) {
        AdLog.log(funnel, funnel, SystemLayer.SYSTEM, AdNetwork.None, AdType.BANNER, eventType, extras);
    }

    @Override
    public void removeBannerAd() {
        // Does nothing if no banner is placed. The removed banner stops watching its activity.
        if (refreshingBanner != null) {
            refreshingBanner.destroyBannerAd();
            // The callbacks are registered on the application, which outlives the activity. Until
            // they are unregistered, the application keeps the banner and its activity reachable.
            refreshingBanner.activity.getApplication().unregisterActivityLifecycleCallbacks(refreshingBanner.activityLifecycleCallbacks);
            refreshingBanner = null;
        }
    }

    /**
     * The lifecycle methods from here on each forward to the mediator unchanged. They are separate
     * from the per-banner callbacks that RefreshingBanner registers.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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

    /**
     * Holds the state of one placed banner: its activity, container, listener and latest funnel,
     * plus a paused flag that lifecycle callbacks it registers itself keep current.
     */
    private class RefreshingBanner {
        /**
         * Replaced by the funnel from each successful load, so the dismissal that destroyBannerAd
         * logs goes against the loaded funnel.
         */
        private Funnel funnel;
        /**
         * Set when the mediator reports the banner as created, and null until then, which both
         * destroy paths check for.
         */
        AdBanner currentAdBanner;
        Activity activity;
        FrameLayout container;
        BannerListener bannerListener;
        /**
         * True from a pause until the next resume of this banner's own activity, and left true
         * once that activity is destroyed.
         */
        boolean activityPaused;
        BannerAdMediator bannerAdMediator;
        boolean pausedLongerThanRefresh;

        /**
         * Registered on the application in the constructor. It is unregistered by removeBannerAd
         * or when the activity is destroyed.
         */
        Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

        public RefreshingBanner(Funnel funnel, Activity activity, FrameLayout container, BannerListener bannerListener, BannerAdMediator bannerAdMediator) {
            this.funnel = funnel;
            this.activity = activity;
            this.container = container;
            this.bannerListener = bannerListener;
            this.bannerAdMediator = bannerAdMediator;

            activityPaused = false;
            pausedLongerThanRefresh = false;

            // These callbacks fire for every activity in the application, so each handler first
            // checks for this banner's activity before acting.
            activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (activity == RefreshingBanner.this.activity) {
                        activityPaused = false;
                        if (pausedLongerThanRefresh) {
                            pausedLongerThanRefresh = false;
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (activity == RefreshingBanner.this.activity) {
                        activityPaused = true;
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity == RefreshingBanner.this.activity) {
                        activityPaused = true;
                        // Unregisters itself so the application stops holding this banner, then
                        // destroys the mediator's banner if one was created.
                        activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
                        if (currentAdBanner != null) {
                            currentAdBanner.destroy();
                        }
                    }
                }
            };
            activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }

        /**
         * Creates a banner through the mediator and adds its view to the container.
         */
        public void placeBanner() {
            // All results arrive through this listener. A failure empties the container but leaves
            // this RefreshingBanner as the current one, so removeBannerAd still runs its cleanup
            // later.
            bannerAdMediator.createBannerAd(funnel, activity, new BannerProviderListener() {
                @Override
                public void onBannerCreated(View bannerView, final AdBanner adBanner) {
                    // Stored before the view is added, so that the handle given to the listener
                    // can reach it.
                    currentAdBanner = adBanner;
                    container.addView(bannerView);
                    if (bannerListener != null) {
                        // The caller gets a wrapper rather than the mediator's banner. Its destroy
                        // reads currentAdBanner at the moment it is called.
                        bannerListener.onBannerPlaced(new AdBanner() {
                            @Override
                            public void destroy() {
                                if (currentAdBanner != null) {
                                    currentAdBanner.destroy();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onBannerAdLoaded(Funnel loadedFunnel) {
                    // Keeps the loaded funnel for later dismissal logging. Load success, with the
                    // duration since the funnel started, and display are logged together.
                    funnel = loadedFunnel;
                    log(loadedFunnel, EventType.AD_LOAD_SUCCEEDED, AdLog.extra("duration", loadedFunnel.sinceStart()));
                    log(loadedFunnel, EventType.AD_DISPLAYED);
                    if (bannerListener != null) {
                        bannerListener.onBannerLoaded();
                    }
                }

                @Override
                public void onBannerLoadFailed(Funnel funnel, AdBanner adBanner, AdFailureReason adFailureReason) {
                    // The failed funnel is logged but not stored. The banner is destroyed and the
                    // container emptied before the listener is told, so the listener already sees
                    // an empty container.
                    log(funnel, EventType.AD_LOAD_FAILED, AdLog.extra(adFailureReason), AdLog.extra("duration", funnel.sinceStart()));
                    log(funnel, EventType.AD_DISPLAY_FAILED, AdLog.extra(adFailureReason));
                    adBanner.destroy();
                    container.removeAllViews();
                    if (bannerListener != null) {
                        bannerListener.onFailure(adFailureReason);
                    }
                }

                @Override
                public void onBannerClicked(Funnel funnel) {
                    log(funnel, EventType.AD_CLICKED);
                    // Logs the click against the funnel the mediator passes, then marks that
                    // funnel as clicked.
                    funnel.setHasRegisteredOnClick(true);
                }
            });
        }

        public void destroyBannerAd() {
            // Destroys through the mediator from Providers rather than the bannerAdMediator field,
            // then logs the dismissal against the latest funnel.
            Providers.getInstance().getMopubMediator().destroyBannerAd();
            log(funnel, EventType.AD_DISMISSED);
        }

        /**
         * True when the on-screen part of the container covers at least
         * refreshMinimumVisibilityRatio of its full area, and false when getGlobalVisibleRect
         * reports nothing visible. For example, a 100x200 container showing 100x120 gives
         * 12000/20000 = 0.6, which passes the default of 0.5.
         */
        private boolean isContainerVisible() {
            boolean viewVisible = false;
            Rect rect = new Rect();
            if (container.getGlobalVisibleRect(rect)) {
                // The areas are multiplied as long so that large views do not overflow int.
                long visibleArea = rect.width() * (long) rect.height();
                long containerArea = container.getWidth() * (long) container.getHeight();
                // The division is done in double, so a zero container area yields NaN or Infinity
                // instead of throwing ArithmeticException.
                double visibleRatio = (double) visibleArea / containerArea;
                viewVisible = visibleRatio >= refreshMinimumVisibilityRatio;
            }
            return viewVisible;
        }
    }
}
