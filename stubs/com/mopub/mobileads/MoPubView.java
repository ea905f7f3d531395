/*
 * A new load drops any pending refresh and invalidates the adapter still loading, so only
 * loadingAdapter's callbacks advance the waterfall. On success the shown adapter is invalidated
 * and its view is replaced, and destroy() stops refreshes and invalidates both adapters.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.common.AdReport;
import com.mopub.common.AdServer;
import com.mopub.mobileads.factories.CustomEventBannerAdapterFactory;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Part of the MoPub SDK stand-in: a banner view for one ad unit. loadAd() asks the ad server
 * (AdServer) for the unit's line items on the main thread and walks them in order through the
 * adapter factory until one custom event gives a view, which it shows; with none left it reports
 * NO_FILL. With auto-refresh on, it loads again REFRESH_MILLIS after each result.
 */
public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    /**
     * This interval is fixed here, while MoPub's view takes the interval the ad server sends and
     * uses 60 seconds only as a default.
     */
    public static final long REFRESH_MILLIS = 60000;

    private static long nextBroadcastIdentifier = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private String keywords;
    private boolean autorefreshEnabled;
    private boolean destroyed;
    private BannerAdListener bannerAdListener;
    protected CustomEventBannerAdapterFactory customEventBannerAdapterFactory = new CustomEventBannerAdapterFactory();
    protected RefreshListener refreshListener;
    private CustomEventBannerAdapter shownAdapter;
    private CustomEventBannerAdapter loadingAdapter;
    private Deque<AdServer.LineItem> waterfall = new ArrayDeque<>();

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (destroyed || !autorefreshEnabled) return;
            if (refreshListener != null) refreshListener.onRefresh();
            loadAd();
        }
    };

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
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

    public void setAutorefreshEnabled(boolean enabled) {
        autorefreshEnabled = enabled;
        if (!enabled) handler.removeCallbacks(refresh);
    }

    public boolean getAutorefreshEnabled() {
        return autorefreshEnabled;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    public BannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    public void loadAd() {
        if (destroyed) return;
        handler.removeCallbacks(refresh);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                if (loadingAdapter != null) loadingAdapter.invalidate();
                waterfall = new ArrayDeque<>(AdServer.request(adUnitId, keywords, null));
                loadNextLineItem();
            }
        });
    }

    private void loadNextLineItem() {
        AdServer.LineItem item = waterfall.poll();
        if (item == null) {
            loadingAdapter = null;
            scheduleRefresh();
            if (bannerAdListener != null) bannerAdListener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
            return;
        }
        loadingAdapter = customEventBannerAdapterFactory.internalCreate(this, item.customEventClassName, item.serverExtras,
                nextBroadcastIdentifier++, new AdReport(adUnitId, item.customEventClassName));
        loadingAdapter.loadAd();
    }

    private void scheduleRefresh() {
        // Refreshes keep running while the view is hidden, unlike MoPub's view, which pauses them.
        if (autorefreshEnabled && !destroyed) handler.postDelayed(refresh, REFRESH_MILLIS);
    }

    void onCustomEventLoaded(CustomEventBannerAdapter from, View bannerView) {
        if (from != loadingAdapter || destroyed) return;
        loadingAdapter = null;
        if (shownAdapter != null) shownAdapter.invalidate();
        shownAdapter = from;
        removeAllViews();
        if (bannerView != null) addView(bannerView);
        scheduleRefresh();
        if (bannerAdListener != null) bannerAdListener.onBannerLoaded(this);
    }

    void onCustomEventFailed(CustomEventBannerAdapter from, MoPubErrorCode errorCode) {
        if (from != loadingAdapter || destroyed) return;
        from.invalidate();
        loadNextLineItem();
    }

    void onCustomEventClicked(CustomEventBannerAdapter from) {
        if (from == shownAdapter && bannerAdListener != null) bannerAdListener.onBannerClicked(this);
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacks(refresh);
        if (loadingAdapter != null) loadingAdapter.invalidate();
        if (shownAdapter != null) shownAdapter.invalidate();
        loadingAdapter = null;
        shownAdapter = null;
        removeAllViews();
    }
}
