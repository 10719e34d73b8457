/*
 * Runs one HTTP request through HttpUtils.httpClientUtil on a background thread and returns the
 * response text, or null if the call throws; onPostExecute does nothing with the result.
 */
package com.daldevo.android.sdk.util;

import android.os.AsyncTask;

import java.util.HashMap;

public class MessageAsy extends AsyncTask<Void, Void, String> {

	private HashMap hashmap = null;
	private String url;

	public MessageAsy(String url, HashMap hashmap) {
		this.hashmap = hashmap;
		this.url = url;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		// 后台任务, 运行在后台工作线程，用于执行耗时的任务
		String resultstr = null;
		try {
			// 新建httpclient对象
			HttpUtils httputils = new HttpUtils();
			resultstr = httputils.httpClientUtil(url, hashmap);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultstr;

	}
	
	@Override
	protected void onPostExecute(String result) {
		// 后台任务之后执行的任务, 运行在UI线程
		
	}
}
