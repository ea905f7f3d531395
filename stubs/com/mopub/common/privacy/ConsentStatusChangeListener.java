package com.mopub.common.privacy;

/** Part of the MoPub SDK stand-in: told when the user's consent changes. */
public interface ConsentStatusChangeListener {
    void onConsentStateChange(ConsentStatus oldConsentStatus, ConsentStatus newConsentStatus,
            boolean canCollectPersonalInformation);
}
