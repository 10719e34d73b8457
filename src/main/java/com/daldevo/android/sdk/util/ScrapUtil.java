/*
 * Sends a request in the background and swaps the given container's content for a fail or success
 * page built by LayoutUtil. onPreExecute shows dialog 1 on the host Activity, and doInBackground
 * returns the raw response. onPostExecute removes the dialog, reads "code" from the JSON reply and
 * picks the page. The page is sized to the screen size cached in shared preferences.
 */
package com.daldevo.android.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

import org.json.JSONObject;

public class ScrapUtil extends AsyncTask<Void, Void, String> {

	private static final String LOGTAG = LogUtil
			.makeLogTag(ScrapUtil.class);
	private HashMap hashmap = null;
	private String url = null;
	private String resultstr = null;
	private Context context;

	private String pushId = null;

	private String app_id = null;

	private String device_token = null;

	private LinearLayout view;

	private Handler handler;

	private LayoutUtil layoutUtil;

	private SharedPreferences sharedPrefs;

	public ScrapUtil(Context context, String url, HashMap hashmap, LinearLayout view, String pushId, String app_id, String device_token, Handler handler) {
		super();
		this.context = context;
		this.url = url;
		this.hashmap = hashmap;
		this.view = view;
		this.pushId = pushId;
		this.app_id = app_id;
		this.device_token = device_token;
		this.handler = handler;
		this.layoutUtil = new LayoutUtil(context, handler);
		sharedPrefs = this.context.getSharedPreferences("daldevo", Activity.MODE_PRIVATE);
	}

	/**
	 * Pairs with showDialog(1) in onPreExecute; does nothing when context is not an Activity.
	 */
	public void close() {
		if (context instanceof Activity) {
			((Activity) context).removeDialog(1);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		// 后台任务, 运行在后台工作线程，用于执行耗时的任务

		try {
			// 新建httpclient对象
			HttpUtils httputils = new HttpUtils();
			// The response is also kept in resultstr, which onPostExecute later overwrites with
			// the code.
			resultstr = httputils.httpClientUtil(url, hashmap);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultstr;

	}

	@Override
	protected void onPreExecute() {

		// 第一个执行方法

		if (context instanceof Activity) {
			Activity act = (Activity) context;
			// No dialog is shown for an Activity that is already finishing.
			if (!act.isFinishing()) {
				act.showDialog(1);
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// 后台任务之后执行的任务, 运行在UI线程
		close();

		JSONObject jo = null;
		try {
			// A null or empty response, or one without a JSON code, counts as "fail". Any code
			// other than "fail" leads to the success page, which reads title and imgurl from jo.
			if (!TextUtils.isEmpty(result)) {

				try {
					jo = new JSONObject(result);
					resultstr = jo.getString("code");

				} catch (Exception e) {
					resultstr = "fail";
				}
			} else {
				resultstr = "fail";
			}
			// Any exception in the steps below, such as a missing title or imgurl key, ends the
			// method with the view left as it was.
			View contentLayout = null;
			if (resultstr.equals("fail")) {
				String title = "很遗憾，您没有中奖！请您继续关注我们，谢谢！";
				String back = "返回";
				contentLayout = layoutUtil.createFailView(title, back);
			} else {
				String title = "恭喜您抽中了<" + jo.getString("title") + ">,请输入手机号,便于奖品发放！";
				String imgurl = jo.getString("imgurl");
				String back = "领取";
				contentLayout = layoutUtil.createSuccessView(title, imgurl, back, pushId, app_id, device_token);
			}

			// With the defaults, the page is set to 480 by 800 pixels.
			int widthPixels = sharedPrefs.getInt("SP_widthPixels", 480);
			int heightPixels = sharedPrefs.getInt("SP_heightPixels", 800);
			LinearLayout.LayoutParams mWindowContentParams1 = new LinearLayout.LayoutParams(
					widthPixels, heightPixels);
			contentLayout.setLayoutParams(mWindowContentParams1);

			// The old children are removed without a layout request before the new page is added.
			view.removeAllViewsInLayout();
			view.addView(contentLayout);

		} catch (Exception e) {

		}

	}
}
