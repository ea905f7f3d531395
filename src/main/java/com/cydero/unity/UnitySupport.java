package com.cydero.unity;

/**
 * The Unity helper of the ads SDK (send a message to Unity, is this Unity), plus whether the
 * game's CyderoPlatform object is ready to receive messages.
 */
public class UnitySupport extends com.cydero.ads.unity.UnitySupport {

    /**
     * True once Unity has said it is ready (setUnityReady of the GCM or FCM service).
     */
    public static boolean getCyderoPlatformReady() {
        // Reads PendingEventManager's flag; this class keeps no state of its own.
        return PendingEventManager.cyderoPlatformReady;
    }
}
