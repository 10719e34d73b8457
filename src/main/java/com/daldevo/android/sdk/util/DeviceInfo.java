/*
 * Builds a JSON object of model, OS name and release, screen size in pixels, density and default
 * locale, and returns it URL-encoded as UTF-8.
 */
package com.daldevo.android.sdk.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

	/**
	 * Device, OS, resolution and locale as a JSON object, encoded for a URL query value.
	 */
	public static String getMetrics(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		JSONObject json = new JSONObject();
		try {
			json.put("_device", Build.MODEL);
			json.put("_os", "Android");
			json.put("_os_version", Build.VERSION.RELEASE);
			// Width and height in pixels, for example "1080x1920".
			json.put("_resolution", metrics.widthPixels + "x" + metrics.heightPixels);
			json.put("_density", metrics.densityDpi);
			json.put("_locale", Locale.getDefault().toString());
			return URLEncoder.encode(json.toString(), "UTF-8");
		} catch (JSONException e) {
			// Either failure gives an empty string rather than an exception, so callers always get
			// a string.
			return "";
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
