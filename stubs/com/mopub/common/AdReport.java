package com.mopub.common;

/**
 * Part of the MoPub SDK stand-in: what MoPub knows of one served ad (its ad unit and custom event).
 */
public class AdReport {
    private final String adUnitId;
    private final String customEventClassName;

    public AdReport(String adUnitId, String customEventClassName) {
        this.adUnitId = adUnitId;
        this.customEventClassName = customEventClassName;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCustomEventClassName() {
        return customEventClassName;
    }
}
