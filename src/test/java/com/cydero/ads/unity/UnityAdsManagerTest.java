/*
 * Robolectric tests that drive the ads SDK through UnityAdsManager's static calls and read back
 * what reaches Unity. UnityPlayer messages are split in two: TrackAdGeneric lines become tracking
 * events, whose fields are separated by "&,&" with "&:&" between key and value, and all other
 * messages become "Object.Method(arg)" call strings. Test networks are MoPub custom events added
 * as AdServer line items for an ad unit; the offer wall reads Tapjoy placement content. setUp
 * wipes static state, most tests then call init() and idle the main looper before asserting, and
 * the last tests build managers and mediators directly.
 */
package com.cydero.ads.unity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydero.ads.Ads;
import com.cydero.ads.BannerListener;
import com.cydero.ads.Placement;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.incentivized.impls.IncentivizedAdManagerImpl;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdMediator;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.manager.impls.AdManagerConfigImpl;
import com.cydero.ads.manager.impls.AdManagerImpl;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.mopub.MopubIncentivizedMediator;
import com.cydero.ads.networks.tapjoy.TapjoyProvider;
import com.cydero.ads.noop.NoOpBannerListener;
import com.cydero.ads.noop.NoOpIncentivizedLoadListener;
import com.cydero.ads.noop.NoOpIncentivizedShowListener;
import com.cydero.ads.noop.NoOpInterstitialLoadListener;
import com.cydero.ads.noop.NoOpOfferWallLoadListener;
import com.cydero.ads.utils.Utils;
import com.cydero.ads.utils.iap.IapObserver;
import com.cydero.ads.utils.keywords.KeywordStore;
import com.cydero.ads.utils.logging.AdLog;
import com.mopub.common.AdServer;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.CustomEventRewardedAd;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.TapjoyRewardedVideo;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ads jobs as Unity starts them, through UnityAdsManager; then the managers' rules. */
@RunWith(RobolectricTestRunner.class)
public class UnityAdsManagerTest {
    /**
     * The ad unit ids that line items are added under; assertions read AdServer back by the same
     * ids.
     */
    static final String INTERSTITIAL = "pepe-interstitial-debug", BANNER = "pepe-banner-debug", REWARDED = "rewarded-unit";
    /**
     * The placement used throughout; its name shows up as load_placement in tracking lines.
     */
    static final Placement P = new Placement("level_end");

    Activity activity;
    /**
     * Call strings already drained from UnityPlayer but not yet returned by calls().
     */
    final List<String> calls = new ArrayList<>();
    /**
     * Every TrackAdGeneric line since the last init(), in order; it is never cleared within a test
     * after that.
     */
    final List<String> tracks = new ArrayList<>();

    /** An interstitial network that always has an ad; the user closes it at once. */
    public static class TestInterstitial extends CustomEventInterstitial {
        /**
         * Kept so that showInterstitial reports through the listener that load was given.
         */
        CustomEventInterstitialListener listener;

        @Override protected void loadInterstitial(Context c, CustomEventInterstitialListener l, Map<String, Object> local, Map<String, String> server) {
            listener = l;
            // The ad is loaded before loadInterstitial returns.
            l.onInterstitialLoaded();
        }

        @Override protected void showInterstitial() {
            listener.onInterstitialShown();
            // Shown and dismissed within one show call, so a show yields Shown then Finished.
            listener.onInterstitialDismissed();
        }

        @Override protected void onInvalidate() {
        }
    }

    /** A banner network that always has a banner. */
    public static class TestBanner extends CustomEventBanner {
        @Override protected void loadBanner(Context c, CustomEventBannerListener l, Map<String, Object> local, Map<String, String> server) {
            // A single child view, which the banner test later finds inside the MoPubView.
            l.onBannerLoaded(new View(c));
        }

        @Override protected void onInvalidate() {
        }
    }

    /** A rewarded network that always has a video, watched to the end for 5 coins. */
    public static class TestRewarded extends CustomEventRewardedAd {
        CustomEventRewardedAdListener listener;

