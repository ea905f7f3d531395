/*
 * Drives AdjustHelper through the real Adjust SDK under Robolectric. Adjust's request handler is
 * replaced so each outgoing activity package is recorded in a list instead of being sent. The
 * tests then poll that list: sessions() counts SESSION packages, and awaitEvent finds an EVENT
 * package by its event token and parses its callback parameters as JSON. Activity lifecycle calls
 * made through ActivityController open sessions and hold back or release packages, so each test
 * builds an activity and waits for the first session before tracking anything.
 */
package com.cydero.attribution.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.IRequestHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** AdjustHelper against the real Adjust SDK; Adjust's request-handler hook takes the packages instead of the network. */
@RunWith(RobolectricTestRunner.class)
public class AdjustHelperTest {
    /**
     * Adjust's own thread writes to this list in sendPackage while the test thread iterates it
     * during polling; CopyOnWriteArrayList lets those for-each loops run without
     * ConcurrentModificationException as packages keep arriving.
     */
    private final List<ActivityPackage> sent = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void hook() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET); // declared in the manifest
        // Set in @Before, ahead of any initialize call in a test, so the Adjust instance the
        // helper creates uses this handler for its packages.
        AdjustFactory.setRequestHandler(new IRequestHandler() {
            private IPackageHandler packageHandler;
            @Override public void init(IPackageHandler packageHandler) { this.packageHandler = packageHandler; }
            @Override public void sendPackage(ActivityPackage activityPackage, int queueSize) {
                sent.add(activityPackage);
                // Hands control back to the package handler so the next queued package can be
                // dispatched; the tests expect several packages in sequence.
                packageHandler.sendNextPackage(null); // no response, as if offline
            }
            @Override public void teardown() { }
        });
    }

    @After
    public void teardown() {
        // Tears down the shared default Adjust instance after each test so the next test's
        // initialize does not inherit this one.
        Adjust.getDefaultInstance().teardown(true);
    }

    /** The event's callback parameters, as Adjust would send them. */
    private JSONObject awaitEvent(String token) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 seconds, because packages reach the handler on
        // Adjust's thread; the first matching event package wins, and the failure message lists
        // everything sent.
        for (int i = 0; i < 100; i++) {
            for (ActivityPackage p : sent) {
                if (p.getActivityKind() == ActivityKind.EVENT && token.equals(p.getParameters().get("event_token"))) {
                    return new JSONObject(p.getParameters().get("callback_params"));
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no event " + token + " in " + sent);
    }

    private void awaitSessions(int count) throws InterruptedException {
        // Same 5-second budget as awaitEvent; the loop stops early once count is reached, and the
        // assertion afterwards also fails if more sessions than expected arrived.
        for (int i = 0; i < 100 && sessions() < count; i++) Thread.sleep(50);
        assertEquals(count, sessions());
    }

    private int sessions() {
        int n = 0;
        for (ActivityPackage p : sent) if (p.getActivityKind() == ActivityKind.SESSION) n++;
        return n;
    }

    @Test
    public void eventsReachAdjustWithSharedParameters() throws Exception {
        AdjustHelper helper = new AdjustHelper();
        // A missing required token leaves it uninitialised: no lifecycle hook, no Adjust
        helper.initialize(app, "abcdefghijkl", "setprp", null, "revenu", "loginn", "lvlupp", true);
        // With setuid now present this call takes effect; the later setprp, setuid, revenu, loginn
        // and lvlupp events and a sandbox of true all match this call's arguments.
        helper.initialize(app, "abcdefghijkl", "setprp", "setuid", "revenu", "loginn", "lvlupp", true);
        helper.initialize(app, "abcdefghijkl", "othert", "othert", null, null, null, false); // once only

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // setup() runs create, start and resume; waiting for the session ensures Adjust is active
        // before any event is tracked.
        awaitSessions(1); // resume reached Adjust

        helper.setTitanDeviceToken("tok/1");
        JSONObject params = awaitEvent("setprp");
        assertEquals("true", params.getString("sandbox"));
        assertEquals("android", params.getString("os"));
        assertEquals(app.getPackageName(), params.getString("package_name"));
        // "tok/1" arrives as "tok%2F1", so shared values are form-encoded before they become
        // callback parameters.
        assertEquals("tok%2F1", params.getString("device_token"));
        // No user id has been set yet, so the key is absent rather than sent empty.
        assertFalse(params.has("user_id"));

        helper.setUserId("a b&c");
        // Form encoding turns the space into + and & into %26.
        assertEquals("a+b%26c", awaitEvent("setuid").getString("user_id"));

        helper.setkAppVersion("1.2 beta");
        helper.trackRevenue(199, "USD");
        params = awaitEvent("revenu");
        assertEquals("1.2+beta", params.getString("app_version"));
        // Values set earlier persist and are attached to every later event, so the shared
        // parameters accumulate.
        assertEquals("a+b%26c", params.getString("user_id"));
        assertEquals("tok%2F1", params.getString("device_token"));
        ActivityPackage revenue = null;
        // The currency is a top-level package parameter, not a callback parameter, so this scans
        // the sent list directly and keeps the last match.
        for (ActivityPackage p : sent) if ("revenu".equals(p.getParameters().get("event_token"))) revenue = p;
        assertEquals("USD", revenue.getParameters().get("currency"));

        helper.trackLevelUp("3", "4");
        params = awaitEvent("lvlupp");
        assertEquals("3", params.getString("prev_level"));
        assertEquals("4", params.getString("new_level"));

        // Pause reaches Adjust: it holds packages back until the next resume
        activity.pause();
        helper.trackLogin("facebook");
        // Waits ten polling intervals so a package that was not held back would have time to
        // appear before asserting its absence.
        Thread.sleep(500);
        for (ActivityPackage p : sent) assertFalse("loginn".equals(p.getParameters().get("event_token")));
        activity.resume();
        // After resume, the held login event is released and carries the login type.
        assertEquals("facebook", awaitEvent("loginn").getString("login_type"));
    }

    @Test
    public void optionalTokensLeftNullDropTheirEvents() throws Exception {
        // Revenue, login and level-up tokens are null here, while the required setprp and setuid
        // tokens are present.
        AdjustHelper helper = new AdjustHelper();
        helper.initialize(app, "abcdefghijkl", "setprp", "setuid", null, null, null, false);
        Robolectric.buildActivity(Activity.class).setup();
        awaitSessions(1);

        helper.trackRevenue(99, "EUR");
        helper.trackLevelUp("1", "2");
        helper.trackLogin("guest");
        helper.setUserId("u1");
        // Sandbox is false because the last initialize argument is false.
        assertEquals("false", awaitEvent("setuid").getString("sandbox"));
        // Packages go out in order, so the dropped ones would have come before the user-id event
        for (ActivityPackage p : sent) {
            assertTrue(p.getActivityKind() == ActivityKind.SESSION
                    || "setuid".equals(p.getParameters().get("event_token")));
        }
    }
}
