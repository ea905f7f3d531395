/*
 * Callback interface that receives a Context once a Tapjoy connection succeeds.
 */
package com.cydero.ads.networks.tapjoy.listeners;

import android.content.Context;

public interface TapjoyOnConnectSuccessListener {
    void onTapjoyConnectSuccessful(Context context);
}
