/*
 * Carries one notification's settings between the plugin call, the alarm and the display step.
 * Local notifications are built from explicit arguments, stored as Intent extras by toIntent when
 * scheduled, and rebuilt by convertToNotification when the alarm fires. The extra keys and
 * defaults in those two methods must stay in step. The JSON constructor sets only ID, deep link,
 * message, ticker, title and icon names, leaving delay, flags, color and mode at zero or false.
 */
package com.solvirel.unity.notification;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

class SolvirelNotification {

	/**
	 * Also the alarm request code and the system notification ID.
	 */
	private int id;
	/**
	 * Added to the current time when the alarm is set.
	 */
	private long delayMillis;
	private String title;
	private String message;
	private String ticker;
	private boolean enableSound;
	private boolean enableVibrate;
	private boolean enableLights;
	private String iconLarge;
	private String iconSmall;
	/**
	 * ARGB accent color, applied only on Lollipop and later.
	 */
	private int backgroundColor;
	/**
	 * 2 means exact even in Doze, 1 means exact, and anything else means inexact.
	 */
	private int executeMode;
	private NotificationType type;
	/**
	 * Null means the tap intent carries no data.
	 */
	private String deepLink;

	int getId() {
		return id;
	}

	long getDelayMillis() {
		return delayMillis;
	}

	String getTitle() {
		return title;
	}

	String getMessage() {
		return message;
	}

	String getTicker() {
		return ticker;
	}

	boolean isSoundEnabled() {
		return enableSound;
	}

	boolean isVibrateEnabled() {
		return enableVibrate;
	}

	boolean isLightsEnabled() {
		return enableLights;
	}

	String getIconLarge() {
		return iconLarge;
	}

	String getIconSmall() {
		return iconSmall;
	}

	int getBackgroundColor() {
		return backgroundColor;
	}	

	int getExecuteMode() {
		return executeMode;
	}

	NotificationType getType() {
		return type;
	}

	String getDeepLink() {
		return deepLink;
	}

	/**
	 * getInt and getString throw JSONException when "category-index" or "deep-link" is absent.
	 */
	SolvirelNotification(JSONObject notification, String defaultMessage, NotificationType notificationType)
			throws JSONException {
		this.id = notification.getInt("category-index");
		this.deepLink = notification.getString("deep-link");
		this.type = notificationType;
		this.message = defaultMessage;
		// The ticker repeats the message text.
		this.ticker = this.message;

        this.title = "Looney Tunes";
        // Icon names are looked up as drawable resources in the app package.
        this.iconLarge = "app_icon";
		this.iconSmall = "notification_icon";
    }

	SolvirelNotification(int id, long delayMillis, String title, String message, String ticker, boolean enableSound,
			boolean enableVibrate, boolean enableLights, String iconLarge, String iconSmall, int backgroundColor, int executeMode, NotificationType type,
			String deepLink) {
		this.id = id;
		this.delayMillis = delayMillis;
		this.title = title;
		this.message = message;
		this.ticker = ticker;
		this.enableSound = enableSound;
		this.enableVibrate = enableVibrate;
		this.enableLights = enableLights;
		this.iconLarge = iconLarge;
		this.iconSmall = iconSmall;
		this.backgroundColor = backgroundColor;
		this.executeMode = executeMode;
		this.type = type;
		this.deepLink = deepLink;
	}

	Intent toIntent() {
		// The target class decides which component receives the broadcast.
		Intent intent = new Intent(UnityPlayer.currentActivity,
				(this.type == NotificationType.Local ? NotificationLocal.class : NotificationRemote.class));
		intent.putExtra("id", this.id);
		intent.putExtra("delayMillis", this.delayMillis);
		intent.putExtra("title", this.title);
		intent.putExtra("message", this.message);
		intent.putExtra("ticker", this.ticker);
		intent.putExtra("enableSound", this.enableSound);
		intent.putExtra("enableVibrate", this.enableVibrate);
		intent.putExtra("enableLights", this.enableLights);
		intent.putExtra("iconLarge", this.iconLarge);
		intent.putExtra("iconSmall", this.iconSmall);
		intent.putExtra("backgroundColor", this.backgroundColor);
		intent.putExtra("executeMode", this.executeMode);
		// The type is stored as 0 for Local or 1 for Remote and decoded the same way below.
		intent.putExtra("type", (this.type == NotificationType.Local ? 0 : 1));
		intent.putExtra("deepLink", this.deepLink);
		return intent;
	}

	static SolvirelNotification convertToNotification(Intent intent) {
		// Missing extras default to ID 0, no delay, all flags off, color 0, mode 0 and type Local.
		return new SolvirelNotification(intent.getIntExtra("id", 0), intent.getLongExtra("delayMillis", 0),
				intent.getStringExtra("title"), intent.getStringExtra("message"), intent.getStringExtra("ticker"),
				intent.getBooleanExtra("enableSound", false), intent.getBooleanExtra("enableVibrate", false),
				intent.getBooleanExtra("enableLights", false), intent.getStringExtra("iconLarge"),
				intent.getStringExtra("iconSmall"), intent.getIntExtra("backgroundColor", 0), intent.getIntExtra("executeMode", 0),
				(intent.getIntExtra("type", 0) == 0 ? NotificationType.Local : NotificationType.Remote), intent.getStringExtra("deepLink"));
	}
}