        @Override protected void loadRewardedAd(Activity a, CustomEventRewardedAdListener l, Map<String, Object> local, Map<String, String> server) {
            listener = l;
            l.onRewardedAdLoaded();
        }

        @Override protected void showRewardedAd() {
            listener.onRewardedAdStarted();
            // Five coins; the rewarded test reads this 5 back as reward_quantity.
            listener.onRewardedAdCompleted(MoPubReward.success("coins", 5));
            listener.onRewardedAdClosed();
        }

        @Override protected void onInvalidate() {
        }
    }

    @Before
    public void setUp() throws Exception {
        // the sandbox keeps static state between tests: start each from a fresh process state
        for (Class<?> c : asList(UnityAdsManager.class, Ads.class, Providers.class, TapjoyProvider.class, AdLog.class,
                IapObserver.class, MoPubRewardedVideos.class, Tapjoy.class, TJPlacement.class, AdServer.class)) {
            // Each static field of each listed class is reset by kind. Collections and maps are
            // emptied, final ones too, since the object itself stays. Other non-final object
            // fields are nulled and non-final booleans set to false; ints and other final fields
            // carry over. The instanceof checks come first, so a non-final list is emptied rather
            // than nulled.
            for (Field f : c.getDeclaredFields()) {
                // Synthetic fields are left untouched.
                if (!Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                f.setAccessible(true);
                Object value = f.get(null);
                if (value instanceof Collection) ((Collection<?>) value).clear();
                else if (value instanceof Map) ((Map<?, ?>) value).clear();
                else if (!Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) f.set(null, null);
                else if (f.getType() == boolean.class && !Modifier.isFinal(f.getModifiers())) f.set(null, false);
            }
        }
        // MoPub is not in the reset list, and the keywords test turns location awareness off, so
        // it is restored here.
        MoPub.setLocationAwareness(MoPub.LocationAwareness.NORMAL);
        // setup() runs the activity through its lifecycle, so it is the activity init() hands to
        // Tapjoy and Ads.
        activity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
        // Drops messages sent while the activity started.
        UnityPlayer.takeMessages();
    }

    void init() {
        // The true argument shows up as Tapjoy's debug flag, as the first test asserts.
        UnityAdsManager.init(true);
        idle();
        // Discards init's messages and tracking lines, so each test's assertions see only what it
        // caused.
        calls();
        tracks.clear();
    }

    void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Unity's messages since the last call, but TrackAdGeneric lines, which go to tracks. */
    List<String> calls() {
        for (UnityPlayer.Message m : UnityPlayer.takeMessages()) {
            if (m.methodName.equals("TrackAdGeneric")) tracks.add(m.argument);
            else calls.add(m.objectName + "." + m.methodName + "(" + m.argument + ")");
        }
        // Returns calls buffered by tracks(String) plus the new ones, then empties the buffer.
        List<String> taken = new ArrayList<>(calls);
        calls.clear();
        return taken;
    }

    List<String> tracks(String event) {
        // Drains UnityPlayer so tracks is current, then puts the drained calls back at the front
        // so a later calls() still returns them.
        calls.addAll(0, calls());
        List<String> lines = new ArrayList<>();
        // Matches the event name plus the separator, so asking for "AD_LOAD_FAILED" skips any
        // longer event name that merely starts with it.
        for (String line : tracks) if (line.startsWith(event + "&,&")) lines.add(line);
        return lines;
    }

    static String field(String line, String key) {
        // For "AD_REWARDED&,&reward_quantity&:&5" and key reward_quantity (15 letters), the item
        // matches and substring(18) gives "5"; an absent key gives null.
        for (String item : line.split("&,&")) if (item.startsWith(key + "&:&")) return item.substring(key.length() + 3);
        return null;
    }

    @Test
    public void initReportsTheOfferWallConnectOnce() {
        UnityAdsManager.init(true);
        idle();
        // The offer wall connect is reported once, after idling; the second init at 855 reports
        // nothing.
        assertEquals(asList("AdsManager.HandleOfferWallInitSuccess()"), calls());
        assertTrue(Tapjoy.isDebugEnabled());
        assertSame(activity, Tapjoy.getStartedActivity());
        assertSame(activity, Ads.getCurrentActivity());

        UnityAdsManager.init(true);
        idle();
        assertEquals(emptyList(), calls());
    }

    @Test
    public void keywordsReachTheStoreTapjoyAndMopub() {
        // User id and age are set before init, yet still reach Tapjoy and the request keywords.
        UnityAdsManager.putAdsUserId("user-1");
        UnityAdsManager.putAdsAge("mopub", 30);
        init();
        assertEquals("user-1", Tapjoy.getUserID());

        UnityAdsManager.putAdsDeviceToken("token-1");
        UnityAdsManager.putAdsLocationTracking("mopub", false);
        KeywordStore store = Ads.getKeywordStore();
        // The age is kept as "mopub:30" under "mopub:age", and the interstitial request carries it
        // as "m_age:30".
        assertEquals("mopub:30", store.getString("mopub:age"));
        assertEquals("token-1", store.getString("deviceToken"));
        String userId = Utils.identifierString("user-1", "token-1");
        // Once the device token is added after init, Tapjoy's user id becomes the encoded pair of
        // user id and token.
        assertEquals(userId, Tapjoy.getUserID());
        // Location tracking set to false turns MoPub's awareness to DISABLED.
        assertEquals(MoPub.LocationAwareness.DISABLED, MoPub.getLocationAwareness());

        UnityAdsManager.loadInterstitial(P);
        UnityAdsManager.loadIncentivized(P, REWARDED);
        idle();
        assertTrue(AdServer.lastKeywords(INTERSTITIAL).contains("m_age:30"));
        assertEquals(userId, AdServer.lastCustomerId(REWARDED));
    }

    @Test
    public void interstitialLoadAndShow() {
        UnityAdsManager.loadInterstitial(P);
        // Before init the load fails at once, without idling, with SYSTEM_UNINITIALIZED.
        assertEquals(asList("AdsManager.HandleInterstitialLoadFailed(SYSTEM_UNINITIALIZED)"), calls());
        assertFalse(UnityAdsManager.isInterstitialAvailable());
        init();

        UnityAdsManager.showInterstitial(P);
        // After init, a show with nothing loaded fails at once with NO_FILL.
        assertEquals(asList("AdsManager.HandleInterstitialShowFailed(NO_FILL)"), calls());

        AdServer.addLineItem(INTERSTITIAL, TestInterstitial.class.getName(), null);
        UnityAdsManager.loadInterstitial(P);
        UnityAdsManager.loadInterstitial(P);
        idle();
        // Two loads of the same placement each hear Ready.
        assertEquals(asList("AdsManager.HandleInterstitialReady()", "AdsManager.HandleInterstitialReady()"), calls());
        assertTrue(UnityAdsManager.isInterstitialAvailable());

        UnityAdsManager.showInterstitial(P);
        idle();
        assertEquals(asList("AdsManager.HandleInterstitialShown()", "AdsManager.HandleInterstitialFinished()"), calls());
        // One show uses up the loaded ad.
        assertFalse(UnityAdsManager.isInterstitialAvailable());
    }

    @Test
    public void rewardedLoadShowRewardAndOpportunities() {
        assertFalse(UnityAdsManager.isIncentivizedAvailable(REWARDED));
        init();
        AdServer.addLineItem(REWARDED, TapjoyRewardedVideo.class.getName(), null);
        // Two line items under the same unit; the load still ends in a single Ready.
        AdServer.addLineItem(REWARDED, TestRewarded.class.getName(), null);
        UnityAdsManager.loadIncentivized(P, REWARDED);
        idle();
        assertEquals(asList("AdsManager.HandleRewardedReady(rewarded-unit)"), calls());
        assertTrue(UnityAdsManager.isIncentivizedAvailable(REWARDED));

        UnityAdsManager.showIncentivizedOpportunityReached(P, REWARDED);
        UnityAdsManager.showIncentivized(P, REWARDED);
        idle();
        assertEquals(asList("AdsManager.HandleRewardedShown()", "AdsManager.HandleRewardedReward()", "AdsManager.HandleRewardedFinished()"), calls());
        assertFalse(UnityAdsManager.isIncentivizedAvailable(REWARDED));
        // The reward of 5 reaches tracking as reward_quantity.
        assertEquals("5", field(tracks("AD_REWARDED").get(0), "reward_quantity"));

        UnityAdsManager.showIncentivizedOpportunityReached(P, REWARDED);
        UnityAdsManager.showIncentivizedOpportunityExpired(P, REWARDED);
        idle();
        // Two reached events in all, one at 917 and one at 924.
        assertEquals(2, tracks("AD_DISPLAY_OPPORTUNITY_REACHED").size());
        // Expiring an open opportunity logs it as skipped, marked from_expiration.
        assertEquals("true", field(tracks("AD_DISPLAY_OPPORTUNITY_SKIPPED").get(0), "from_expiration"));
    }

    @Test
    public void offerWallLoadShow() {
        assertFalse(UnityAdsManager.isOfferwallAvailable());
        init();
        // The Tapjoy offer wall placement has content, so the load succeeds.
        TJPlacement.setServerContent("offerwall", true);
        UnityAdsManager.loadOfferWall(P);
        idle();
        assertEquals(asList("AdsManager.HandleOfferWallReady()"), calls());
        assertTrue(UnityAdsManager.isOfferwallAvailable());

        UnityAdsManager.showOfferWallOpportunityReached(P);
        UnityAdsManager.showOfferWall(P);
        idle();
        assertEquals(asList("AdsManager.HandleOfferWallShown()", "AdsManager.HandleOfferWallFinished()"), calls());
        assertFalse(UnityAdsManager.isOfferwallAvailable());
    }

    @Test
    public void bannerLayoutShowRefreshHide() {
        init();
        AdServer.addLineItem(BANNER, TestBanner.class.getName(), null);
        // Position 0,100 and size 320×50; the y value of 100 shows up as the container's top
        // margin.
        UnityAdsManager.setBannerLayout(P, 0, 100, 320, 50);
        UnityAdsManager.showBanner();
        idle();
        assertEquals(asList("AdsManager.HandleBannerReady()"), calls());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner container is the last child added to the activity's content view.
        FrameLayout layout = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        MoPubView banner = (MoPubView) layout.getChildAt(0);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(100, ((FrameLayout.LayoutParams) layout.getLayoutParams()).topMargin);
        assertEquals(1, banner.getChildCount());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(MoPubView.REFRESH_MILLIS));
        assertEquals(asList("AdsManager.HandleBannerReady()"), calls());
        assertEquals("true", field(tracks("AD_LOAD_SUCCEEDED").get(1), "from_refresh"));

        UnityAdsManager.hideBanner();
        idle();
        assertEquals(View.GONE, layout.getVisibility());
        // Hiding both makes the container GONE and empties the MoPubView.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void adEventsReachUnityAsTrackAdGenericLines() {
        init();
        AdServer.addLineItem(INTERSTITIAL, TestInterstitial.class.getName(), null);
        UnityAdsManager.loadInterstitial(P);
        idle();
        calls();
        List<String> events = new ArrayList<>();
        for (String line : tracks) events.add(line.split("&,&")[0]);
        // The five events of one successful interstitial load, in this order.
        assertEquals(asList("AD_LOAD_OPPORTUNITY_REACHED", "AD_LOAD_REQUESTED", "AD_ATTEMPTED", "AD_ATTEMPT_SUCCEEDED", "AD_LOAD_SUCCEEDED"), events);
        assertEquals("level_end", field(tracks.get(0), "load_placement"));
        assertEquals("MoPub", field(tracks.get(3), "ad_network"));
        assertEquals("interstitial", field(tracks.get(4), "ad_type"));
        // The first and last events share one load_funnel_id, tying them to the same load.
        assertEquals(field(tracks.get(0), "load_funnel_id"), field(tracks.get(4), "load_funnel_id"));
    }

