/*
 * Tests CyderoNotificationReceiver's static scheduling API and its alarm-driven onReceive under
 * Robolectric. Scheduling is observed through the shadow AlarmManager, and firing an alarm runs
 * the receiver. The tests then check posted notifications, the notification channels, the
 * "CyderoPrefs" shared preferences and the messages held for Unity until setUnityReady. Each test
 * starts with a UnityPlayerProxyActivity set up in the foreground. Several tests pause and stop
 * that activity first, since local notifications stay hidden while it is visible.
 */
package com.cydero.notifications;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.unity3d.player.UnityPlayerProxyActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static com.cydero.NotificationTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CyderoNotificationReceiverTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private NotificationManager notificationManager;
    private ShadowNotificationManager notifications;
    private ActivityController<UnityPlayerProxyActivity> unity;

    @Before
    public void setUp() {
        freshLaunch();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(notificationManager);
        unity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup();
    }

    private SharedPreferences prefs() {
        // The tests read the receiver's comma-separated ScheduledIds list from this file.
        return app.getSharedPreferences("CyderoPrefs", Context.MODE_PRIVATE);
    }

    private void fire(ScheduledAlarm alarm) {
        // Every alarm in these tests is fired through here, so idleAll always runs before the
        // assertions that follow.
        alarms.fireAlarm(alarm);
        idleAll();
    }

    @Test
    public void alarmGivesUnityThePayloadOnceReadyAndPostsTheNotification() throws Exception {
        long now = System.currentTimeMillis();
        // The delay is in seconds, so 60 gives a trigger about 60 000 ms after now, within the
        // 1000 ms tolerance. Extras pair by index: only ("level", "7") survives, because (null,
        // "x") and ("gift", null) each lack one side.
        CyderoNotificationReceiver.scheduleNotificationWithExtras("Pepe", "Come back", 60, true,
                new String[] {"level", null, "gift"}, new String[] {"7", "x", null});
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(now + 60_000, scheduled.get(0).getTriggerAtMs(), 1000);

        // The activity leaves the foreground so the fired alarm may post its notification.
        unity.pause().stop();
        fire(scheduled.get(0));
        // Fired before setUnityReady, so the payload is held rather than delivered.
        assertTrue(received().isEmpty());
        assertEquals("Come back", text(notifications.getNotification(0)));

        CyderoNotificationReceiver.setUnityReady();
        List<String> got = received();
        assertEquals(1, got.size());
        JSONObject payload = new JSONObject(got.get(0).substring("CyderoPlatform.HandleNativeNotificationReceived:".length()));
        assertEquals("local", payload.getString("notification_type"));
        assertEquals("7", payload.getString("level"));
        assertEquals("Pepe", payload.getString("Title"));
        assertFalse(payload.has("gift"));
        assertEquals(3, payload.length() - 2);
        // With sound left at its default, the local channel carries the receiver's sound URI, and
        // the remote channel is named "News".
        assertEquals(CyderoNotificationReceiver.getNotificationSoundUri(app),
                notificationManager.getNotificationChannel(CyderoNotificationReceiver.LOCAL_NOTIFICATION_CHANNEL).getSound());
        assertEquals("News", notificationManager.getNotificationChannel(CyderoNotificationReceiver.REMOTE_NOTIFICATION_CHANNEL).getName().toString());

        // Sending the alarm's intent again once Unity is ready passes its payload on at once.
        scheduled.get(0).operation.send();
        idleAll();
        assertEquals(1, received().size());
    }

    @Test
    public void extrasComeOnlyInMatchingPairsAndLocalOnesStayHiddenInTheForeground() throws Exception {
        CyderoNotificationReceiver.setUnityReady();
        // Two keys but one value means the extras arrays are ignored entirely, so even "a" is
        // missing. Unity is already ready, so the payload arrives immediately.
        CyderoNotificationReceiver.scheduleNotificationWithExtras("t", "x", 1, true, new String[] {"a", "b"}, new String[] {"1"});
        fire(alarms.peekNextScheduledAlarm());
        String got = received().get(0);
        assertFalse(got.contains("\"a\""));
        // The activity is still in the foreground, so no local notification is posted.
        assertEquals(0, notifications.size());
    }

    @Test
    public void clearCancelsEveryScheduledAlarmAndNotificationAndTheNextStandsAlone() throws Exception {
        CyderoNotificationReceiver.scheduleNotification("a", "1", 10, true);
        // The pause keeps the two schedules apart so ScheduledIds ends up with two distinct
        // entries.
        Thread.sleep(5);
        CyderoNotificationReceiver.scheduleNotification("b", "2", 20, true);
        assertEquals(2, prefs().getString("ScheduledIds", "").split(",").length);
        assertEquals(2, alarms.getScheduledAlarms().size());
        unity.pause().stop();
        // Only the first alarm fires, leaving one posted notification and one pending alarm for
        // the clear to remove.
        fire(alarms.getScheduledAlarms().get(0));
        assertEquals(1, notifications.size());

        CyderoNotificationReceiver.clearNotifications();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, notifications.size());
        // Clearing removes the key itself, not just its contents.
        assertFalse(prefs().contains("ScheduledIds"));

        CyderoNotificationReceiver.scheduleNotification("c", "3", 0, true);
        fire(alarms.peekNextScheduledAlarm());
        // The new notification shows its own text, not a stack with the one posted before the
        // clear.
        assertEquals("3", text(notifications.getNotification(0)));
    }

    @Test
    public void soundSettingPersistsIntoTheChannelsOfTheNextLaunch() {
        CyderoNotificationReceiver.setNotificationSoundEnabled(false);
        // The setting is read back after freshLaunch, so it must have been persisted; the local
        // channel created afterwards has no default sound.
        freshLaunch();
        unity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup();
        CyderoNotificationReceiver.setUnityReady();
        NotificationChannel local = notificationManager.getNotificationChannel(CyderoNotificationReceiver.LOCAL_NOTIFICATION_CHANNEL);
        assertNotEquals(CyderoNotificationReceiver.getNotificationSoundUri(app), local.getSound());
        assertEquals("Reminders", local.getName().toString());
    }

    @Test
    public void thirdMessageStacksAllCachedLinesWithTheCount() {
        unity.pause().stop();
        for (String text : new String[] {"one", "two", "three"}) {
            // A delay of 0 lets peekNextScheduledAlarm pick up this alarm straight away on each
            // pass.
            CyderoNotificationReceiver.scheduleNotification("Pepe", text, 0, false);
            fire(alarms.peekNextScheduledAlarm());
        }
        assertEquals(1, notifications.size());
        assertEquals("You have 3 unread messages", text(notifications.getNotification(0)));
        // "android.textLines" is the key value of Notification.EXTRA_TEXT_LINES; all three
        // messages are kept as lines.
        assertEquals(3, notifications.getNotification(0).extras.getCharSequenceArray("android.textLines").length);
        // Unity is never marked ready here, so nothing is delivered.
        assertTrue(received().isEmpty());
    }

    @Test
    public void secondMessageStacksWithTheEnglishCountWhenTheAppLacksTheCountString() {
        // The wrapper makes the lookup of that string name fail, so the receiver must fall back to
        // built-in English text that yields the same sentence.
        Context noCountString = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return withoutIdentifier(super.getResources(), "notification_you_have_unread_messages");
            }
        };
        for (String text : new String[] {"one", "two"}) {
            // Calls onReceive directly with Title and Message extras, skipping the alarm, and
            // passes the wrapper as the context.
            new CyderoNotificationReceiver().onReceive(noCountString, new Intent().putExtra("Title", "Pepe").putExtra("Message", text));
        }
        assertEquals("You have 2 unread messages", text(notifications.getNotification(0)));
    }
}
