package com.mopub.common.privacy;

/** Part of the MoPub SDK stand-in: the user's consent to personal data use. */
public enum ConsentStatus {
    /**
     * MoPub's enum also has POTENTIAL_WHITELIST and DNT; this stub lacks them.
     */
    UNKNOWN,
    EXPLICIT_YES,
    EXPLICIT_NO
}
