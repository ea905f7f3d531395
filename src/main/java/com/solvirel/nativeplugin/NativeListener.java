/*
 * Callbacks reporting the outcomes of device token and permission requests.
 */
package com.solvirel.nativeplugin;

public interface NativeListener
{

	void OnDeviceTokenRequestComplete(String deviceToken);
	void OnPermissionRequestComplete(boolean granted);
	
}
