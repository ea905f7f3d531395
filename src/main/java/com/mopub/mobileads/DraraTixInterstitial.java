/*
 * Connects a MoPub interstitial request to a DraraTix placement. loadInterstitial checks the
 * context, saves the MoPub listener and a weak Activity reference, and reads the placement name,
 * distributor ID and user ID. It then either initializes the SDK and loads in the completion
 * callback, loads at once if the SDK is already initialized, or fails. The Placement it gets is
 * kept in a field for showInterstitial, and the PlacementListener methods turn placement events
 * into MoPub listener calls. Each call on DraraTix, Placement or DraraTixState goes through a
 * static bridge that logs it, returns null, false or a placeholder when the SDK is disabled, and
 * otherwise times it with StartTimeStats.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.DraraTix;
import com.draratix.android.sdk.core.DraraTixErrors;
import com.draratix.android.sdk.core.DraraTixIf;
import com.draratix.android.sdk.core.DraraTixState;
import com.draratix.android.sdk.placement.Placement;
import com.draratix.android.sdk.placement.PlacementListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Adapts a DraraTix placement to a MoPub interstitial custom event. This object is also the
 * placement listener, so every placement callback goes to the MoPub listener stored at load.
 */
public class DraraTixInterstitial extends CustomEventInterstitial implements PlacementListener {
    private static final String TAG = "DraraTixInterstitial";

    /**
     * distributorID and placementName are read from serverExtras, and userId from localExtras. A
     * missing distributor ID fails the load, while a missing placement name falls back to
     * Interstitial.
     */
    public static final String DISTRIBUTOR_ID_KEY = "distributorID";
    public static final String USER_ID_KEY = "userId";
    public static final String PLACEMENT_NAME_KEY = "placementName";

    /**
     * Set in loadInterstitial only after the Activity check passes. Every placement callback and
     * showInterstitial report through it, so they assume a load has already run.
     */
    private CustomEventInterstitialListener mCustomEventInterstitialListener;
    /**
     * Assigned either during loadInterstitial or later in the initialization callback, and read by
     * showInterstitial. It stays null until then, and it is also null when the SDK is disabled,
     * because the getPlacement bridge returns null.
     */
    private Placement placement;
    /**
     * Held weakly so the adapter does not keep the Activity alive. showInterstitial treats a
     * cleared reference as an invalid state.
     */
    private WeakReference<Activity> activityWeakReference;

    /*
     * Abstract methods from CustomEventInterstitial
     */
    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // A non-Activity context fails before the field is set, so this failure goes to the
        // parameter listener instead.
        if (!(context instanceof Activity)) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        this.mCustomEventInterstitialListener = customEventInterstitialListener;
        Activity activity = (Activity) context;
        activityWeakReference = new WeakReference<>(activity);

        // Get placement name from server, else fallback to "Interstitial"
        final String placementName = serverExtras.containsKey(PLACEMENT_NAME_KEY) ?
                serverExtras.get(PLACEMENT_NAME_KEY) : "Interstitial";

