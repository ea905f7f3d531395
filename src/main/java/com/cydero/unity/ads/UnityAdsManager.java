/*
 * Connects the ads SDK to Unity. Unity calls static methods here; each checks the init flag, runs
 * the SDK call on the UI thread of the activity captured at init, and reports the outcome by
 * sending a named handler message to the AdsManager game object. Keywords set before init are
 * buffered in a map and flushed inside init's UI-thread task, which then sets the flag. For
 * banners, setBannerLayout must run first to add a hidden container; showBanner then places an ad
 * into it, and hideBanner destroys that ad and hides the container.
 */
package com.cydero.unity.ads;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydero.ads.Ads;
import com.cydero.ads.BannerListener;
import com.cydero.ads.ContextualAdLoadListener;
import com.cydero.ads.ContextualAdShowListener;
import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.OfferWallLoadListener;
import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.unity.UnityActivityManager;
import com.cydero.unity.UnitySupport;

import java.util.HashMap;
import java.util.Map;

public class UnityAdsManager {

  /**
   * Written only inside init's UI-thread task and read from the calling threads. Volatile makes
   * that write visible to them. Nothing here resets it to false.
   */
  private static volatile boolean isInitialized;

  private static final String TAG = UnityAdsManager.class.getSimpleName();

  /**
   * Every message in this class targets this game object. Each constant below names the handler
   * that receives the string payload.
   */
  private static final String unityManagingGameObjectName = "AdsManager";
  private static final String managingMethodNameInterstitialReady = "HandleInterstitialReady";
  private static final String managingMethodNameInterstitialLoadFailed = "HandleInterstitialLoadFailed";
  private static final String managingMethodNameInterstitialShown = "HandleInterstitialShown";
  private static final String managingMethodNameInterstitialFinished = "HandleInterstitialFinished";
  private static final String managingMethodNameInterstitialShowFailed = "HandleInterstitialShowFailed";
  private static final String managingMethodNameIncentivizedReady = "HandleIncentivizedReady";
  private static final String managingMethodNameIncentivizedLoadFailed = "HandleIncentivizedLoadFailed";
  private static final String managingMethodNameIncentivizedShown = "HandleIncentivizedShown";
  private static final String managingMethodNameIncentivizedFinished = "HandleIncentivizedFinished";
  private static final String managingMethodNameIncentivizedShowFailed = "HandleIncentivizedShowFailed";
  private static final String managingMethodNameOfferWallReady = "HandleOfferWallReady";
  private static final String managingMethodNameOfferWallLoadFailed = "HandleOfferWallLoadFailed";
  private static final String managingMethodNameOfferWallShown = "HandleOfferWallShown";
  private static final String managingMethodNameOfferWallFinished = "HandleOfferWallFinished";
  private static final String managingMethodNameOfferWallShowFailed = "HandleOfferWallShowFailed";
  private static final String managingMethodNameContextualReady = "HandleContextualReady";
  private static final String managingMethodNameContextualLoadFailed = "HandleContextualLoadFailed";
  private static final String managingMethodNameContextualShown = "HandleContextualShown";
  private static final String managingMethodNameContextualFinished = "HandleContextualFinished";
  private static final String managingMethodNameContextualShowFailed = "HandleContextualShowFailed";
  private static final String managingMethodNameBannerAdLoaded = "HandleBannerAdLoaded";
  private static final String managingMethodNameBannerAdLoadFailed = "HandleBannerAdLoadFailed";
  private static final String managingMethodNameBannerInitialized = "HandleBannerInitialized";

  /**
   * Buffers keywords until init finishes and also serves as the lock that orders keyword puts
   * against the flag change. A repeated key keeps only its latest value.
   */
  private static final Map<String, Object> keywordsPendingInit = new HashMap<>();

  /**
   * Null until setBannerLayout's UI task runs. showBanner and hideBanner refuse to act while it is
   * null, and each setBannerLayout call replaces it.
   */
  private static FrameLayout bannerLayout;
  private static FrameLayout.LayoutParams bannerLayoutParams;

  /**
   * Created on the first successful init only, so repeated init calls do not register a second
   * listener.
   */
  @SuppressWarnings("FieldCanBeLocal")
  @Nullable
  private static UnityAdEventListener eventListener;

  /**
   * Assigned on every init call, including one that then finds no activity. All load and show
   * methods post their work to this activity's UI thread.
   */
  private static Activity unityActivity;
  /**
   * Holds the wrapper set by the most recent banner placement. hideBanner calls destroy on it.
   */
  private static AdBanner loadedAdBanner;

