package com.mopub.mobileads.factories;

import com.mopub.common.AdReport;
import com.mopub.mobileads.CustomEventInterstitialAdapter;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Map;

/**
 * Part of the MoPub SDK stand-in (a hook of the customised SDK): creates the adapter that runs a
 * line item's custom event; a MoPubInterstitial takes the one installed on it.
 */
public class CustomEventInterstitialAdapterFactory {
    public CustomEventInterstitialAdapter internalCreate(MoPubInterstitial moPubInterstitial, String className, Map<String, String> serverExtras, long broadcastIdentifier, AdReport adReport) {
        return new CustomEventInterstitialAdapter(moPubInterstitial, className, serverExtras, broadcastIdentifier, adReport, new CustomEventInterstitialFactory());
    }
}
