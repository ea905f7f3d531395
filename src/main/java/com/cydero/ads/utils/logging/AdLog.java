/*
 * Keeps a process-wide list of AdLogger instances. log stamps each event with the current time,
 * wraps it in one LogEntry and hands that same entry to each logger on the caller's thread. The
 * extra helpers build the key-value pairs for the varargs, with fixed keys for failure reasons and
 * rewards.
 */
package com.cydero.ads.utils.logging;

import android.util.Pair;

import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.incentivized.Reward;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's ad event log: each entry goes to every registered AdLogger, in the order registered.
 */
public class AdLog {
    public static final String EXTRA_FAILURE_REASON = "failure_reason";
    public static final String EXTRA_REWARD = "reward";

    private static final List<AdLogger> adLoggers = new CopyOnWriteArrayList<>();

    /**
     * The contains check uses equals, so registering the same logger twice still logs each entry
     * once. CopyOnWriteArrayList lets loggers register while a log call is iterating.
     */
    public static void registerAdLogger(AdLogger adLogger) {
        if (!adLoggers.contains(adLogger)) {
            adLoggers.add(adLogger);
        }
    }

    @SafeVarargs
    public static void log(Funnel loadFunnel, Funnel showFunnel, SystemLayer layer, AdNetwork network, AdType adType, EventType eventType, Pair<String, Object>... extras) {
        // Built before the loop, so every logger sees the same entry and timestamp.
        LogEntry entry = new LogEntry(new Date(), loadFunnel, showFunnel, layer, network, adType, eventType, extras);
        for (AdLogger adLogger : adLoggers) {
            adLogger.log(entry);
        }
    }

    public static Pair<String, Object> extra(String key, Object value) {
        return new Pair<>(key, value);
    }

    public static Pair<String, Object> extra(AdFailureReason reason) {
        return new Pair<String, Object>(EXTRA_FAILURE_REASON, reason);
    }

    public static Pair<String, Object> extra(Reward reward) {
        return new Pair<String, Object>(EXTRA_REWARD, reward);
    }
}
