package com.tapjoy;

/**
 * Part of the Tapjoy SDK stand-in: hears the result of Tapjoy.connect.
 */
public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