        // Without a distributor ID nothing is initialized or loaded, and the else branch fails
        // with ADAPTER_CONFIGURATION_ERROR.
        if (serverExtras.containsKey(DISTRIBUTOR_ID_KEY)) {
            final String distributorID = serverExtras.get(DISTRIBUTOR_ID_KEY);

            // Get userId (User Key/Identifier) from local custom data, else fallback
            Object passedUserId = localExtras.get(USER_ID_KEY);
            // A String userId from the local extras goes through setUserID, and its result is
            // used. Any other type, or no value, falls back to getDraraTixUserId. The local strong
            // reference keeps the weak reference's Activity reachable here.
            final String userID = passedUserId instanceof String ? DraraTixUtils.setUserID((String) passedUserId,
                    activityWeakReference.get()) : DraraTixUtils.getDraraTixUserId(activityWeakReference.get());

            // Both NOT_INITIALIZED and INITIALIZATION_FAILED lead to initialize, so a failed
            // initialization is tried again on the next load. States are compared with ==, and
            // getInitializationState is called a second time for the second comparison.
            if (safedk_HyprMX_getInitializationState_f0eff4164dcb4a6ea16b457b5ffe8495(safedk_getSField_HyprMX_INSTANCE_4b16d466e507d8693a22fd9eeda025cc()) == safedk_getSField_HyprMXState_NOT_INITIALIZED_8e0706bb8088b55b2c50f97965f6f5f4() ||
                    safedk_HyprMX_getInitializationState_f0eff4164dcb4a6ea16b457b5ffe8495(safedk_getSField_HyprMX_INSTANCE_4b16d466e507d8693a22fd9eeda025cc()) == safedk_getSField_HyprMXState_INITIALIZATION_FAILED_38b825de88ba109b3d6825da7f25dd80()) {
                // The placement is not fetched here. initialize receives the Activity, distributor
                // ID, user ID, the consent status from DraraTixUtils and a listener, and only its
                // completion callback fetches and loads the placement, so onInterstitialLoaded or
                // onInterstitialFailed arrives later.
                safedk_HyprMX_initialize_5eb9f55cc3d3ac253694e58b2859ab01(safedk_getSField_HyprMX_INSTANCE_4b16d466e507d8693a22fd9eeda025cc(), activity, distributorID, userID, DraraTixUtils.getConsentStatusFromMoPub(), new DraraTixIf.DraraTixInitializationListener() {
                    @Override
                    public void initializationComplete() {
                        Log.i(TAG, "HyprMarketplace initialization complete.");
                        // The placement field is written inside the SDK callback.
                        // DraraTixInterstitial.this is registered before loadAd so that
                        // onAdAvailable and onAdNotAvailable reach this adapter, and the Placement
                        // returned by setPlacementListener is the one loadAd receives.
                        placement = safedk_HyprMX_getPlacement_c64b04aca6be29b3660cd0b41ba98f3d(safedk_getSField_HyprMX_INSTANCE_4b16d466e507d8693a22fd9eeda025cc(), placementName);
                        safedk_Placement_loadAd_2c08f5d21e225d9959998bd3a74355c5(safedk_Placement_setPlacementListener_54e12b213f8f414afffb50b87d928fbf(placement, DraraTixInterstitial.this));
                    }

                    @Override
                    public void initializationFailed() {
                        Log.i(TAG, "HyprMarketplace initialization failed.");
                        // Reports through the field set at the start of loadInterstitial.
                        mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    }
                });

                // Runs right after the initialize call, on this branch only, whichever
                // initialization callback follows.
                DraraTixUtils.subscribeConsentStatusChangeListener();
            } else if (safedk_getSField_HyprMXState_INITIALIZATION_COMPLETE_19bba0ba32f74a4c9bf48594a7de255b() == safedk_HyprMX_getInitializationState_f0eff4164dcb4a6ea16b457b5ffe8495(safedk_getSField_HyprMX_INSTANCE_4b16d466e507d8693a22fd9eeda025cc())) {
                placement = safedk_HyprMX_getPlacement_c64b04aca6be29b3660cd0b41ba98f3d(safedk_getSField_HyprMX_INSTANCE_4b16d466e507d8693a22fd9eeda025cc(), placementName);
                safedk_Placement_loadAd_2c08f5d21e225d9959998bd3a74355c5(safedk_Placement_setPlacementListener_54e12b213f8f414afffb50b87d928fbf(placement, this));
            } else {
                // In any other state, such as initialization still in progress, this load fails
                // rather than waiting.
                Log.d(TAG, "HyprMarketplace initialization not complete; loadAd is not triggered.");
                mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
            }
        } else {
            // Reached when serverExtras lacks the distributorID key.
            Log.i(TAG, "custom data configurable on the mopub website is invalid");
            mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {

    }

    /*
     * Abstract methods from CustomEventInterstitial
     */
    @Override
    protected void showInterstitial() {
        // Needs loadInterstitial to have set the weak reference and the listener. The Activity is
        // only checked, not passed to the SDK, and a collected Activity yields
        // NETWORK_INVALID_STATE.
        Activity activity = activityWeakReference.get();
        if (activity == null) {
            mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
            return;
        }

        // Availability is checked again at show time instead of relying on an earlier
        // onAdAvailable. A false result yields NETWORK_NO_FILL, and that includes the disabled-SDK
        // case, where the bridge returns false without reading placement.
        if (safedk_Placement_isAdAvailable_3fe063552fc2afcd5c196ec400590d64(placement)) {
            safedk_Placement_showAd_6053cdfd0d27976a10d71e4059352008(placement);
        } else {
            mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void onAdStarted(Placement placement) {
        // The placement callbacks ignore their Placement argument and report through the stored
        // MoPub listener. A started ad counts as shown.
        mCustomEventInterstitialListener.onInterstitialShown();
    }

    @Override
    public void onAdClosed(Placement placement, boolean finished) {
        // Dismissal is reported whether finished is true or false.
        mCustomEventInterstitialListener.onInterstitialDismissed();
    }

    /**
     * Every DraraTixErrors value is reported as INTERNAL_ERROR; the specific error is dropped.
     */
    @Override
    public void onAdDisplayError(Placement placement, DraraTixErrors draraTixErrors) {
        mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
    }

    @Override
    public void onAdAvailable(Placement placement) {
        Log.d(TAG, "HyprMarketplace interstitial ad has been successfully loaded.");
        // Completes a load begun by loadAd in either branch of loadInterstitial.
        mCustomEventInterstitialListener.onInterstitialLoaded();
    }

    @Override
    public void onAdNotAvailable(Placement placement) {
        Log.d(TAG, "HyprMarketplace interstitial ad has been successfully loaded.");
        // A placement with no ad becomes NETWORK_NO_FILL, the same code showInterstitial uses when
        // isAdAvailable is false.
        mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }

    /*
     * SafeDK-measured bridges to the DraraTix SDK; each one skips the call when the SDK is disabled.
     */
    public static DraraTixState safedk_HyprMX_getInitializationState_f0eff4164dcb4a6ea16b457b5ffe8495(DraraTix draraTix) {
        // When the SDK is disabled, a DexBridge placeholder is returned and draraTix is never
        // touched, even if it is null. The state comparisons in loadInterstitial then run against
        // placeholders.
        Logger.d("DraraTix|SafeDK: Call> Lcom/draratix/android/sdk/core/DraraTix;->getInitializationState()Lcom/draratix/android/sdk/core/DraraTixState;");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            return (DraraTixState) DexBridge.generateEmptyObject("Lcom/draratix/android/sdk/core/DraraTixState;");
        }
        // startMeasure and stopMeasure take the same signature string around the single SDK call,
        // so each timing pairs up. The other bridges follow this pattern.
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/core/DraraTix;->getInitializationState()Lcom/draratix/android/sdk/core/DraraTixState;");
        DraraTixState initializationState = draraTix.getInitializationState();
        instance.stopMeasure("Lcom/draratix/android/sdk/core/DraraTix;->getInitializationState()Lcom/draratix/android/sdk/core/DraraTixState;");
        return initializationState;
    }

    /**
     * When the SDK is disabled, null is returned and draraTix is not read, so the placement field
     * in loadInterstitial ends up null.
     */
    public static Placement safedk_HyprMX_getPlacement_c64b04aca6be29b3660cd0b41ba98f3d(DraraTix draraTix, String name) {
        Logger.d("DraraTix|SafeDK: Call> Lcom/draratix/android/sdk/core/DraraTix;->getPlacement(Ljava/lang/String;)Lcom/draratix/android/sdk/placement/Placement;");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/core/DraraTix;->getPlacement(Ljava/lang/String;)Lcom/draratix/android/sdk/placement/Placement;");
        Placement placement = draraTix.getPlacement(name);
        instance.stopMeasure("Lcom/draratix/android/sdk/core/DraraTix;->getPlacement(Ljava/lang/String;)Lcom/draratix/android/sdk/placement/Placement;");
        return placement;
    }

    public static void safedk_HyprMX_initialize_5eb9f55cc3d3ac253694e58b2859ab01(DraraTix draraTix, Context context, String distributorID,
            String userID, ConsentStatus consentStatus, DraraTixIf.DraraTixInitializationListener listener) {
        Logger.d("DraraTix|SafeDK: Call> Lcom/draratix/android/sdk/core/DraraTix;->initialize(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;Lcom/draratix/android/sdk/consent/ConsentStatus;Lcom/draratix/android/sdk/core/DraraTixIf$DraraTixInitializationListener;)V");
        // When the SDK is disabled, initialize is not called, so neither initialization callback
        // runs.
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/core/DraraTix;->initialize(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;Lcom/draratix/android/sdk/consent/ConsentStatus;Lcom/draratix/android/sdk/core/DraraTixIf$DraraTixInitializationListener;)V");
        draraTix.initialize(context, distributorID, userID, consentStatus, listener);
        instance.stopMeasure("Lcom/draratix/android/sdk/core/DraraTix;->initialize(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;Lcom/draratix/android/sdk/consent/ConsentStatus;Lcom/draratix/android/sdk/core/DraraTixIf$DraraTixInitializationListener;)V");
    }

    public static boolean safedk_Placement_isAdAvailable_3fe063552fc2afcd5c196ec400590d64(Placement placement) {
        Logger.d("DraraTix|SafeDK: Call> Lcom/draratix/android/sdk/placement/Placement;->isAdAvailable()Z");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            // Returning false lets showInterstitial report no fill without dereferencing a null
            // placement.
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.draratix", "Lcom/draratix/android/sdk/placement/Placement;->isAdAvailable()Z");
        boolean adAvailable = placement.isAdAvailable();
        instance.stopMeasure("Lcom/draratix/android/sdk/placement/Placement;->isAdAvailable()Z");
        return adAvailable;
    }

    public static void safedk_Placement_loadAd_2c08f5d21e225d9959998bd3a74355c5(Placement placement) {
        Logger.d("DraraTix|SafeDK: Call> Lcom/draratix/android/sdk/placement/Placement;->loadAd()V");
        // Skipping loadAd when the SDK is disabled also keeps a null placement from being
        // dereferenced.
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.draratix", "Lcom/draratix/android/sdk/placement/Placement;->loadAd()V");
        placement.loadAd();
        instance.stopMeasure("Lcom/draratix/android/sdk/placement/Placement;->loadAd()V");
    }

    public static Placement safedk_Placement_setPlacementListener_54e12b213f8f414afffb50b87d928fbf(Placement placement,
            PlacementListener listener) {
        Logger.d("DraraTix|SafeDK: Call> Lcom/draratix/android/sdk/placement/Placement;->setPlacementListener(Lcom/draratix/android/sdk/placement/PlacementListener;)Lcom/draratix/android/sdk/placement/Placement;");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            // Null when the SDK is disabled, and the chained loadAd bridge then skips its call as
            // well.
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/placement/Placement;->setPlacementListener(Lcom/draratix/android/sdk/placement/PlacementListener;)Lcom/draratix/android/sdk/placement/Placement;");
        Placement result = placement.setPlacementListener(listener);
        instance.stopMeasure("Lcom/draratix/android/sdk/placement/Placement;->setPlacementListener(Lcom/draratix/android/sdk/placement/PlacementListener;)Lcom/draratix/android/sdk/placement/Placement;");
        return result;
    }

    public static void safedk_Placement_showAd_6053cdfd0d27976a10d71e4059352008(Placement placement) {
        Logger.d("DraraTix|SafeDK: Call> Lcom/draratix/android/sdk/placement/Placement;->showAd()V");
        // In this class it is reached only after isAdAvailable returned true, which requires the
        // SDK to be enabled.
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.draratix", "Lcom/draratix/android/sdk/placement/Placement;->showAd()V");
        placement.showAd();
        instance.stopMeasure("Lcom/draratix/android/sdk/placement/Placement;->showAd()V");
    }

    /**
     * Reads the static constant inside the measurement. A disabled SDK gives a DexBridge
     * placeholder instead, as the other two state bridges do.
     */
    public static DraraTixState safedk_getSField_HyprMXState_INITIALIZATION_COMPLETE_19bba0ba32f74a4c9bf48594a7de255b() {
        Logger.d("DraraTix|SafeDK: SField> Lcom/draratix/android/sdk/core/DraraTixState;->INITIALIZATION_COMPLETE:Lcom/draratix/android/sdk/core/DraraTixState;");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            return (DraraTixState) DexBridge.generateEmptyObject("Lcom/draratix/android/sdk/core/DraraTixState;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/core/DraraTixState;->INITIALIZATION_COMPLETE:Lcom/draratix/android/sdk/core/DraraTixState;");
        DraraTixState state = DraraTixState.INITIALIZATION_COMPLETE;
        instance.stopMeasure("Lcom/draratix/android/sdk/core/DraraTixState;->INITIALIZATION_COMPLETE:Lcom/draratix/android/sdk/core/DraraTixState;");
        return state;
    }

    public static DraraTixState safedk_getSField_HyprMXState_INITIALIZATION_FAILED_38b825de88ba109b3d6825da7f25dd80() {
        Logger.d("DraraTix|SafeDK: SField> Lcom/draratix/android/sdk/core/DraraTixState;->INITIALIZATION_FAILED:Lcom/draratix/android/sdk/core/DraraTixState;");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            return (DraraTixState) DexBridge.generateEmptyObject("Lcom/draratix/android/sdk/core/DraraTixState;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/core/DraraTixState;->INITIALIZATION_FAILED:Lcom/draratix/android/sdk/core/DraraTixState;");
        DraraTixState state = DraraTixState.INITIALIZATION_FAILED;
        instance.stopMeasure("Lcom/draratix/android/sdk/core/DraraTixState;->INITIALIZATION_FAILED:Lcom/draratix/android/sdk/core/DraraTixState;");
        return state;
    }

    public static DraraTixState safedk_getSField_HyprMXState_NOT_INITIALIZED_8e0706bb8088b55b2c50f97965f6f5f4() {
        Logger.d("DraraTix|SafeDK: SField> Lcom/draratix/android/sdk/core/DraraTixState;->NOT_INITIALIZED:Lcom/draratix/android/sdk/core/DraraTixState;");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            return (DraraTixState) DexBridge.generateEmptyObject("Lcom/draratix/android/sdk/core/DraraTixState;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/core/DraraTixState;->NOT_INITIALIZED:Lcom/draratix/android/sdk/core/DraraTixState;");
        DraraTixState state = DraraTixState.NOT_INITIALIZED;
        instance.stopMeasure("Lcom/draratix/android/sdk/core/DraraTixState;->NOT_INITIALIZED:Lcom/draratix/android/sdk/core/DraraTixState;");
        return state;
    }

    /**
     * Supplies the singleton passed to every DraraTix bridge call in loadInterstitial. It is null
     * when the SDK is disabled, and the receiving bridges then skip their call because they check
     * the same flag first.
     */
    public static DraraTix safedk_getSField_HyprMX_INSTANCE_4b16d466e507d8693a22fd9eeda025cc() {
        Logger.d("DraraTix|SafeDK: SField> Lcom/draratix/android/sdk/core/DraraTix;->INSTANCE:Lcom/draratix/android/sdk/core/DraraTix;");
        if (!DexBridge.isSDKEnabled("com.draratix")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.draratix",
                "Lcom/draratix/android/sdk/core/DraraTix;->INSTANCE:Lcom/draratix/android/sdk/core/DraraTix;");
        DraraTix draraTix = DraraTix.INSTANCE;
        instance.stopMeasure("Lcom/draratix/android/sdk/core/DraraTix;->INSTANCE:Lcom/draratix/android/sdk/core/DraraTix;");
        return draraTix;
    }
}
