/*
 * Forwards MoPub rewarded-video events to one Unity receiver through
 * UnitySupport.invokeSendMessage, with each event mapped to its own receiver method name. The
 * standard listener callbacks cover load, show, click, close and reward, and the custom-event
 * callbacks report each mediated network attempt along with its success or failure. Payloads
 * differ by event: empty for several, the failure-reason name for errors, a delimited string for
 * the reward, and JSON or a class name for attempts. RewardedVideoMopubMediator registers one
 * instance as both listeners, and no callback forwards the ad unit ids it receives.
 */
package com.cydero.ads.networks.mopub.rewardedvideo;

import android.support.annotation.NonNull;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.RewardedVideoCustomEventAdListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.cydero.ads.networks.mopub.MopubMediator;
import com.cydero.ads.unity.UnitySupport;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class RewardedVideoAdListener implements MoPubRewardedVideoListener,
                                                RewardedVideoCustomEventAdListener {
  /**
   * Every callback addresses this single receiver name; only the method name and the payload vary
   * per event.
   */
  private static final String unityManagingGameObjectName = "AdsEventsListener";

  /**
   * Each string names the receiving method for one event, so changing one here needs the same
   * change on the receiving side.
   */
  private static final String managingMethodNameRewardedAttempted =
      "HandleRewardedWillAttemptLoad";
  private static final String managingMethodNameRewardedReady = "HandleRewardedReady";
  private static final String managingMethodNameRewardedLoadFailed = "HandleRewardedLoadFailed";
  private static final String managingMethodNameRewardedShown = "HandleRewardedShown";
  private static final String managingMethodNameRewardedClicked = "HandleRewardedTapped";
  private static final String managingMethodNameRewardedDisplayFailed = "HandleRewardedShowFailed";
  private static final String managingMethodNameRewardedReward = "HandleRewardedReward";
  private static final String managingMethodNameRewardedFinished = "HandleRewardedFinished";

  /**
   * These per-network attempt events come through the custom-event listener interface, unlike the
   * aggregate load result above.
   */
  private static final String managingMethodNameRewardedAttemptSucceeded =
      "HandleRewardedAttemptSucceeded";
  private static final String managingMethodNameRewardedAttemptFailed =
      "HandleRewardedAttemptFailed";

  @Override
  public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
    UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameRewardedReady,
        "");
  }

  @Override
  public void onRewardedVideoLoadFailure(@NonNull String adUnitId,
                                         @NonNull MoPubErrorCode errorCode) {
    // The raw MoPub code is not sent: it is mapped through MopubMediator.getFailureReason, and the
    // name() of that result is what the receiver gets.
    UnitySupport.invokeSendMessage(unityManagingGameObjectName,
        managingMethodNameRewardedLoadFailed,
        MopubMediator.getFailureReason(errorCode).name());
  }

  @Override
  public void onRewardedVideoStarted(@NonNull String adUnitId) {
    UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameRewardedShown,
        "");
  }

  @Override
  public void onRewardedVideoPlaybackError(@NonNull String adUnitId,
                                           @NonNull MoPubErrorCode errorCode) {
    // The error code is dropped, so the receiver only learns that showing failed.
    UnitySupport.invokeSendMessage(unityManagingGameObjectName,
        managingMethodNameRewardedDisplayFailed, "");
  }

  @Override
  public void onRewardedVideoClicked(@NonNull String adUnitId) {
    UnitySupport.invokeSendMessage(unityManagingGameObjectName,
        managingMethodNameRewardedClicked, "");
  }

  @Override
  public void onRewardedVideoClosed(@NonNull String adUnitId) {
    UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameRewardedFinished,
        "");
  }

  @Override
  public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds,
                                       @NonNull MoPubReward reward) {
    // Pairs use &:& between key and value and &,& between pairs; label coins with amount 5 gives
    // currencyType&:&coins&,&amount&:&5. With MoPub disabled the amount wrapper yields 0. The
    // adUnitIds set is ignored.
    UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameRewardedReward,
        "currencyType&:&" + safedk_MoPubReward_getLabel_ee92af25b4f70d7215f13900c4128e8d(reward)
            + "&,&amount&:&" + safedk_MoPubReward_getAmount_1faf52c28bbfd2c55c9edcf1f4dfeba2(reward));
  }

  @Override
  public void onCustomEventRewardedVideoAttempted(String adUnitId, String customEventClassName,
                                                  String lineItemId) {
    Map<String, String> json = new HashMap<>();
    // lastIndexOf returns -1 when there is no dot, so substring(0) keeps the whole name;
    // com.example.FooRewarded becomes FooRewarded.
    int lastIndex = customEventClassName.lastIndexOf(".");
    json.put("custom_class_name", customEventClassName.substring(lastIndex + 1));
    json.put("line_item_id", lineItemId);
    UnitySupport.invokeSendMessage(unityManagingGameObjectName,
        managingMethodNameRewardedAttempted, (new JSONObject(json)).toString());
  }

  @Override
  public void onCustomEventRewardedVideoAttemptSucceeded(String adUnitId,
                                                         String customEventClassName) {
    // Unlike the attempt event, this sends the fully qualified class name as a raw string, not
    // JSON.
    UnitySupport.invokeSendMessage(unityManagingGameObjectName,
        managingMethodNameRewardedAttemptSucceeded, customEventClassName);
  }

  @Override
  public void onCustomEventRewardedVideoFailed(String adUnitId, MoPubErrorCode errorCode) {
    // The reduction matches the load-failure path, but this fires once per failed network attempt.
    UnitySupport.invokeSendMessage(unityManagingGameObjectName,
        managingMethodNameRewardedAttemptFailed,
        MopubMediator.getFailureReason(errorCode).name());
  }

  // SafeDK-measured call; yields 0 while the MoPub SDK is disabled.
  public static int safedk_MoPubReward_getAmount_1faf52c28bbfd2c55c9edcf1f4dfeba2(MoPubReward p0) {
    // Logging comes before the enabled check, so a skipped call is still logged.
    Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/MoPubReward;->getAmount()I");
    if (!DexBridge.isSDKEnabled("com.mopub")) {
      return 0;
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.mopub", "Lcom/mopub/common/MoPubReward;->getAmount()I");
    // Only the getter runs between startMeasure and stopMeasure; if it throws, stopMeasure is not
    // reached.
    int amount = p0.getAmount();
    instance.stopMeasure("Lcom/mopub/common/MoPubReward;->getAmount()I");
    return amount;
  }

  // SafeDK-measured call; yields an empty string while the MoPub SDK is disabled.
  public static String safedk_MoPubReward_getLabel_ee92af25b4f70d7215f13900c4128e8d(MoPubReward p0) {
    Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/MoPubReward;->getLabel()Ljava/lang/String;");
    if (!DexBridge.isSDKEnabled("com.mopub")) {
      // The String descriptor is passed to generateEmptyObject, and the cast gives the caller a
      // String-typed value for the reward concatenation.
      return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.mopub",
        "Lcom/mopub/common/MoPubReward;->getLabel()Ljava/lang/String;");
    String label = p0.getLabel();
    instance.stopMeasure("Lcom/mopub/common/MoPubReward;->getLabel()Ljava/lang/String;");
    return label;
  }
}
