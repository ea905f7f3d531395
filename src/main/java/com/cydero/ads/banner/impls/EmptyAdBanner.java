package com.cydero.ads.banner.impls;

import com.cydero.ads.banner.interfaces.AdBanner;

/**
 * An AdBanner whose destroy has no effect, so it can be destroyed any number of times.
 */
public class EmptyAdBanner implements AdBanner {
    @Override
    public void destroy() {
        // do nothing
    }
}
