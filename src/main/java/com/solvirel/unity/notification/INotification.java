/*
 * Common delivery step, implemented by the local alarm receiver and the GCM service.
 */
package com.solvirel.unity.notification;

interface INotification {
	void create(SolvirelNotification notification);
}
