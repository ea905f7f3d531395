package com.safedk.android.analytics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for SafeDK's start-time statistics (SafeDK is not here): it keeps the time spent in
 * each measured signature, per SDK.
 */
public class StartTimeStats {
    private static final StartTimeStats instance = new StartTimeStats();

    private final Map<String, Long> started = new HashMap<>();
    private final Map<String, String> sdkOf = new HashMap<>();
    private final Map<String, Long> totals = new HashMap<>();

    public static StartTimeStats getInstance() {
        return instance;
    }

    public synchronized void startMeasure(String sdk, String signature) {
        started.put(signature, SystemClock.elapsedRealtime());
        sdkOf.put(signature, sdk);
    }

    public synchronized void stopMeasure(String signature) {
        Long start = started.remove(signature);
        if (start != null) {
            totals.merge(sdkOf.get(signature), SystemClock.elapsedRealtime() - start, Long::sum);
        }
    }
}
