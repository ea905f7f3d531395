/*
 * Shared request code, the manifest meta-data key for the sender ID, and the log tag.
 */
package com.solvirel.unity;

public class NativeConstants {
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String SENDER_ID_KEY = "com.solvirel.unity.gcmSenderId";
	public static final String TAG = "SolvirelNative";
}