    @Test
    public void trackIapReachesTapjoyInDollars() throws Exception {
        init();
        UnityAdsManager.trackIap("com.pepe.gems", "gems", 199, "USD");
        assertEquals(1, Tapjoy.getTrackedPurchases().size());
        JSONObject sku = new JSONObject(Tapjoy.getTrackedPurchases().get(0));
        // 199 cents reach Tapjoy as the price "$1.99".
        assertEquals("$1.99", sku.getString("price"));
        assertEquals("com.pepe.gems", sku.getString("productId"));
    }

    @Test
    public void typesSwitchedOffAnswerThroughDisabledManagers() {
        // Every flag false: each ad type's load below is still answered, at once and without
        // idling, with NO_FILL.
        AdManagerImpl manager = new AdManagerImpl().init(activity.getApplication(),
                new AdManagerConfigImpl(false, false, false, false, false, null, null, null), new KeywordStore(), null);
        final List<String> got = new ArrayList<>();
        manager.loadInterstitialOpportunityReached(P, true, activity, new NoOpInterstitialLoadListener() {
            @Override public void onFailure(AdFailureReason reason) { got.add("interstitial " + reason); }
        });
        manager.loadIncentivizedOpportunityReached(P, true, activity, REWARDED, new NoOpIncentivizedLoadListener() {
            @Override public void onFailure(String zone, AdFailureReason reason) { got.add("rewarded " + reason); }
        });
        manager.loadOfferWallOpportunityReached(P, true, activity, new NoOpOfferWallLoadListener() {
            @Override public void onFailure(AdFailureReason reason) { got.add("offerwall " + reason); }
        });
        manager.bannerOpportunityReached(P, true, activity, new FrameLayout(activity), new NoOpBannerListener() {
            @Override public void onFailure(AdFailureReason reason) { got.add("banner " + reason); }
        });
        assertEquals(asList("interstitial NO_FILL", "rewarded NO_FILL", "offerwall NO_FILL", "banner NO_FILL"), got);
        assertFalse(manager.isInterstitialAvailable() || manager.isIncentivizedAvailable(REWARDED) || manager.isOfferWallAvailable());
    }

