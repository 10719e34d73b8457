/*
 * Turns messages 5 and 6 posted to the activity's handler into a ScrapUtil run for the current
 * act_id, reading ids, preferences and the head view straight from the activity's fields.
 */
package com.daldevo.android.sdk.activity;

import android.os.Handler;
import android.os.Message;

import com.daldevo.android.sdk.util.ScrapUtil;

import java.util.HashMap;

final class NotificationDetailsHandler extends Handler 
{
	final NotificationDetailsActivity activity;

	NotificationDetailsHandler(NotificationDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		HashMap<String, String> parms;
		switch (msg.what) {
		case 5:
			parms = new HashMap<String, String>();
			parms.put("act_id", activity.actId);
			// Cases 5 and 6 differ only in the default used when winning_result is unset: "NULL"
			// here, an empty string in case 6. Any other message code is ignored.
			ScrapUtil winningUtil = new ScrapUtil(activity,
					activity.prefs.getString("winning_result", "NULL"), parms,
					activity.headView, activity.actId, activity.appId,
					activity.deviceToken, activity.handler);
			winningUtil.execute();
			break;
		case 6:
			parms = new HashMap<String, String>();
			parms.put("act_id", activity.actId);
			ScrapUtil scrapUtil = new ScrapUtil(activity,
					activity.prefs.getString("winning_result", ""), parms,
					activity.headView, activity.actId, activity.appId,
					activity.deviceToken, activity.handler);
			scrapUtil.execute();
			break;
		}
	}
}
