package com.daldevo.android.sdk.util;

public class Constants {

	/** Appended to the host package name when BootBroadcastReceiver looks for the running service. */
	public static final String SERVICE_NAME = ".PushService";

	public static final String ACTION_START = "com.daldevo.android.sdk.ACTION_START";

	public static final String ACTION_KEEPALIVE = "com.daldevo.android.sdk.ACTION_KEEPALIVE";
}
