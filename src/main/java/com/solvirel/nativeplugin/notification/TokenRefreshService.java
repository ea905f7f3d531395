/*
 * Receives instance-ID token refresh callbacks; onTokenRefresh takes no action.
 */
package com.solvirel.nativeplugin.notification;

import com.google.android.gms.iid.InstanceIDListenerService;

public class TokenRefreshService extends InstanceIDListenerService
{

	@Override
	public void onTokenRefresh()
	{
	}
}
