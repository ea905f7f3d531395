/*
 * Relays MoPub banner events to Unity as SendMessage calls on one game object and keeps the
 * banner's container in step: it is shown when a banner loads, and emptied and hidden when it
 * fails. The custom-event callbacks report each mediation attempt, its success and its failure
 * without touching the view. The final failure also destroys the banner and clears the mediator's
 * shared reference to it.
 */
package com.cydero.ads.networks.mopub.banner;

import android.view.View;
import android.widget.FrameLayout;

import com.mopub.mobileads.DefaultBannerAdListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.mopub.MopubMediator;
import com.cydero.ads.unity.UnitySupport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BannerAdListener extends DefaultBannerAdListener implements MoPubView.BannerCustomEventAdListener {

    /**
     * Unity dispatches by these names, so each string must match a method on that Unity object for
     * the event to be handled.
     */
    private static final String unityManagingGameObjectName = "AdsEventsListener";
    private static final String managingMethodNameBannerReady = "HandleBannerReady";
    private static final String managingMethodNameBannerClicked = "HandleBannerTapped";
    private static final String managingMethodNameBannerFailed = "HandleBannerFailed";
    private static final String managingMethodNameBannerAttempted = "HandleBannerWillAttemptLoad";
    private static final String managingMethodNameBannerAttemptSucceeded = "HandleBannerAttemptSucceeded";
    private static final String managingMethodNameBannerAttemptFailed = "HandleBannerAttemptFailed";

    FrameLayout bannerLayout;

    public BannerAdListener(FrameLayout bannerLayout){
        this.bannerLayout = bannerLayout;
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerReady, "");

        // Invalidating after making the container visible requests a redraw so the loaded banner
        // shows.
        bannerLayout.setVisibility(View.VISIBLE);
        bannerLayout.invalidate();
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        AdFailureReason reason = MopubMediator.getFailureReason(errorCode);
        // Destroying the view and nulling BannerMopubMediator.moPubView together leave the
        // mediator holding no failed view.
        banner.destroy();
        BannerMopubMediator.moPubView = null;

        // clear the destroyed banner out of its container and hide it
        bannerLayout.removeAllViews();
        bannerLayout.setVisibility(View.INVISIBLE);

        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerFailed, reason.name());
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerClicked, "");
    }

    @Override
    public void onCustomEventBannerAttempted(MoPubView moPubView, String customEventClassName, String lineItemId) {
        Map<String, String> datadictionary = new HashMap<String, String>();
        // Keeps only the simple class name, so "com.example.SomeBanner" becomes "SomeBanner". With
        // no dot, lastIndexOf gives -1 and index 0 keeps the whole string.
        datadictionary.put("custom_class_name", customEventClassName.substring(customEventClassName.lastIndexOf(".")+1));
        datadictionary.put("line_item_id", lineItemId);

        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerAttempted, new JSONObject(datadictionary).toString());
    }

    @Override
    public void onCustomEventBannerAttemptSucceeded(MoPubView moPubView, String customEventClassName) {
        // Unlike the attempted event, this sends the class name in full, not shortened.
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerAttemptSucceeded, customEventClassName);
    }

    @Override
    public void onCustomEventBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
        // Only reports the failed attempt; unlike onBannerFailed, it leaves the view and the
        // container untouched.
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerAttemptFailed, MopubMediator.getFailureReason(moPubErrorCode).name());
    }
}
