package com.draratix.android.sdk.core;

/** Stand-in for the ad network's display errors (the network's SDK is not here). */
public enum DraraTixErrors {
    /** Showing was asked for while no ad was loaded. */
    NO_AD_AVAILABLE
}
