package com.mopub.common.privacy;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the MoPub SDK stand-in: keeps the user's consent (unknown until the user grants or
 * revokes it) and tells each subscribed listener when it changes.
 */
public class PersonalInfoManager {
    private ConsentStatus status = ConsentStatus.UNKNOWN;
    private final List<ConsentStatusChangeListener> listeners = new ArrayList<>();

    public synchronized ConsentStatus getPersonalInfoConsentStatus() {
        return status;
    }

    public synchronized void subscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
        listeners.add(listener);
    }

    public void grantConsent() {
        change(ConsentStatus.EXPLICIT_YES);
    }

    public void revokeConsent() {
        change(ConsentStatus.EXPLICIT_NO);
    }

    private void change(ConsentStatus newStatus) {
        ConsentStatus oldStatus;
        List<ConsentStatusChangeListener> toTell;
        synchronized (this) {
            oldStatus = status;
            status = newStatus;
            toTell = new ArrayList<>(listeners);
        }
        if (oldStatus != newStatus) {
            for (ConsentStatusChangeListener listener : toTell) {
                // Only explicit yes allows it here; MoPub also allows it where GDPR does not
                // apply.
                listener.onConsentStateChange(oldStatus, newStatus, newStatus == ConsentStatus.EXPLICIT_YES);
            }
        }
    }
}
