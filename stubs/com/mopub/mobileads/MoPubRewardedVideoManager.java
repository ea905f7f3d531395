package com.mopub.mobileads;

import android.location.Location;

/**
 * Part of the MoPub SDK stand-in: the parameters of a rewarded video request.
 */
public class MoPubRewardedVideoManager {

    public static final class RequestParameters {
        public final String keywords;
        public final Location location;
        public final String customerId;

        public RequestParameters(String keywords, Location location, String customerId) {
            this.keywords = keywords;
            this.location = location;
            this.customerId = customerId;
        }
    }
}
