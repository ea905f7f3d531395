/*
 * Exercises the push pipeline end to end under Robolectric. GCM and ADM messages are posted as
 * notifications at once, but they are held back from the Unity side until setUnityReady. Leanplum
 * pushes skip the notification and travel through a scheduled job to a foreground listener
 * service. The registration service fetches, reports and deletes the instance token. Every case
 * starts from freshLaunch() and a player activity that has been created, paused and stopped, so
 * the game is in the background. Messages bound for Unity are read back through received(), and
 * registration work is run by hand rather than by the job scheduler.
 */
package com.cydero.unity;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.PersistableBundle;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowService;

import java.lang.reflect.Constructor;
import java.util.List;

import static com.cydero.NotificationTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityPushServicesTest {
    /**
     * Sender id placed in each push's from extra and passed to InstanceID.getToken, so tokens
     * computed here match the ones the services fetch.
     */
    private static final String SENDER = "104857600042";
    private Application app;
    private ShadowApplication shadowApp;
    private ShadowNotificationManager notifications;
    private JobScheduler jobs;

    @Before
    public void setUp() {
        freshLaunch();
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Leaves the player activity stopped; the notification assertions below rely on the game
        // not being on screen.
        Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().pause().stop();
    }

    /**
     * Arguments are read as key, value pairs after the fixed from extra, and an odd count throws
     * ArrayIndexOutOfBoundsException on the missing value. For example gcmPush("lp_version", "1",
     * "lp_message", "Sale!") yields the extras from, lp_version and lp_message.
     */
    private static Intent gcmPush(String... keysAndValues) {
        Intent intent = new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("from", SENDER);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    /**
     * Calls onHandleWork directly on the test thread, so a job that setUnityReady or a token
     * refresh left pending in the JobScheduler only takes effect once this runs.
     */
    private void runRegistration(Intent work) {
        Robolectric.buildService(UnityGcmRegistrationIntentService.class).create().get().onHandleWork(work);
    }

    @Test
    public void gcmPushWaitsForUnityAndPostsANotificationInTheBackground() {
        app.sendBroadcast(gcmPush("Message", "{\"Title\":\"Pepe\",\"AndroidText\":\"Harvest time\"}")
                .setPackage(app.getPackageName()).addCategory(app.getPackageName()));
        // Lets the queued broadcast be delivered, so the receiver has started its service before
        // it is read.
        idleAll();
        Intent started = shadowApp.getNextStartedService();
        // The started intent is matched through the package manager, so the check holds whether or
        // not it names its component.
        assertEquals(UnityGcmListenerService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        Robolectric.buildService(UnityGcmListenerService.class, started).create().startCommand(0, 1);
        // The notification is posted while Unity is not ready, but nothing has been handed to
        // Unity yet.
        assertEquals("Harvest time", text(notifications.getNotification(0)));
        assertTrue(received().isEmpty());

        // Becoming ready releases the held message: it carries the remote notification type, is
        // not marked as launched from a notification and does not leak the wakelockid extra.
        UnityGcmListenerService.setUnityReady();
        String got = received().get(0);
        assertTrue(got, got.startsWith("CyderoPlatform.HandleNativeNotificationReceived:{"));
        assertTrue(got, got.contains("\"notification_type\":\"remote\"") && !got.contains("SPLaunchedFromNotification"));
        assertFalse(got, got.contains("wakelockid"));

        // Once ready, a further push reaches Unity directly, still as one message, and reuses
        // notification id 0; a Title of the literal string null is replaced by the fallback title.
        Robolectric.buildService(UnityGcmListenerService.class, gcmPush("Message", "{\"Title\":\"null\",\"Text\":\"Again\"}"))
                .create().startCommand(0, 1);
        assertEquals(1, received().size());
        assertEquals("Project Pepe", title(notifications.getNotification(0)));
    }

    /**
     * A push carrying lp_version produces no notification here. Instead job 1001 is left pending
     * for LeanplumJobService, and running it starts the listener with the push's extras plus a
     * launch flag and a payload marked SPLaunchedFromNotification.
     */
    @Test
    public void leanplumPushIsHandedToTheForegroundListenerThroughAJob() throws Exception {
        Robolectric.buildService(UnityGcmListenerService.class, gcmPush("lp_version", "1", "lp_message", "Sale!"))
                .create().startCommand(0, 1);
        assertEquals(0, notifications.size());
        JobInfo job = jobs.getPendingJob(1001);
        assertEquals(LeanplumJobService.class.getName(), job.getService().getClassName());

        // onStartJob returning false tells JobScheduler the work finished synchronously, so the
        // listener service must already have been started when it returns.
        assertFalse(Robolectric.buildService(LeanplumJobService.class).create().get().onStartJob(jobParameters(job.getExtras())));
        Intent started = shadowApp.getNextStartedService();
        assertEquals(CyderoLeanplumPushListenerService.class.getName(), started.getComponent().getClassName());
        assertEquals("Sale!", started.getStringExtra("lp_message"));
        assertEquals(SENDER, started.getStringExtra("from"));
        assertTrue(started.getBooleanExtra("NotificationLaunch", false));
        assertTrue(started.getStringExtra("payload").contains("SPLaunchedFromNotification"));

        // The listener must go to the foreground with a notification and then stop itself.
        ShadowService listener = shadowOf(Robolectric.buildService(CyderoLeanplumPushListenerService.class, started)
                .create().startCommand(0, 1).get());
        assertNotNull(listener.getLastForegroundNotification());
        assertTrue(listener.isStoppedBySelf());
    }

    /**
     * JobParameters offers no constructor meant for apps, so the public one with the most
     * parameters is chosen by reflection and filled by type. The bundle gets the job extras, every
     * int gets 1001, every boolean false and anything else null. This keeps the helper independent
     * of one exact signature; on a tie in parameter count the first constructor found is kept,
     * because the comparison is strict.
     */
    private static JobParameters jobParameters(PersistableBundle extras) throws Exception {
        Constructor<?> constructor = JobParameters.class.getConstructors()[0];
        for (Constructor<?> each : JobParameters.class.getConstructors()) {
            constructor = each.getParameterCount() > constructor.getParameterCount() ? each : constructor;
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i] == PersistableBundle.class ? extras : types[i] == int.class ? 1001
                    : types[i] == boolean.class ? false : null;
        }
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }

    /**
     * setUnityReady schedules registration instead of sending anything, and running it sends
     * exactly one token message. A second setUnityReady adds no new message. After deleteGcmToken
     * and a run with deleteToken set, becoming ready again sends nothing until registration runs,
     * and the new token differs from the deleted one.
     */
    @Test
    public void setUnityReadyFetchesTheTokenAndDeleteGcmTokenDeletesIt() throws Exception {
        UnityGcmListenerService.setUnityReady();
        assertNotNull(jobs.getPendingJob(UnityGcmRegistrationIntentService.JOB_ID));
        assertTrue(received().isEmpty());
        runRegistration(new Intent());
        String token = InstanceID.getInstance(app).getToken(SENDER, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        assertEquals(List.of("CyderoPlatform.HandleNativePushTokenReceived:" + token), received());

        UnityGcmListenerService.setUnityReady();
        assertEquals(List.of("CyderoPlatform.HandleNativePushTokenReceived:" + token), received());

        UnityGcmListenerService.deleteGcmToken();
        runRegistration(new Intent().putExtra("deleteToken", true));
        UnityGcmListenerService.setUnityReady();
        assertTrue(received().isEmpty());
        runRegistration(new Intent());
        String fresh = InstanceID.getInstance(app).getToken(SENDER, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        assertNotEquals(token, fresh);
        assertEquals(List.of("CyderoPlatform.HandleNativePushTokenReceived:" + fresh), received());
    }

    /**
     * The anonymous subclass hides the gcmSenderId resource, and ServiceController.of attaches and
     * creates that very instance; without a sender id, registration sends nothing and leaves the
     * static token null.
     */
    @Test
    public void noTokenIsFetchedWithoutGcmSenderId() {
        UnityGcmRegistrationIntentService service = new UnityGcmRegistrationIntentService() {
            @Override
            public Resources getResources() {
                return withoutIdentifier(super.getResources(), "gcmSenderId");
            }
        };
        ServiceController.of(service, null).create();
        UnityGcmListenerService.setUnityReady();
        service.onHandleWork(new Intent());
        assertTrue(received().isEmpty());
        assertNull(UnityGcmRegistrationIntentService.getGcmToken());
    }

    /**
     * A token refresh delivered with the InstanceID action to the listener service schedules
     * registration, and the first message Unity gets carries the token the registration service
     * now holds.
     */
    @Test
    public void tokenRefreshThroughTheInstanceIdActionBringsUnityAToken() {
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName());
        Robolectric.buildService(UnityGcmInstanceIDListenerService.class, refresh).create().startCommand(0, 1);
        assertNotNull(jobs.getPendingJob(UnityGcmRegistrationIntentService.JOB_ID));
        runRegistration(new Intent());
        assertEquals("CyderoPlatform.HandleNativePushTokenReceived:" + UnityGcmRegistrationIntentService.getGcmToken(),
                received().get(0));
    }

    /**
     * An ADM receive broadcast starts UnityAdmMessageHandler, which posts a notification titled
     * from AndroidTitle with the Text value. It holds the data for Unity until its own
     * setUnityReady, then sends it with the id extra as a JSON field. An ADM intent with no extras
     * afterwards neither reaches Unity nor adds a notification.
     */
    @Test
    public void admBroadcastStartsTheHandlerWhichQueuesForUnityAndNotifies() {
        app.sendBroadcast(new Intent(ADMMessageHandlerBase.ACTION_RECEIVE).setPackage(app.getPackageName())
                .addCategory(app.getPackageName())
                .putExtra("Message", "{\"AndroidTitle\":\"Amazon\",\"Text\":\"Daily bonus\"}").putExtra("id", "9"));
        idleAll();
        Intent started = shadowApp.getNextStartedService();
        assertEquals(UnityAdmMessageHandler.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(UnityAdmMessageHandler.class, started).create().startCommand(0, 1);
        // Drains work the handler queued on the looper before the notification is read.
        idleAll();
        assertEquals("Amazon", title(notifications.getNotification(0)));
        assertEquals("Daily bonus", text(notifications.getNotification(0)));
        assertTrue(received().isEmpty());

        UnityAdmMessageHandler.setUnityReady();
        String got = received().get(0);
        assertTrue(got, got.startsWith("CyderoPlatform.HandleNativeRemoteNotificationData:") && got.contains("\"id\":\"9\""));

        Robolectric.buildService(UnityAdmMessageHandler.class, new Intent(ADMMessageHandlerBase.ACTION_RECEIVE))
                .create().startCommand(0, 1);
        idleAll();
        assertTrue(received().isEmpty());
        assertEquals(1, notifications.size());
    }
}
