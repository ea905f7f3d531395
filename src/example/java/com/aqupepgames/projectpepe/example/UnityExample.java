package com.aqupepgames.projectpepe.example;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.cydero.ads.Placement;
import com.cydero.ads.unity.UnityAdsManager;
import com.mopub.common.AdServer;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.CustomEventRewardedAd;
import com.tapjoy.TJPlacement;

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

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays Unity's part. It starts the launcher activity on the Android host
 * (Robolectric), calls the static entry points the way Unity does, lets the main looper run and
 * prints each message that Unity receives. Not a test; JUnit only hosts Robolectric here.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    /**
     * Runs the class through JUnit so Robolectric can host it; the exit code is 0 only when play
     * finished without a failure.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(UnityExample.class);
        result.getFailures().forEach(failure -> System.out.println("FAILED: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() {
        // setup drives the launcher through create, start and resume, which sets the
        // UnityPlayer.currentActivity read below.
        Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup();
        System.out.println("Unity activity: " + UnityPlayer.currentActivity.getClass().getName());

        // Unity's calls into the plug-in come here.
        // The ad networks' side: a line item on each MoPub ad unit, content on Tapjoy's offer wall.
        AdServer.addLineItem("pepe-interstitial-debug", DemoInterstitial.class.getName(), null);
        AdServer.addLineItem("pepe-banner-debug", DemoBanner.class.getName(), null);
        AdServer.addLineItem("rewarded", DemoRewarded.class.getName(), null);
        TJPlacement.setServerContent("offerwall", true);
        Placement placement = new Placement("example");
        UnityAdsManager.putAdsUserId("example-user");
        UnityAdsManager.init(true);
        // Each idle runs what the previous calls posted to the main looper, so a demo network's
        // loaded callback arrives before the matching show.
        idle();
        UnityAdsManager.loadInterstitial(placement);
        idle();
        UnityAdsManager.showInterstitial(placement);
        UnityAdsManager.loadIncentivized(placement, "rewarded");
        idle();
        UnityAdsManager.showIncentivized(placement, "rewarded");
        UnityAdsManager.loadOfferWall(placement);
        idle();
        UnityAdsManager.showOfferWall(placement);
        UnityAdsManager.setBannerLayout(placement, 0, 0, 320, 50);
        UnityAdsManager.showBanner();
        idle();
        UnityAdsManager.hideBanner();
        // Notifications: Unity says it is ready, then schedules a local notification a second ahead.
        CyderoNotificationReceiver.setUnityReady();
        UnityGcmListenerService.setUnityReady();
        CyderoFirebaseMessagingService.setUnityReady();
        CyderoNotificationReceiver.scheduleNotificationWithExtras("Project Pepe", "Your crops are ready", 1, true,
                new String[] {"field"}, new String[] {"3"});
        // idleFor moves the looper clock on by the one second the notification waits; the alarm is
        // then fired by hand through the shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE));
        // Fires the earliest scheduled alarm, which here is the notification just scheduled.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());

        // Runs what the fired alarm posted, so those messages are in before takeMessages drains
        // them.
        idle();
        for (UnityPlayer.Message message : UnityPlayer.takeMessages()) {
            System.out.println("Unity receives: " + message);
        }
    }

    /**
     * Runs every task already due on the main looper; tasks posted for later stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An interstitial network with an ad; the player closes it at once. */
    public static class DemoInterstitial extends CustomEventInterstitial {
        /**
         * Kept from load so show calls back on the same listener; a show before any load would
         * find it null.
         */
        private CustomEventInterstitialListener listener;

        @Override protected void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
            this.listener = listener;
            listener.onInterstitialLoaded();
        }

        @Override protected void showInterstitial() {
            listener.onInterstitialShown();
            listener.onInterstitialDismissed();
        }

        @Override protected void onInvalidate() {
        }
    }

    /** A banner network with a banner. */
    public static class DemoBanner extends CustomEventBanner {
        @Override protected void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
            listener.onBannerLoaded(new View(context));
        }

        @Override protected void onInvalidate() {
        }
    }

    /** A rewarded video network with a video; the player watches it to the end. */
    public static class DemoRewarded extends CustomEventRewardedAd {
        private CustomEventRewardedAdListener listener;

        @Override protected void loadRewardedAd(Activity activity, CustomEventRewardedAdListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
            this.listener = listener;
            listener.onRewardedAdLoaded();
        }

        /**
         * Reports the reward of 10 coins before closing, in the order a video watched to the end
         * gives.
         */
        @Override protected void showRewardedAd() {
            listener.onRewardedAdStarted();
            listener.onRewardedAdCompleted(MoPubReward.success("coins", 10));
            listener.onRewardedAdClosed();
        }

        @Override protected void onInvalidate() {
        }
    }
}
