/*
 * Handle to a created banner ad whose only operation releases it.
 */
package com.cydero.ads.banner.interfaces;

public interface AdBanner {
    void destroy();
}
