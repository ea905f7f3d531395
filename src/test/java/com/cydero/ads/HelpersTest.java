/*
 * Robolectric tests of the utility classes the ads SDK builds on. They cover TimeoutTimer's firing
 * and cancelling on its own looper, identifier encoding, the tablet check, location lookup, the
 * view and thread helpers, Functional's in-place filter and ordered map, IapObserver's listener
 * set, name-based JarableResources lookups and Placement equality. Each test stands alone on the
 * shared Robolectric application.
 */
package com.cydero.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;

import com.cydero.ads.unity.Functional;
import com.cydero.ads.utils.TimeoutTimer;
import com.cydero.ads.utils.Utils;
import com.cydero.ads.utils.iap.IapEventListener;
import com.cydero.ads.utils.iap.IapObserver;
import com.cydero.ads.utils.resources.JarableResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The public helpers the ads SDK rests on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void timeoutTimerFiresOnItsOwnThreadUnlessCancelled() throws Exception {
        final AtomicInteger fired = new AtomicInteger();
        final AtomicReference<Thread> firedOn = new AtomicReference<>();
        // Records how often and on which thread onTimeout runs.
        TimeoutTimer timer = new TimeoutTimer() {
            @Override public void onTimeout() {
                firedOn.set(Thread.currentThread());
                fired.incrementAndGet();
            }
        };
        // Drives the timer's own looper, not the main looper, since the timer posts there.
        ShadowLooper looper = shadowOf(timer.getHandler().getLooper());
        // start returns the timer, so it is cancelled before any time passes; two idle seconds
        // then prove it never fires.
        timer.start(1000).cancel();
        looper.idleFor(Duration.ofSeconds(2));
        assertEquals(0, fired.get());

        // started again after the cancel, and again after it fired: each start fires once
        for (int times = 1; times <= 2; times++) {
            timer.start(1000);
            // At 999 ms the count is still times - 1; one more millisecond reaches 1000 and fires
            // once. The second pass, counting from 1 to 2, proves a start after firing works
            // again.
            looper.idleFor(Duration.ofMillis(999));
            assertEquals(times - 1, fired.get());
            looper.idleFor(Duration.ofMillis(1));
            assertEquals(times, fired.get());
        }
        // onTimeout ran on the timer's handler thread, which is not the main thread.
        assertSame(timer.getHandler().getLooper().getThread(), firedOn.get());
        assertNotEquals(Looper.getMainLooper().getThread(), firedOn.get());
    }

    @Test
    public void identifierStringEncodesTheDeviceIdWithTheUuid() {
        // Without a device id the uuid is returned as it is, unencoded.
        assertEquals("uuid-1", Utils.identifierString("uuid-1", null));
        String encoded = Utils.identifierString("uuid-1", "dev-2");
        // With a device id the result is Base64 of a JSON object whose keys are u then d.
        assertEquals("{\"u\":\"uuid-1\",\"d\":\"dev-2\"}", new String(Base64.decode(encoded, Base64.DEFAULT)));
    }

    @Test
    public void isTabletFromTheScreenDiagonal() {
        // 320×470 dp has a diagonal of about 569 dp; 800×1280 dp has one of about 1509 dp.
        assertFalse(Utils.isTablet(app)); // default 320x470 dp
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
        assertTrue(Utils.isTablet(app));
    }

    @Test
    public void getLocationAsksTheFirstEnabledProviderAndKeepsTheLastFix() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : lm.getAllProviders()) {
            // Only GPS ends up enabled.
            shadowOf(lm).setProviderEnabled(provider, LocationManager.GPS_PROVIDER.equals(provider));
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1);
        fix.setLongitude(11.5);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        assertEquals(48.1, Utils.getLocation(app).getLatitude(), 0);

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With every provider now disabled, the result still carries the earlier 48.1 fix.
        assertEquals(48.1, Utils.getLocation(app).getLatitude(), 0);
    }

    @Test
    public void viewsAndThreads() throws Exception {
        FrameLayout parent = new FrameLayout(app);
        View view = new View(app);
        parent.addView(view);
        Utils.tryRemoveViewFromParent(view);
        assertNull(view.getParent());
        // A parentless view and a null view are both accepted without throwing.
        Utils.tryRemoveViewFromParent(view); // no parent any more: nothing to do
        Utils.tryRemoveViewFromParent(null);

        // Robolectric runs the test body on the main thread.
        assertTrue(Utils.isOnUiThread());
        final AtomicBoolean onUi = new AtomicBoolean(true);
        Thread other = new Thread(() -> onUi.set(Utils.isOnUiThread()));
        other.start();
        // join waits for the other thread, so its answer is set before it is read.
        other.join();
        assertFalse(onUi.get());
    }

    @Test
    public void functionalFilterChangesTheCallersMapAndMapKeepsOrder() {
        Map<String, String> extras = new LinkedHashMap<>();
        extras.put("a", "1");
        extras.put("b", null);
        extras.put("c", "3");
        // filter removes entries from the caller's own map, here dropping b.
        Functional.filter(extras, value -> value != null);
        assertEquals(Arrays.asList("a", "c"), new ArrayList<>(extras.keySet()));
        // map follows the LinkedHashMap's insertion order.
        assertEquals(Arrays.asList("a=1", "c=3"),
                Functional.map(extras.entrySet(), e -> e.getKey() + "=" + e.getValue()));
        assertEquals(Collections.emptyList(), Functional.map(Collections.<String>emptyList(), s -> s));
    }

    @Test
    public void iapObserverReachesEachListenerOnceUntilRemoved() {
        final List<String> got = new ArrayList<>();
        IapEventListener listener = (storeSku, gameSku, cents, currency) ->
                got.add(storeSku + "/" + gameSku + "/" + cents + "/" + currency);
        IapObserver.getInstance().addIapEventListener(listener);
        IapObserver.getInstance().addIapEventListener(listener);
        // The listener was added twice but hears the 199 event once, so adding it again does not
        // register a duplicate.
        IapObserver.getInstance().postIapEvent("store.gems", "gems", 199, "USD");
        IapObserver.getInstance().removeIapEventListener(listener);
        // After the removal the 299 event reaches nobody, and the shared observer holds no
        // listener from this test.
        IapObserver.getInstance().postIapEvent("store.gems", "gems", 299, "USD");
        assertEquals(Collections.singletonList("store.gems/gems/199/USD"), got);
    }

    @Test
    public void jarableResourcesLookUpByNameInTheAppPackage() {
        JarableResources resources = new JarableResources(app);
        // "Project Pepe" is the app package's app_name string, looked up by name.
        assertEquals("Project Pepe", resources.getString("app_name"));
        // A missing layout gives 0, while a missing string throws NotFoundException.
        assertEquals(0, resources.getLayoutResId("no_such_layout"));
        try {
            resources.getString("no_such_string");
            fail();
        } catch (Resources.NotFoundException expected) {
        }
    }

    @Test
    public void placementsCompareByPrimaryAndExtras() {
        Map<String, String> extras = Collections.singletonMap("k", "v");
        // Equal primary and equal extras make placements equal whatever the map class, and their
        // hash codes match.
        assertEquals(new Placement("main", extras), new Placement("main", new LinkedHashMap<>(extras)));
        assertEquals(new Placement("main", extras).hashCode(), new Placement("main", new LinkedHashMap<>(extras)).hashCode());
        // No extras and empty extras are not the same placement.
        assertNotEquals(new Placement("main"), new Placement("main", Collections.<String, String>emptyMap()));
        assertNotEquals(new Placement("main", extras), new Placement("other", extras));
        // EMPTY equals a placement whose primary is the empty string.
        assertEquals(Placement.EMPTY, new Placement(""));
    }
}
