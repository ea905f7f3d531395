/*
 * Lists the interstitial subtypes NORMAL, VIDEO and MEDRECT.
 */
package com.cydero.ads.utils.logging.enums;

@SuppressWarnings("unused")
public enum InterstitialSubtype {
    NORMAL,
    VIDEO,
    MEDRECT
}
