package com.safedk.android.internal;

import com.safedk.android.analytics.StartTimeStats;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for SafeDK's bridge (SafeDK is not here): every SDK is on unless a caller switches it
 * off, measures go to {@link StartTimeStats}.
 */
public class DexBridge {
    private static final Set<String> disabledSdks = new HashSet<>();

    public static synchronized void setSDKEnabled(String sdk, boolean enabled) {
        if (enabled) {
            disabledSdks.remove(sdk);
        } else {
            disabledSdks.add(sdk);
        }
    }

    public static synchronized boolean isSDKEnabled(String sdk) {
        return !disabledSdks.contains(sdk);
    }

    /** Takes a key of the form {@code sdk|signature}; starts the measure when that SDK is on. */
    public static boolean startMeasureIfSDKEnabled(String key) {
        int bar = key.indexOf('|');
        String sdk = bar < 0 ? key : key.substring(0, bar);
        if (!isSDKEnabled(sdk)) {
            return false;
        }
        StartTimeStats.getInstance().startMeasure(sdk, bar < 0 ? key : key.substring(bar + 1));
        return true;
    }

    /**
     * An empty object for a type descriptor such as {@code Lcom/example/Type;}: a new instance
     * when the type has a public no-argument constructor, otherwise null.
     */
    public static Object generateEmptyObject(String descriptor) {
        String name = descriptor.substring(1, descriptor.length() - 1).replace('/', '.');
        try {
            return Class.forName(name).getConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
