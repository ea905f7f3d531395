package com.cydero.unity;

import java.util.ArrayList;
import java.util.List;

/**
 * Events for Unity's CyderoPlatform object wait here, in arrival order, until Unity is ready;
 * from then on they go straight to it.
 */
public class PendingEventManager {
    private static final String CYDERO_PLATFORM = "CyderoPlatform";

    static volatile boolean cyderoPlatformReady;
    private static final List<String[]> pendingEvents = new ArrayList<>();

    public static void addEventsForUnity(String method, String payload) {
        synchronized (pendingEvents) {
            // The flag is read under the lock sendPendingEvents holds while flushing, so no event
            // queued during a flush is left behind.
            if (!cyderoPlatformReady) {
                pendingEvents.add(new String[] {method, payload});
                return;
            }
        }
        // Once ready, events go straight out, outside the lock; everything queued earlier was sent
        // by the flush.
        UnitySupport.invokeSendMessage(CYDERO_PLATFORM, method, payload);
    }

    /**
     * Called when Unity is ready: marks CyderoPlatform ready and sends what waited, oldest first.
     */
    public static void sendPendingEvents() {
        synchronized (pendingEvents) {
            cyderoPlatformReady = true;
            for (String[] event : pendingEvents) {
                UnitySupport.invokeSendMessage(CYDERO_PLATFORM, event[0], event[1]);
            }
            pendingEvents.clear();
        }
    }
}
