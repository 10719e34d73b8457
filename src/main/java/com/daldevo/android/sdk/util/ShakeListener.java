/*
 * After start registers for accelerometer readings, each reading is compared with the previous
 * one. onShake fires when the Euclidean distance between the two readings is over 15. The first
 * reading after start only seeds the comparison, and without an accelerometer start registers
 * nothing.
 */
package com.daldevo.android.sdk.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and reports a shake when the acceleration changes by more than
 * SHAKE_THRESHOLD m/s² between two readings.
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	private static final float SHAKE_THRESHOLD = 15f;

	private final SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	/**
	 * Null after start, so a reading from an earlier session is never compared with a new one.
	 */
	private float[] last;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		last = null;
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Cloned so a later event cannot change the stored reading.
		float[] now = event.values.clone();
		if (last != null) {
			float dx = now[0] - last[0], dy = now[1] - last[1], dz = now[2] - last[2];
			// For example, (0,0,9.8) then (25,0,9.8) differ by 25 and fire. (0,0,9.8) then
			// (5,0,9.8) differ by 5 and do not.
			if (Math.sqrt(dx * dx + dy * dy + dz * dz) > SHAKE_THRESHOLD && onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
		last = now;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
