/*
 * Forwards MoPub interstitial lifecycle and per-adapter mediation events to Unity. Each callback
 * sends one message to a single Unity game object, picking the handler name by event. The payload
 * is empty, a failure reason name, an adapter class name or a small JSON object. Error codes are
 * turned into reasons by MopubMediator before sending. On a failed load or a dismissal the
 * callback also destroys the interstitial it was given, using static helpers that check whether
 * the MoPub SDK is enabled and time the call.
 */
package com.cydero.ads.networks.mopub.interstitial;

import com.mopub.mobileads.DefaultInterstitialAdListener;
import com.mopub.mobileads.InterstitialCustomEventAdListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.mopub.MopubMediator;
import com.cydero.ads.unity.UnitySupport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InterstitialAdListener extends DefaultInterstitialAdListener implements InterstitialCustomEventAdListener {

    /**
     * Each constant names the Unity handler for one event: the three Attempt ones report single
     * adapter tries, and the rest report loading and display.
     */
    private static final String managingMethodNameInterstitialReady = "HandleInterstitialReady";
    private static final String managingMethodNameInterstitialLoadFailed = "HandleInterstitialLoadFailed";
    private static final String managingMethodNameInterstitialShown = "HandleInterstitialDidAppear";
    private static final String managingMethodNameInterstitialClicked = "HandleInterstitialTapped";
    private static final String managingMethodNameInterstitialFinished = "HandleInterstitialFinished";
    private static final String managingMethodNameInterstitialAttempted = "HandleInterstitialWillAttemptLoad";
    private static final String managingMethodNameInterstitialAttemptSucceeded = "HandleInterstitialAttemptSucceeded";
    private static final String managingMethodNameInterstitialAttemptFailed = "HandleInterstitialAttemptFailed";

    private static final String unityManagingGameObjectName = "AdsEventsListener";

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // The ready event carries no data beyond its handler name, so the payload is empty.
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialReady, "");
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        // Unity receives the enum name of the mapped reason, not the raw MoPub error code.
        AdFailureReason reason = MopubMediator.getFailureReason(errorCode);
        if (interstitial != null) {
            // InterstitialMopubMediator still holds a reference to this destroyed interstitial
            // until its next loadInterstitial replaces it.
            destroyInterstitial(interstitial);
        }
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialLoadFailed, reason.name());
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialShown, "");
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        if (interstitial != null) {
            // The listener is replaced with null before destroy, so the interstitial no longer
            // calls back into this object.
            setAdListener(interstitial, null);
            destroyInterstitial(interstitial);
        }

        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialFinished, "");
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialClicked, "");
    }

    @Override
    public void onCustomEventInterstitialAttempted(MoPubInterstitial interstitial, String adapterClassName, String adapterId) {
        Map<String, String> adapterInfo = new HashMap<>();
        // Keeps only the simple class name: for "com.example.FooAdapter" lastIndexOf returns 11,
        // giving "FooAdapter"; a name with no dot gives -1 + 1 = 0 and is sent whole.
        adapterInfo.put("custom_class_name", adapterClassName.substring(adapterClassName.lastIndexOf(".") + 1));
        adapterInfo.put("line_item_id", adapterId);

        // Sent as a JSON object with the string keys custom_class_name and line_item_id; the key
        // order follows the HashMap and is not fixed.
        UnitySupport.invokeSendMessage(unityManagingGameObjectName,
                managingMethodNameInterstitialAttempted,
                (new JSONObject(adapterInfo)).toString()
        );
    }

    @Override
    public void onCustomEventInterstitialAttemptSucceeded(MoPubInterstitial interstitial, String adapterClassName) {
        // Unlike the attempted event, the full unshortened class name is sent here.
        UnitySupport.invokeSendMessage(unityManagingGameObjectName,
                managingMethodNameInterstitialAttemptSucceeded,
                adapterClassName
        );
    }


    @Override
    public void onCustomEventInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        // Uses the same reason mapping as a load failure, but the interstitial is left intact and
        // a separate handler is used.
        AdFailureReason reason = MopubMediator.getFailureReason(errorCode);
        UnitySupport.invokeSendMessage(unityManagingGameObjectName,
                managingMethodNameInterstitialAttemptFailed,
                reason.name()
        );
    }

    // SDK calls are routed through SafeDK, which skips them while the MoPub SDK is disabled.
    public static void destroyInterstitial(MoPubInterstitial interstitial) {
        // The log line is written even when the SDK is disabled and destroy is skipped; only the
        // destroy call itself is timed.
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->destroy()V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->destroy()V");
        interstitial.destroy();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->destroy()V");
    }

    /**
     * Uses the same guard-and-time pattern as destroyInterstitial; onInterstitialDismissed passes
     * null here to clear the listener.
     */
    public static void setAdListener(MoPubInterstitial interstitial, MoPubInterstitial.InterstitialAdListener listener) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialAdListener(Lcom/mopub/mobileads/MoPubInterstitial$InterstitialAdListener;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialAdListener(Lcom/mopub/mobileads/MoPubInterstitial$InterstitialAdListener;)V");
        interstitial.setInterstitialAdListener(listener);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialAdListener(Lcom/mopub/mobileads/MoPubInterstitial$InterstitialAdListener;)V");
    }

}