  /**
   * If there is no current activity, init logs and returns without setting the flag, so later load
   * and show calls report SYSTEM_UNINITIALIZED. Otherwise the flag is set asynchronously on the UI
   * thread, so a call made right after init returns can still see the SDK as uninitialized.
   */
  public static void init(final boolean isDebug) {
    unityActivity = UnityActivityManager.getInstance().getCurrentActivity();
    if (unityActivity == null) {
      Log.w(TAG,
          "Attempt to initialize Ads SDK for Unity when the main activity isn't " +
              "active - Ads are disabled.");
      return;
    }

    unityActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Ads.init(unityActivity, isDebug);

        // We use the registered event listener to pass the analytics calls up to Unity.
        if (eventListener == null) {
          Ads.enableAnalytics(false);
          eventListener = new UnityAdEventListener();
          Ads.registerEventListener(eventListener);
        }

        // The lock is shared with putAdsKeyword. Without it, a put landing after the loop had
        // finished but before the flag was set would stay buffered and never reach the SDK.
        synchronized (keywordsPendingInit) {
          for (Map.Entry<String, Object> entry : keywordsPendingInit.entrySet()) {
            // Only String and Integer values are forwarded, and any other type is skipped without
            // notice. The helpers below pass only these two types.
            if (entry.getValue() instanceof String) {
              Ads.putKeyword(entry.getKey(), (String) entry.getValue());
            } else if (entry.getValue() instanceof Integer) {
              Ads.putKeyword(entry.getKey(), (Integer) entry.getValue());
            }
          }
          // The flag is set after the flush and under its lock, so later keyword puts go straight
          // to the SDK instead of into the buffer. Entries stay in the map after they are flushed.
          isInitialized = true;
        }
      }
    });
  }

  /**
   * Passes straight through to the SDK without checking the init flag.
   */
  public static String getAdsSDKVersion() {
    return Ads.getAdsSDKVersion();
  }

  private static boolean isInitialized() {
    return isInitialized;
  }

  /**
   * Before init the value goes into the buffer; after init it goes straight to the SDK. For
   * example, putAdsUserId("a") then putAdsUserId("b") before init flushes only "b".
   */
  public static void putAdsKeyword(String key, Object val) {
    synchronized (keywordsPendingInit) {
      if (!isInitialized) {
        keywordsPendingInit.put(key, val);
      } else {
        if (val instanceof String) {
          Ads.putKeyword(key, (String) val);
        } else if (val instanceof Integer) {
          Ads.putKeyword(key, (Integer) val);
        }
      }
    }
  }

  public static void putAdsUserId(String userId) {
    putAdsKeyword("userId", userId);
  }

  /**
   * The value repeats the network prefix. For example, ("abc", "x") stores key "abc:birthday" with
   * value "abc:x".
   */
  public static void putAdsBirthday(String networkName, String birthday) {
    String key = networkName + ":birthday";
    String value = networkName + ":" + birthday;
    putAdsKeyword(key, value);
  }

  /**
   * The network name is matched in any letter case. For example, ("MoPub", 30) stores "MoPub:age"
   * = "MoPub:30" as a String, plus "m_age" = 30 as an Integer.
   */
  public static void putAdsAge(String networkName, int age) {
    String key = networkName + ":age";
    String value = networkName + ":" + age;
    putAdsKeyword(key, value);

    if (networkName.equalsIgnoreCase("mopub")) {
      putAdsKeyword("m_age", age);
    }
  }

  /**
   * Any gender other than m or f (in either case), for example "X", adds only the prefixed key and
   * no m_gender entry.
   */
  public static void putAdsGender(String networkName, String gender) {
    String key = networkName + ":gender";
    String value = networkName + ":" + gender;
    putAdsKeyword(key, value);

    if (networkName.equalsIgnoreCase("mopub")) {
      // Values must be lowercase
      if (gender.equalsIgnoreCase("m")) {
        putAdsKeyword("m_gender", "m");
      } else if (gender.equalsIgnoreCase("f")) {
        putAdsKeyword("m_gender", "f");
      }
    }
  }

  /**
   * String concatenation turns the boolean into text. For example, ("n", true) stores
   * "n:locationTracking" = "n:true".
   */
  public static void putAdsLocationTracking(String networkName, boolean trackingEnabled) {
    String key = networkName + ":locationTracking";
    String value = networkName + ":" + trackingEnabled;
    putAdsKeyword(key, value);
  }


  /**
   * Calls the SDK directly on the caller's thread without checking the init flag.
   */
  public static boolean isIncentivizedAvailable(String zoneId) {
    return Ads.isIncentivizedAvailable(zoneId);
  }

  /**
   * Passes straight through without checking the init flag or switching threads.
   */
  public static void trackIap(String storeSku, String gameSku, int amountUsCents, String currencyCode) {
    Ads.trackIap(storeSku, gameSku, amountUsCents, currencyCode);
  }

  /**
   * This method sets the pattern the other load and show methods share. Before init, it sends the
   * failure handler a SYSTEM_UNINITIALIZED reason at once, on the caller's thread. Otherwise it
   * starts the SDK call on the UI thread and routes the listener's results to the ready handler
   * (with an empty payload) or the failure handler (with the reason's toString()).
   */
  public static void loadInterstitial() {
    if (!isInitialized()) {
      UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialLoadFailed,
          AdFailureReason.SYSTEM_UNINITIALIZED.toString());
      return;
    }

    unityActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Ads.loadInterstitialAd(new InterstitialLoadListener() {
          @Override
          public void onInterstitialReady() {

            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialReady, "");
          }

          @Override
          public void onFailure(AdFailureReason reason) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialLoadFailed,
                reason.toString());
          }
        });
      }
    });
  }

  /**
   * A show can produce two success messages, Shown and then Finished. Failures go to a show-failed
   * handler kept separate from load failures.
   */
  public static void showInterstitial() {
    if (!isInitialized()) {
      UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialShowFailed,
          AdFailureReason.SYSTEM_UNINITIALIZED.toString());
      return;
    }

    unityActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Ads.showInterstitialAd(new InterstitialShowListener() {
          @Override
          public void onInterstitialShown() {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialShown, "");
          }

          @Override
          public void onInterstitialFinished() {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialFinished, "");
          }

          @Override
          public void onFailure(AdFailureReason reason) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialShowFailed,
                reason.toString());
          }
        });
      }
    });
  }

  /**
   * The zone is passed to the SDK, but the callbacks drop the returned zone. Unity gets an empty
   * payload, so concurrent loads for different zones cannot be told apart.
   */
  public static void loadIncentivized(final String zoneId) {
    if (!isInitialized()) {
      UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedLoadFailed,
          AdFailureReason.SYSTEM_UNINITIALIZED.toString());
      return;
    }

    unityActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Ads.loadIncentivizedAd(zoneId, new IncentivizedLoadListener() {
          @Override
          public void onIncentivizedReady(String zone) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedReady, "");
          }

          @Override
          public void onFailure(String zone, AdFailureReason reason) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedLoadFailed,
                reason.toString());
          }
        });
      }
    });
  }

  public static void showIncentivized(final String zoneId) {
    if (!isInitialized()) {
      UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedShowFailed,
          AdFailureReason.SYSTEM_UNINITIALIZED.toString());
      return;
    }

    unityActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Ads.showIncentivizedAd(zoneId, new IncentivizedShowListener() {

          @Override
          public void onIncentivizedShown(String zone) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedShown, "");
          }

          @Override
          public void onIncentivizedFinished(String zone) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedFinished, "");
          }

          // Load notifications during a show are not forwarded to Unity. Within this class,
          // HandleIncentivizedReady is sent from loadIncentivized only.
          @Override
          public void onIncentivizedLoaded(String zoneId) {
            // no-op
          }

          @Override
          public void onFailure(String zone, AdFailureReason reason) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedShowFailed, reason.toString());
          }
        });
      }
    });
  }

  /**
   * Follows the same pattern as loadInterstitial, with offer-wall handler names.
   */
  public static void loadOfferWall() {
    if (!isInitialized()) {
      UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallLoadFailed,
          AdFailureReason.SYSTEM_UNINITIALIZED.toString());
      return;
    }

    unityActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Ads.loadOfferWall(new OfferWallLoadListener() {
          @Override
          public void onOfferWallReady() {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallReady, "");
          }

          @Override
          public void onFailure(AdFailureReason reason) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallLoadFailed, reason.toString());
          }
        });
      }
    });
  }

  public static void showOfferWall() {
    if (!isInitialized()) {
      UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallShowFailed,
          AdFailureReason.SYSTEM_UNINITIALIZED.toString());
      return;
    }

    unityActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Ads.showOfferWall(new OfferWallShowListener() {
          @Override
          public void onOfferWallShown() {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallShown, "");
          }

          @Override
          public void onFailure(AdFailureReason reason) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallShowFailed, reason.toString());
          }

          @Override
          public void onOfferWallFinished() {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallFinished, "");
          }
        });
      }
    });
  }

  /**
   * Unlike the other loads, the ready message carries the context id from the SDK. The failure
   * message carries only the reason.
   */
  public static void loadContextual(final String context) {
    if (!isInitialized()) {
      UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameContextualLoadFailed,
          AdFailureReason.SYSTEM_UNINITIALIZED.toString());
      return;
    }

    unityActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Ads.loadContextualAd(context, new ContextualAdLoadListener() {
          @Override
          public void onContextualAdReady(String contextId) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameContextualReady, contextId);
          }

          @Override
          public void onFailure(AdFailureReason reason, String context) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameContextualLoadFailed, reason.toString());
          }
        });
      }
    });
  }

  /**
   * Both the shown and dismissed messages carry the context id, and dismissal is reported to the
   * Finished handler.
   */
  public static void showContextual(final String context) {
    if (!isInitialized()) {
      UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameContextualShowFailed,
          AdFailureReason.SYSTEM_UNINITIALIZED.toString());
      return;
    }

    unityActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Ads.showContextualAd(context, new ContextualAdShowListener() {
          @Override
          public void onContextualAdShowing(String contextId) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameContextualShown, contextId);
          }

          @Override
          public void onFailure(AdFailureReason reason, String context) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameContextualShowFailed, reason.toString());
          }

          @Override
          public void onContextualAdDismissed(String contextId) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameContextualFinished, contextId);
          }
        });
      }
    });
  }

  /**
   * Before init, this reports through BannerAdLoadFailed, because there is no separate
   * layout-failure handler. Sizes and margins are in pixels. For example, (0, 100, 320, 50) gives
   * a 320x50 box at the left edge, 100px below the top of the content area.
   */
  public static void setBannerLayout(final int x, final int y, final int width, final int height) {
    if (!isInitialized()) {
      UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerAdLoadFailed,
          AdFailureReason.SYSTEM_UNINITIALIZED.toString());
      return;
    }

    unityActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (bannerLayout != null) {
          // Removing the previous container from the content frame stops repeated calls from
          // stacking several banner containers.
          ViewGroup existingView = (ViewGroup) unityActivity.findViewById(android.R.id.content);
          existingView.removeView(bannerLayout);
        }

        LayoutInflater inflater = unityActivity.getLayoutInflater();
        Resources res = unityActivity.getResources();
        String packageName = unityActivity.getPackageName();

        // The layout is looked up by name at runtime. getIdentifier returns 0 when the resource is
        // missing, and inflating 0 throws Resources.NotFoundException.
        int id = res.getIdentifier("banner_ad_layout", "layout", packageName);
        // With a null root, the inflated root's own layout params are dropped, so only
        // bannerLayoutParams below decide size and position.
        bannerLayout = (FrameLayout) inflater.inflate(id, null);

        bannerLayoutParams = new FrameLayout.LayoutParams(width, height);
        // There is no horizontal gravity, so the box sits at the left and leftMargin alone sets x.
        bannerLayoutParams.gravity = Gravity.TOP;
        bannerLayoutParams.leftMargin = x;
        bannerLayoutParams.topMargin = y;
        bannerLayoutParams.bottomMargin = bannerLayoutParams.rightMargin = 0;

        unityActivity.addContentView(bannerLayout, bannerLayoutParams);
        // Make the banner invisible
        bannerLayout.setVisibility(View.GONE);
        // This is sent while the container is still hidden. It tells Unity that showBanner can now
        // pass its null check.
        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerInitialized, "");
      }
    });
  }

  /**
   * A missing layout is also reported as SYSTEM_UNINITIALIZED under BannerAdLoadFailed. The
   * container becomes visible on placement and again on load, and it is hidden on failure.
   */
  public static void showBanner() {
    if (!isInitialized() || bannerLayout == null) {
      UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerAdLoadFailed,
          AdFailureReason.SYSTEM_UNINITIALIZED.toString());
      return;
    }

    unityActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Ads.placeBannerAd(unityActivity, bannerLayout, new BannerListener() {
          @Override
          public void onBannerPlaced(final AdBanner adBanner) {
            // Wrap the placed banner so that destroying it also hides the layout
            loadedAdBanner = new AdBanner() {
              @Override
              public void destroy() {
                adBanner.destroy();
                bannerLayout.setVisibility(View.GONE);
              }
            };
            // The container becomes visible as soon as the banner is placed, before onBannerLoaded
            // sends the loaded message.
            bannerLayout.setVisibility(View.VISIBLE);
          }

          @Override
          public void onBannerLoaded() {
            bannerLayout.setVisibility(View.VISIBLE);
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerAdLoaded, "");
          }

          @Override
          public void onFailure(AdFailureReason adFailureReason) {
            // Hiding the container on failure stops an empty box from covering the game.
            bannerLayout.setVisibility(View.GONE);
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerAdLoadFailed,
                adFailureReason.toString());
          }
        });
      }
    });
  }

  /**
   * Destroying the wrapper removes the SDK banner and hides the container. A later showBanner
   * places a new banner and replaces the wrapper.
   */
  public static void hideBanner() {
    if (!isInitialized() || bannerLayout == null) {
      UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameBannerAdLoadFailed,
          AdFailureReason.SYSTEM_UNINITIALIZED.toString());
      return;
    }

    unityActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (loadedAdBanner != null) {
          loadedAdBanner.destroy();
        }
        // Hiding here covers the case where no banner has been placed yet, such as hideBanner
        // called before the placement callback.
        bannerLayout.setVisibility(View.GONE);
      }
    });
  }
}
