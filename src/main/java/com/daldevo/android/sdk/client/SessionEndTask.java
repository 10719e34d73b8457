/*
 * Reports a session end with one GET request to the stored COUNTLY_HOST. It adds the session
 * length and, when stored notification data parses, its act_id and labels. Whole seconds are sent,
 * and the fractional remainder is kept in preferences so it is added to the next session's length.
 */
package com.daldevo.android.sdk.client;

import android.content.SharedPreferences;

import com.daldevo.android.sdk.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SessionEndTask implements Runnable {
    final PushAgent agent;

    SessionEndTask(PushAgent agent) {
        this.agent = agent;
    }

    public void run() {
        /**
         * STEP1: COUNTLY_HOST/sdk ? app_key=YOUR_APP_KEY &device_id=YOUR_DEVICE_ID
         * &timestamp=1331490666 &end_session=1&session_duration=SESSION_LENGTH &act_id=10001&lable=1005 
         */
        
        String countlyHOSTLink = "?";
        countlyHOSTLink += "app_key=" + PushAgent.sharedPrefs.getString("SP_APP_ID", "");
        countlyHOSTLink += "&device_id=" + PushAgent.sharedPrefs.getString("SP_DEVICE_TOKEN", "");
        countlyHOSTLink += "&timestamp=" + (long) (System.currentTimeMillis() / 1000.0);
        countlyHOSTLink += "&end_session=1";
        
        /**
         * SESSION_LENGTH in seconds: stored remainder plus the time since the last session begin.
         */
        final double unsentSessionLength = PushAgent.sharedPrefs.getFloat("unsentSessionLength", 0) + (System.currentTimeMillis()/1000.0 - Double.valueOf(PushAgent.sharedPrefs.getString("SP_LAST_TIME","0")));
        final int currentUnsentSessionLength = (int) unsentSessionLength;
        // A length of 0 or below is reported as 15 seconds.
        countlyHOSTLink += "&session_duration=" + ((currentUnsentSessionLength > 0) ? currentUnsentSessionLength : 15);
        
        /**
         * If this param is send its is supposed to identify current notification
         */
        try {
            // Missing or unparsable data throws JSONException and skips both parameters; if only
            // labels is missing, act_id is still appended.
            JSONObject notifierInfo = new JSONObject(PushAgent.sharedPrefs.getString("NOTIFICATION_DATA", ""));
            countlyHOSTLink += "&act_id=" + notifierInfo.getString("act_id");
            countlyHOSTLink += "&lable=" + notifierInfo.getString("labels");
        } catch (JSONException e) {
            //do nothing
        }
        
        HttpUtils.doGet(PushAgent.sharedPrefs.getString("COUNTLY_HOST", "") + countlyHOSTLink);
        
        // Commit changes
        final SharedPreferences.Editor editor = PushAgent.sharedPrefs.edit();
        // Keeps only the fraction, so 62.7 leaves 0.7, even when 15 was reported instead.
        editor.putFloat("unsentSessionLength", (float) (unsentSessionLength - currentUnsentSessionLength));
        editor.commit();        
    }
}
