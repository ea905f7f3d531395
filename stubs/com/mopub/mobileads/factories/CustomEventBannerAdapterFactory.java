package com.mopub.mobileads.factories;

import com.mopub.common.AdReport;
import com.mopub.mobileads.CustomEventBannerAdapter;
import com.mopub.mobileads.MoPubView;

import java.util.Map;

/**
 * Part of the MoPub SDK stand-in (a hook of the customised SDK): creates the adapter that runs a
 * line item's banner custom event; a MoPubView takes the one installed on it.
 */
public class CustomEventBannerAdapterFactory {
    public CustomEventBannerAdapter internalCreate(MoPubView moPubView, String className, Map<String, String> serverExtras, long broadcastIdentifier, AdReport adReport) {
        return new CustomEventBannerAdapter(moPubView, className, serverExtras, broadcastIdentifier, adReport, new CustomEventBannerFactory());
    }
}
