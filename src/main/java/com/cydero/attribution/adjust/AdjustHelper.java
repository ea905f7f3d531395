package com.cydero.attribution.adjust;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Singleton class for interfacing Cydero custom game events
 * with the underlying Adjust SDK.
 *
 */
public class AdjustHelper {

    private static final String TAG = AdjustHelper.class.getCanonicalName();

    private boolean isInitialized = false;
    private Context context;
    private String setPropertiesToken;
    private String setUserIdToken;
    private String generalRevenueToken;
    private String levelUpToken;
    private String loginToken;
    private String userId;
    private boolean sandbox;
    private String deviceToken;
    private String appVersion;

    private static final String APP_VERSION_KEY = "app_version";
    private static final String OS_KEY = "os";
    private static final String OS_VALUE = "android";
    private static final String DEVICE_BRAND_KEY = "device_brand";
    private static final String DEVICE_MODEL_KEY = "device_model";
    private static final String DEVICE_CARRIER_KEY = "device_carrier";
    private static final String PACKAGE_NAME_KEY = "package_name";
    private static final String SERIAL_KEY = "serial";
    private static final String MAC_ADDRESS_KEY = "mac_address";
    private static final String USER_ID_KEY = "user_id";
    private static final String DEVICE_TOKEN_KEY = "device_token";
    private static final String SANDBOX_KEY = "sandbox";
    private static final String IMEI_KEY = "imei";
    private static final String PREV_LEVEL = "prev_level";
    private static final String NEW_LEVEL = "new_level";
    private static final String LOGIN_TYPE = "login_type";
    
    private static AdjustHelper sharedInstance = null;
    
