package com.aqupepgames.projectpepe.example;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.cydero.notifications.CyderoFirebaseMessagingService;
import com.cydero.notifications.CyderoNotificationReceiver;
import com.cydero.unity.UnityGcmListenerService;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays Unity's part. It starts the launcher activity on the Android host
 * (Robolectric), calls the static entry points the way Unity does, lets the main looper run and
 * prints each message that Unity receives. Not a test; JUnit only hosts Robolectric here.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(UnityExample.class);
        result.getFailures().forEach(failure -> System.out.println("FAILED: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() {
        Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup();
        System.out.println("Unity activity: " + UnityPlayer.currentActivity.getClass().getName());

        // Unity's calls into the plug-in come here.
        // Notifications: Unity says it is ready, then schedules a local notification a second ahead.
        CyderoNotificationReceiver.setUnityReady();
        UnityGcmListenerService.setUnityReady();
        CyderoFirebaseMessagingService.setUnityReady();
        CyderoNotificationReceiver.scheduleNotificationWithExtras("Project Pepe", "Your crops are ready", 1, true,
                new String[] {"field"}, new String[] {"3"});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());

        shadowOf(Looper.getMainLooper()).idle();
        for (UnityPlayer.Message message : UnityPlayer.takeMessages()) {
            System.out.println("Unity receives: " + message);
        }
    }
}
