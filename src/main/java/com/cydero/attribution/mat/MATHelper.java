package com.cydero.attribution.mat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;
import com.cydero.platform.model.Gender;

import java.util.List;

/**
 * Singleton class for interfacing Cydero custom game events
 * with the underlying MAT SDK.
 * 
 * Usage:
 * 
 * Initialize MATHelper once, preferably during your launch Activity.onCreate.
 *
 */
public class MATHelper {
    private static final String TAG = MATHelper.class.getCanonicalName();

    /**
     * Stock event keys provided to MAT.
     */
    private static final String TUTORIAL_COMPLETE_KEY = "tutorial_complete";
    private static final String NEW_ACCOUNT_CREATED_KEY = "new_account_created";
    private static final String APP_OPENS_002_KEY = "app_opens_002";
    private static final String APP_OPENS_020_KEY = "app_opens_020";
    private static final String INVITES_FB_KEY = "invites_fb";
    private static final String INVITES_SMS_KEY = "invites_sms"; 
    private static final String IAP_KEY = "IAP";
    
    /**
     * One instance per process, created lazily by getSharedInstance.
     */
    private static MATHelper sharedInstance;
    private Context context;
    private boolean isInitialized = false;
    private String advertiserId;
    private String conversionKey;
    private boolean debug;
    
