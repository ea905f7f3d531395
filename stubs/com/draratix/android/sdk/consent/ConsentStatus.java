package com.draratix.android.sdk.consent;

/** Stand-in for the ad network's consent states (the network's SDK is not here). */
public enum ConsentStatus {
    CONSENT_STATUS_UNKNOWN,
    CONSENT_GIVEN,
    CONSENT_DECLINED
}
