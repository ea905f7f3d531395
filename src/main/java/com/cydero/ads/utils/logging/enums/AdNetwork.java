/*
 * Lists the ad networks a log entry can name, with None for entries that are not tied to any
 * network.
 */
package com.cydero.ads.utils.logging.enums;

@SuppressWarnings("unused")
public enum AdNetwork {
    None,
    AdColony,
    AppLovin,
    Applifier,
    AdMob,
    Greystripe,
    InMobi,
    MoPub,
    MoPubMedrect,
    Rhythm,
    StartApp,
    Tapjoy,
    Liverail,
    Chartboost,
    Facebook,
    Aol,
    UnityAds,
    Vungle,
}
