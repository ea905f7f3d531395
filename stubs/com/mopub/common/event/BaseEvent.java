package com.mopub.common.event;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the MoPub SDK stand-in: an analytics event of the SDK, a set of named fields.
 */
public class BaseEvent {
    private final Map<String, Object> fields;

    public BaseEvent(Map<String, Object> fields) {
        this.fields = new LinkedHashMap<>(fields);
    }

    /** The "AdType" field, e.g. "mraid" or "rewarded_video". */
    public String getAdType() {
        Object adType = fields.get("AdType");
        return adType != null ? adType.toString() : null;
    }

    public Map<String, Object> toMap() {
        return new LinkedHashMap<>(fields);
    }
}
