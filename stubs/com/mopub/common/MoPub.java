package com.mopub.common;

import com.mopub.common.privacy.PersonalInfoManager;

/**
 * Part of the MoPub SDK stand-in: the SDK-wide settings (location awareness, the user's consent).
 */
public class MoPub {
    public enum LocationAwareness { NORMAL, TRUNCATED, DISABLED }

    private static volatile LocationAwareness locationAwareness = LocationAwareness.NORMAL;
    private static final PersonalInfoManager personalInfoManager = new PersonalInfoManager();

    public static LocationAwareness getLocationAwareness() {
        return locationAwareness;
    }

    public static void setLocationAwareness(LocationAwareness awareness) {
        locationAwareness = awareness;
    }

    /** The user's consent to personal data use, as MoPub keeps it. */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
