/*
 * Builds log tags as "MQTT_" plus a class's simple name.
 */
package com.daldevo.android.sdk.util;

public class LogUtil {

	@SuppressWarnings("rawtypes")
	public static String makeLogTag(Class class1) {
		return "MQTT_" + class1.getSimpleName();
	}
}
