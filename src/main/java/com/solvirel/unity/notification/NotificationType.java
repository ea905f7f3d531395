/*
 * Local or remote origin; selects the receiver class and type code in toIntent.
 */
package com.solvirel.unity.notification;

enum NotificationType {
	Local, Remote
}