    @Test
    public void aNullConfigBuildsNoManagersYetTakesLifecycleCalls() {
        // A null config builds no managers, yet lifecycle calls do not throw.
        AdManagerImpl manager = new AdManagerImpl().init(activity.getApplication(), null, new KeywordStore(), null);
        manager.onActivityResumed(activity);
        manager.onActivityPaused(activity);
        assertFalse(manager.isInterstitialAvailable());
    }

    @Test
    public void parkedLoadsHearTheOneResultAndLoadedAnswersReady() {
        init();
        UnityAdsManager.loadInterstitial(P);
        UnityAdsManager.loadInterstitial(P);
        UnityAdsManager.loadInterstitial(P);
        idle();
        List<String> failed = asList("AdsManager.HandleInterstitialLoadFailed(NO_FILL)");
        // Three loads with no line items: each one parked hears the same NO_FILL.
        assertEquals(asList(failed.get(0), failed.get(0), failed.get(0)), calls());

        AdServer.addLineItem(INTERSTITIAL, TestInterstitial.class.getName(), null);
        UnityAdsManager.loadInterstitial(P);
        idle();
        AdServer.clear();
        // The line items are gone, but the ad already loaded answers Ready.
        UnityAdsManager.loadInterstitial(P);
        idle();
        assertEquals(asList("AdsManager.HandleInterstitialReady()", "AdsManager.HandleInterstitialReady()"), calls());
        assertEquals("ALREADY_LOADED", field(tracks("AD_LOAD_FAILED").get(3), "failure_reason"));

        TJPlacement.setServerContent("offerwall", false);
        UnityAdsManager.loadOfferWall(P);
        UnityAdsManager.loadOfferWall(P);
        idle();
        // Offer wall content is off, so both loads fail with NO_FILL.
        assertEquals(asList("AdsManager.HandleOfferWallLoadFailed(NO_FILL)", "AdsManager.HandleOfferWallLoadFailed(NO_FILL)"), calls());
    }

