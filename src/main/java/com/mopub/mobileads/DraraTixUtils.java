package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.DraraTix;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.common.privacy.PersonalInfoManager;

import java.util.UUID;

/**
 * Helpers of {@link DraraTixInterstitial}: the user id the ad network knows the user by, kept on
 * the device, and MoPub's consent status passed on to the ad network.
 */
public class DraraTixUtils {
    /**
     * A private file of its own. Clearing the app's data loses the id, and the next get makes a
     * fresh one.
     */
    private static final String PREFERENCES = "com.mopub.mobileads.DraraTix";
    private static final String USER_ID_KEY = "userId";

    /** Keeps the publisher's user id for later loads without one, and returns it. */
    public static String setUserID(String userId, Activity activity) {
        // putString with null removes the key, so the next getDraraTixUserId makes a random id.
        preferences(activity).edit().putString(USER_ID_KEY, userId).apply();
        return userId;
    }

    /** The kept user id; the first time without one, a random id is made and kept. */
    public static String getDraraTixUserId(Activity activity) {
        SharedPreferences preferences = preferences(activity);
        String userId = preferences.getString(USER_ID_KEY, null);
        if (userId == null) {
            // Made once and then kept. apply updates the in-memory value at once, so later calls
            // return the same id before the disk write ends.
            userId = UUID.randomUUID().toString();
            preferences.edit().putString(USER_ID_KEY, userId).apply();
        }
        return userId;
    }

    /** MoPub's consent status in the ad network's terms; unknown while MoPub has none. */
    public static ConsentStatus getConsentStatusFromMoPub() {
        PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        // MoPub not yet initialized means there is no manager, and the status counts as unknown.
        if (manager == null) {
            return ConsentStatus.CONSENT_STATUS_UNKNOWN;
        }
        switch (manager.getPersonalInfoConsentStatus()) {
            case EXPLICIT_YES:
                return ConsentStatus.CONSENT_GIVEN;
            case EXPLICIT_NO:
                return ConsentStatus.CONSENT_DECLINED;
            // Every other MoPub status counts as unknown.
            default:
                return ConsentStatus.CONSENT_STATUS_UNKNOWN;
        }
    }

    /** From now on, each change of MoPub's consent status is passed on to the ad network. */
    public static void subscribeConsentStatusChangeListener() {
        PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        // Without a manager nothing is subscribed, and later changes are not passed on.
        if (manager == null) {
            return;
        }
        manager.subscribeConsentStatusChangeListener(new ConsentStatusChangeListener() {
            @Override
            public void onConsentStateChange(com.mopub.common.privacy.ConsentStatus oldStatus,
                    com.mopub.common.privacy.ConsentStatus newStatus, boolean canCollectPersonalInformation) {
                // Reads the status again rather than mapping newStatus, so this path and
                // getConsentStatusFromMoPub always agree.
                DraraTix.INSTANCE.setConsentStatus(getConsentStatusFromMoPub());
            }
        });
    }

    private static SharedPreferences preferences(Activity activity) {
        return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
