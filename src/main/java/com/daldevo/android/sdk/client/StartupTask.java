/*
 * Runs the startup sequence on its own thread. When no hosts are stored, it downloads the portal
 * config and stores each service URL in the shared preferences. It then starts PushService with
 * the start action and finally starts the two threads it was given, so they see any values just
 * stored. Each Thread object can be started only once, so this task can run only once for a given
 * pair.
 */
package com.daldevo.android.sdk.client;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.daldevo.android.sdk.util.Constants;
import com.daldevo.android.sdk.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class StartupTask implements Runnable {
    final PushAgent agent;
    private final Thread deviceThread;
    private final Thread countlyThread;

    StartupTask(PushAgent agent, Thread deviceThread, Thread countlyThread) {
        this.agent = agent;
        this.deviceThread = deviceThread;
        this.countlyThread = countlyThread;
    }

    public void run() {
        // The portal config is fetched only while neither the MQTT nor the statistics host is
        // stored; the service and both follow-up threads start on every run.
        if (TextUtils.isEmpty(PushAgent.sharedPrefs.getString("MQTT_HOST", ""))
                && TextUtils.isEmpty(PushAgent.sharedPrefs.getString("COUNTLY_HOST", ""))) {
            // 1.读取启动服务配置信息
            final String portalUrl = "https://portal.example/o?app_type=android";
            // This blocking GET runs off the caller's thread.
            final String result = HttpUtils.doGet(portalUrl);
            try {
                final SharedPreferences.Editor editor = PushAgent.sharedPrefs.edit();
                // A result that is not a JSON object throws here. JSONObject.get below throws for
                // an absent key instead of returning null, so one missing key ends parsing in the
                // catch. Keys stored earlier stay, because each put is committed at once.
                final JSONObject jobj = new JSONObject(result);

                // preview device active url config
                final Object previewdevicesJson = jobj.get("previewdevices");
                // Each config value is read as a JSON array, and only its first element is stored.
                if (previewdevicesJson != null) {
                    final JSONArray jsonArray = new JSONArray(previewdevicesJson.toString());
                    editor.putString("previewdevices", jsonArray.get(0).toString()
                            .replaceAll("\\/\\/", "//")).commit();
                }

                // mqtt nodes config
                final Object mqttNodesJson = jobj.get("mqtt");
                if (mqttNodesJson != null) {
                    final JSONArray jsonArray = new JSONArray(mqttNodesJson.toString());
                    // The first element is the host and the second the port; an array with fewer
                    // than two elements throws and skips all later keys.
                    editor.putString("MQTT_HOST", jsonArray.get(0).toString()).commit();
                    editor.putString("MQTT_PORT", jsonArray.get(1).toString()).commit();
                }

                // activation url config
                final Object activationJson = jobj.get("activation");
                if (activationJson != null) {
                    final JSONArray jsonArray = new JSONArray(activationJson.toString());
                    editor.putString("activation", jsonArray.get(0).toString().replaceAll(
                            "\\/\\/", "//")).commit();
                }

                // arrived url config
                final Object arrivedJson = jobj.get("arrived");
                if (arrivedJson != null) {
                    final JSONArray jsonArray = new JSONArray(arrivedJson.toString());
                    editor.putString("arrived", jsonArray.get(0).toString().replaceAll("\\/\\/",
                            "//")).commit();
                }

                // statics url config
                final Object countlyJson = jobj.get("statics");
                if (arrivedJson != null) {
                    final JSONArray jsonArray = new JSONArray(countlyJson.toString());
                    editor.putString("COUNTLY_HOST", jsonArray.get(0).toString().replaceAll(
                            "\\/\\/", "//")).commit();
                }

                // pay url config
                final Object payJson = jobj.get("pay");
                if (arrivedJson != null) {
                    final JSONArray jsonArray = new JSONArray(payJson.toString());
                    editor.putString("PAY", jsonArray.get(0).toString().replaceAll("\\/\\/", "//"))
                    .commit();
                }

                // draw and prize claim url config
                for (String key : new String[] {"winning_result", "addWards"}) {
                    // These two keys have no null check, so each must be present as an array or
                    // the loop throws.
                    final JSONArray jsonArray = new JSONArray(jobj.get(key).toString());
                    editor.putString(key, jsonArray.get(0).toString().replaceAll("\\/\\/", "//"))
                    .commit();
                }

            } catch (Exception e) {
                // A failure only logs; if MQTT_HOST and COUNTLY_HOST are both still empty, the
                // next run fetches again.
                Log.w(PushAgent.LOGTAG, ">>>protal is null>>>");
            }
        }
        // 2.启动service
        final Intent intent = new Intent(PushAgent.mContext, PushService.class);
        intent.setAction(Constants.ACTION_START);
        PushAgent.mContext.startService(intent);

        // preview device
        deviceThread.start();
        // push info to countly
        countlyThread.start();
    }
}