    @Test
    public void callsOffTheUiThreadAreOnlyLogged() throws Exception {
        init();
        final List<String> got = new ArrayList<>();
        Thread thread = new Thread(new Runnable() {
            @Override public void run() {
                Ads.loadInterstitialOpportunityReached(P, true, new NoOpInterstitialLoadListener() {
                    @Override public void onFailure(AdFailureReason reason) { got.add("interstitial " + reason); }
                });
                Ads.loadOfferWallOpportunityReached(P, true, new NoOpOfferWallLoadListener() {
                    @Override public void onFailure(AdFailureReason reason) { got.add("offerwall " + reason); }
                });
            }
        });
        thread.start();
        thread.join();
        // Idling lets anything posted to the main thread run, showing that no listener is called
        // late.
        idle();
        assertEquals(emptyList(), got);
        List<String> failed = tracks("AD_LOAD_FAILED");
        assertEquals(2, failed.size());
        // The first failure, the interstitial, is WRONG_THREAD; the second is the offer wall's.
        assertEquals("WRONG_THREAD", field(failed.get(0), "failure_reason"));
        assertEquals("offerwall", field(failed.get(1), "ad_type"));
    }

    @Test
    public void anOpportunityReachedAgainExpiresTheOpenOne() {
        init();
        UnityAdsManager.showOfferWallOpportunityReached(P);
        UnityAdsManager.showOfferWallOpportunityReached(P);
        UnityAdsManager.showOfferWall(P);
        idle();
        List<String> reached = tracks("AD_DISPLAY_OPPORTUNITY_REACHED");
        String first = field(reached.get(0), "display_funnel_id"), second = field(reached.get(1), "display_funnel_id");
        assertNotEquals(first, second);
        // Reaching the opportunity again skips the first funnel, and the show request carries the
        // second.
        assertEquals(first, field(tracks("AD_DISPLAY_OPPORTUNITY_SKIPPED").get(0), "display_funnel_id"));
        assertEquals(second, field(tracks("AD_DISPLAY_REQUESTED").get(0), "display_funnel_id"));
        // The offer wall was never loaded here, and the show fails with SYSTEM_UNINITIALIZED.
        assertEquals(asList("AdsManager.HandleOfferWallShowFailed(SYSTEM_UNINITIALIZED)"), calls());
    }

