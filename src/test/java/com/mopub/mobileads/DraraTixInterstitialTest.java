/*
 * Loads interstitials through a MoPubInterstitial whose only line item is the DraraTixInterstitial
 * adapter, with the ad server faked by AdServer. Reports from the adapter and from the listener
 * land in one events list, so assertions check their combined order. The DraraTix.INSTANCE
 * singleton keeps its initialisation state and user id across loads within a test. The first test
 * relies on this to show that a later load skips initialisation.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.draratix.android.sdk.core.DraraTix;
import com.draratix.android.sdk.core.DraraTixState;
import com.mopub.common.AdReport;
import com.mopub.common.AdServer;
import com.mopub.mobileads.factories.CustomEventInterstitialAdapterFactory;
import com.mopub.mobileads.factories.CustomEventInterstitialFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DraraTixInterstitialTest {
    private static final String UNIT = "unit-draratix";
    private static final String PLACEMENT = "Level end";

    /**
     * Adapter failures are recorded as adapter plus the code, and listener callbacks as plain
     * words, both in arrival order.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        AdServer.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A MoPub interstitial whose one line item is the adapter; events record MoPub's and the adapter's reports. */
    private MoPubInterstitial load(Map<String, String> serverExtras, String userId) {
        // Clearing before each load keeps exactly one line item on the unit, so repeated loads in
        // a test never see a previous configuration.
        AdServer.clear();
        AdServer.addLineItem(UNIT, DraraTixInterstitial.class.getName(), serverExtras);
        MoPubInterstitial interstitial = new MoPubInterstitial(activity, UNIT);
        // The user id travels in local extras, not server extras, under USER_ID_KEY.
        interstitial.setLocalExtras(Collections.<String, Object>singletonMap(DraraTixInterstitial.USER_ID_KEY, userId));
        interstitial.setCustomEventInterstitialAdapterFactory(new CustomEventInterstitialAdapterFactory() {
            @Override
            public CustomEventInterstitialAdapter internalCreate(MoPubInterstitial i, String className,
                    Map<String, String> extras, long id, AdReport report) {
                // Wraps the real adapter only to record the failure code before forwarding it, so
                // MoPub still turns it into its own listener callback.
                return new CustomEventInterstitialAdapter(i, className, extras, id, report, new CustomEventInterstitialFactory()) {
                    @Override
                    public void onInterstitialFailed(MoPubErrorCode errorCode) {
                        events.add("adapter " + errorCode);
                        super.onInterstitialFailed(errorCode);
                    }
                };
            }
        });
        interstitial.setInterstitialAdListener(new DefaultInterstitialAdListener() {
            public void onInterstitialLoaded(MoPubInterstitial i) { events.add("loaded"); }
            public void onInterstitialFailed(MoPubInterstitial i, MoPubErrorCode code) { events.add("failed " + code); }
            public void onInterstitialShown(MoPubInterstitial i) { events.add("shown"); }
            public void onInterstitialDismissed(MoPubInterstitial i) { events.add("dismissed"); }
        });
        interstitial.load();
        // Runs the main-looper work the load posted, so the outcome is known when load returns.
        idle();
        return interstitial;
    }

    private static Map<String, String> extras(String distributorId) {
        Map<String, String> extras = new HashMap<>();
        extras.put(DraraTixInterstitial.DISTRIBUTOR_ID_KEY, distributorId);
        extras.put(DraraTixInterstitial.PLACEMENT_NAME_KEY, PLACEMENT);
        return extras;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsThroughTheNetworkShowsAndIsDismissed() {
        assertEquals(DraraTixState.NOT_INITIALIZED, DraraTix.INSTANCE.getInitializationState());
        // a failed initialisation is reported as a configuration error and retried on the next load
        load(extras(""), "player-7");
        // An empty distributor id leaves the network in the failed state.
        assertEquals(DraraTixState.INITIALIZATION_FAILED, DraraTix.INSTANCE.getInitializationState());

        // Offers one ad for the placement so the next load can fill.
        DraraTix.INSTANCE.offerAd(PLACEMENT);
        MoPubInterstitial interstitial = load(extras("dist-1"), "player-7");
        assertEquals(DraraTixState.INITIALIZATION_COMPLETE, DraraTix.INSTANCE.getInitializationState());
        assertEquals("player-7", DraraTix.INSTANCE.getUserId());
        interstitial.show();
        idle();
        // Closing the placement with true ends the shown ad, which MoPub reports as dismissed.
        DraraTix.INSTANCE.getPlacement(PLACEMENT).close(true);

        // a later load goes straight to the placement (the network keeps the id it was initialised
        // with); with no ad left on the network it is no fill
        load(extras("dist-1"), "player-8");
        assertEquals("player-7", DraraTix.INSTANCE.getUserId());
        // Adapter failures reach the listener as NO_FILL whichever code the adapter gave.
        assertEquals("[adapter ADAPTER_CONFIGURATION_ERROR, failed NO_FILL, loaded, shown, dismissed,"
                + " adapter NETWORK_NO_FILL, failed NO_FILL]", events.toString());
    }

    /**
     * A server configuration without the distributor id and a load given the Application instead
     * of an Activity both fail with ADAPTER_CONFIGURATION_ERROR. The second case calls the adapter
     * directly, with a bare adapter whose override does not forward. Neither starts
     * initialisation, so the state stays NOT_INITIALIZED.
     */
    @Test
    public void missingDistributorIdOrNonActivityContextIsAConfigurationError() {
        Map<String, String> noDistributor = extras("dist-1");
        noDistributor.remove(DraraTixInterstitial.DISTRIBUTOR_ID_KEY);
        load(noDistributor, "player-7");
        new DraraTixInterstitial().loadInterstitial(RuntimeEnvironment.getApplication(),
                new CustomEventInterstitialAdapter(null, null, null, 0, null, null) {
                    @Override
                    public void onInterstitialFailed(MoPubErrorCode errorCode) {
                        events.add("context " + errorCode);
                    }
                }, new HashMap<String, Object>(), extras("dist-1"));
        assertEquals("[adapter ADAPTER_CONFIGURATION_ERROR, failed NO_FILL, context ADAPTER_CONFIGURATION_ERROR]",
                events.toString());
        assertEquals(DraraTixState.NOT_INITIALIZED, DraraTix.INSTANCE.getInitializationState());
    }
}
