/*
 * Serves a Tapjoy offer wall and keeps the Tapjoy SDK in step with the app. It connects on the
 * first created activity, forwards activity start and stop to Tapjoy, and reports in-app
 * purchases. The connect result goes to listeners in a static list, which is then emptied.
 * loadOfferWall must run before showOfferWall, because the show path needs the placement and the
 * TapjoyOfferWallListener that a load creates. The Tapjoy user id is rebuilt from the keyword
 * store on connect and whenever the userId or deviceToken keyword changes.
 */
package com.cydero.ads.networks.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.cydero.ads.Ads;
import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.tapjoy.listeners.TapjoyOfferWallListener;
import com.cydero.ads.offerwall.interfaces.OfferWallProvider;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderLoadListener;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderShowListener;
import com.cydero.ads.offerwall.interfaces.OfferwallOnConnectListener;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.Utils;
import com.cydero.ads.utils.iap.IapEventListener;
import com.cydero.ads.utils.iap.IapObserver;
import com.cydero.ads.utils.keywords.KeywordStore;
import com.cydero.ads.utils.keywords.KeywordStoreUpdateListener;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import static com.cydero.ads.utils.logging.AdLog.extra;

public class TapjoyProvider
        extends EmptyActivityLifecycleCallbacks
        implements OfferWallProvider, KeywordStoreUpdateListener, IapEventListener {
    public static final String NAME = "tapjoy";
    /**
     * Static, so across all instances the SDK connect runs only once per process, from the first
     * onActivityCreated.
     */
    private static boolean configured = false;
    private final TapjoyConfig config;
    private final KeywordStore keywordStore;

    /**
     * Key names of the JSON purchase record built by getSkuDetails and sent to
     * Tapjoy.trackPurchase.
     */
    public static final String PRODUCT_ID = "productId";
    public static final String TYPE = "type";
    public static final String PRICE = "price";
    public static final String PRICE_AMOUNT_MICROS = "price_amount_micros";
    public static final String PRICE_CURRENCY_CODE = "price_currency_code";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";

    /**
     * Static and shared by all instances. It is filled by addOfferwallOnConnectListener and
     * cleared after a success or failure is delivered, so each listener hears one outcome.
     */
    private static List<OfferwallOnConnectListener> offerwallOnConnectListeners = new ArrayList<>();
    /**
     * Null until the first loadOfferWall; each later load replaces it with a new placement.
     */
    @Nullable
    private TJPlacement offerWallPlacement;

    @Nullable
    private Map<String, TJPlacement> contextualAdPlacementMap = new HashMap<>();
    /**
     * The listener given to the current placement; showOfferWall later hands it the show funnel
     * and show listener.
     */
    private TapjoyOfferWallListener offerWallListener;

    public TapjoyProvider(TapjoyConfig config, KeywordStore keywordStore) {
        this.config = config;
        this.keywordStore = keywordStore;
        // Registers with the store so that changes to the user id or device token reach Tapjoy
        // through onKeywordStoreUpdate.
        keywordStore.addUpdateListener(this);
    }

    protected void tapjoyConnect(final Context context) {
        // Connects with the configured API key and an empty flag table; on success the user id is
        // set before the connect listeners are told.
        Tapjoy.connect(context, config.apiKey, new Hashtable<>(), new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                setUserId();
                notifyListeners(context);
            }

            @Override
            public void onConnectFailure() {
                notifyFailure();
            }
        });
    }

    private void notifyFailure() {
        for (OfferwallOnConnectListener listener : offerwallOnConnectListeners) {
            listener.onOfferwallConnectFailure();
        }

        offerwallOnConnectListeners.clear();
    }

    @Override
    public void loadOfferWall(Funnel funnel, Activity activity, OfferWallProviderLoadListener listener) {
        // Passed to the TapjoyOfferWallListener with the funnel, so later entries can be matched
        // to the request logged here.
        final String attemptId = UUID.randomUUID().toString();
        log(funnel, null, EventType.AD_LOAD_REQUESTED,
                extra("attempt_id", attemptId)
        );
        offerWallListener = new TapjoyOfferWallListener(funnel, attemptId, activity, listener);
        offerWallPlacement = new TJPlacement(activity, config.offerWallPlacement, offerWallListener);
        // The request is asynchronous; isOfferWallAvailable stays false until the placement
        // reports its content ready.
        offerWallPlacement.requestContent();
    }

    @Override
    public boolean isOfferWallAvailable() {
        return offerWallPlacement != null && offerWallPlacement.isContentReady();
    }

    @Override
    public void showOfferWall(Funnel funnel, Activity activity, OfferWallProviderShowListener showListener) {
        // Show-side logs pass the funnel in the show-funnel position, with null for the load
        // funnel.
        log(null, funnel, EventType.AD_DISPLAY_REQUESTED);
        // The checks run in order. With no load yet the result is SYSTEM_UNINITIALIZED; with
        // content not ready it is NO_FILL; with content ready but not available it is NO_AD_READY.
        // Only ready and available content is shown, and each failure is logged before the show
        // listener hears it.
        if (offerWallPlacement == null) {
            log(null, funnel, EventType.AD_DISPLAY_FAILED,
                    extra(AdFailureReason.SYSTEM_UNINITIALIZED)
            );
            showListener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
        } else if (!shouldShow(offerWallPlacement)) {
            log(null, funnel, EventType.AD_DISPLAY_FAILED,
                    extra(AdFailureReason.NO_FILL)
            );
            showListener.onFailure(AdFailureReason.NO_FILL);
        } else if (offerWallPlacement.isContentAvailable()) {
            // Set before showContent so the placement's callbacks reach this show listener and
            // funnel.
            offerWallListener.setShowListener(funnel, activity, showListener);
            offerWallPlacement.showContent();
        } else {
            log(null, funnel, EventType.AD_DISPLAY_FAILED,
                    extra(AdFailureReason.NO_AD_READY)
            );
            showListener.onFailure(AdFailureReason.NO_AD_READY);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Tapjoy session tracking follows activity stop, and this provider drops its
        // purchase-event registration until the next start.
        Tapjoy.onActivityStop(activity);
        IapObserver.getInstance().removeIapEventListener(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Paired with onActivityStopped, so this provider is registered for purchase events
        // between an activity's start and stop.
        Tapjoy.onActivityStart(activity);
        IapObserver.getInstance().addIapEventListener(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The flag is set before connecting, so the connect, debug setting and purchase
        // registration run on the first created activity only, and a failed connect is not retried
        // from here.
        if (!configured) {
            configured = true;
            tapjoyConnect(activity);
            Tapjoy.setDebugEnabled(Ads.getIsDebug());
            IapObserver.getInstance().addIapEventListener(this);
        }
    }

    @Override
    public AdNetwork network() {
        return AdNetwork.Tapjoy;
    }


    @Override
    public void onKeywordStoreUpdate(String updatedKey) {
        // Either key changes the combined identifier, so both trigger a refresh.
        if ("userId".equals(updatedKey) || "deviceToken".equals(updatedKey)) {
            setUserId();
        }
    }

    public static AdFailureReason getFailureReason(TJError error) {
        // Every error code maps to UNSPECIFIED.
        switch (error.code) {
            default:
                return AdFailureReason.UNSPECIFIED;
        }
    }

    private boolean shouldShow(@Nullable TJPlacement placement) {
        return placement != null && placement.isContentReady();
    }

    private void setUserId() {
        String userId = keywordStore.getString("userId");
        String tapjoyToken = keywordStore.getString("deviceToken");
        // With no user id, Tapjoy's user id is left unchanged; the device token is combined with
        // the id by Utils.identifierString.
        if (userId != null) {
            Tapjoy.setUserID(Utils.identifierString(userId, tapjoyToken));
        }
    }

    @Override
    public void addOfferwallOnConnectListener(OfferwallOnConnectListener newListener) {
        // Added to the static list and notified at the next connect outcome.
        offerwallOnConnectListeners.add(newListener);
    }

    private void notifyListeners(Context context) {
        for (OfferwallOnConnectListener listener : offerwallOnConnectListeners) {
            listener.onOfferwallConnectSuccessful(context);
        }

        offerwallOnConnectListeners.clear();
    }

    @SafeVarargs
    private final void log(Funnel loadFunnel, Funnel showFunnel, EventType eventType, Pair<String, Object>... extras) {
        AdLog.log(loadFunnel, showFunnel, SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.OFFERWALL, eventType, extras);
    }

    @Override
    public void reportIapEvent(String storeSku, String gameSku, int amountUSCents, String currencyCode) {
        JSONObject skuDetails;
        try {
            skuDetails = getSkuDetails(storeSku, gameSku, amountUSCents, currencyCode);
        } catch (JSONException e) {
            // A JSON failure is logged with no funnel or network, and the purchase is not sent to
            // Tapjoy.
            AdLog.log(null, null, SystemLayer.PROVIDER, AdNetwork.None, AdType.NONE, EventType.NONE, new Pair<String, Object>("Error", e.getMessage()));
            return;
        }

        // Only the SKU details JSON is passed; the other three arguments are null.
        Tapjoy.trackPurchase(skuDetails.toString(), null, null, null);
    }

    @NotNull
    private JSONObject getSkuDetails(String storeSku, String gameSku, int amountUSCents, String currencyCode) throws JSONException {
        JSONObject skuDetails = new JSONObject();
        skuDetails.put(PRODUCT_ID, storeSku);
        // Every purchase is reported with the "inapp" type.
        skuDetails.put(TYPE, "inapp");
        // Cents to dollars as a float, e.g. 199 gives 1.99 and price "$1.99"; micros come from the
        // cents exactly, 1990000. currencyCode is passed through even though the amount is in US
        // cents.
        float priceUSDollar = ((float) amountUSCents) / 100;
        skuDetails.put(PRICE, "$" + (priceUSDollar));
        skuDetails.put(PRICE_AMOUNT_MICROS, amountUSCents * 10000L);
        skuDetails.put(PRICE_CURRENCY_CODE, currencyCode);
        // The game's own SKU becomes the title, and the description is left empty.
        skuDetails.put(TITLE, gameSku);
        skuDetails.put(DESCRIPTION, "");
        return skuDetails;
    }
}
