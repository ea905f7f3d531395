/*
 * Shows a MoPub banner over the Unity player's activity, posting every view change to the UI
 * thread. setBannerLayout has to run first: its first call inflates the "banner_ad_layout"
 * resource once and adds it hidden, and later calls only move or resize it. loadBanner puts one
 * auto-refreshing MoPubView inside that layout and starts loading, and hideBanner destroys it. The
 * fade methods animate the layout's alpha, but only while a view exists. Keywords live in a static
 * field, so they reach the current view and any later one.
 */
package com.cydero.ads.networks.mopub.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubView;
import com.unity3d.player.UnityPlayer;

public class BannerMopubMediator {
    //This var will be populated at runtime
    private static Activity unityActivity = null;

    // MoPub Banner views
    static MoPubView moPubView;
    private static FrameLayout bannerLayout = null;
    private static FrameLayout.LayoutParams bannerLayoutParams = null;

    private static String keywords;

    public static void setBannerLayout(final int x, final int y, final int width, final int height) {
        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerLayoutParams = new FrameLayout.LayoutParams(width, height);
                // With TOP gravity the margins offset from the top-left, so setBannerLayout(20,
                // 100, 320, 50) places a 320 by 50 box 20 px in and 100 px down.
                bannerLayoutParams.gravity = Gravity.TOP;
                bannerLayoutParams.leftMargin = x;
                bannerLayoutParams.topMargin = y;
                bannerLayoutParams.bottomMargin = 0;
                bannerLayoutParams.rightMargin = 0;
                // A repeat call only applies the new params to the existing layout, so it is never
                // inflated or added twice.
                if (bannerLayout != null) {
                    bannerLayout.setLayoutParams(bannerLayoutParams);
                } else {
                    LayoutInflater layoutInflater = unityActivity.getLayoutInflater();
                    // The layout is looked up by name at runtime, so the app package must contain
                    // that layout resource.
                    int bannerLayoutId = unityActivity.getResources().getIdentifier("banner_ad_layout", "layout", unityActivity.getPackageName());
                    bannerLayout = (FrameLayout) layoutInflater.inflate(bannerLayoutId, null);
                    unityActivity.addContentView(bannerLayout, bannerLayoutParams);
                    // It starts hidden, and nothing in this class shows it except fadeInBanner.
                    bannerLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public static void loadBanner(final String adUnitId) {
        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one MoPubView exists at a time; repeat calls are ignored until hideBanner
                // or a load failure clears it.
                if (moPubView != null) {
                    return;
                } else {
                    moPubView = new MoPubView(unityActivity);
                    moPubView.setAutorefreshEnabled(true);
                    // The listener is handed the layout itself, not the MoPubView.
                    BannerAdListener bannerAdListener = new BannerAdListener(bannerLayout);

                    //Add the MoPub ad view to the banner layout
                    if (moPubView != null) {
                        // bannerLayout must already exist here, so setBannerLayout has to be
                        // called before loadBanner.
                        bannerLayout.addView(moPubView);
                    }
                    moPubView.setAdUnitId(adUnitId);
                    moPubView.setKeywords(keywords);
                    moPubView.setBannerAdListener(bannerAdListener);
                    moPubView.setBannerCustomEventAdListener(bannerAdListener);

                    //WE CAN LOAD THE BANNER NOW
                    moPubView.loadAd();
                }
            }
        });
    }

    public static void setNewKeywords(String newKeywords) {
        // Stored even with no view, so a later loadBanner applies it.
        keywords = newKeywords;
        if (moPubView != null) {
            moPubView.setKeywords(keywords);
        }
    }

    public static void hideBanner() {
        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               if (moPubView != null) {
                   // The layout stays attached but GONE, and clearing the field lets the next
                   // loadBanner build a fresh view; fades do nothing until then.
                   moPubView.destroy();
                   bannerLayout.setVisibility(View.GONE);
                   moPubView = null;
               }
            }
        });
    }

    public static void fadeOutBanner(final float animationDuration) {
        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (moPubView != null) {
                    bannerLayout.setAlpha(1.0f);
                    // The duration is in seconds, so 0.5 becomes 500 ms; at the end the layout
                    // turns GONE.
                    bannerLayout.animate().alpha(0.0f).setDuration((long) (animationDuration * 1000)).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            bannerLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    public static void fadeInBanner(final float animationDuration) {
        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (moPubView != null) {
                    // Starting at alpha 0 makes the fade begin from invisible even if a fade-out
                    // was cut short.
                    bannerLayout.setAlpha(0.0f);
                    bannerLayout.setVisibility(View.VISIBLE);
                    // Clearing the listener stops an earlier fade-out's end callback from setting
                    // the layout GONE after this fade-in.
                    bannerLayout.animate().alpha(1.0f).setDuration((long) (animationDuration * 1000)).setListener(null);
                }
            }
        });
    }
}
