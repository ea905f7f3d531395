/*
 * Connects MoPub rewarded video to the app's incentivized ad interfaces: loadIncentivized and
 * showIncentivized record a listener and a Funnel under the ad unit id before calling the MoPub
 * SDK, and the SDK listener callbacks use that id to find whom to notify and which funnels to log
 * against. The analytics hook callbacks log each network adapter attempt with timing and an
 * attempt id, tied to a pending load funnel where one can be found. Load entries are cleared on
 * load failure, playback error or close, and show entries on playback error or close. A user
 * identifier built from the keyword store goes with each load request and is rebuilt when the
 * relevant keys change.
 */
package com.cydero.ads.networks.mopub;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.Pair;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.AdColonyRewardedVideo;
import com.mopub.mobileads.AppLovinRewardedAdapter;
import com.mopub.mobileads.ChartboostRewardedVideo;
import com.mopub.mobileads.CustomEventRewardedAd;
import com.mopub.mobileads.FacebookRewardedVideo;
import com.mopub.mobileads.GooglePlayServicesRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MopubRewardedAnalyticsHook;
import com.mopub.mobileads.TapjoyRewardedVideo;
import com.mopub.mobileads.UnityRewardedVideo;
import com.mopub.mobileads.VungleRewardedVideo;
import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.incentivized.Reward;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdMediator;
import com.cydero.ads.incentivized.interfaces.IncentivizedInvalidationListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.Utils;
import com.cydero.ads.utils.keywords.KeywordStore;
import com.cydero.ads.utils.keywords.KeywordStoreUpdateListener;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class manages MoPub's Integration.
 *
 * Currently we are only supporting AdColony, AppLovin, Chartboost, GooglePlayServices,
 * Tapjoy, Unity Ads, Vungle and Facebook.
 *
 */
