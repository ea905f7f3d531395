/*
 * Notified whether connecting to the offer wall service succeeded or failed.
 */
package com.cydero.ads.offerwall.interfaces;

import android.content.Context;

public interface OfferwallOnConnectListener {
    void onOfferwallConnectSuccessful(Context context);

    void onOfferwallConnectFailure();
}
