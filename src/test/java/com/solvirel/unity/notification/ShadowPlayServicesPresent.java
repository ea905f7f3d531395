/*
 * Robolectric shadow that makes GoogleApiAvailability report Play services as usable; it applies
 * only where a test lists it in @Config shadows.
 */
package com.solvirel.unity.notification;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test-only: a device with Google Play services installed. */
@Implements(GoogleApiAvailability.class)
public class ShadowPlayServicesPresent {
    /**
     * The context is ignored; every call reports SUCCESS.
     */
    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
