/*
 * Connects the app to Helpshift through a lazily created singleton. preInitialize stores the
 * application and config and, when Google Play services are available, starts a background GCM
 * registration whose id is persisted and handed to Helpshift. initialize installs Helpshift once
 * that data is present and valid, registers any GCM id already received, and applies the device
 * token as the user id. showHelp builds tags and metadata from payments, device, app version and
 * caller-added values, then opens the FAQs. Notification counts are fetched on request and fanned
 * out to registered listeners through a Handler.
 */
package com.cydero.help;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.helpshift.Helpshift;
import com.cydero.analytics.Analytics;
import com.cydero.platform.ApiConfig;
import com.cydero.platform.NativeActivityManager;
import com.cydero.platform.CyderoPlatform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HelpshiftHelper {
    private static HelpshiftHelper sharedInstance;
    private static String TAG = "HelpshiftHelper";

    public static final String PREF_GCM_REG_ID = "gcm_registration_id";

    /**
     * Tier tags that showHelp chooses from the persisted payments total: C0 for exactly zero, up
     * to C6 for 2000 and above.
     */
    private static final String C0 = "c0";
    private static final String C1 = "c1";
    private static final String C2 = "c2";
    private static final String C3 = "c3";
    private static final String C4 = "c4";
    private static final String C5 = "c5";
    private static final String C6 = "c6";

    /**
     * Thresholds are inclusive lower bounds. A total of 500 gets C5, while 499 gets C4.
     */
    private static final Integer TIER_FIVE_THRESHOLD = 2000;
    private static final Integer TIER_FOUR_THRESHOLD = 500;
    private static final Integer TIER_THREE_THRESHOLD = 200;
    private static final Integer TIER_TWO_THRESHOLD = 50;
    private static final Integer TIER_ONE_THRESHOLD = 5;
    private static final Integer TIER_ZERO_THRESHOLD = 0;

    private Application app;
    private ApiConfig apiConf;
    /**
     * Set only after Helpshift.install succeeds. It gates showHelp, setUserId and the token
     * registration in onPostExecute.
     */
    private boolean isInitialized = false;
    private String titanDeviceToken;
    /**
     * Discards messages until setLogger receives a non-null logger.
     */
    private Logger logger = Logger.NONE;
    private List<HelpNotificationCountListener> helpNotifCountListeners = new ArrayList<HelpNotificationCountListener>();
    private Set<String> customTags= new HashSet<String>();
    private Map<String, String> customMetaData= new HashMap<String, String>();
    private GoogleCloudMessaging gcm = null;
    /**
     * Written in onPostExecute on the main thread and read by initialize, so whichever of the two
     * runs later passes the id to Helpshift.
     */
    private String gcmRegId = null;
    /**
     * Caller-owned flag. showHelp clears it only after the FAQs open without an exception.
     */
    private boolean triggerHelp = false;

    /**
     * Creates the instance on first call with no locking. That first call also constructs the two
     * Handlers, binding them to the calling thread's Looper.
     */
    public static HelpshiftHelper getSharedInstance(){
        if(sharedInstance == null){
            sharedInstance = new HelpshiftHelper();
        }
        return sharedInstance;
    }

    /**
     * Optional. Call this method early in the app life cycle to allow GCM to initialize in the background.
     * Then call {@link #initialize()} when you have a current activity.
     * @param application
     */
    public void preInitialize(Application application, ApiConfig apiConfig){
        this.app = application;
        this.apiConf = apiConfig;

        // Any result other than SUCCESS is logged and skips GCM entirely. initialize can still
        // install Helpshift without push.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(application);
        if (resultCode == ConnectionResult.SUCCESS) {
            this.gcm = GoogleCloudMessaging.getInstance(application);
            registerWithGCMInBackground(application);
        } else {
            logger.log("GPGS no available :" + resultCode);
        }
    }

    /**
     * Registers with Google Cloud Messaging for Helpshift push notifications.
     * This code is asynchronous, so registration is not guaranteed to be complete when this method exits.
     */
    private void registerWithGCMInBackground(final Context context) {
        // doInBackground runs off the main thread and onPostExecute runs on it. The three null
        // execute arguments are not read.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Falls back to creating the client from the given context when none has been set.
                if(gcm == null)
                    gcm = GoogleCloudMessaging.getInstance(context);
                String regId = null;
                try {
                    // gcmRegId is set in onPostExecute, on the main thread that runs initialize().
                    regId = gcm.register(apiConf.getGcmSenderId());
                } catch (IOException e) {
                    e.printStackTrace();
                    // The task then returns null, which onPostExecute ignores, leaving gcmRegId
                    // unset.
                    Log.w(TAG, "Error getting GCM registrtion id: " + e.getMessage());
                }
                return regId;
            }

            @Override
            protected void onPostExecute(Object regId) {
                // A null or empty id leaves gcmRegId unchanged and persists nothing.
                if(regId != null && !regId.toString().isEmpty()){
                    gcmRegId = regId.toString();
                    CyderoPlatform.getInstance().setPersistedValue(PREF_GCM_REG_ID, regId.toString());
                    Log.d(TAG, "Got GCM registration id in background: " + regId.toString());
                    // If initialize() has already run, the id is passed to Helpshift here;
                    // otherwise initialize() passes it.
                    if(isInitialized){
                        Helpshift.registerDeviceToken(app, gcmRegId);
                    }
                }
            }
        }.execute(null, null, null);
    }

    public void setLogger(Logger l){
        if(l != null)
            this.logger = l;
    }

    /**
     * Initializes Helpshift with required info. Call from the main thread.
     */
    public void initialize(){
        if(!isInitialized){
            // app is checked first, so if preInitialize never ran, the short-circuit keeps apiConf
            // from being dereferenced. isInitialized stays false on this path, so a later call can
            // try again.
            if(app == null || TextUtils.isEmpty(apiConf.getHelpshiftApiKey()) || TextUtils.isEmpty(apiConf.getHelpshiftDomain()) || TextUtils.isEmpty(apiConf.getHelpshiftAppId())){
                logger.log("trying to initialize helpshift with invalid data.");
            } else {
                try {
                    String helpshiftNotificationIcon = "notifications_icon";
                    // Make sure you have this resource inside drawable-* folder for icons.
                    String packageName = NativeActivityManager.getCurrentContext().getPackageName();

                    // getIdentifier returns 0 when the current context's package has no drawable
                    // named notifications_icon, and that 0 is what goes into the config.
                    int notificationIconId = NativeActivityManager.getCurrentContext().getResources().getIdentifier(helpshiftNotificationIcon, "drawable", packageName);

                    HashMap<String, Object> config = new HashMap<String, Object>();
                    config.put("notificationIcon", notificationIconId);

                    Helpshift.install(app, apiConf.getHelpshiftApiKey(), apiConf.getHelpshiftDomain(), apiConf.getHelpshiftAppId(), config);
                } catch(Exception e){
                    logger.log("Exception while trying to install helpshift: " + e.getLocalizedMessage());
                    // Returning before isInitialized is set means the next initialize call retries
                    // the install.
                    return;
                }

                // This covers registration that finished before initialize. If it finishes later,
                // onPostExecute registers the id instead.
                if(gcmRegId != null && !gcmRegId.isEmpty()){
                    Log.d(TAG, "GCM reg id available - registering for HS push: "+ gcmRegId);
                    Helpshift.registerDeviceToken(NativeActivityManager.getInstance().getCurrentActivity(), gcmRegId);
                }

                isInitialized = true;
                // Applies a device token that was set before initialization.
                setUserId();
            }
        }
    }

    /**
     * Adds a tag that is sent to Helpshift (lower-cased) along with the built-in tags when help is shown.
     * @param tag
     */
    public void addCustomHelpTag(String tag){
        // Stored in a Set, so exact duplicates collapse. Lowercasing happens in showHelp, so "Foo"
        // and "foo" are both kept and both become the tag "foo".
        customTags.add(tag);
    }

    public void removeCustomHelpTag(String tag){
        customTags.remove(tag);
    }

    /**
     * Adds a custom metadata entry that is sent to Helpshift along with the built-in metadata when help is shown.
     * @param key
     * @param val
     */
    public void addCustomMetaData(String key, String val){
        // A repeated key replaces the earlier value. Because these entries are copied after the
        // built-in metadata, a key such as "level" overrides the built-in value.
        customMetaData.put(key, val);
    }

    public void removeCustomMetaData(String key){
        customMetaData.remove(key);
    }

    /**
     *
     * This gets set as the Helpshift user id.
     */
    public void setTitanDeviceToken(String token){
        // The token is kept even before initialization. setUserId applies it only once Helpshift
        // is installed, and initialize calls setUserId again.
        Log.d(getClass().getName(), "Titan token set: " + token);
        this.titanDeviceToken = token;
        setUserId();
    }

    private void setUserId(){
        // A null token or an uninitialized helper makes this a no-op.
        if(this.titanDeviceToken != null && this.isInitialized){
            Helpshift.setUserIdentifier(this.titanDeviceToken);
        }
    }

    /**
     * Triggers launch of Helpshift FAQs
     */
    public void showHelp(){
        // Requires a successful initialize and a current activity; otherwise it only logs.
        if(!isInitialized){
            logger.log("trying to show help without first initializing Helpshift.");
        } else {
            Activity currentActivity = NativeActivityManager.getInstance().getCurrentActivity();
            if(currentActivity == null){
                logger.log("trying to show help without a current activity.");
            } else {
                try {
                    // Tags are passed to Helpshift as a String[] under "hs-tags".
                    List<String> tags = new ArrayList<String>();

                    for (String customTag : customTags) {
                        // Locale.US keeps lowercasing independent of the device locale; under a
                        // Turkish locale, "I" would lower to a dotless i.
                        tags.add(customTag.toLowerCase(Locale.US));
                    }

                    tags.add("android");

                    // If someone is a payer
                    Integer localPersistedPaymentsTotal = CyderoPlatform.getInstance().getLocalPersistedPaymentsTotal();
                    if(localPersistedPaymentsTotal > 0){
                        tags.add("payer");
                    }
                    // The manufacturer is added as reported, without lowercasing.
                    tags.add(Build.MANUFACTURER);
                    // Tags for tiers
                    if(localPersistedPaymentsTotal >= TIER_FIVE_THRESHOLD){
                        tags.add(C6);
                    } else if(localPersistedPaymentsTotal >= TIER_FOUR_THRESHOLD && localPersistedPaymentsTotal < TIER_FIVE_THRESHOLD){
                        tags.add(C5);
                    } else if(localPersistedPaymentsTotal >= TIER_THREE_THRESHOLD && localPersistedPaymentsTotal < TIER_FOUR_THRESHOLD){
                        tags.add(C4);
                    } else if(localPersistedPaymentsTotal >= TIER_TWO_THRESHOLD && localPersistedPaymentsTotal < TIER_THREE_THRESHOLD){
                        tags.add(C3);
                    } else if(localPersistedPaymentsTotal >= TIER_ONE_THRESHOLD && localPersistedPaymentsTotal < TIER_TWO_THRESHOLD){
                        tags.add(C2);
                    } else if(localPersistedPaymentsTotal > TIER_ZERO_THRESHOLD && localPersistedPaymentsTotal < TIER_ONE_THRESHOLD){
                        tags.add(C1);
                    } else if(localPersistedPaymentsTotal == TIER_ZERO_THRESHOLD){
                        tags.add(C0);
                    }
                    tags.add(currentActivity.getPackageName().toLowerCase(Locale.US));
                    // getPackageInfo can throw NameNotFoundException, which the catch below logs,
                    // and then no FAQs are shown.
                    String versionName = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0).versionName;
                    String versionCode = String.valueOf(currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0).versionCode);
                    tags.add(versionName);
                    tags.add(versionCode);

                    // Custom metadata sent along with each issue.
                    HashMap<String, Object> metadata = new HashMap<String, Object>();
                    metadata.put("manufacturer", Build.MANUFACTURER);
                    metadata.put("p", localPersistedPaymentsTotal);
                    metadata.put("level",CyderoPlatform.getInstance().getLocalPersistedLevel());
                    metadata.put("device_token", Analytics.getInstance().getDeviceToken());
                    metadata.put("app_version", versionName);
                    metadata.put("app_build_number", versionCode);

                    for(Map.Entry<String, Object> entry : metadata.entrySet()){
                        metadata.put(entry.getKey(), entry.getValue());
                    }

                    // Add any metadata set by apps
                    for(Map.Entry<String, String> entry : customMetaData.entrySet()){
                        // Custom entries are copied after the built-in ones, so a custom "p"
                        // replaces the payments total.
                        metadata.put(entry.getKey(), entry.getValue());
                    }

                    metadata.put("hs-tags", tags.toArray(new String[tags.size()]));


                    HashMap<String, Object> config = new HashMap<String, Object>();
                    config.put("hs-custom-metadata", metadata);
                    // Contact Us appears only after FAQs are viewed, and after contacting, the
                    // user is taken to the conversation.
                    config.put("enableContactUs", Helpshift.ENABLE_CONTACT_US.AFTER_VIEWING_FAQS);
                    config.put("gotoConversationAfterContactUs", true);
                    config.put("showConversationResolutionQuestion", true);

                    Helpshift.showFAQs(currentActivity, config);
                    // A new delegate instance is passed after every successful showFAQs call.
                    Helpshift.setDelegate(new HelpshiftDelegateImpl());
                    triggerHelp = false;
                } catch (Exception e){
                    // Any failure while building tags or opening FAQs lands here and leaves
                    // triggerHelp unchanged.
                    logger.log("Exception while trying to show FAQs: " + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Get notified when new Help notifications are available. Use in conjunction with {@link #updateHelpNotificationsCount()}
     * @param l
     */
    public void addHelpNotificationCountListener(HelpNotificationCountListener l){
        // Duplicates are allowed, so a listener added twice is called twice per count. Removing it
        // drops one occurrence.
        helpNotifCountListeners.add(l);
    }

    public void removeHelpNotificationCountListener(HelpNotificationCountListener l){
        helpNotifCountListeners.remove(l);
    }

    /**
     * Requests the Helpshift notification count; the result is delivered to {@link #countHandler},
     * which forwards it to the registered listeners.
     */
    public void updateHelpNotificationsCount(){
        // Results arrive asynchronously as messages to countHandler or failHandler.
        Helpshift.getNotificationCount(countHandler, failHandler);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the singleton. That
     * thread must have a Looper, or construction throws.
     */
    private Handler countHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Expects message.obj to be a Bundle. A missing "value" key yields 0.
            int count = ((Bundle) message.obj).getInt("value");
            // The list is iterated directly, so listeners must not add or remove listeners from
            // inside this callback.
            for (HelpNotificationCountListener helpNotificationCountListener : helpNotifCountListeners) {
                helpNotificationCountListener.onHelpNotificationCountReceived(count);
            }
        }
    };

    /**
     * Failures are received and dropped; listeners are not notified.
     */
    private Handler failHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

    /**
     * Plain accessors for the flag; nothing in this class reads it besides the getter.
     */
    public boolean getTriggerHelp() {
        return triggerHelp;
    }
    public void setTriggerHelp(boolean triggerHelp) {
        this.triggerHelp = triggerHelp;
    }

}
