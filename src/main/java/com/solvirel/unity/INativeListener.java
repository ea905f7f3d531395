/*
 * Callbacks through which native requests report their results to the caller.
 */
package com.solvirel.unity;

public interface INativeListener {
    void OnPermissionRequestComplete(boolean success);

    void OnDeviceTokenRequestComplete(String devideToken);
}