public class MopubIncentivizedMediator implements MoPubRewardedVideoListener, IncentivizedAdMediator,
    KeywordStoreUpdateListener, MopubRewardedAnalyticsHook {

  public static final String NAME = "mopub";

  /**
   * Lookup from MoPub adapter class to the network reported in logs; getAdNetwork scans it in this
   * order and takes the first match.
   */
  private static final List<Pair<Class<? extends CustomEventRewardedAd>, AdNetwork>> CLASS_MAP =
      Arrays.<Pair<Class<? extends CustomEventRewardedAd>, AdNetwork>>asList(
          new Pair<Class<? extends CustomEventRewardedAd>, AdNetwork>(
              AdColonyRewardedVideo.class, AdNetwork.AdColony),
          new Pair<Class<? extends CustomEventRewardedAd>, AdNetwork>(
              AppLovinRewardedAdapter.class, AdNetwork.AppLovin),
          new Pair<Class<? extends CustomEventRewardedAd>, AdNetwork>(
              ChartboostRewardedVideo.class, AdNetwork.Chartboost),
          new Pair<Class<? extends CustomEventRewardedAd>, AdNetwork>(
              GooglePlayServicesRewardedVideo.class, AdNetwork.AdMob),
          new Pair<Class<? extends CustomEventRewardedAd>, AdNetwork>(
              TapjoyRewardedVideo.class, AdNetwork.Tapjoy),
          new Pair<Class<? extends CustomEventRewardedAd>, AdNetwork>(
              UnityRewardedVideo.class, AdNetwork.UnityAds),
          new Pair<Class<? extends CustomEventRewardedAd>, AdNetwork>(
              VungleRewardedVideo.class, AdNetwork.Vungle),
          new Pair<Class<? extends CustomEventRewardedAd>, AdNetwork>(
              FacebookRewardedVideo.class, AdNetwork.Facebook)
  );

  /**
   * Listeners watching for ad load success and failure, by ad unit id.
   */
  final Map<String, IncentivizedProviderLoadListener> incentivizedLoadListeners = new HashMap<>();

  /**
   * Funnels for in-flight loads, by ad unit id. Entries stay until the load fails, or the video is
   * closed or fails in playback.
   */
  final Map<String, Funnel> loadFunnels = new HashMap<>();

  /**
   * Notified by invalidateIncentivized; duplicates are skipped when registering.
   */
  final List<IncentivizedInvalidationListener> incentivizedInvalidationListeners
      = new ArrayList<>();

  /**
   * Listeners watching for ad displayed, failure, dismissal, and reward, by ad unit id.
   */
  final Map<String, IncentivizedProviderShowListener> incentivizedProviderShowListener =
      new HashMap<>();

  /**
   * Funnels of shows in progress, by ad unit id; set by showIncentivized.
   */
  final Map<String, Funnel> showFunnels = new HashMap<>();

  /**
   * The user identifier to pass with MoPub requests.
   */
  private String userId = null;

  /**
   * Source of the userId and deviceToken values used to build the user identifier; this mediator
   * registers itself for its updates.
   */
  final KeywordStore keywordStore;

  /**
   * keywordStore must be assigned before setUserId runs, because setUserId reads from it.
   */
  public MopubIncentivizedMediator(KeywordStore keywordStore) {
    MoPubRewardedVideos.setRewardedVideoListener(this);
    MoPubRewardedVideos.setRewardedAnalyticsHook(this);

    this.keywordStore = keywordStore;
    keywordStore.addUpdateListener(this);
    setUserId();
  }

  @Override
  public void loadIncentivized(Funnel funnel, Activity activity, String zoneId,
                               IncentivizedProviderLoadListener listener) {
    funnel.setMediator(AdNetwork.MoPub);
    // MoPubRewardedVideos keeps a single static listener and hook, so they are set again here so
    // that callbacks for this load reach this instance even if they were replaced after
    // construction.
    MoPubRewardedVideos.setRewardedVideoListener(this);
    MoPubRewardedVideos.setRewardedAnalyticsHook(this);
    logLoad(funnel, EventType.AD_LOAD_REQUESTED, AdLog.extra("ad_unit_id", zoneId));
    // Both entries are stored before the SDK call so that the callbacks can find them by ad unit
    // id; a second load for the same id replaces the earlier listener and funnel.
    incentivizedLoadListeners.put(zoneId, listener);
    loadFunnels.put(zoneId, funnel);
    // Only the user identifier is sent; the other two request parameters are null.
    MoPubRewardedVideos.loadRewardedVideo(zoneId,
        new MoPubRewardedVideoManager.RequestParameters(null, null, userId));
  }

  @SafeVarargs
  private final void logLoad(Funnel funnel, EventType eventType,
                             Pair<String, Object>... extras) {
    log(funnel, null, eventType, extras);
  }

  @SafeVarargs
  private final void logShow(Funnel funnel, EventType eventType,
                             Pair<String, Object>... extras) {
    log(null, funnel, eventType, extras);
  }

  /**
   * The caller picks which funnel slot is filled; layer, network and ad type are fixed to
   * mediator, MoPub and rewarded.
   */
  @SafeVarargs
  private final void log(Funnel loadFunnel, Funnel showFunnel, EventType eventType,
                         Pair<String, Object>... extras) {
    AdLog.log(loadFunnel, showFunnel, SystemLayer.MEDIATOR, AdNetwork.MoPub,
        AdType.REWARDED, eventType, extras);
  }

  @Override
  public void showIncentivized(Funnel funnel, Activity activity, String zoneId,
                               IncentivizedProviderShowListener listener) {
    logShow(funnel, EventType.AD_DISPLAY_REQUESTED, AdLog.extra("ad_unit_id",
        zoneId));
    // The listener and funnel stay until a playback error or close for this id, so start, click
    // and reward callbacks can reach them.
    incentivizedProviderShowListener.put(zoneId, listener);
    showFunnels.put(zoneId, funnel);
    MoPubRewardedVideos.showRewardedVideo(zoneId);
  }

  @Override
  public void registerIncentivizedInvalidationListener(
      IncentivizedInvalidationListener listener) {
    // contains uses equals, so registering the same listener twice leaves a single entry and it is
    // notified once.
    if (!incentivizedInvalidationListeners.contains(listener)) {
      incentivizedInvalidationListeners.add(listener);
    }
  }

  @Override
  public void invalidateIncentivized() {
    // Listeners are notified in registration order and the list is not cleared afterwards.
    for (IncentivizedInvalidationListener listener : incentivizedInvalidationListeners) {
      listener.onIncentivizedInvalidated(this);
    }
  }

  @Override
  public boolean isIncentivizedReady(String zoneId) {
    // The answer comes from the SDK, not from this class's maps, so it does not matter whether the
    // ad was loaded through this instance.
    return MoPubRewardedVideos.hasRewardedVideo(zoneId);
  }

  @Override
  public AdNetwork network() {
    return AdNetwork.MoPub;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    // Only activity creation does anything; the SDK's rewarded video setup needs an Activity, and
    // the other lifecycle callbacks are empty.
    MoPubRewardedVideos.initializeRewardedVideo(activity);
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }

  @Override
  public void onRewardedVideoLoadSuccess(@NotNull String adUnitId) {
    // The load funnel is read but kept, so later display, click, reward and close logs can still
    // use it.
    logLoad(loadFunnels.get(adUnitId), EventType.AD_LOAD_SUCCEEDED,
        AdLog.extra("ad_unit_id", adUnitId));
    // Removing the listener means a second success for the same id notifies no one.
    IncentivizedProviderLoadListener loadListener = incentivizedLoadListeners.remove(adUnitId);
    if (loadListener != null) {
      loadListener.onIncentivizedReady(adUnitId);
    }
  }

  @Override
  public void onRewardedVideoLoadFailure(@NotNull String adUnitId,
                                          @NotNull MoPubErrorCode errorCode) {
    // The same error mapping is used for load and display failures, so both logs carry comparable
    // reasons.
    AdFailureReason failureReason = MopubMediator.getFailureReason(errorCode);

    // Removing the load funnel ends tracking for this load; the funnel is logged once on the way
    // out.
    logLoad(loadFunnels.remove(adUnitId), EventType.AD_LOAD_FAILED,
        AdLog.extra(failureReason),
        AdLog.extra("ad_unit_id", adUnitId));
    IncentivizedProviderLoadListener loadListener = incentivizedLoadListeners.remove(adUnitId);
    if (loadListener != null) {
      loadListener.onFailure(adUnitId, failureReason);
    }

    // A load failure also ends any pending show for this id, so that show listener is removed and
    // told of the failure.
    IncentivizedProviderShowListener showListener =
        incentivizedProviderShowListener.remove(adUnitId);
    if (showListener != null) {
      // Here, we know that we were attempting to show a Rewarded AD.  Note that the show funnel
      // is not removed here.
      logShow(showFunnels.get(adUnitId), EventType.AD_DISPLAY_FAILED, AdLog.extra(
          failureReason), AdLog.extra("ad_unit_id", adUnitId));
      showListener.onFailure(adUnitId, failureReason);
    }
  }

  @Override
  public void onRewardedVideoStarted(@NotNull String adUnitId) {
    // Both funnels are passed so the display event links the load and the show; either may be null
    // if it was never recorded.
    log(loadFunnels.get(adUnitId), showFunnels.get(adUnitId), EventType.AD_DISPLAYED,
        AdLog.extra("ad_unit_id", adUnitId));
    // The listener is only read, not removed, because close, reward or an error for the same show
    // may still follow.
    IncentivizedProviderShowListener showListener = incentivizedProviderShowListener
        .get(adUnitId);
    if (showListener != null) {
      showListener.onIncentivizedAdShown(adUnitId);
    }
  }

  @Override
  public void onRewardedVideoPlaybackError(@NotNull String adUnitId, @NotNull
  MoPubErrorCode errorCode) {
    AdFailureReason failureReason = MopubMediator.getFailureReason(errorCode);
    // The log call comes before the removals so the event still carries both funnels.
    log(loadFunnels.get(adUnitId), showFunnels.get(adUnitId), EventType.AD_DISPLAY_FAILED,
        AdLog.extra(failureReason), AdLog.extra("ad_unit_id", adUnitId));
    showFunnels.remove(adUnitId);
    loadFunnels.remove(adUnitId);
    IncentivizedProviderShowListener showListener = incentivizedProviderShowListener
        .get(adUnitId);
    if (showListener != null) {
      // The listener is removed only after it has been notified, which ends the show for this id.
      showListener.onFailure(adUnitId, failureReason);
      incentivizedProviderShowListener.remove(adUnitId);
    }
  }

  @Override
  public void onRewardedVideoClosed(@NotNull String adUnitId) {
    // Same order as a playback error: log with both funnels, drop them, then notify and remove the
    // show listener.
    log(loadFunnels.get(adUnitId), showFunnels.get(adUnitId), EventType.AD_DISMISSED,
        AdLog.extra("ad_unit_id", adUnitId));
    showFunnels.remove(adUnitId);
    loadFunnels.remove(adUnitId);
    IncentivizedProviderShowListener showListener = incentivizedProviderShowListener
        .get(adUnitId);
    if (showListener != null) {
      showListener.onIncentivizedAdFinished(adUnitId);
      incentivizedProviderShowListener.remove(adUnitId);
    }
  }

  @Override
  public void onRewardedVideoCompleted(@NotNull Set<String> adUnitIds, @NotNull MoPubReward reward) {
    // We can't tell which ad unit was rewarded when there's a set of things to look at...
    String adUnitId = adUnitIds.iterator().next();
    // The id is the first one the set's iterator gives; with several ids, which one is used
    // depends on the set's order.
    IncentivizedProviderShowListener showListener = incentivizedProviderShowListener
        .get(adUnitId);
    // Unsuccessful rewards are neither logged nor passed on, and funnels are kept because close
    // removes them.
    if (reward.isSuccessful()) {
      Reward incentivisedReward = Reward.fromMopub(reward);
      log(loadFunnels.get(adUnitId), showFunnels.get(adUnitId), EventType.AD_REWARDED,
          AdLog.extra(incentivisedReward));
      if (showListener != null) {
        showListener.onIncentivizedRewarded(incentivisedReward);
      }
    }
  }

  @Override
  public void onRewardedVideoClicked(@NotNull String adUnitId) {
    // Clicks may happen several times per show; nothing is removed here.
    log(loadFunnels.get(adUnitId), showFunnels.get(adUnitId), EventType.AD_CLICKED,
        AdLog.extra("ad_unit_id", adUnitId));
    IncentivizedProviderShowListener showListener = incentivizedProviderShowListener
        .get(adUnitId);
    if (showListener != null) {
      showListener.onIncentivizedAdClicked();
    }
  }

  @Override
  public void onKeywordStoreUpdate(String updatedKey) {
    // Only changes to userId or deviceToken rebuild the id; other keyword updates are ignored.
    // Until one arrives, load requests carry the id built at construction.
    if ("userId".equals(updatedKey) || "deviceToken".equals(updatedKey)) {
      setUserId();
    }
  }

  /**
   * The result is read by later loadIncentivized calls only; requests already sent keep the
   * earlier value.
   */
  private void setUserId() {
    userId = Utils.identifierString(
        keywordStore.getString("userId"),
        keywordStore.getString("deviceToken"));
  }

  // ************************************************************
  // MOPUBREWARDEDANALYTICSHOOK implementation
  // ************************************************************
  private final Map<String, Long> adAttemptStarts = new ArrayMap<>();
  /**
   * Start time and attempt id of the latest load per adapter id, used to compute duration and to
   * tie load result logs to their request; the result removes them.
   */
  private final Map<String, String> adAttemptIds = new ArrayMap<>();

  @Override
  public <T extends CustomEventRewardedAd> void onRewardedVideoLoadSuccess(
      Class<T> customEventClass, String adapterId, Set<String> adUnitIds) {
    // This is the successful load of an ad network
    String adUnitId = getSingle(adUnitIds);
    // With no ad unit reported, the single pending load is assumed to be the one meant. With two
    // or more pending, the event is logged without funnel.
    if (adUnitId == null && loadFunnels.size() == 1) {
      // For example, with no ad unit reported and only "abc" pending in loadFunnels, the event is
      // logged against the "abc" funnel.
      adUnitId = getSingle(loadFunnels.keySet());
    }

    Funnel funnel = adUnitId != null ? loadFunnels.get(adUnitId) : null;
    // The timing entries are removed even when no funnel is found, so each attempt is timed and
    // logged once.
    Long start = adAttemptStarts.remove(adapterId);
    String adAttemptId = adAttemptIds.remove(adapterId);

    AdNetwork network = getAdNetwork(customEventClass);
    if (funnel != null) {
      // Records which network actually filled the load, for reporting on that funnel.
      funnel.setLoadedNetwork(network);
    }
    // Duration is now minus the recorded start, e.g. start 1000 and now 1350 gives 350 ms; with no
    // recorded start it is logged as null.
    AdLog.log(funnel, null, SystemLayer.PROVIDER, network,
        AdType.REWARDED, EventType.AD_LOAD_SUCCEEDED, AdLog.extra("ad_unit_id", adUnitId),
        AdLog.extra("duration",
            start != null ? System.currentTimeMillis() - start : null),
        AdLog.extra("attempt_id", adAttemptId));
  }

  /**
   * Same ad unit resolution and timing as the success hook, but no loaded network is set on the
   * funnel.
   */
  @Override
  public <T extends CustomEventRewardedAd> void onRewardedVideoLoadFailure(
      Class<T> customEventClass, String adapterId, MoPubErrorCode errorCode, Set<String> adUnitIds) {
    String adUnitId = getSingle(adUnitIds);
    if (adUnitId == null && loadFunnels.size() == 1) {
      adUnitId = getSingle(loadFunnels.keySet());
    }

    Funnel funnel = adUnitId != null ? loadFunnels.get(adUnitId) : null;
    Long start = adAttemptStarts.remove(adapterId);
    String adAttemptId = adAttemptIds.remove(adapterId);
    AdLog.log(funnel, null, SystemLayer.PROVIDER, getAdNetwork(customEventClass),
        AdType.REWARDED, EventType.AD_LOAD_FAILED,
        AdLog.extra(MopubMediator.getFailureReason(errorCode)),
        AdLog.extra("ad_unit_id", adUnitId),
        AdLog.extra("duration",
            start != null ? System.currentTimeMillis() - start : null),
        AdLog.extra("attempt_id", adAttemptId));
  }

  @Override
  public <T extends CustomEventRewardedAd> void onLoadCustomEvent(Class<T> customEventClass,
                                                                   String adapterId, Map<String, Object> localExtras, Map<String, String> serverExtras) {
    // The timing entries are kept by adapter id, which the load result callbacks receive as well;
    // this request log takes the adapter id for the ad unit.
    String adUnitId = adapterId;
    // A fresh random id for each attempt; a new request for the same adapter id replaces the
    // previous start time and id.
    String adAttemptId = UUID.randomUUID().toString();
    adAttemptStarts.put(adUnitId, System.currentTimeMillis());
    adAttemptIds.put(adUnitId, adAttemptId);
    // The funnel lookup uses the adapter id, so it finds a funnel only if an ad unit id with the
    // same value is pending.
    AdLog.log(loadFunnels.get(adUnitId), null, SystemLayer.PROVIDER,
        getAdNetwork(customEventClass),
        AdType.REWARDED, EventType.AD_LOAD_REQUESTED, AdLog.extra("ad_unit_id",
            adUnitId), AdLog.extra("attempt_id", adAttemptId));
  }

  /**
   * Returns the first element the iterator yields, or null when the set is null or empty; for a
   * set of one, that is its only member.
   */
  @Nullable
  private static <T> T getSingle(@Nullable Set<T> set) {
    T single = null;
    if (set != null) {
      Iterator<T> itr = set.iterator();
      single = itr.hasNext() ? itr.next() : null;
    }
    return single;
  }

  /**
   * isAssignableFrom matches when the listed class is the given class or a subclass of it; if no
   * entry matches, the event is reported as MoPub.
   */
  private <T extends CustomEventRewardedAd> AdNetwork getAdNetwork(Class<T> clazz) {
    for (Pair<Class<? extends CustomEventRewardedAd>, AdNetwork> pair : CLASS_MAP) {
      if (clazz.isAssignableFrom(pair.first)) {
        return pair.second;
      }
    }
    return AdNetwork.MoPub;
  }
}
