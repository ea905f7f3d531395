package com.mopub.mobileads.factories;

import com.mopub.mobileads.CustomEventInterstitial;

import java.lang.reflect.Constructor;

/**
 * Part of the MoPub SDK stand-in: creates an interstitial custom event from its class name.
 */
public class CustomEventInterstitialFactory {
    public CustomEventInterstitial internalCreate(String className) throws Exception {
        Constructor<? extends CustomEventInterstitial> constructor =
                Class.forName(className).asSubclass(CustomEventInterstitial.class).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
