package com.mopub.common;

/**
 * Part of the MoPub SDK stand-in: the SDK-wide settings (location awareness).
 */
public class MoPub {
    public enum LocationAwareness { NORMAL, TRUNCATED, DISABLED }

    private static volatile LocationAwareness locationAwareness = LocationAwareness.NORMAL;

    public static LocationAwareness getLocationAwareness() {
        return locationAwareness;
    }

    public static void setLocationAwareness(LocationAwareness awareness) {
        locationAwareness = awareness;
    }
}
