package com.daldevo.android.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for the SDK's fire-and-forget requests.
 */
public class ThreadPoolUtils {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		POOL.execute(runnable);
	}
}
