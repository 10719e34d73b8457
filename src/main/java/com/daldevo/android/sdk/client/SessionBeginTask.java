/*
 * Reports a session start: when meta-data exists and COUNTLY_HOST is stored, it sends one GET
 * request with app key, device id, Unix time, metrics and channel. It then stores the current time
 * as the session start that SessionEndTask reads.
 */
package com.daldevo.android.sdk.client;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.daldevo.android.sdk.util.DeviceInfo;
import com.daldevo.android.sdk.util.HttpUtils;

class SessionBeginTask implements Runnable {
    final PushAgent agent;

    SessionBeginTask(PushAgent agent) {
        this.agent = agent;
    }

    public void run() {
        final Bundle appInfo = agent.getAppInfo();
        final String countlyHost = PushAgent.sharedPrefs.getString("COUNTLY_HOST", "");
        
        if(appInfo != null && !TextUtils.isEmpty(countlyHost)) {
            /**
             * STEP1: COUNTLY_HOST/sdk ? app_key=YOUR_APP_KEY &device_id=YOUR_DEVICE_ID
             * &timestamp=1331490666 &begin_session=1&sdk_version=2.0
             */
            
            String countlyHOSTLink = "?";
            countlyHOSTLink += "app_key=" + PushAgent.sharedPrefs.getString("SP_APP_ID", "");
            countlyHOSTLink += "&device_id=" + PushAgent.sharedPrefs.getString("SP_DEVICE_TOKEN", "");
            // Whole seconds since the epoch: 1331490666789 ms gives 1331490666.
            countlyHOSTLink += "&timestamp=" + (long) (System.currentTimeMillis() / 1000.0);
            countlyHOSTLink += "&sdk_version=2.0";
            countlyHOSTLink += "&begin_session=1";
            countlyHOSTLink += "&metrics=" + DeviceInfo.getMetrics(PushAgent.mContext);
            countlyHOSTLink += "&channel=" + PushAgent.sharedPrefs.getString("SP_CHANNEL_ID", "");
            HttpUtils.doGet(countlyHost + countlyHOSTLink);

            // Commit changes
            SharedPreferences.Editor editor = PushAgent.sharedPrefs.edit();
            // Stored with its fraction as a decimal string, such as "1.331490666789E9", which
            // SessionEndTask parses back with Double.valueOf.
            editor.putString("SP_LAST_TIME", "" + (System.currentTimeMillis() / 1000.0));
            editor.commit();
        }
    }
}
