package com.draratix.android.sdk.core;

/** Stand-in for the ad network's initialisation states (the network's SDK is not here). */
public enum DraraTixState {
    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZATION_COMPLETE,
    INITIALIZATION_FAILED
}
