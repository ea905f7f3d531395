package com.cydero.ads.utils.logging.enums;

/**
 * Enum defining the recognized Ad formats.
 */
@SuppressWarnings("unused")
public enum AdType {
    NONE,
    BANNER,
    INTERSTITIAL,
    REWARDED,
    OFFERWALL,
    CONTEXTUAL,
    APP_LAUNCH
}
