/*
 * Receives GCM messages and shows them at once as remote notifications. onMessageReceived reads
 * the "notification" JSON and the "message" string from the payload and shows them through create.
 * It then cancels the local alarm whose ID is given in "local-override-category-index".
 */
package com.solvirel.unity.notification;

import android.os.Bundle;

import com.solvirel.unity.SolvirelDebug;
import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONObject;

public class NotificationRemote extends GcmListenerService implements INotification {

	@Override
	public void create(SolvirelNotification notification) {
		SolvirelDebug.Log("GCM Remote create ID: " + notification.getId());
		// Cancels any local alarm scheduled under the same ID before showing.
		NotificationFacade.getInstance().cancelNotification(notification.getId(), this);
		NotificationFactory.showNotification(this, notification);
	}

	@Override
	public void onMessageReceived(String from, Bundle data) {
		SolvirelDebug.Log("GCM Remote onMessageReceived ID: " + data.toString());

		try {
			JSONObject jsonNotification = new JSONObject(data.getString("notification"));
			SolvirelDebug.Log("GCM Remote notification JSON: " + jsonNotification);

			SolvirelNotification notification = new SolvirelNotification(jsonNotification, data.getString("message"),
					NotificationType.Remote);
			create(notification);
			
			NotificationFacade.getInstance().cancelNotification(jsonNotification.getInt("local-override-category-index"), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
