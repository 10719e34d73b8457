/*
 * Shows the details of a received notification. Each resume rebuilds the view tree through
 * LayoutUtil from the JSON stored under NOTIFICATION_DATA in the "daldevo" preferences, sizes it
 * from the stored screen width and pins the screen orientation. onStart reports an activation
 * through HttpUtils using the values parsed by an earlier resume, and onDestroy deletes the stored
 * notification data. The package-private fields and the handler let NotificationDetailsHandler
 * read the same ids, preferences and head view when LayoutUtil posts messages to it.
 */
package com.daldevo.android.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.LinearLayout;

import com.daldevo.android.sdk.util.HttpUtils;
import com.daldevo.android.sdk.util.LayoutUtil;
import com.daldevo.android.sdk.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDetailsActivity extends Activity {

	private static final String LOGTAG = LogUtil
			.makeLogTag(NotificationDetailsActivity.class);

	private String startTime = null;

	/**
	 * Assigned in onResume; onStart, onDestroy and NotificationDetailsHandler read it, so they
	 * rely on a resume having run first.
	 */
	SharedPreferences prefs;

	String actId = null;

	String deviceToken = null;

	private String notificationTitle = null;
	private String notificationMessage = null;
	private String notificationUri = null;
	private String contentType = null;
	private String labels = null;

	String appId = null;

	private int screenWidth;

	private int screenHeight;

	/**
	 * Created while the activity's fields are initialised on the main thread, so its messages are
	 * handled there.
	 */
	Handler handler = new NotificationDetailsHandler(
			NotificationDetailsActivity.this);

	/**
	 * Static, so one title is shared by every instance.
	 */
	public static String dialogTitle = "";

	private LayoutUtil layoutUtil;

	private LinearLayout contentView;

	LinearLayout headView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = new AlertDialog.Builder(
				NotificationDetailsActivity.this).setTitle(dialogTitle)
				.setMessage("正在获取数据...").create();
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeDialog(1);
		contentView.removeAllViews();
		headView.removeAllViews();
		contentView = null;
		headView = null;
		// Once removed, a later instance reads the default empty string, which fails to parse in
		// onResume.
		prefs.edit().remove("NOTIFICATION_DATA").commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A type "5" screen starts a new listener on each resume.
		layoutUtil.shakeListener.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh LayoutUtil and view tree are built on every resume, so the content reflects what
		// NOTIFICATION_DATA holds at that moment.
		layoutUtil = new LayoutUtil(NotificationDetailsActivity.this,
				NotificationDetailsActivity.this.handler);

		headView = layoutUtil.createHeadView();
		setContentView(headView);

		prefs = getSharedPreferences("daldevo", Context.MODE_PRIVATE);
		// A missing key or absent data throws JSONException, which is only printed; fields after
		// the failing key keep their earlier values, which are null in a new instance.
		try {
			JSONObject dataJson = new JSONObject(prefs.getString(
					"NOTIFICATION_DATA", ""));
			actId = dataJson.getString("act_id");
			deviceToken = dataJson.getString("device_token");
			notificationTitle = dataJson.getString("title");
			notificationMessage = dataJson.getString("message");
			notificationUri = dataJson.getString("urls");
			notificationUri = notificationUri.replaceAll("\\/\\/", "//");
			contentType = dataJson.getString("type");
			labels = dataJson.getString("labels");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		appId = prefs.getString("SP_APP_ID", "");
		screenWidth = prefs.getInt("SP_widthPixels", 480);
		screenHeight = prefs.getInt("SP_heightPixels", 800);

		contentView = layoutUtil.createContentView(actId, contentType,
				notificationTitle, notificationMessage, notificationUri);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
				screenWidth, LinearLayout.LayoutParams.FILL_PARENT);
		contentView.setLayoutParams(parms);
		// Clears whatever createHeadView placed in the head view, so the content view is its only
		// child.
		headView.removeAllViewsInLayout();
		headView.addView(contentView);

		// Remember the orientation seen on first display and keep it afterwards
		if (prefs.getInt("SP_orientation", 0) == 0) {
			if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
				prefs.edit()
						.putInt("SP_orientation",
								Configuration.ORIENTATION_LANDSCAPE)
						.commit();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				prefs.edit()
						.putInt("SP_orientation",
								ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
						.commit();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			// Replays the stored orientation as the matching requested one from the second
			// display on.
			setRequestedOrientation(prefs
					.getInt("SP_orientation", 0) == Configuration.ORIENTATION_LANDSCAPE
					? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		startTime = String.valueOf(System.currentTimeMillis());
		// On the first start this runs before onResume has read the data, so actId is still null
		// and nothing is sent; later starts of the same instance report with the values from the
		// last resume.
		if (actId != null && deviceToken != null) {
			String activationUrl = prefs.getString("activation", "");
			HttpUtils.activation(activationUrl, appId, startTime, labels, actId,
					"a");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
