/*
 * Acts on the notification stored under NOTIFICATION_DATA. beforeNotify reports its arrival and
 * checks its device token, then either posts a system notification that opens the stored activity
 * or asks PushAgent to open it directly. Both paths read the same "daldevo" preferences.
 */
package com.daldevo.android.sdk.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.daldevo.android.sdk.util.CommonUtils;
import com.daldevo.android.sdk.util.HttpUtils;
import com.daldevo.android.sdk.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Notifier {
	private static final String LOGTAG = LogUtil.makeLogTag(Notifier.class);

	private Context context;
	private SharedPreferences sharedPrefs;

	private NotificationManager notificationManager;

	public Notifier(Context context) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences("daldevo",
				Context.MODE_PRIVATE);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private int getNotificationIcon() {
		return sharedPrefs.getInt("SP_NOTIFICATION_ICON", 0);
	}

	public void beforeNotify() {
		// The arrival report goes out before the token check, so it is sent even for messages
		// addressed to another device; a parse failure or missing key stops every step after it.
		JSONObject dataJson;
		try {
			dataJson = new JSONObject(sharedPrefs.getString(
					"NOTIFICATION_DATA", ""));
			String arrivaledUrl = sharedPrefs.getString("arrived", "");
			HttpUtils.arrived(arrivaledUrl,
					sharedPrefs.getString("SP_APP_ID", ""), String
							.valueOf(System.currentTimeMillis()), dataJson
							.getString("labels"), dataJson.getString("act_id"),
					"r");
			String deviceToken = sharedPrefs.getString("SP_DEVICE_TOKEN", "");
			String appId = sharedPrefs.getString("SP_APP_ID", "");
			// The message's device_token must equal the stored device token followed by the app
			// id, e.g. "tok" and "app" require "tokapp".
			if (!dataJson.getString("device_token").equals(deviceToken + appId))
				return;
			String activityName = sharedPrefs.getString(
					"SP_ACTIVITY_CLASS_NAME", "");
			// Package is the class name up to its last dot, e.g. "com.example.app.Main" gives
			// "com.example.app"; a name without a dot, as stored after a start from a non-Activity
			// context, gives "".
			String packageName = activityName.substring(0,
					Math.max(0, activityName.lastIndexOf(".")));
			// When CommonUtils.isBackground returns false a notification is posted; otherwise
			// PushAgent opens the activity directly.
			if (!CommonUtils.isBackground(context, packageName)) {
				notifyReceiver(dataJson.getString("title"),
						dataJson.getString("message"));
			} else {
				PushAgent pushAgent = PushAgent.getInstance(context);
				pushAgent.openActivity();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void notifyReceiver(String title, String tickerText) {
		// The ticker falls back to the title when the message is null, empty or the literal text
		// "null".
		if ((tickerText == null) || (TextUtils.isEmpty(tickerText))
				|| (tickerText.equals("null")))
			tickerText = title;

		Notification notification = new Notification();
		notification.icon = getNotificationIcon();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.tickerText = tickerText;

		Intent intent = new Intent();
		String activityName = sharedPrefs.getString("SP_ACTIVITY_CLASS_NAME",
				"NULL");
		intent.setClassName(context, activityName);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for all notifications.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title,
				tickerText, pendingIntent);
		// Id 0 is used for every notification, so a new one replaces the one still showing.
		notificationManager.notify(0, notification);
	}
}
