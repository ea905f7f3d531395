package com.mopub.mobileads;

/**
 * Part of the MoPub SDK stand-in: why an ad did not load or show.
 */
public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_NO_FILL,
    NETWORK_TIMEOUT,
    NETWORK_INVALID_STATE,
    ADAPTER_NOT_FOUND,
    ADAPTER_CONFIGURATION_ERROR,
    VIDEO_NOT_AVAILABLE,
    INTERNAL_ERROR,
    UNSPECIFIED
}
