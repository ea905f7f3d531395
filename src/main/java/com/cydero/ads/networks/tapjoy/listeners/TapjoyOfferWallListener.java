/*
 * Relays Tapjoy placement callbacks for one offer wall to this SDK's offer wall load and show
 * listeners, logging each event with both funnels under the provider layer. Load outcomes also log
 * the attempt id and the milliseconds elapsed since construction, while show and dismiss logs
 * carry neither. setShowListener prepares display by supplying the activity, show funnel and show
 * listener. Every callback runs on the stored activity's UI thread, logs, then notifies the
 * matching listener.
 */
package com.cydero.ads.networks.tapjoy.listeners;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.tapjoy.TapjoyProvider;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderLoadListener;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderShowListener;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;

import org.jetbrains.annotations.NotNull;

public class TapjoyOfferWallListener extends TapjoyEmptyListener {
    /**
     * Logged as attempt_id with every load outcome, whether failure or success.
     */
    private final String adAttemptId;
    /**
     * Wall-clock milliseconds at construction; each load outcome logs now minus this as duration,
     * e.g. built at 10,000 and ready at 12,500 logs 2,500.
     */
    private final long start;
    /**
     * Its UI thread runs every callback; setShowListener replaces it when a different activity is
     * passed.
     */
    private Activity activity;
    private final OfferWallProviderLoadListener loadListener;
    /**
     * Null until setShowListener, so earlier show or dismiss events are logged with no listener
     * call.
     */
    @Nullable
    private OfferWallProviderShowListener showListener;
    private final Funnel loadFunnel;
    /**
     * Null until setShowListener assigns it, though every log call passes it.
     */
    private Funnel showFunnel;

    public TapjoyOfferWallListener(Funnel funnel, String adAttemptId, @NotNull Activity activity, @NotNull OfferWallProviderLoadListener loadListener) {
        this.activity = activity;
        this.adAttemptId = adAttemptId;
        this.start = System.currentTimeMillis();
        this.loadListener = loadListener;
        this.loadFunnel = funnel;
    }

    /**
     * The activity is swapped only when unequal by equals; the funnel and listener are overwritten
     * on each call.
     */
    public void setShowListener(Funnel funnel, Activity activity, OfferWallProviderShowListener showListener) {
        if (!this.activity.equals(activity)) {
            this.activity = activity;
        }
        this.showFunnel = funnel;
        this.showListener = showListener;
    }

    /**
     * Only an empty result is reported here, as NO_FILL with a "No Content" message; a filled
     * request is left to onContentReady.
     */
    public void onRequestSuccess(@NonNull TJPlacement tjPlacement) {
        if (!tjPlacement.isContentAvailable()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    TapjoyOfferWallListener.this.log(loadFunnel, showFunnel, EventType.AD_LOAD_FAILED, AdLog.extra(AdFailureReason.NO_FILL),
                            AdLog.extra("Message", "No Content"),
                            AdLog.extra("attempt_id", TapjoyOfferWallListener.this.adAttemptId),
                            AdLog.extra("duration", System.currentTimeMillis() - TapjoyOfferWallListener.this.start));
                    TapjoyOfferWallListener.this.loadListener.onFailure(AdFailureReason.NO_FILL);
                }
            });
        }

    }

    @Override
    public void onRequestFailure(@NonNull TJPlacement tjPlacement, @NonNull final TJError tjError) {
        // Logs the reason TapjoyProvider maps from the error, the error text, the attempt id and
        // the elapsed duration before notifying the load listener of failure.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                TapjoyOfferWallListener.this.log(loadFunnel, showFunnel, EventType.AD_LOAD_FAILED,
                        AdLog.extra(TapjoyProvider.getFailureReason(tjError)), AdLog.extra("Message", tjError.toString()),
                        AdLog.extra("attempt_id", TapjoyOfferWallListener.this.adAttemptId),
                        AdLog.extra("duration", System.currentTimeMillis() - TapjoyOfferWallListener.this.start));
                TapjoyOfferWallListener.this.loadListener.onFailure(AdFailureReason.NO_FILL);
            }
        });
    }

    public void onContentReady(@NonNull TJPlacement tjPlacement) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Records Tapjoy as the loaded network on the load funnel before the success is
                // logged and the listener is told.
                loadFunnel.setLoadedNetwork(AdNetwork.Tapjoy);
                TapjoyOfferWallListener.this.log(loadFunnel, showFunnel, EventType.AD_LOAD_SUCCEEDED,
                        AdLog.extra("attempt_id", TapjoyOfferWallListener.this.adAttemptId),
                        AdLog.extra("duration", System.currentTimeMillis() - TapjoyOfferWallListener.this.start));
                TapjoyOfferWallListener.this.loadListener.onOfferWallReady();
            }
        });
    }

    public void onContentShow(@NonNull TJPlacement tjPlacement) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                TapjoyOfferWallListener.this.log(loadFunnel, showFunnel, EventType.AD_DISPLAYED);
                if (showListener != null) {
                    showListener.onOfferWallShown();
                }
            }
        });
    }

    /**
     * Dismissal of the wall reaches the show listener as onOfferWallFinished.
     */
    public void onContentDismiss(@NonNull TJPlacement tjPlacement) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                TapjoyOfferWallListener.this.log(loadFunnel, showFunnel, EventType.AD_DISMISSED);
                if (showListener != null) {
                    showListener.onOfferWallFinished();
                }

            }
        });
    }

    /**
     * Pins the provider layer, Tapjoy network and offer wall type, leaving callers only the event
     * and extra fields.
     */
    @SafeVarargs
    private final void log(Funnel loadFunnel, Funnel showFunnel, EventType eventType, Pair<String, Object>... fields) {
        AdLog.log(loadFunnel, showFunnel, SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.OFFERWALL, eventType, fields);
    }
}
