package com.mopub.mobileads.factories;

import com.mopub.mobileads.CustomEventBanner;

import java.lang.reflect.Constructor;

/**
 * Part of the MoPub SDK stand-in: creates a banner custom event from its class name.
 */
public class CustomEventBannerFactory {
    public CustomEventBanner internalCreate(String className) throws Exception {
        Constructor<? extends CustomEventBanner> constructor =
                Class.forName(className).asSubclass(CustomEventBanner.class).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