    @Test
    public void anInterstitialLoadRetriedFromItsFailureLoads() {
        init();
        final List<String> got = new ArrayList<>();
        Ads.loadInterstitialOpportunityReached(P, true, new NoOpInterstitialLoadListener() {
            @Override public void onFailure(AdFailureReason reason) {
                got.add("failed " + reason);
                // A load started from inside the failure callback, with a line item now present,
                // succeeds.
                AdServer.addLineItem(INTERSTITIAL, TestInterstitial.class.getName(), null);
                Ads.loadInterstitialOpportunityReached(P, true, new NoOpInterstitialLoadListener() {
                    @Override public void onInterstitialReady() { got.add("ready"); }
                });
            }
        });
        idle();
        assertEquals(asList("failed NO_FILL", "ready"), got);
        assertTrue(Ads.isInterstitialAvailable());
    }

    @Test
    public void aBannerHandleDestroysItsOwnBannerAfterASecondIsPlaced() {
        init();
        AdServer.addLineItem(BANNER, TestBanner.class.getName(), null);
        final List<AdBanner> placed = new ArrayList<>();
        BannerListener listener = new NoOpBannerListener() {
            @Override public void onBannerPlaced(AdBanner banner) { placed.add(banner); }
        };
        FrameLayout first = new FrameLayout(activity), second = new FrameLayout(activity);
        Ads.bannerOpportunityReached(P, true, activity, first, listener);
        Ads.bannerOpportunityReached(P, true, activity, second, listener);
        idle();
        // Destroying the first handle empties only the first container; the second banner stays.
        placed.get(0).destroy();
        assertEquals(0, ((MoPubView) first.getChildAt(0)).getChildCount());
        assertEquals(1, ((MoPubView) second.getChildAt(0)).getChildCount());
    }

