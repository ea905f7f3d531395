package com.draratix.android.sdk.core;

/** Stand-in for the ad network's SDK interface (the network's SDK is not here): its callbacks. */
public interface DraraTixIf {

    /** Told how initialising ended. */
    interface DraraTixInitializationListener {
        void initializationComplete();

        void initializationFailed();
    }
}
