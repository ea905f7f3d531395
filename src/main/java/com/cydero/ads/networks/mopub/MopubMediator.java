/*
 * Bridges the MoPub SDK to the app's interstitial and banner mediation interfaces, logging each
 * step to AdLog against Funnel objects. loadInterstitialAd stores a new interstitial and its
 * funnel in fields. showInterstitialAd then swaps in a show listener and displays it, so a show
 * only succeeds after a load has made that interstitial ready. createBannerAd builds an
 * auto-refreshing banner and moves to a fresh funnel on each refresh, keeping it in a one-element
 * array that the callbacks read. Both paths install adapter factories that wrap each custom
 * event's listener, so provider events are logged with the network that served them. Activity
 * callbacks track leaving MoPub screens and tear down an interstitial whose activity is destroyed,
 * and keyword updates can turn off MoPub location awareness.
 */
package com.cydero.ads.networks.mopub;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.mopub.common.AdReport;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubBrowser;
import com.mopub.mobileads.AdNetworkable;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventBannerAdapter;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.CustomEventInterstitialAdapter;
import com.mopub.mobileads.DefaultInterstitialAdListener;
import com.mopub.mobileads.DelegateBanner;
import com.mopub.mobileads.DelegateInterstitial;
import com.mopub.mobileads.HookableMopubView;
import com.mopub.mobileads.MoPubActivity;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.RefreshListener;
import com.mopub.mobileads.factories.CustomEventBannerAdapterFactory;
import com.mopub.mobileads.factories.CustomEventBannerFactory;
import com.mopub.mobileads.factories.CustomEventInterstitialAdapterFactory;
import com.mopub.mobileads.factories.CustomEventInterstitialFactory;
import com.cydero.ads.Ads;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerAdMediator;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.interstitial.interfaces.InterstitialAdMediator;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.keywords.KeywordStore;
import com.cydero.ads.utils.keywords.KeywordStoreUpdateListener;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class MopubMediator extends EmptyActivityLifecycleCallbacks implements InterstitialAdMediator, BannerAdMediator, KeywordStoreUpdateListener {

    /**
     * Key of the MoPub error code extra logged by the interstitial/banner failure listeners.
     */
    public static final String EXTRA_MOPUB_ERROR_CODE = "com.mopub.error_code";

    /**
     * The interstitial of the latest load. It is null before any load, after a failed load of this
     * same object, or after its activity is destroyed; dismissal does not clear it.
     */
    MoPubInterstitial moPubInterstitial;

    MopubConfig config;

    KeywordStore keywordStore;

    /**
     * True when the most recently resumed activity was one of the MoPub activities matched by
     * isMopubActivity.
     */
    private boolean wasShowingMopubActivity;

    /**
     * The most recently created banner view and its handle; createBannerAd overwrites them and
     * destroyBannerAd clears them.
     */
    HookableMopubView moPubView;
    AdBanner adBanner;

    /**
     * Set while an interstitial show is in progress. It is cleared on dismiss, on show failure, or
     * when a non-MoPub activity resumes after a MoPub one.
     */
    @Nullable
    private InterstitialProviderShowListener showListener;

    /**
     * Listeners told when the current interstitial can no longer be shown; registration skips
     * duplicates.
     */
    private final List<InterstitialInvalidationListener> interstitialInvalidationListeners = new ArrayList<>();
    /**
     * Passed to each new interstitial as local extras; setLocalInterstitialExtras replaces this
     * map rather than merging into it.
     */
    private Map<String, Object> localInterstitialExtras = new HashMap<>();

    /**
     * Funnel of the latest interstitial load, handed to the show listener so display events are
     * logged against both the load funnel and the show funnel.
     */
    private Funnel loadFunnel;

    /**
     * Registers itself with the given store so later keyword updates reach onKeywordStoreUpdate.
     */
    public MopubMediator(MopubConfig config, KeywordStore keywordStore) {
        this.config = config;
        moPubInterstitial = null;
        this.keywordStore = keywordStore;
        keywordStore.addUpdateListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadInterstitialAd(final Funnel f, Activity activity, final InterstitialProviderLoadListener listener) {
        // Marks the funnel as mediated by MoPub before any event below is logged.
        f.setMediator(AdNetwork.MoPub);
        // Each load builds a new interstitial and overwrites the field, so only the latest load
        // can be shown or checked for readiness.
        moPubInterstitial = createInterstitialAd(activity, config.interstitialId);

        loadFunnel = f;

        // A null result from getKeywords means no targeting, and setKeywords is skipped.
        if (getKeywords() != null) {
            moPubInterstitial.setKeywords(getKeywords());
        }

        // The adapter factory is replaced so that each custom event created for this load is
        // wrapped in a DelegateInterstitial. Its loadInterstitial passes on a listener bound to
        // this load's funnel and network.
        moPubInterstitial.setCustomEventInterstitialAdapterFactory(new CustomEventInterstitialAdapterFactory() {
            @Override
            public CustomEventInterstitialAdapter internalCreate(MoPubInterstitial moPubInterstitial, String className, Map<String, String> serverExtras, long broadcastIdentifier, AdReport adReport) {
                return new CustomEventInterstitialAdapter(moPubInterstitial, className, serverExtras, broadcastIdentifier, adReport, new CustomEventInterstitialFactory() {
                    @Override
                    public CustomEventInterstitial internalCreate(String className) throws Exception {
                        final CustomEventInterstitial delegate = super.internalCreate(className);
                        return new DelegateInterstitial(delegate) {
                            @Override
                            public void loadInterstitial(final Context context, final CustomEventInterstitialListener customEventInterstitialListener, final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
                                // Custom events that implement AdNetworkable report their own
                                // network; any other is logged as MoPub.
                                AdNetwork network = delegate instanceof AdNetworkable ? ((AdNetworkable) delegate).getAdNetwork() : AdNetwork.MoPub;
                                super.loadInterstitial(
                                        context,
                                        WrappedInterstitialListener.wrap(customEventInterstitialListener, f, network),
                                        localExtras,
                                        serverExtras);
                            }
                        };
                    }
                });
            }
        });
        moPubInterstitial.setLocalExtras(getLocalInterstitialExtras());
        // Attached here and replaced by the show listener in showInterstitialAd, so these load
        // callbacks apply only until a show begins.
        moPubInterstitial.setInterstitialAdListener(createInterstitialLoadListener(f, listener));
        moPubInterstitial.load();

        // Logged after load() returns, with no show funnel yet.
        logInterstitial(f, null, EventType.AD_LOAD_REQUESTED);
    }

    /**
     * Builds the load-phase listener. Success logs and reports readiness. Failure maps the MoPub
     * error, logs both codes, notifies invalidation listeners, reports the failure, and then
     * destroys the failed interstitial.
     */
    protected DefaultInterstitialAdListener createInterstitialLoadListener(final Funnel f, final InterstitialProviderLoadListener listener) {
        return new DefaultInterstitialAdListener() {

            /**
             * Called when an interstitial has successfully loaded.
             *
             * @param interstitial The interstitial that loaded.
             */
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                logInterstitial(f, null, EventType.AD_LOAD_SUCCEEDED);
                listener.onInterstitialReady();
            }

            /**
             * Called when an interstitial has failed to load.
             *
             * @param interstitial The interstitial that failed to load.
             * @param errorCode    An enum for the reason the ad failed to load.
             */
            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                AdFailureReason mediatorError = getFailureReason(errorCode);
                logInterstitial(f, null, EventType.AD_LOAD_FAILED,
                        AdLog.extra(mediatorError),
                        AdLog.extra(EXTRA_MOPUB_ERROR_CODE, errorCode));

                // Invalidation listeners hear of the failure before the load listener does.
                invalidateInterstitial();

                listener.onInterstitialLoadFailure(mediatorError);
                // Only this load's interstitial is torn down: a retry from the callback above may
                // already have put its own in the fields, or an activity destroy cleared the field.
                if (moPubInterstitial == interstitial) {
                    loadFunnel = null;
                    moPubInterstitial = null;
                }
                // The failed interstitial is destroyed even when the fields already point at a
                // newer one.
                if (interstitial != null) {
                    interstitial.destroy();
                }
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInterstitialAvailable() {
        // Needs both a current interstitial and MoPub reporting it ready; it is false after any
        // teardown that set the field to null.
        return moPubInterstitial != null && moPubInterstitial.isReady();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showInterstitialAd(final Funnel showFunnel, Activity activity, final InterstitialProviderShowListener listener) {
        logInterstitial(null, showFunnel, EventType.AD_DISPLAY_REQUESTED);
        // Without a ready interstitial the show fails at once as NO_FILL, after the invalidation
        // listeners are notified, and nothing is displayed.
        if (moPubInterstitial == null || !moPubInterstitial.isReady()) {
            logInterstitial(null, showFunnel, EventType.AD_DISPLAY_FAILED, AdLog.extra(AdFailureReason.NO_FILL));
            invalidateInterstitial();
            listener.onInterstitialShowFailure(AdFailureReason.NO_FILL);
            return;
        }

        //assign the listener to the show() callback
        showListener = listener;
        // Swapping listeners here ends the load callbacks. The show listener logs against
        // loadFunnel from the latest load and against the given show funnel.
        moPubInterstitial.setInterstitialAdListener(createInterstitialShowListener(loadFunnel, showFunnel, listener));
        moPubInterstitial.show();
    }

    /**
     * Builds the show-phase listener. Dismissal and failure each detach it, destroy the
     * interstitial and clear showListener before the caller is told.
     */
    protected DefaultInterstitialAdListener createInterstitialShowListener(final Funnel loadFunnel, final Funnel f, final InterstitialProviderShowListener listener) {
        return new DefaultInterstitialAdListener() {
            /**
             * Called when an interstitial has successfully loaded.
             *
             * @param interstitial The interstitial that loaded.
             */
            @Override
            public void onInterstitialLoaded(final MoPubInterstitial interstitial) {
                // If the interstitial reports a load while this listener is attached, it is shown
                // at once rather than being reported to the load listener.
                interstitial.setInterstitialAdListener(this);
                interstitial.show();
            }

            /**
             * Called when an interstitial has failed to load.
             *
             * @param interstitial The interstitial that failed to load.
             * @param errorCode    An enum for the reason the ad failed to load.
             */
            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                AdFailureReason mediatorError = getFailureReason(errorCode);
                logInterstitial(loadFunnel, f, EventType.AD_DISPLAY_FAILED,
                        AdLog.extra(EXTRA_MOPUB_ERROR_CODE, errorCode),
                        AdLog.extra(mediatorError));

                // The listener is detached before destroy() so no further callbacks of this
                // interstitial reach this show.
                if (interstitial != null) {
                    interstitial.setInterstitialAdListener(null);
                    interstitial.destroy();
                }
                showListener = null;
                listener.onInterstitialShowFailure(mediatorError);
            }

            /**
             * Called when an interstitial has successfully appeared on screen.
             *
             * @param interstitial The interstitial which is now onscreen.
             */
            @Override
            public void onInterstitialShown(final MoPubInterstitial interstitial) {
                logInterstitial(loadFunnel, f, EventType.AD_DISPLAYED);
                listener.onInterstitialShown();
            }

            /**
             * Called when an interstitial has been dismissed.
             */
            @Override
            public void onInterstitialDismissed(final MoPubInterstitial interstitial) {
                logInterstitial(loadFunnel, f, EventType.AD_DISMISSED);

                // Dismissal ends this interstitial: it is detached and destroyed and showListener
                // is cleared, all before the caller's onInterstitialDismissed runs.
                if (interstitial != null) {
                    interstitial.setInterstitialAdListener(null);
                    interstitial.destroy();
                }
                showListener = null;
                listener.onInterstitialDismissed();
            }

            @Override
            public void onInterstitialClicked(final MoPubInterstitial interstitial) {
                logInterstitial(loadFunnel, f, EventType.AD_CLICKED);
                listener.onInterstitialClicked();
            }
        };
    }

    /**
     * Tells each registered listener, in registration order, that this mediator's interstitial is
     * no longer usable; the interstitial itself is left untouched.
     */
    @Override
    public void invalidateInterstitial() {
        for (InterstitialInvalidationListener interstitialInvalidationListener : interstitialInvalidationListeners) {
            interstitialInvalidationListener.onInterstitialInvalidated(this);
        }
    }

    @Override
    public void registerInterstitialInvalidationListener(final InterstitialInvalidationListener listener) {
        // contains uses equals, so the same listener registered twice is still notified only once.
        if (!interstitialInvalidationListeners.contains(listener)) {
            interstitialInvalidationListeners.add(listener);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * A MoPub activity followed by a resumed non-MoPub activity means the ad screen was left, and
     * showListener is dropped. Example: MraidActivity resumes, then the app's own activity
     * resumes, which clears it.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // track whether the mopub activity is displayed or not
        if (wasShowingMopubActivity && showListener != null && !isMopubActivity(activity)) {
            showListener = null;
        }
        // Recorded after the check so the next resume compares against this one.
        wasShowingMopubActivity = isMopubActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the interstitial created with the destroyed activity is torn down: listeners are
        // told first, then it is destroyed and the field cleared, while loadFunnel is left as it
        // is.
        if (moPubInterstitial != null && moPubInterstitial.getActivity().equals(activity)) {
            invalidateInterstitial();
            moPubInterstitial.destroy();
            moPubInterstitial = null;
        }
    }

    /**
     * Covers the MoPub ad, MRAID, MRAID video player and in-app browser activities.
     */
    private static boolean isMopubActivity(Activity activity) {
        return activity instanceof MoPubActivity ||
                activity instanceof MraidActivity ||
                activity instanceof MraidVideoPlayerActivity ||
                activity instanceof MoPubBrowser;
    }

    /**
     * Protected so that a subclass can supply the interstitial used by loadInterstitialAd.
     */
    protected MoPubInterstitial createInterstitialAd(Activity activity, String interstitialId) {
        return new MoPubInterstitial(activity, interstitialId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createBannerAd(final Funnel f, Activity activity, final BannerProviderListener listener) {
        f.setMediator(AdNetwork.MoPub);
        // One-element array so the refresh listener and the banner handle can move to a new funnel
        // after each refresh; they read element 0 at call time.
        final Funnel[] currentFunnel = new Funnel[] { f };

        // The first banner's request events are logged here at mediator level; later banners log
        // theirs in onRefresh.
        logBanner(currentFunnel[0], EventType.AD_LOAD_REQUESTED);
        logBanner(currentFunnel[0], EventType.AD_DISPLAY_REQUESTED);
        // The listeners below use this banner's own view and handle, not the fields, which a later
        // banner replaces.
        final HookableMopubView view = moPubView = new HookableMopubView(activity)
                .setCustomEventBannerAdapterFactory(getCustomEventBannerAdapterFactory(f));
        // Holds the handle, filled in below, because the refresh listener is created before the
        // AdBanner exists.
        final AdBanner[] banner = new AdBanner[1];

        moPubView.setAutorefreshEnabled(true);
        // Each refresh closes the current funnel with AD_DISMISSED at mediator and system layers
        // and starts a new funnel on the same placement. It logs the opportunity and request
        // events at system layer, then at mediator layer, and rebinds the listener and adapter
        // factory to the new funnel.
        moPubView.setRefreshListener(new RefreshListener() {
            @Override public void onRefresh() {
                // end the funnel for the current banner
                logBanner(currentFunnel[0], EventType.AD_DISMISSED);
                AdLog.log(
                        currentFunnel[0],
                        currentFunnel[0],
                        SystemLayer.SYSTEM,
                        AdNetwork.None,
                        AdType.BANNER,
                        EventType.AD_DISMISSED);

                // create new funnel for next banner
                currentFunnel[0] = new Funnel(currentFunnel[0].getPlacement(), true);
                AdLog.log(
                        currentFunnel[0],
                        currentFunnel[0],
                        SystemLayer.SYSTEM,
                        AdNetwork.None,
                        AdType.BANNER,
                        EventType.AD_LOAD_OPPORTUNITY_REACHED);
                AdLog.log(
                        currentFunnel[0],
                        currentFunnel[0],
                        SystemLayer.SYSTEM,
                        AdNetwork.None,
                        AdType.BANNER,
                        EventType.AD_DISPLAY_OPPORTUNITY_REACHED);
                AdLog.log(
                        currentFunnel[0],
                        currentFunnel[0],
                        SystemLayer.MEDIATOR,
                        AdNetwork.MoPub,
                        AdType.BANNER,
                        EventType.AD_LOAD_OPPORTUNITY_REACHED);
                AdLog.log(
                        currentFunnel[0],
                        currentFunnel[0],
                        SystemLayer.MEDIATOR,
                        AdNetwork.MoPub,
                        AdType.BANNER,
                        EventType.AD_DISPLAY_OPPORTUNITY_REACHED);
                AdLog.log(
                        currentFunnel[0],
                        currentFunnel[0],
                        SystemLayer.SYSTEM,
                        AdNetwork.None,
                        AdType.BANNER,
                        EventType.AD_LOAD_REQUESTED);
                AdLog.log(
                        currentFunnel[0],
                        currentFunnel[0],
                        SystemLayer.SYSTEM,
                        AdNetwork.None,
                        AdType.BANNER,
                        EventType.AD_DISPLAY_REQUESTED);
                // The mediator is set before the mediator-level request events, in the same order
                // createBannerAd uses for the first funnel.
                currentFunnel[0].setMediator(AdNetwork.MoPub);
                AdLog.log(
                        currentFunnel[0],
                        currentFunnel[0],
                        SystemLayer.MEDIATOR,
                        AdNetwork.MoPub,
                        AdType.BANNER,
                        EventType.AD_LOAD_REQUESTED);
                AdLog.log(
                        currentFunnel[0],
                        currentFunnel[0],
                        SystemLayer.MEDIATOR,
                        AdNetwork.MoPub,
                        AdType.BANNER,
                        EventType.AD_DISPLAY_REQUESTED);

                // set this callback on every refresh to ensure that the correct funnel is used
                view.setBannerAdListener(createBannerAdListener(currentFunnel[0], listener, banner[0]));
                // Custom events created after this are wrapped against the new funnel; adapters
                // already built keep the funnel they captured.
                view.setCustomEventBannerAdapterFactory(getCustomEventBannerAdapterFactory(currentFunnel[0]));
            }
        });

        // update keywords if present
        String keywords = getKeywords();
        // Keywords are read once here; onRefresh does not update them.
        if (keywords != null) {
            moPubView.setKeywords(keywords);
        }

        // destroy() logs AD_DISMISSED against whichever funnel is current, so a banner torn down
        // after several refreshes closes its latest funnel.
        adBanner = banner[0] = new AdBanner() {
            @Override public void destroy() {
                view.destroy();
                logBanner(currentFunnel[0], EventType.AD_DISMISSED);
            }
        };
        // The caller receives the view and handle before the ad unit is set and loading starts.
        if (listener != null) {
            listener.onBannerCreated(moPubView, adBanner);
        }
        moPubView.setAdUnitId(config.bannerId);
        // The first listener is bound to the first funnel; onRefresh replaces it for each later
        // funnel.
        moPubView.setBannerAdListener(createBannerAdListener(currentFunnel[0], listener, adBanner));
        moPubView.loadAd();
    }

    /**
     * Returns a factory whose adapters wrap each custom event banner, so its load callbacks pass
     * through WrappedBannerListener. Provider events are then logged against the given funnel and
     * the serving network, which is the event's own AdNetworkable value or else MoPub.
     */
    @NonNull
    private CustomEventBannerAdapterFactory getCustomEventBannerAdapterFactory(final Funnel f) {
        return new CustomEventBannerAdapterFactory() {
            @Override
            public CustomEventBannerAdapter internalCreate(@NonNull MoPubView moPubView, @NonNull String className, @NonNull Map<String, String> serverExtras, long broadcastIdentifier, @NonNull AdReport adReport) {
                return new CustomEventBannerAdapter(moPubView, className, serverExtras, broadcastIdentifier, adReport, new CustomEventBannerFactory() {
                    @Override
                    public CustomEventBanner internalCreate(String className) throws Exception {
                        final CustomEventBanner delegate = super.internalCreate(className);
                        return new DelegateBanner(delegate) {
                            @Override
                            protected void loadBanner(final Context context, final CustomEventBannerListener customEventBannerListener, final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
                                AdNetwork network = delegate instanceof AdNetworkable ? ((AdNetworkable) delegate).getAdNetwork() : AdNetwork.MoPub;
                                super.loadBanner(context, WrappedBannerListener.wrap(customEventBannerListener, f, network), localExtras, serverExtras);
                            }
                        };
                    }
                });
            }
        };
    }

    /**
     * Returns the stored map itself, so changes made through it affect later loads.
     */
    public Map<String, Object> getLocalInterstitialExtras() {
        return localInterstitialExtras;
    }

    /**
     * Set local extras to be passed to every MoPubInterstitial.
     * This can be helpful to allow external clients to interact with Custom Events
     * defined in the MoPub ad server by passing specific objects
     *
     * @param extras object to pass
     */
    public void setLocalInterstitialExtras(Map<String, Object> extras) {
        // A null map leaves the stored extras for later loads unchanged, while a live interstitial
        // receives the argument exactly as passed.
        if (extras != null) {
            localInterstitialExtras = extras;
        }
        if (moPubInterstitial != null){
            moPubInterstitial.setLocalExtras(extras);
        }
    }

    /**
     * Builds a banner listener tied to one funnel and handle. onRefresh builds a new one for each
     * funnel because the funnel is fixed when the listener is created.
     */
    protected MoPubView.BannerAdListener createBannerAdListener(final Funnel funnel, final BannerProviderListener listener, final AdBanner adBanner) {
        return new EmptyBannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                // Load success and display are both logged from this one callback.
                logBanner(funnel, EventType.AD_LOAD_SUCCEEDED);
                logBanner(funnel, EventType.AD_DISPLAYED);
                listener.onBannerAdLoaded(funnel);
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                AdFailureReason failureReason = getFailureReason(moPubErrorCode);
                logBanner(funnel, EventType.AD_LOAD_FAILED,
                        AdLog.extra(EXTRA_MOPUB_ERROR_CODE, moPubErrorCode),
                        AdLog.extra(failureReason));
                // Display failure is always logged as NO_FILL, whatever the mapped load reason.
                logBanner(funnel, EventType.AD_DISPLAY_FAILED,
                        AdLog.extra(AdFailureReason.NO_FILL));
                listener.onBannerLoadFailed(funnel, adBanner, failureReason);
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                logBanner(funnel, EventType.AD_CLICKED);
                listener.onBannerClicked(funnel);
            }
        };
    }

    /**
     * adBanner.destroy() already destroys the view, so the view is destroyed a second time here.
     * The fields are cleared, so a second call finds no banner.
     */
    public void destroyBannerAd() {
        if (adBanner != null) {
            adBanner.destroy();
            adBanner = null;
        }
        if (moPubView != null) {
            moPubView.destroy();
            moPubView = null;
        }
    }

    /**
     * Proxy call to {@link KeywordStore#toMopubString()}
     * Override this method if there is a need to customize the ad request
     * @return null or the target keywords
     */
    protected String getKeywords() {
        // Reads the global store from Ads rather than the keywordStore field; null means no
        // keywords.
        return Ads.getKeywordStore().toMopubString();
    }

    /**
     * Maps MoPub error codes to mediator reasons: NO_FILL stays NO_FILL, NETWORK_TIMEOUT and
     * NETWORK_INVALID_STATE become NETWORK_ERROR, and null or any other code becomes UNSPECIFIED.
     * It is package-visible so WrappedBannerListener can use it.
     */
    static AdFailureReason getFailureReason(MoPubErrorCode moPubErrorCode) {
        AdFailureReason mediatorError;
        if (moPubErrorCode == null) {
            mediatorError = AdFailureReason.UNSPECIFIED;
        } else {
            switch (moPubErrorCode) {
                case NO_FILL:
                    mediatorError = AdFailureReason.NO_FILL;
                    break;
                case NETWORK_TIMEOUT:
                case NETWORK_INVALID_STATE:
                    mediatorError = AdFailureReason.NETWORK_ERROR;
                    break;
                default:
                    mediatorError = AdFailureReason.UNSPECIFIED;
                    break;
            }
        }
        return mediatorError;
    }

    @Override
    public AdNetwork network() {
        return AdNetwork.MoPub;
    }


    @Override
    public void onKeywordStoreUpdate(String key) {
        // Matches by substring, so any updated key containing locationTracking is checked; other
        // updates are ignored.
        if (key.contains("locationTracking")) {
            setLocationTracking(key);
        }
    }

    private void setLocationTracking(String key) {
        String locationKeyword = Ads.getKeywordStore().getString(key);
        // The value is compared case-insensitively, so MOPUB:FALSE also disables location
        // awareness. Any other value, or null, leaves the current setting, and nothing here turns
        // it back on.
        if (locationKeyword != null && locationKeyword.equalsIgnoreCase("mopub:false")) {
            MoPub.setLocationAwareness(MoPub.LocationAwareness.DISABLED);
        }
    }

    /**
     * Logs at mediator layer for MoPub interstitials. Either funnel may be null: load events pass
     * no show funnel, and the no-fill show path passes no load funnel.
     */
    @SafeVarargs
    private final void logInterstitial(Funnel loadFunnel, Funnel showFunnel, EventType eventType, Pair<String, Object>... extras) {
        AdLog.log(loadFunnel, showFunnel, SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, eventType, extras);
    }

    /**
     * A banner has one funnel, which is used as both the load funnel and the show funnel.
     */
    @SafeVarargs
    private final void logBanner(Funnel f, EventType eventType, Pair<String, Object>... extras) {
        AdLog.log(f, f, SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.BANNER, eventType, extras);
    }

}
