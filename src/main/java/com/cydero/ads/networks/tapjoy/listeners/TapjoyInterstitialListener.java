/*
 * Relays Tapjoy placement callbacks for one interstitial to this SDK's provider load and show
 * listeners, logging each event with both funnels. The constructor fixes the load listener, load
 * funnel and activity, and setShowListener later supplies the activity, show listener and show
 * funnel for display. Each callback moves onto the stored activity's UI thread, logs first, then
 * notifies: load outcomes go to the load listener, shown and dismissed go to the show listener
 * once one is set.
 */
package com.cydero.ads.networks.tapjoy.listeners;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.tapjoy.TapjoyProvider;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;

import org.jetbrains.annotations.NotNull;

public class TapjoyInterstitialListener extends TapjoyEmptyListener {
    /**
     * Its UI thread runs every callback; setShowListener replaces it when the display uses a
     * different activity.
     */
    private Activity activity;
    private InterstitialProviderLoadListener loadListener;
    /**
     * Null until setShowListener is called, so show and dismiss events before then are only
     * logged.
     */
    @Nullable
    private InterstitialProviderShowListener showListener;
    private Funnel loadFunnel;
    /**
     * Null until setShowListener assigns it, yet every log call passes it alongside the load
     * funnel.
     */
    private Funnel showFunnel;

    public TapjoyInterstitialListener(Funnel funnel, @NotNull Activity activity, @NotNull InterstitialProviderLoadListener loadListener) {
        this.activity = activity;
        this.loadListener = loadListener;
        this.loadFunnel = funnel;
    }

    /**
     * The activity is replaced only when it differs by equals, while the listener and funnel are
     * overwritten on every call.
     */
    public void setShowListener(Funnel funnel, Activity activity, InterstitialProviderShowListener showListener) {
        if (!this.activity.equals(activity)) {
            this.activity = activity;
        }
        this.showListener = showListener;
        this.showFunnel = funnel;
    }

    /**
     * Only the no-content case is handled here, reported as NO_FILL; a filled request does
     * nothing, and readiness is reported from onContentReady instead.
     */
    public void onRequestSuccess(@NonNull TJPlacement tjPlacement) {
        if (!tjPlacement.isContentAvailable()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    TapjoyInterstitialListener.this.log(loadFunnel, showFunnel, EventType.AD_LOAD_FAILED, AdLog.extra(AdFailureReason.NO_FILL), AdLog.extra("Message", "No Content"));
                    TapjoyInterstitialListener.this.loadListener.onInterstitialLoadFailure(AdFailureReason.NO_FILL);
                }
            });
        }

    }

    @Override
    public void onRequestFailure(@NonNull TJPlacement tjPlacement, @NonNull final TJError tjError) {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, so logging and listeners always run on the main thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // TapjoyProvider maps the SDK error to this SDK's failure reason, which is both
                // logged and passed to the load listener.
                AdFailureReason reason = TapjoyProvider.getFailureReason(tjError);
                TapjoyInterstitialListener.this.log(loadFunnel, showFunnel, EventType.AD_LOAD_FAILED, AdLog.extra("Message", tjError.toString()), AdLog.extra(reason));
                TapjoyInterstitialListener.this.loadListener.onInterstitialLoadFailure(reason);
            }
        });
    }

    public void onContentReady(@NonNull TJPlacement tjPlacement) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                TapjoyInterstitialListener.this.log(loadFunnel, showFunnel, EventType.AD_LOAD_SUCCEEDED);
                TapjoyInterstitialListener.this.loadListener.onInterstitialReady();
            }
        });
    }

    public void onContentShow(@NonNull TJPlacement tjPlacement) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                TapjoyInterstitialListener.this.log(loadFunnel, showFunnel, EventType.AD_DISPLAYED);
                if (showListener != null) {
                    showListener.onInterstitialShown();
                }
            }
        });
    }

    public void onContentDismiss(@NonNull TJPlacement tjPlacement) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                TapjoyInterstitialListener.this.log(loadFunnel, showFunnel, EventType.AD_DISMISSED);
                if (showListener != null) {
                    showListener.onInterstitialDismissed();
                }

            }
        });
    }

    /**
     * Fixes the provider layer, Tapjoy network and interstitial type, so callers supply only the
     * event and extra fields.
     */
    @SafeVarargs
    private final void log(Funnel loadFunnel, Funnel showFunnel, EventType eventType, Pair<String, Object>... fields) {
        AdLog.log(loadFunnel, showFunnel, SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.INTERSTITIAL, eventType, fields);
    }
}
