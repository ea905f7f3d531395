package com.draratix.android.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.placement.Placement;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad network's SDK entry point (the network's SDK is not here). Initialising
 * completes for a distributor id and fails without one; its answers come on the main thread.
 * The network has no ad for any placement until a caller offers one ({@link #offerAd}).
 */
public final class DraraTix {
    public static final DraraTix INSTANCE = new DraraTix();

    private DraraTixState state = DraraTixState.NOT_INITIALIZED;
    private String userId;
    private ConsentStatus consentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN;
    private final Map<String, Placement> placements = new HashMap<>();
    private final Map<String, Integer> adsOnOffer = new HashMap<>();

    private DraraTix() {
    }

    public synchronized DraraTixState getInitializationState() {
        return state;
    }

    public synchronized void initialize(Context context, String distributorID, String userID, ConsentStatus consentStatus,
            final DraraTixIf.DraraTixInitializationListener listener) {
        state = DraraTixState.INITIALIZING;
        this.userId = userID;
        this.consentStatus = consentStatus;
        final boolean ok = distributorID != null && !distributorID.isEmpty();
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (DraraTix.this) {
                    state = ok ? DraraTixState.INITIALIZATION_COMPLETE : DraraTixState.INITIALIZATION_FAILED;
                }
                if (ok) {
                    listener.initializationComplete();
                } else {
                    listener.initializationFailed();
                }
            }
        });
    }

    public synchronized Placement getPlacement(String name) {
        Placement placement = placements.get(name);
        if (placement == null) {
            placement = new Placement(this, name);
            placements.put(name, placement);
        }
        return placement;
    }

    public synchronized void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    /** The user id the network was initialised with. */
    public synchronized String getUserId() {
        return userId;
    }

    /** The network's side: one more ad to fill a load of the named placement. */
    public synchronized void offerAd(String placementName) {
        adsOnOffer.merge(placementName, 1, Integer::sum);
    }

    /** Takes one offered ad for the placement; false when there is none. */
    public synchronized boolean takeAd(String placementName) {
        Integer left = adsOnOffer.get(placementName);
        if (left == null || left == 0) {
            return false;
        }
        adsOnOffer.put(placementName, left - 1);
        return true;
    }

    /** Runs a network answer on the main thread, after the current call returns. */
    public void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
