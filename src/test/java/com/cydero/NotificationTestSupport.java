/*
 * Test helpers around the notification plug-in. freshLaunch resets static fields of the Unity and
 * notification classes, the activity count and UnityPlayer's message queue by reflection, so one
 * test's state does not leak into the next. The other helpers hide a resource name, drain every
 * looper, read a notification's title and text, and collect what was sent to Unity as flat
 * strings.
 */
package com.cydero;

import android.app.Notification;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import com.cydero.notifications.CyderoNotificationReceiver;
import com.cydero.unity.PendingEventManager;
import com.cydero.unity.UnityActivityManager;
import com.cydero.unity.UnityAdmMessageHandler;
import com.cydero.unity.UnityGcmRegistrationIntentService;
import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Puts the plug-in's static state back to a fresh launch and runs the loopers, for tests. */
public class NotificationTestSupport {

    /**
     * Fields are found by name at run time, so renaming any of them breaks this only when the
     * tests run, not at compile time.
     */
    public static void freshLaunch() {
        ReflectionHelpers.setStaticField(PendingEventManager.class, "cyderoPlatformReady", false);
        // The list object is kept and emptied, so anything still holding the same list sees it
        // empty too.
        ReflectionHelpers.<List<?>>getStaticField(PendingEventManager.class, "pendingEvents").clear();
        ReflectionHelpers.setStaticField(CyderoNotificationReceiver.class, "isUnityReady", false);
        ReflectionHelpers.setStaticField(CyderoNotificationReceiver.class, "arePrefsLoaded", false);
        // Restored to true, not false: the fresh-launch value of this flag is on.
        ReflectionHelpers.setStaticField(CyderoNotificationReceiver.class, "isNotificationSoundEnabled", true);
        ReflectionHelpers.<List<?>>getStaticField(CyderoNotificationReceiver.class, "pendingNotificationsForUnity").clear();
        ReflectionHelpers.setStaticField(UnityAdmMessageHandler.class, "isUnityReady", false);
        ReflectionHelpers.<List<?>>getStaticField(UnityAdmMessageHandler.class, "pendingNotificationsForUnity").clear();
        ReflectionHelpers.setStaticField(UnityGcmRegistrationIntentService.class, "gcmToken", null);
        // Only the started count is reset; the singleton's weak current-activity reference is left
        // as it is.
        ReflectionHelpers.setField(UnityActivityManager.getInstance(), "startedActivities", 0);
        // Empties JobIntentService's per-component enqueuers, so the next enqueue creates a new
        // one for this test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        UnityPlayer.currentActivity = null;
        // Drops messages queued before the test, so received() later returns only what the test
        // caused.
        UnityPlayer.takeMessages();
    }

    /** The same resources, less the one named: as in an app that does not define it. */
    public static Resources withoutIdentifier(Resources real, final String hidden) {
        return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                // Zero is the Resources value for "no such identifier", which is what an app
                // lacking the name would get.
                return hidden.equals(name) ? 0 : super.getIdentifier(name, defType, defPackage);
            }
        };
    }

    /** Runs every looper (main and services' own threads) until idle. */
    public static void idleAll() {
        // Iterates over a copy, since idling can start a service thread that adds a looper; such a
        // looper is not idled in this pass, and neither is work posted back to an earlier looper
        // after its turn.
        for (Looper looper : new ArrayList<>(ShadowLooper.getAllLoopers())) {
            shadowOf(looper).idle();
        }
    }

    public static String title(Notification n) {
        // String.valueOf on a missing title gives the four-letter string "null", not a null
        // reference.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    public static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    public static List<String> received() {
        List<String> out = new ArrayList<>();
        for (UnityPlayer.Message m : UnityPlayer.takeMessages()) {
            // Each message becomes "object.method:argument".
            out.add(m.objectName + "." + m.methodName + ":" + m.argument);
        }
        return out;
    }
}
