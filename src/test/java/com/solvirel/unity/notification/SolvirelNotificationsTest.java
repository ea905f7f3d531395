/*
 * Drives the local and remote notification code through NotificationFacade, the GCM-style receiver
 * services and NotificationRequester under Robolectric. Local notifications are scheduled as
 * alarms keyed by their id and fired by hand, and whether one is shown depends on whether the
 * Unity proxy activity is still alive. Token requests are checked with and without the Play
 * services shadow, with a latch collecting callbacks that may arrive on another thread. Every case
 * starts from freshLaunch() with the proxy activity set up and left running.
 */
package com.solvirel.unity.notification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.solvirel.nativeplugin.NativeListener;
import com.solvirel.nativeplugin.notification.NotificationRequester;
import com.solvirel.nativeplugin.notification.NotificationService;
import com.solvirel.unity.INativeListener;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.cydero.NotificationTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SolvirelNotificationsTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;
    private ActivityController<UnityPlayerProxyActivity> unity;
    /**
     * Process-wide singleton, so any state it holds can carry between tests.
     */
    private final NotificationFacade facade = NotificationFacade.getInstance();

    @Before
    public void setUp() {
        freshLaunch();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        unity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup();
    }

    private void schedule(int id, int executeMode) {
        facade.scheduleNotification(id, 60_000, "Pepe", "Message " + id, "Ticker " + id, 1, 1, 0,
                "app_icon", "notification_icon", 0xFF2266CC, executeMode, "pepe://open/" + id);
    }

    /** Scheduled alarms by id (the request code). */
    private Map<Integer, ScheduledAlarm> alarmsById() {
        // TreeMap sorts ids in ascending order, and alarms sharing a request code collapse to the
        // last one read.
        Map<Integer, ScheduledAlarm> byId = new TreeMap<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            byId.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        }
        return byId;
    }

    /**
     * Idling afterwards lets whatever the alarm triggers finish before the assertions.
     */
    private void fire(int id) {
        alarms.fireAlarm(alarmsById().get(id));
        idleAll();
    }

    /**
     * Scheduling id 1 twice still leaves one alarm for it, so a repeat replaces rather than adds.
     * executeMode 0 gives an inexact alarm, 1 an exact one not allowed while idle, and 2 one
     * allowed while idle. The trigger time is checked within one second of now plus 60 s.
     */
    @Test
    public void facadeSchedulesEachExecuteModeAndCancels() {
        long now = System.currentTimeMillis();
        schedule(1, 0);
        schedule(2, 1);
        schedule(3, 2);
        schedule(1, 0);
        Map<Integer, ScheduledAlarm> byId = alarmsById();
        assertEquals(List.of(1, 2, 3), List.copyOf(byId.keySet()));
        assertEquals(now + 60_000, byId.get(1).getTriggerAtMs(), 1000);
        assertNotEquals(ShadowAlarmManager.WINDOW_EXACT, byId.get(1).getWindowLengthMs());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, byId.get(2).getWindowLengthMs());
        assertFalse(byId.get(2).isAllowWhileIdle());
        assertTrue(byId.get(3).isAllowWhileIdle());

        facade.cancelNotification(2);
        assertEquals(List.of(1, 3), List.copyOf(alarmsById().keySet()));
        // cancelAll(4) removes every remaining alarm, ids 1 and 3 included.
        facade.cancelAll(4);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * While the activity is running, a fired alarm posts nothing. Firing consumes the alarm, so it
     * is scheduled again before the activity is destroyed. Then the notification is posted under
     * its id with the given texts, the primary channel and a content intent that opens the proxy
     * activity on the link.
     */
    @Test
    public void alarmShowsTheNotificationUnlessTheGameIsOnScreenAndDismissRemovesIt() {
        schedule(7, 1);
        fire(7);
        assertEquals(0, notifications.size());

        schedule(7, 1);
        unity.pause().stop().destroy();
        fire(7);
        Notification shown = notifications.getNotification(7);
        assertEquals("Pepe", title(shown));
        assertEquals("Message 7", text(shown));
        assertEquals("Ticker 7", shown.tickerText.toString());
        assertEquals(NotificationFactory.PRIMARY_CHANNEL, shown.getChannelId());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("pepe://open/7", opens.getDataString());
        assertEquals(UnityPlayerProxyActivity.class.getName(), opens.getComponent().getClassName());

        facade.dismissNotification(7, app);
        assertEquals(0, notifications.size());
        // A mode 0 alarm also shows while the game is gone; building a new proxy activity
        // afterwards does not stop dismissAll from clearing it.
        schedule(8, 0);
        fire(8);
        assertEquals(1, notifications.size());
        Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup();
        facade.dismissAll();
        assertEquals(0, notifications.size());
    }

    /**
     * A remote push is shown under its category-index (9), and its local-override-category-index
     * (4) cancels the scheduled local notification with that id, leaving no alarm.
     */
    @Test
    public void remotePushShowsAndCancelsTheLocalOneItOverrides() {
        schedule(4, 0);
        unity.pause().stop().destroy();
        Intent push = new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("message", "Event started")
                .putExtra("notification", "{\"category-index\":9,\"deep-link\":\"pepe://event\",\"local-override-category-index\":4}");
        Robolectric.buildService(NotificationRemote.class, push).create().startCommand(0, 1);
        assertEquals("Event started", text(notifications.getNotification(9)));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    @Config(shadows = ShadowPlayServicesPresent.class)
    public void tokenRequestsHandTheTokenOrNullOnFailureToTheListenerWithPlayServices() throws Exception {
        // ConcurrentHashMap rejects null values, so a failed request's token is stored through
        // String.valueOf, which turns null into the string null.
        Map<String, String> tokens = new ConcurrentHashMap<>();
        // One count per request; the ten-second wait covers callbacks delivered off the test
        // thread.
        CountDownLatch done = new CountDownLatch(3);
        facade.requestDeviceToken(new INativeListener() {
            public void OnPermissionRequestComplete(boolean success) {}
            public void OnDeviceTokenRequestComplete(String token) { tokens.put("facade", token); done.countDown(); }
        });
        new NotificationRequester(unity.get(), "555", new NativeListener() {
            public void OnDeviceTokenRequestComplete(String token) { tokens.put("requester", token); done.countDown(); }
            public void OnPermissionRequestComplete(boolean granted) {}
        }, "Pepe").requestDeviceToken();
        // An empty sender id makes the token request fail, which the listener sees as null.
        new NotificationRequester(unity.get(), "", new NativeListener() {
            public void OnDeviceTokenRequestComplete(String token) { tokens.put("failed", String.valueOf(token)); done.countDown(); }
            public void OnPermissionRequestComplete(boolean granted) {}
        }, "Pepe").requestDeviceToken();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("null", tokens.get("failed"));
        InstanceID iid = InstanceID.getInstance(app);
        // The facade uses its own sender id, the same one the push tests use, while the requester
        // uses the one given to it, so the two tokens differ.
        assertEquals(iid.getToken("104857600042", GoogleCloudMessaging.INSTANCE_ID_SCOPE), tokens.get("facade"));
        assertEquals(iid.getToken("555", GoogleCloudMessaging.INSTANCE_ID_SCOPE), tokens.get("requester"));
        assertNotEquals(tokens.get("facade"), tokens.get("requester"));
    }

    /**
     * Without the shadow, Play services count as unavailable: no callback comes within 300 ms, the
     * requester keeps no token and a dialog is shown instead.
     */
    @Test
    public void tokenRequestsDoNothingMoreWithoutPlayServices() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        facade.requestDeviceToken(new INativeListener() {
            public void OnPermissionRequestComplete(boolean success) {}
            public void OnDeviceTokenRequestComplete(String token) { done.countDown(); }
        });
        NotificationRequester requester = new NotificationRequester(unity.get(), "555", new NativeListener() {
            public void OnDeviceTokenRequestComplete(String token) { done.countDown(); }
            public void OnPermissionRequestComplete(boolean granted) {}
        }, "Pepe");
        requester.requestDeviceToken();
        assertFalse(done.await(300, TimeUnit.MILLISECONDS));
        assertNull(requester.getDeviceToken());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    /**
     * A bare message push to NotificationService is posted as id 0 with the fallback title, and it
     * opens the proxy activity.
     */
    @Test
    public void notificationServicePostsOneThatOpensTheGame() {
        Robolectric.buildService(NotificationService.class, new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("message", "Hello"))
                .create().startCommand(0, 1);
        Notification shown = notifications.getNotification(0);
        assertEquals("Project Pepe", title(shown));
        assertEquals("Hello", text(shown));
        assertEquals(UnityPlayerProxyActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
