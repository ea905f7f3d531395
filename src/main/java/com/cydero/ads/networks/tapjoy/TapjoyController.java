package com.cydero.ads.networks.tapjoy;

/**
 * This controller handles enabling mediation for tapjoy through mopub
 */
public interface TapjoyController {
    /**
     * Key under which a TapjoyController is looked up in MoPub extras.
     */
    String TJ_MOPUB_EXTRAS = "CYDERO_TJ_CONTROLLER";

    boolean isTapjoyMediationEnabled();
}
