/*
 * Restarts the push service on boot, on user unlock, on every clock tick broadcast and on a custom
 * restart action. It looks for the package's own service name among running services and sends
 * PushService either a start or a keep-alive intent.
 */
package com.daldevo.android.sdk.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.daldevo.android.sdk.client.PushService;
import com.daldevo.android.sdk.util.Constants;
import com.daldevo.android.sdk.util.LogUtil;

import java.util.List;

public class BootBroadcastReceiver extends BroadcastReceiver {
	private static final String LOGTAG = LogUtil
			.makeLogTag(BootBroadcastReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
				|| intent.getAction().equals(Intent.ACTION_USER_PRESENT)
				|| intent.getAction().equals(Intent.ACTION_TIME_TICK)
				|| intent.getAction().equals("action.restart_service")) {
			// 启动后台服务
			ensureServiceRunning(context);
		}
	}

	private static void ensureServiceRunning(Context context) {
		boolean isExist = false;
		String serviceName = "";
		// If the package lookup fails, the exception is swallowed and serviceName stays empty.
		try {
		    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    serviceName = pi.packageName+Constants.SERVICE_NAME;
		} catch (Exception ignored) {
		}
		// Only the first 50 running services are checked, so a service beyond them counts as not
		// running.
		List<ActivityManager.RunningServiceInfo> serviceList = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningServices(50);

		// Start only when other services were listed and ours was not among them
		for (ActivityManager.RunningServiceInfo info : serviceList) {
			if (info.service.getClassName().equals(serviceName)) {
				isExist = false;
				break;
			}
			isExist = true;
		}
		if (isExist) {
			Intent intent = new Intent(context,
					PushService.class);
			intent.setAction(Constants.ACTION_START);
			context.startService(intent);
		} else {
			// Reached both when the service was found and when the list came back empty.
			Intent intent = new Intent();
			intent.setClass(context,
					PushService.class);
			intent.setAction(Constants.ACTION_KEEPALIVE);
			context.startService(intent);
		}
	}
}