    /**
     * Lazily creates one shared instance per process. The method is synchronized so concurrent
     * first calls cannot create two instances.
     */
    public static synchronized AdjustHelper getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new AdjustHelper();
        }
        return sharedInstance;
    }
    
    protected AdjustHelper() { }
    
    /**
     * Callback class used during activity lifecycle callbacks
     * from the application context. Handles pushing application
     * pause and resume events to the native Adjust SDK.
     */
    private static class ActivityLifecycleCallbacks implements 
                                                         Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }

        @Override
        public void onActivityPaused(Activity activity) {
            // When an app is not in the foreground,
            // it is effectively paused.
            Adjust.onPause();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Whenever an app has been foregrounded,
            // it is effectively resumed.
            Adjust.onResume();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) { }
    };
    
    /**
     * Initialization method for setting up the Adjust SDK.
     * Safe to call multiple times.
     * 
     * @param application The main application to connect to Adjust.
     * @param token The application token granted from Adjust.
     * @param setPropertiesToken The Adjust token identifying the Cydero event for setting general properties.
     * @param setUserIdToken The Adjust token identifying the Cydero event for setting the user ID.
     * @param generalRevenueToken The Adjust token identifying the Cydero event for tracking revenue.
     * Optional, if null the Adjust event will not be initialized.   
     * @param loginToken The Adjust token identifying the Cydero event for tracking the login event.
     * Optional, if null the Adjust event will not be initialized.
     * @param levelUpToken The Adjust token identifying the Cydero event for tracking the level event.
     * Optional, if null the Adjust event will not be initialized.
     * @param sandbox True if in sandbox mode.
     */
    public void initialize(Application application, 
                           String token,
                           String setPropertiesToken,
                           String setUserIdToken,
                           String generalRevenueToken,
                           String loginToken,
                           String levelUpToken,
                           boolean sandbox) {
        
        // A repeat call, or a call missing any required argument, returns silently and changes
        // nothing. The flag is only set at the end, so a rejected call still allows a later call
        // to initialize.
        if (isInitialized
                || application == null
                || token == null
                || setPropertiesToken == null
                || setUserIdToken == null) {
            return;
        }
        
        // Holds the application context rather than an activity, because this singleton outlives
        // individual activities.
        this.context = application.getApplicationContext();
        this.setPropertiesToken = setPropertiesToken;
        this.setUserIdToken = setUserIdToken;
        this.generalRevenueToken = generalRevenueToken;
        this.levelUpToken = levelUpToken;
        this.loginToken = loginToken;
        this.sandbox = sandbox;
        
        // In order to measure application state changes, we need to register
        // ourselves to receive callbacks.
        ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks();
        // Each registration adds another listener. The isInitialized guard above keeps this to
        // one, so every activity pause or resume reaches Adjust exactly once.
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        
        String adjustEnvironment =
                sandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig adjustConfig = new AdjustConfig(this.context, token, adjustEnvironment);
        // Sandbox builds log everything, while production logs only errors.
        adjustConfig.setLogLevel(sandbox ? LogLevel.VERBOSE : LogLevel.ERROR);
        Adjust.onCreate(adjustConfig); 
        // Set last, so the flag is true only after Adjust.onCreate has run.
        this.isInitialized = true;
    }
    
    /**
     * Track the Titan device token.
     * 
     * @param deviceToken
     */
    public void setTitanDeviceToken(String deviceToken) {
        // Stored before the event is built, so this event and all later ones carry the new device
        // token. Requires initialize to have run, because building an event reads this.context.
        this.deviceToken = deviceToken;
        AdjustEvent adjEvt = constructBaseAdjustEvent(this.setPropertiesToken);
        Adjust.trackEvent(adjEvt);
    }
    
    /**
     * Track the user ID.
     * 
     * @param userId The user ID.
     */
    public void setUserId(String userId) {
        // Stored before the event is built, so the set-user-ID event already includes user_id. The
        // same initialize precondition applies.
        this.userId = userId;
        AdjustEvent adjEvt = constructBaseAdjustEvent(this.setUserIdToken);
        Adjust.trackEvent(adjEvt);
    }
    
    /**
     * Sets the app version that will be tracked with Adjust.
     * 
     * @param versionString The app version to track.
     */
    public void setkAppVersion(String versionString) {
        // Only stores the value; no event is sent. A null or empty value makes later events fall
        // back to the package's versionName.
        this.appVersion = versionString;
    }
    
    /**
     * Track revenue events from a Cydero game.
     * 
     * @param value The revenue value in cents.
     * @param currencyCode The three-letter ISO 4217 currency code.
     */
    public void trackRevenue(double value, String currencyCode) {
        // This token is optional at initialize time. Without it, revenue is dropped with only a
        // debug log.
        if (null == generalRevenueToken) {
            Log.d(TAG, " Adjust General Revenue token is null. Adjust track revenue event not fired.");
            return;
        }
        else {
            AdjustEvent adjEvt = constructBaseAdjustEvent(generalRevenueToken);
            adjEvt.setRevenue(value, currencyCode);
            Adjust.trackEvent(adjEvt);
        }
    }
    
    /**
     * Track level up events from a Cydero game.
     * 
     * @param previousLevel The previous level the user was at, as a string.
     * @param newLevel The new level the user has achieved, as a string.
     */
    public void trackLevelUp(String previousLevel, String newLevel) {
        // This token is optional. Without it, level-ups are dropped with only a debug log.
        if (null == levelUpToken) {
            Log.d(TAG, " Adjust LevelUp token is null. Adjust track level up event not fired.");
            return;
        }
        else {
            AdjustEvent adjEvt = constructBaseAdjustEvent(levelUpToken);
            adjEvt.addCallbackParameter(PREV_LEVEL, previousLevel);
            adjEvt.addCallbackParameter(NEW_LEVEL, newLevel);
            Adjust.trackEvent(adjEvt);
        }
    }
    
    /**
     * Track the login event from a Cydero game.
     * 
     * @param loginType String identifying the type of login
     */
    public void trackLogin(String loginType) {
        // This token is optional. Without it, logins are dropped with only a debug log.
        if (null == loginToken) {
            Log.d(TAG, "Adjust Login Type token is null. Adjust track login type event not fired.");
            return;
        }
        else {
            AdjustEvent adjEvt = constructBaseAdjustEvent(loginToken);
            adjEvt.addCallbackParameter(LOGIN_TYPE, loginType);
            Adjust.trackEvent(adjEvt);
        }
    }
    
    /**
     * Tracks basic Adjust properties.
     * 
     * @param eventToken The Adjust token identifying the event to fire.
     * @return The base Adjust event to track.
     */
    private AdjustEvent constructBaseAdjustEvent(String eventToken) {
        // Every event sent by this class carries these shared parameters. Each value is
        // URL-encoded, and a null or empty value is sent as "".
        AdjustEvent adjEvt = new AdjustEvent(eventToken);
        
        // Add the "sandbox" property
        adjEvt.addCallbackParameter(SANDBOX_KEY,
                                    encodeString(Boolean.valueOf(sandbox).toString()));
        
        // Add the "os" property = android
        adjEvt.addCallbackParameter(OS_KEY, encodeString(OS_VALUE));
        
        // Add the "device_brand" property = Build.MANUFACTURER
        adjEvt.addCallbackParameter(DEVICE_BRAND_KEY, encodeString(android.os.Build.MANUFACTURER));
        
        // Add the "device_model" property = Build.MODEL
        adjEvt.addCallbackParameter(DEVICE_MODEL_KEY, encodeString(android.os.Build.MODEL));
        
        // Add the "device_carrier" property
        TelephonyManager telManager =
                (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        // The carrier name may be empty, for example without a SIM. An empty name is still added,
        // as "".
        if (null != telManager) {
            String carrierName = telManager.getNetworkOperatorName();
            if (null != carrierName) {
                adjEvt.addCallbackParameter(DEVICE_CARRIER_KEY, encodeString(carrierName));
            }
            
            // Reading the device ID throws SecurityException without phone-state permission. In
            // that case the imei parameter is simply left out.
            try {
                
                // Add the "imei" property = device ID
                String deviceId = telManager.getDeviceId();
                if (null != deviceId) {
                    adjEvt.addCallbackParameter(IMEI_KEY, encodeString(deviceId));
                }
            }
            catch (SecurityException se) {
                // User has not allowed the permission to retrieve the device ID.
            }
        }
        
        // Add the "package_name" property
        String packageName = this.context.getPackageName();
        adjEvt.addCallbackParameter(PACKAGE_NAME_KEY,
                                    encodeString(packageName));
        
        // Add the "serial" property
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            adjEvt.addCallbackParameter(SERIAL_KEY,
                                        encodeString(getDeviceSerial()));
        }
        
        // Add the "mac_address" property
        WifiManager wifiManager =
                (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        // Each step of this lookup may yield null. The mac_address parameter is added only when
        // all three are present.
        if (null != wifiManager) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                String macAddress = wifiInfo.getMacAddress();
                if (null != macAddress) {
                    adjEvt.addCallbackParameter(MAC_ADDRESS_KEY,
                                                encodeString(macAddress));
                }
            }
        }
        
        // Add the "app_version" property
        if (this.appVersion == null || this.appVersion.isEmpty()) {
            PackageManager pm = this.context.getPackageManager();
            String versionString = "";
            try {
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                versionString = pi.versionName;
                adjEvt.addCallbackParameter(APP_VERSION_KEY, encodeString(versionString));
            }
            catch (PackageManager.NameNotFoundException nfe) {
                Log.d(TAG, "App failed to find itself.  Needs therapy to get app_version.");
            }
        } else {
            adjEvt.addCallbackParameter(APP_VERSION_KEY,
                    encodeString(this.appVersion));
        }

        // Add the "user_id" property
        if (null != this.userId && !this.userId.isEmpty()) {
            adjEvt.addCallbackParameter(USER_ID_KEY,
                                        encodeString(this.userId));
        }
        if (null != this.deviceToken && !this.deviceToken.isEmpty()) {
            adjEvt.addCallbackParameter(DEVICE_TOKEN_KEY,
                                            encodeString(this.deviceToken));
        }
        
        return adjEvt;
    }
    
    /**
     * Returns the serial number of the device, where available.
     * 
     * @return The device's serial number.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String getDeviceSerial() {
        // Stays "none" if reading Build.SERIAL throws.
        String returnString = "none";
        try {
            returnString = Build.SERIAL;
        }
        catch (Exception e) {
        }
        return returnString;
    }
    
    /**
     * Safe encoder for strings being transported inside URLs.
     * 
     * @param unencodedStr The string to encode.
     * @return The safe, encoded string.
     */
    private static String encodeString(String unencodedStr) {
        // Null and empty both map to "", so callback parameters are never null.
        if (null == unencodedStr || unencodedStr.isEmpty()) {
            return "";
        }
        try {
            // Form-style encoding; for example "a b&c" becomes "a+b%26c". UTF-8 is always
            // supported on Java, so the catch below returns the raw string only in theory.
            return URLEncoder.encode(unencodedStr, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            return unencodedStr;
        }
    }

}