    @Test
    public void rewardedRequestsCarryTheUserIdStoredBeforeTheMediatorWasBuilt() {
        KeywordStore store = new KeywordStore();
        store.put("userId", "user-1");
        store.put("deviceToken", "token-1");
        MoPubRewardedVideos.initializeRewardedVideo(activity);
        // The store was filled before the mediator was built, yet the request carries the combined
        // id.
        new MopubIncentivizedMediator(store).loadIncentivized(new Funnel(P), activity, REWARDED, null);
        idle();
        assertEquals(Utils.identifierString("user-1", "token-1"), AdServer.lastCustomerId(REWARDED));
    }

    @Test
    public void aRewardedAttemptResultIsTiedToItsRequestByAdapterId() {
        init();
        MopubIncentivizedMediator mediator = Providers.getInstance().getMopubIncentivizedMediator();
        mediator.onLoadCustomEvent(TestRewarded.class, "adapter-1", new HashMap<String, Object>(), new HashMap<String, String>());
        // The attempt and its success are given the same adapter id by hand, so tracking pairs
        // them by attempt_id.
        mediator.onRewardedVideoLoadSuccess(TestRewarded.class, "adapter-1", Collections.singleton(REWARDED));
        String attempted = tracks("AD_ATTEMPTED").get(0), succeeded = tracks("AD_ATTEMPT_SUCCEEDED").get(0);
        assertEquals(field(attempted, "attempt_id"), field(succeeded, "attempt_id"));
        // The success line carries a non-empty duration.
        assertNotEquals("", field(succeeded, "duration"));
    }

    @Test
    public void opportunitiesWithoutAPlacementKeepTheirWindow() {
        init();
        // A null placement still opens a window: the show request shares its funnel id, as the
        // offer wall's expiry shares the second reached id.
        UnityAdsManager.showIncentivizedOpportunityReached(null, REWARDED);
        UnityAdsManager.showIncentivized(null, REWARDED);
        UnityAdsManager.showOfferWallOpportunityReached(null);
        UnityAdsManager.showOfferWallOpportunityExpired(null);
        idle();
        List<String> reached = tracks("AD_DISPLAY_OPPORTUNITY_REACHED");
        assertEquals(field(reached.get(0), "display_funnel_id"), field(tracks("AD_DISPLAY_REQUESTED").get(0), "display_funnel_id"));
        assertEquals(field(reached.get(1), "display_funnel_id"), field(tracks("AD_DISPLAY_OPPORTUNITY_SKIPPED").get(0), "display_funnel_id"));
    }

    @Test
    public void aRemoveAdsDuringARewardedShowReachesLocalReceivers() {
        init();
        final List<String> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) { got.add(intent.getAction()); }
        }, new IntentFilter("com.cydero.ads.remove_ads"));
        // a network that reports a remove-ads purchase while its ad is shown
        final IncentivizedAdMediator network = (IncentivizedAdMediator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IncentivizedAdMediator.class}, new InvocationHandler() {
            @Override public Object invoke(Object proxy, Method method, Object[] args) {
                // Calls onRemoveAds on the show listener, the fourth argument of showIncentivized,
                // and returns null for every method.
                if (method.getName().equals("showIncentivized")) ((IncentivizedProviderShowListener) args[3]).onRemoveAds(activity);
                return null;
            }
        });
        // A subclass instance initializer sets the mediator field to the proxy network.
        new IncentivizedAdManagerImpl() {{
            init(activity.getApplication(), null);
            mediator = network;
        }}.showIncentivizedAd(new Funnel(P), activity, REWARDED, new NoOpIncentivizedShowListener());
        idle();
        // The remove-ads report reaches local receivers as one broadcast with this action.
        assertEquals(asList("com.cydero.ads.remove_ads"), got);
    }
}
