/*
 * Forwards analytics calls to the Adjust and MobileAppTracker helper singletons, and keeps a
 * launch counter and the last user id and device token in private SharedPreferences so that
 * unchanged ids are not sent to Adjust again. initialize must succeed once before anything else
 * works: every other public method except setLogger and log checks isInitialized, logs an error
 * and returns early when it is false. trackAppOpen drives the launch milestones, and the identity
 * setters decide per call which helper receives the value.
 */
package com.cydero.attribution;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Patterns;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mobileapptracker.MATEventItem;
import com.cydero.attribution.adjust.AdjustHelper;
import com.cydero.attribution.mat.MATHelper;
import com.cydero.platform.model.Gender;

import java.util.ArrayList;
import java.util.List;

public class Attribution
{
	/**
	 * Name of the private preference file holding the launch counter and the last stored user id
	 * and device token.
	 */
	protected static final String PREFS_NAME = "CYDERO_ATTRIBUTION_PREF";
	private static final String PREFS_APP_OPEN_TIMES = "CYDERO_APP_OPEN_TIMES";
	private static final String PREFS_USER_ID = "CYDERO_USER_ID";
	private static final String PREFS_DEVICE_TOKEN = "CYDERO_DEVICE_TOKEN";

	private static final String NOT_INITIALIZED_ERROR = "Not initialized. Call Attribution.initialize(Activity) or Attribution.initialize(Activity, Config) to initialize.";
	/**
	 * Launch counts at which trackAppOpen fires its milestone events; each count is matched with
	 * equality, so each event fires once.
	 */
	private static final int SECOND_TIME = 2;
	private static final int TWENTIETH_TIME = 20;
	private static final String TAG = Attribution.class.getSimpleName();

    private SharedPreferences settings;

    /**
     * Both ids are stored before the initialization check, so a call made too early still records
     * the value even though nothing is forwarded.
     */
    private String titanDeviceToken;
    private String titanUserId;

	/**
	 * Set only at the end of a successful initialize and never cleared, so any later initialize
	 * call is ignored with a warning.
	 */
	private boolean isInitialized = false;

    private Logger logger = Logger.NONE;

	private static Attribution sharedInstance;

	/** Singleton pattern, protected constructor */
    protected Attribution() 
    {

    }

    /**
     * Synchronized so that two threads making the first call concurrently cannot create two
     * instances; the instance is created lazily on first use.
     */
    public static synchronized Attribution getSharedInstance()
    {
        if (sharedInstance == null)
        {
            sharedInstance = new Attribution();
        }

        return sharedInstance;
    }

    /**
     * The checks run in order (already initialized, null application, null config, invalid
     * config), and each failure returns before any helper is touched. Because isInitialized stays
     * false after a failure, initialize can be called again with a corrected config.
     */
    public void initialize(Application application, AdvertisingIdClient.Info adInfo, Config config)
    {
		if (isInitialized)
		{
			Log.w(TAG, "SDK already initialized!");
			return;
		}

		if (application == null)
		{
			Log.e(TAG, "Application is null. SDK not initialized.");
			return;
		}
		else if (config == null)
		{
			Log.e(TAG, "Config is null. SDK not initialized.");
			return;
		}
		else if(!config.isValid())
		{
			Log.e(TAG, "Config is invalid. SDK not initialized."); 
			return;
		}
        else
        {
            // Both helpers receive the inverse of isProd as their last argument, so a
            // non-production config passes true.
            AdjustHelper.getSharedInstance().initialize(application, config.adjustAppToken, config.adjustSetPropertiesToken,
                    config.adjustSetUserIdToken, config.adjustGeneralRevenueToken, config.adjustLoginToken, config.adjustLevelUpToken,
                    !config.isProd);
            MATHelper.getSharedInstance().initialize(application, config.matAdvertiserId, config.matConversionKey, adInfo, !config.isProd);

            // settings must be assigned before isInitialized becomes true, because every guarded
            // method reads it without a null check.
            this.settings = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

			isInitialized = true;

        }
    }

    /**
     * Sets an optional logger for the attribution class.
     * @param logger The logger implementation to use to output this classes logs.
     */
    public void setLogger(Logger logger)
    {
        // Logger.NONE is the default; null is also accepted, because log checks for it before
        // forwarding.
        this.logger = logger;
    }

    public void log(String msg)
    {
        if (this.logger != null)
        {
            this.logger.log(msg);
        }
    }

    /**
     * Each call increments the persisted launch count before anything is sent. For example, a
     * stored count of 1 becomes 2: the user is marked as existing, the second-launch event fires,
     * and then the MobileAppTracker app-open is tracked. On later launches only the existing-user
     * flag and the app-open are sent until the count reaches 20.
     */
    public void trackAppOpen(Activity activity)
    {
		if (!isInitialized)
		{
			Log.e(TAG, NOT_INITIALIZED_ERROR);
			return;
		}

		//count app start in shared prefs
		int appOpenTimes = this.settings.getInt(PREFS_APP_OPEN_TIMES, 0);
		appOpenTimes++;

		SharedPreferences.Editor editor = this.settings.edit();
		editor.putInt(PREFS_APP_OPEN_TIMES, appOpenTimes);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the next call reads the new count.
        editor.apply();

		if (appOpenTimes > 1)
        { 
			MATHelper.getSharedInstance().setExistingUser(true);
        }
		
		if (appOpenTimes == SECOND_TIME)
        {
			this.trackSecondAppOpen();
        }
		
		if (appOpenTimes == TWENTIETH_TIME)
        {
			this.trackTwentiethAppOpen();
        }
        MATHelper.getSharedInstance().trackAppOpen(activity);
    }
	