    /**
     * Returns a singleton of the MATHelper class.
     * @return The singleton instance.
     */
    public static synchronized MATHelper getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new MATHelper();
        }
        
        return sharedInstance;
    }
    
    protected MATHelper() {
    }
    
    /**
     * Initialization method for setting up the MAT SDK.
     * Safe to call multiple times, but will only initialize the first time.
     * 
     * @param application The main application to connect to MAT during init.
     * @param advertiserId The advertiser ID granted by MAT.
     * @param conversionKey The conversion key associated with the application.
     * @param adInfo The Google Play Services advertising ID info, or null to fall back to ANDROID_ID.
     * @param debug Whether to turn on debug logging.
     */
    public void initialize(Application application,
                           String advertiserId,
                           String conversionKey,
                           AdvertisingIdClient.Info adInfo,
                           boolean debug) {
        
        // A repeat call, or a null advertiserId or conversionKey, returns without effect.
        // application is dereferenced below, so it must be non-null.
        if (isInitialized
                || advertiserId == null
                || conversionKey == null) {
            return;
        }
        
        this.context = application.getApplicationContext();
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
        this.debug = debug;
        
        // The SDK is initialized before the lifecycle callbacks are registered and before the flag
        // is set. The flag is therefore true only once MobileAppTracker has been set up.
        internalInitialize(adInfo);
        
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks());
        
        isInitialized = true;
    }
    
    protected void internalInitialize(AdvertisingIdClient.Info adInfo) {
        MobileAppTracker.init(context, advertiserId, conversionKey);
        
        // With advertising info, the Google advertising ID and its limit-tracking flag are passed
        // on. Without it, ANDROID_ID is read and set on a separate background thread, so it may
        // arrive after this method returns.
        if (adInfo != null) {
            MobileAppTracker.getInstance().setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
        } else {
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    Log.d(TAG, String.format("Error getting Google Play Services advertising ID - falling back to Secure.ANDROID_ID"));
                    MobileAppTracker.getInstance().setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                }
            }).start();
        }
        
        // One flag drives both settings, so duplicate events are only allowed in debug mode.
        MobileAppTracker.getInstance().setDebugMode(debug);
        MobileAppTracker.getInstance().setAllowDuplicates(debug);
    }
    
    /**
     * Sets the status of the current user as existing or new.
     * 
     * @param isExisting Whether the user is a returning user.
     */
    public void setExistingUser(boolean isExisting) {
        // All of the setters and trackers below go through MobileAppTracker.getInstance(). They
        // assume initialize has already run.
        MobileAppTracker.getInstance().setExistingUser(isExisting);
    }
    
    /**
     * Sets the referral sources from the given activity.
     * 
     * @param activity The activity of the app.
     */
    public void trackAppOpen(Activity activity) {
        MobileAppTracker.getInstance().setReferralSources(activity);
    }
    
    /**
     * Sets the user ID for the current user.
     * @param userId The user ID.
     */
    public void setUserId(String userId) {
        MobileAppTracker.getInstance().setUserId(userId);
    }
    
    /**
     * Sets the user's name.
     * 
     * @param userName The user's name.
     */
    public void setUserName(String userName) {
        MobileAppTracker.getInstance().setUserName(userName);
    }
    
    /**
     * Sets the user's email.
     * 
     * @param userEmail The user's email.
     */
    public void setUserEmail(String userEmail) {
        MobileAppTracker.getInstance().setUserEmail(userEmail);
    }
    
    /**
     * Sets the user's gender.
     * 
     * @param gender The user's gender.
     */
    public void setUserGender(Gender gender) {
        // gender must be non-null, because it is dereferenced to get the MAT value.
        MobileAppTracker.getInstance().setGender(gender.getMatGender());
    }
    
    /**
     * Sets the user's age.
     * 
     * @param userAge The user's age.
     */
    public void setUserAge(int userAge) {
        MobileAppTracker.getInstance().setAge(userAge);
    }
    
    /**
     * Sets the user's Facebook ID.
     * 
     * @param userFacebookId The user's Facebook ID.
     */
    public void setUserFacebookId(String userFacebookId) {
        MobileAppTracker.getInstance().setFacebookUserId(userFacebookId);
    }
    
    /**
     * Sets the user's location.
     * 
     * @param latitude The user's latitude.
     * @param longitude The user's longitude
     */
    public void setUserLocation(double latitude, double longitude) {
        // The two coordinates are sent as separate calls, not as one update.
        MobileAppTracker.getInstance().setLatitude(latitude);
        MobileAppTracker.getInstance().setLongitude(longitude);
    }
    
    /**
     * Sets the user's location, including elevation.
     * 
     * @param latitude The user's latitude.
     * @param longitude The user's longitude.
     * @param elevation The user's elevation.
     */
    public void setUserLocation(double latitude, double longitude, double elevation) {
        MobileAppTracker.getInstance().setLatitude(latitude);
        MobileAppTracker.getInstance().setLongitude(longitude);
        MobileAppTracker.getInstance().setAltitude(elevation);
    }
    
    /**
     * Measures a session.
     */
    public void measureSession() {
        MobileAppTracker.getInstance().measureSession();
    }
    
    /**
     * These wrappers send fixed action keys. The keys must match the actions configured on the MAT
     * dashboard.
     */
    public void eventNewAccountCreated() {
        measureAction(NEW_ACCOUNT_CREATED_KEY);
    }
    
    public void eventTutorialComplete() {
        measureAction(TUTORIAL_COMPLETE_KEY);
    }
    
    public void eventAppOpen_02() {
        measureAction(APP_OPENS_002_KEY);
    }
    
    public void eventAppOpen_20() {
        measureAction(APP_OPENS_020_KEY);
    }
    
    public void eventInviteFacebook() {
        measureAction(INVITES_FB_KEY);
    }
    
    public void eventInviteSms() {
        measureAction(INVITES_SMS_KEY);
    }
    
    /**
     * Measures arbitrary MAT actions.
     * 
     * @param actionKey Key representing the action to measure, configured on MAT's dashboard.
     */
    protected void measureAction(String actionKey) {
        MobileAppTracker.getInstance().measureAction(actionKey);
    }
    
    /**
     * Measures an IAP event.
     * 
     * @param eventItemList
     * @param revenue
     * @param currencyCode
     * @param referenceId
     */
    public void iap(List<MATEventItem> eventItemList,
                    double revenue,
                    String currencyCode,
                    String referenceId) {
        // Purchases are always measured under the "IAP" action key, together with the items,
        // revenue, currency and reference ID.
        MobileAppTracker.getInstance().measureAction(IAP_KEY,
                                                     eventItemList,
                                                     revenue,
                                                     currencyCode,
                                                     referenceId);
    }
    
    /**
     * Callback class registered for activity lifecycle callbacks from the application
     * context. All callbacks are currently empty.
     */
    private static class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }
}
