/*
 * Holds one MQTT connection to the host and port stored in the "daldevo" preferences and
 * subscribes to the topic named by SP_APP_ID. Each message's payload is committed as
 * NOTIFICATION_DATA, then Notifier.beforeNotify is called. Starts with ACTION_START or
 * ACTION_KEEPALIVE run connect on a new thread. connect and onDestroy share the object's lock, so
 * only one of them can replace or close the client at a time.
 */
package com.daldevo.android.sdk.client;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.daldevo.android.sdk.util.Constants;
import com.daldevo.android.sdk.util.LogUtil;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Keeps an MQTT link to the broker stored by the startup task and subscribes to the app's topic
 * (its app id). Each message is stored as NOTIFICATION_DATA and handed to the Notifier.
 */
public class PushService extends Service implements MqttCallback {
	private static final String LOGTAG = LogUtil.makeLogTag(PushService.class);

	/**
	 * Set in onCreate, which the platform runs before any onStartCommand, so connect can read it.
	 */
	private SharedPreferences sharedPrefs;
	private MqttClient client;

	@Override
	public void onCreate() {
		super.onCreate();
		sharedPrefs = getSharedPreferences("daldevo", Context.MODE_PRIVATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent; then there is no action and nothing
		// connects.
		final String action = intent == null ? null : intent.getAction();
		if (Constants.ACTION_START.equals(action) || Constants.ACTION_KEEPALIVE.equals(action)) {
			// Off the main thread; a live link is left alone.
			new Thread(new Runnable() {
				public void run() {
					connect();
				}
			}).start();
		}
		return START_STICKY;
	}

	/**
	 * synchronized so that two quick starts, each on its own thread, cannot both build a client.
	 * The early return keeps a live link untouched.
	 */
	private synchronized void connect() {
		if (client != null && client.isConnected()) {
			return;
		}
		// Closes an earlier client that failed or lost its link before building a new one.
		disconnect();
		String uri = "tcp://" + sharedPrefs.getString("MQTT_HOST", "") + ":"
				+ sharedPrefs.getString("MQTT_PORT", "");
		try {
			// The device token is the MQTT client id, and the session is in-memory and clean, so
			// nothing survives a reconnect.
			client = new MqttClient(uri, sharedPrefs.getString("SP_DEVICE_TOKEN", ""),
					new MemoryPersistence());
			client.setCallback(this);
			MqttConnectOptions options = new MqttConnectOptions();
			options.setCleanSession(true);
			client.connect(options);
			// QoS 1 subscription to the app-id topic. If any step throws, the client stays set but
			// unconnected, and the next start closes it and tries again.
			client.subscribe(sharedPrefs.getString("SP_APP_ID", ""), 1);
		} catch (Exception e) {
			Log.w(LOGTAG, "mqtt connect to " + uri + " failed: " + e);
		}
	}

	private void disconnect() {
		if (client != null) {
			try {
				if (client.isConnected()) {
					client.disconnect();
				}
				client.close();
			} catch (MqttException e) {
				Log.w(LOGTAG, "mqtt close failed: " + e);
			}
			client = null;
		}
	}

	public void messageArrived(String topic, MqttMessage message) {
		// commit() writes synchronously, so NOTIFICATION_DATA is stored before beforeNotify runs.
		sharedPrefs.edit().putString("NOTIFICATION_DATA", new String(message.getPayload(), StandardCharsets.UTF_8)).commit();
		new Notifier(this).beforeNotify();
	}

	public void connectionLost(Throwable cause) {
		// Only logs; reconnecting waits for the next ACTION_START or ACTION_KEEPALIVE start.
		Log.w(LOGTAG, "mqtt link lost: " + cause);
	}

	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	@Override
	public synchronized void onDestroy() {
		disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
