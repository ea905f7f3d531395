/*
 * A private State moves from IDLE to LOADING on load(), to READY when the current adapter loads,
 * to SHOWING on show(), and back to IDLE after a dismissal, a failure or an empty waterfall. After
 * destroy() it stays DESTROYED. Callbacks from any adapter but the current one are dropped.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.AdReport;
import com.mopub.common.AdServer;
import com.mopub.mobileads.factories.CustomEventInterstitialAdapterFactory;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

/**
 * Part of the MoPub SDK stand-in: a full-screen ad for one ad unit. load() asks the ad server
 * (AdServer) for the unit's line items on the main thread and walks them in order through the
 * installed adapter factory until one custom event loads; with none left it reports NO_FILL.
 * show() hands over to the loaded custom event.
 */
public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private enum State { IDLE, LOADING, READY, SHOWING, DESTROYED }

    private static long nextBroadcastIdentifier = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String adUnitId;
    private String keywords;
    private Map<String, Object> localExtras;
    private InterstitialAdListener listener;
    private CustomEventInterstitialAdapterFactory adapterFactory = new CustomEventInterstitialAdapterFactory();
    private CustomEventInterstitialAdapter adapter;
    private Deque<AdServer.LineItem> waterfall = new ArrayDeque<>();
    private State state = State.IDLE;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = localExtras;
    }

    public Map<String, Object> getLocalExtras() {
        return localExtras;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public InterstitialAdListener getInterstitialAdListener() {
        return listener;
    }

    public void setCustomEventInterstitialAdapterFactory(CustomEventInterstitialAdapterFactory adapterFactory) {
        this.adapterFactory = adapterFactory;
    }

    /** Starts a load, unless one is running, an ad is ready or showing, or this is destroyed. */
    public void load() {
        if (state != State.IDLE) {
            return;
        }
        state = State.LOADING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.LOADING) {
                    return;
                }
                waterfall = new ArrayDeque<>(AdServer.request(adUnitId, keywords, null));
                loadNextLineItem();
            }
        });
    }

    private void loadNextLineItem() {
        AdServer.LineItem item = waterfall.poll();
        if (item == null) {
            state = State.IDLE;
            adapter = null;
            if (listener != null) listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
            return;
        }
        adapter = adapterFactory.internalCreate(this, item.customEventClassName, item.serverExtras,
                nextBroadcastIdentifier++, new AdReport(adUnitId, item.customEventClassName));
        adapter.loadInterstitial();
    }

    public boolean isReady() {
        return state == State.READY;
    }

    /** Shows the loaded ad; false when none is ready. */
    public boolean show() {
        if (state != State.READY) {
            return false;
        }
        state = State.SHOWING;
        adapter.showInterstitial();
        return true;
    }

    public void destroy() {
        state = State.DESTROYED;
        if (adapter != null) {
            adapter.invalidate();
            adapter = null;
        }
        listener = null;
        waterfall.clear();
    }

    void onCustomEventLoaded(CustomEventInterstitialAdapter from) {
        if (from != adapter || state != State.LOADING) return;
        state = State.READY;
        if (listener != null) listener.onInterstitialLoaded(this);
    }

    void onCustomEventFailed(CustomEventInterstitialAdapter from, MoPubErrorCode errorCode) {
        if (from != adapter) return;
        if (state == State.LOADING) {
            // the next line item of the waterfall gets its turn
            from.invalidate();
            loadNextLineItem();
        } else if (state == State.READY || state == State.SHOWING) {
            from.invalidate();
            adapter = null;
            state = State.IDLE;
            if (listener != null) listener.onInterstitialFailed(this, errorCode);
        }
    }

    void onCustomEventShown(CustomEventInterstitialAdapter from) {
        // Unlike MoPub's interstitial, no impression is tracked here; only the listener is told.
        if (from == adapter && state == State.SHOWING && listener != null) listener.onInterstitialShown(this);
    }

    void onCustomEventClicked(CustomEventInterstitialAdapter from) {
        // Unlike MoPub's interstitial, no click is reported to the ad server here; only the
        // listener is told.
        if (from == adapter && listener != null) listener.onInterstitialClicked(this);
    }

    void onCustomEventDismissed(CustomEventInterstitialAdapter from) {
        if (from != adapter || state != State.SHOWING) return;
        from.invalidate();
        adapter = null;
        state = State.IDLE;
        if (listener != null) listener.onInterstitialDismissed(this);
    }
}
