/*
 * Forwards each ad analytics event to Unity as one comma-separated string sent to the TrackAd
 * method of the AdsManager game object.
 */
package com.cydero.unity.ads;

import com.cydero.ads.utils.analytics.AdEvent;
import com.cydero.ads.utils.analytics.AdEventListener;
import com.cydero.unity.UnitySupport;

import java.util.Locale;

public class UnityAdEventListener implements AdEventListener {

  private static final String TAG = UnityAdEventListener.class.getSimpleName();

  private static final String unityManagingGameObjectName = "AdsManager";
  private static final String managingMethodNameTrackAd = "TrackAd";

  @Override
  public void onReceiveEvent(AdEvent adEvent) {
    // The fields go in a fixed order: eventType, isBackfill, failureReason, network, adType. Null
    // fields print as "null", and a false backfill flag prints as "false", so the string always
    // holds five fields.
    String eventMsg = String.format(Locale.US,
        "%s,%s,%s,%s,%s",
        adEvent.eventType,
        Boolean.toString(adEvent.isBackfill),
        adEvent.failureReason,
        adEvent.network,
        adEvent.adType);

    UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameTrackAd, eventMsg);
  }
}
