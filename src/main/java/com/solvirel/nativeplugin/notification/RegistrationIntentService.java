/*
 * An IntentService with a named worker thread; its onHandleIntent takes no action for each intent
 * delivered.
 */
package com.solvirel.nativeplugin.notification;

import android.app.IntentService;
import android.content.Intent;

public class RegistrationIntentService extends IntentService
{

	public RegistrationIntentService()
	{
		super("SolvirelNative");

	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
	}
}