	/**
	 * Every initialized call sets the MobileAppTracker user id and measures a session. Adjust gets
	 * the token only when it differs from the stored one, and that value is then persisted.
	 */
	public void setTitanDeviceToken(String titanDeviceToken)
    {
        this.titanDeviceToken = titanDeviceToken;

        if (!isInitialized)
        {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

		//set MAT user id to the special Titan device token
		MATHelper.getSharedInstance().setUserId(titanDeviceToken);
		//set Adjust device token id if changed to the special Titan device token
		MATHelper.getSharedInstance().measureSession();
        // The default is an empty string, so the first non-empty token always counts as changed
        // and is sent to Adjust.
        String deviceToken = this.settings.getString(PREFS_DEVICE_TOKEN, "");
        if (!deviceToken.equals(this.titanDeviceToken)) 
        {
        	SharedPreferences.Editor editor = this.settings.edit();
			editor.putString(PREFS_DEVICE_TOKEN, this.titanDeviceToken);
            editor.apply();
        	AdjustHelper.getSharedInstance().setTitanDeviceToken(this.titanDeviceToken);
        }
    }

    /**
     * Measures the MobileAppTracker session when no token could be obtained, so the session is
     * still measured without a user id.
     */
    public void setTitanDeviceTokenFailed()
    {
        if (!isInitialized)
        {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        MATHelper.getSharedInstance().measureSession();
    }

    /**
     * The id goes only to Adjust, and only when it differs from the persisted value, so repeated
     * calls with the same id send nothing.
     */
    public void setUserId(String userId)
    {
        this.titanUserId = userId;

        if (!isInitialized)
        {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        //measure intentionally omitted here as it is covered in set device token
        String storedUserId = this.settings.getString(PREFS_USER_ID, "");
        if (!storedUserId.equals(this.titanUserId))
        {
            SharedPreferences.Editor editor = this.settings.edit();
            editor.putString(PREFS_USER_ID, this.titanUserId);
            editor.apply();

            AdjustHelper.getSharedInstance().setUserId(userId);
        }
    }
	
	public void setUserName(String userName)
    {
		if (!isInitialized)
		{
			Log.e(TAG, NOT_INITIALIZED_ERROR);
			return;
		}

        MATHelper.getSharedInstance().setUserName(userName);
    }
	
	public void setUserEmail(String userEmail)
    {
		if (!isInitialized)
		{
			Log.e(TAG, NOT_INITIALIZED_ERROR);
			return;
		}

		// Addresses that fail the platform email pattern are logged and dropped, so
		// MobileAppTracker never receives them.
		if (!Patterns.EMAIL_ADDRESS.matcher(userEmail).matches())
        {
			Log.e(TAG, "Invalid e-mail address: " + userEmail);
			return;
        }
        MATHelper.getSharedInstance().setUserEmail(userEmail);
    }

	public void setAppVersion(String appVersion)
	{
		if (!isInitialized)
		{
			Log.e(TAG, NOT_INITIALIZED_ERROR);
			return;
		}

		AdjustHelper.getSharedInstance().setkAppVersion(appVersion);
	}
	
	public void setUserGender(Gender gender)
    {
		if (!isInitialized)
		{
			Log.e(TAG, NOT_INITIALIZED_ERROR);
			return;
		}

		MATHelper.getSharedInstance().setUserGender(gender);
    }

	public void setUserAge(int age)
    {
		if (!isInitialized)
		{
			Log.e(TAG, NOT_INITIALIZED_ERROR);
			return;
		}

		MATHelper.getSharedInstance().setUserAge(age);
    }

	public void setUserFacebookId(String facebookUserId)
    {
		if (!isInitialized)
		{
			Log.e(TAG, NOT_INITIALIZED_ERROR);
			return;
		}

		MATHelper.getSharedInstance().setUserFacebookId(facebookUserId);
    }
	
	public void setUserLocation(double latitude, double longitude)
    {
		if (!isInitialized)
		{
			Log.e(TAG, NOT_INITIALIZED_ERROR);
			return;
		}

		MATHelper.getSharedInstance().setUserLocation(latitude, longitude);
    }
	
	public void setUserLocation(double latitude, double longitude, double altitude)
    {
		if (!isInitialized)
		{
			Log.e(TAG, NOT_INITIALIZED_ERROR);
			return;
		}

		MATHelper.getSharedInstance().setUserLocation(latitude, longitude, altitude);
    }

	public void trackNewAccountCreated()
	{
		if (!isInitialized)
		{
			Log.e(TAG, NOT_INITIALIZED_ERROR);
			return;
		}

		MATHelper.getSharedInstance().eventNewAccountCreated();
	}
	
	public void trackTutorialComplete()
    {
		if (!isInitialized)
		{
			Log.e(TAG, NOT_INITIALIZED_ERROR);
			return;
		}

		MATHelper.getSharedInstance().eventTutorialComplete();
    }
	
	/**
	 * This method and trackTwentiethAppOpen are reached only from trackAppOpen after its own
	 * initialization check, so their checks never fail on that path.
	 */
	private void trackSecondAppOpen()
    {
		if (!isInitialized)
		{
			Log.e(TAG, NOT_INITIALIZED_ERROR);
			return;
		}

		MATHelper.getSharedInstance().eventAppOpen_02();
    }

	private void trackTwentiethAppOpen()
    {
		if (!isInitialized)
		{
			Log.e(TAG, NOT_INITIALIZED_ERROR);
			return;
		}

		MATHelper.getSharedInstance().eventAppOpen_20();
    }
	
	public void trackFacebookInvitation()
    {
		if (!isInitialized)
		{
			Log.e(TAG, NOT_INITIALIZED_ERROR);
			return;
		}

		MATHelper.getSharedInstance().eventInviteFacebook();
    }

	public void trackSmsInvitation()
	{
		if (!isInitialized)
		{
			Log.e(TAG, NOT_INITIALIZED_ERROR);
			return;
		}

		MATHelper.getSharedInstance().eventInviteSms();
	}
	
	public void trackLevelUp(String levelAchieved, String userLevel)
	{
		if (!isInitialized)
		{
			Log.e(TAG, NOT_INITIALIZED_ERROR);
			return;
		}

		AdjustHelper.getSharedInstance().trackLevelUp(levelAchieved, userLevel);
	}

	public void trackLogin(String userId)
	{
		if (!isInitialized)
		{
			Log.e(TAG, NOT_INITIALIZED_ERROR);
			return;
		}

		AdjustHelper.getSharedInstance().trackLogin(userId);
	}
	

	/**
	 * The price is divided by 100 before tracking; for example, 499 becomes 4.99. The same amount
	 * and currency go to MobileAppTracker as one event item keyed by the product id, and to Adjust
	 * as revenue.
	 */
	public void trackIap(String productName, String productId,
			Integer productLocalizedPrice, String productLocalizedPriceCurrencyCode)
	{

		if (!isInitialized)
		{
			Log.e(TAG, NOT_INITIALIZED_ERROR);
			return;
		}

	  	// Dividing by 100.0 forces floating-point division; integer division would turn 499 into
	  	// 4.
	  	double amountToTrack = productLocalizedPrice / 100.0;

	    MATEventItem matEvtItem = new MATEventItem(productId, 1, amountToTrack, amountToTrack,
	    		productName, null, null, null, null);
	    List<MATEventItem> matEventItems = new ArrayList<MATEventItem>();
	    matEventItems.add(matEvtItem);

	    MATHelper.getSharedInstance().iap(matEventItems, amountToTrack, productLocalizedPriceCurrencyCode, productId);
	    AdjustHelper.getSharedInstance().trackRevenue(amountToTrack, productLocalizedPriceCurrencyCode);
	  }

	/**
	 * Holds the tokens and keys handed to the helpers in initialize. isValid requires only the
	 * app, set-properties and set-user-id tokens and the two MobileAppTracker values to be
	 * non-null, while the general-revenue, login and level-up tokens may be null.
	 */
	public static class Config 
	{

		private String adjustAppToken;
		private String adjustSetPropertiesToken;
		private String adjustSetUserIdToken;
		private String adjustGeneralRevenueToken;
		private String adjustLoginToken;
		private String adjustLevelUpToken;

		private String matAdvertiserId;
		private String matConversionKey;

		private boolean isProd;

		public Config(String adjustAppToken,
				String adjustSetPropertiesToken,
				String adjustSetUserIdToken,
				String adjustGeneralRevenueToken,
				String adjustLoginToken,
				String adjustLevelUpToken, 
				String matAdvertiserId,
				String matConversionKey,
				boolean isProd)
		{
			this.adjustAppToken = adjustAppToken;
			this.adjustSetPropertiesToken = adjustSetPropertiesToken;
			this.adjustSetUserIdToken = adjustSetUserIdToken;
			this.adjustGeneralRevenueToken = adjustGeneralRevenueToken;
			this.adjustLoginToken = adjustLoginToken;
			this.adjustLevelUpToken = adjustLevelUpToken;
			
			this.matAdvertiserId = matAdvertiserId;
			this.matConversionKey = matConversionKey;

			this.isProd = isProd;
		}

		/**
		 * Although private, this is callable from the enclosing Attribution class, which is the
		 * only caller shown.
		 */
		private boolean isValid()
		{
			return this.adjustSetPropertiesToken != null &&
					this.adjustSetUserIdToken != null &&
					this.adjustAppToken != null &&
					this.matAdvertiserId != null &&
					this.matConversionKey != null;
		}
	}

}
