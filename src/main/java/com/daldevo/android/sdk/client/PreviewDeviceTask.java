/*
 * Reads the device token, app id and preview-devices URL from the shared "daldevo" preferences
 * and, when that URL is set, sends one GET request with the token and app id as query parameters.
 */
package com.daldevo.android.sdk.client;

import android.text.TextUtils;

import com.daldevo.android.sdk.util.HttpUtils;

class PreviewDeviceTask implements Runnable {
    final PushAgent agent;

    PreviewDeviceTask(PushAgent agent) {
        this.agent = agent;
    }

    public void run() {
        final String deviceToken = PushAgent.sharedPrefs.getString("SP_DEVICE_TOKEN", "");
        final String appId = PushAgent.sharedPrefs.getString("SP_APP_ID", "");
        final String previewdevicesUrl = PushAgent.sharedPrefs.getString("previewdevices", "");
        // An empty URL sends nothing, while an empty token or app id is still sent as a blank
        // parameter.
        if (!TextUtils.isEmpty(previewdevicesUrl)) {
            final String urlString = previewdevicesUrl + "?deviceid=" + deviceToken + "&appid=" + appId;
            HttpUtils.doGet(urlString);
        }
    }
}
