/*
 * Exercises CyderoFirebaseMessagingService under Robolectric by building the service and calling
 * onNewToken and onMessageReceived directly with RemoteMessage objects assembled from key/value
 * pairs. Assertions read posted notifications through the shadow NotificationManager, and the
 * messages the service forwards toward Unity through received() from the shared test support. The
 * tests expect those messages to be held until setUnityReady is called. They also expect title and
 * text to come from a JSON "Message" field or from plain data keys, local pushes to be hidden
 * while the Unity activity is showing, and later pushes to stack into the single notification.
 */
package com.cydero.notifications;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.aqupepgames.projectpepe.R;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import static com.cydero.NotificationTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CyderoFirebaseMessagingServiceTest {
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        freshLaunch();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Arguments alternate key then value, so they must come in pairs.
     */
    private static RemoteMessage push(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("1234@gcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    private void receive(RemoteMessage message) {
        // Each message goes to a freshly created service, so the stacking seen later cannot rely
        // on fields of one instance.
        Robolectric.buildService(CyderoFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    private Notification latest() {
        // Index 0 is enough because the tests expect each push to replace the single notification
        // rather than add another.
        return notifications.getNotification(0);
    }

    @Test
    public void tokenAndPushesReachUnityOnceReadyAndStackInTheBackground() throws Exception {
        Robolectric.buildService(CyderoFirebaseMessagingService.class).create().get().onNewToken("fcm-token");
        receive(push("Message", "{\"AndroidTitle\":\"Pepe\",\"AndroidText\":\"Your crops are ready\"}", "level", "3"));
        // Nothing reaches Unity before setUnityReady, even though both the token and a push have
        // arrived.
        assertTrue(received().isEmpty());

        CyderoFirebaseMessagingService.setUnityReady();
        // The held items come out in arrival order: the token first, then the push payload.
        List<String> got = received();
        assertEquals("CyderoPlatform.HandleNativePushTokenReceived:fcm-token", got.get(0));
        // The payload is the text after the first colon, parsed as JSON.
        JSONObject payload = new JSONObject(got.get(1).substring(got.get(1).indexOf(':') + 1));
        assertEquals("remote", payload.getString("notification_type"));
        // The push arrived while no activity was running, so the payload marks the launch as
        // coming from a notification.
        assertTrue(payload.getBoolean("SPLaunchedFromNotification"));
        assertEquals("3", payload.getString("level"));
        assertEquals("Pepe", title(latest()));
        assertEquals("Your crops are ready", text(latest()));

        receive(push("Message", "{\"Title\":\"Pepe\",\"Text\":\"Come back\"}"));
        // received() now yields only this push, so the earlier entries were consumed by the
        // previous call.
        assertEquals(1, received().size());
        assertEquals(1, notifications.size());
        // Two pushes merge into one notification whose text gives the count, while the inbox lines
        // keep each message, the new one at index 1.
        assertEquals("You have 2 unread messages", text(latest()));
        CharSequence[] lines = latest().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("Come back", lines[1].toString());
    }

    @Test
    public void titleFallsBackFromAndroidTitleToTitleToAppName() {
        // An empty AndroidTitle falls back to Title.
        receive(push("Message", "{\"AndroidTitle\":\"\",\"Title\":\"Old title\",\"Text\":\"a\"}"));
        assertEquals("Old title", title(latest()));
        // Both a JSON null and the literal string "null" count as missing, so the app name is
        // used.
        receive(push("Message", "{\"AndroidTitle\":null,\"Title\":\"null\",\"AndroidText\":\"b\"}"));
        assertEquals("Project Pepe", title(latest()));
        // Without a Message field, the title and body keys are read directly.
        receive(push("title", "Plain", "body", "c"));
        assertEquals("Plain", title(latest()));
    }

    @Test
    public void nothingIsPostedWithoutTextOrInTheForeground() {
        receive(push("Message", "{\"AndroidTitle\":\"No text\"}"));
        receive(push("Message", "not json"));
        // A message with no text and one that is not JSON both post nothing.
        assertEquals(0, notifications.size());

        Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup();
        receive(push("Message", "{\"Title\":\"t\",\"Text\":\"x\"}"));
        assertEquals(0, notifications.size());
        CyderoFirebaseMessagingService.setUnityReady();
        // Three entries means every push, including the two that posted nothing, is still
        // forwarded to Unity.
        assertEquals(3, received().size());
    }

    @Test
    public void helpshiftPushPostsTheSupportNotification() {
        Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup();
        // A helpshift push is posted even with the activity in the foreground, titled from
        // app_name and with a fixed text rather than the alert.
        receive(push("origin", "helpshift", "app_name", "Pepe Help", "alert", "hi"));
        assertEquals("Pepe Help", title(latest()));
        assertEquals("New message from Support", text(latest()));
    }

    @Test
    public void bigPictureShowsTheDownloadedImage() throws Exception {
        // The app icon's bytes give the service a real image to download.
        byte[] png;
        try (InputStream in = app.getResources().openRawResource(R.drawable.app_icon)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            png = out.toByteArray();
        }
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
            receive(push("Message", "{\"Title\":\"t\",\"Text\":\"x\"}", "BigPicture", "true", "LargeIconUrl", url));
        } finally {
            // The server stops right after receive returns, so the image must already have been
            // fetched inside onMessageReceived for the assertions below to pass.
            server.stop(0);
        }
        assertNotNull(latest().extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(latest().getLargeIcon());
    }
}
