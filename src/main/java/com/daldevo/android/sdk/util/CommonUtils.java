/*
 * Static helpers: a mobile-number format check, and a check on whether a package's process is in
 * the foreground.
 */
package com.daldevo.android.sdk.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;
import java.util.regex.Pattern;

public class CommonUtils {

	/** A mainland mobile number: eleven digits starting 13 to 19. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	/**
	 * True unless a process of packageName runs in the foreground.
	 */
	public static boolean isBackground(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager
				.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(packageName)) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// Also true when the process list is null or no process has that exact name.
		return true;
	}
}
