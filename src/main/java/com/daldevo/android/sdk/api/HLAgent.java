/*
 * Reports login, logout and payment events: each call updates the stored account state and sends
 * one GET request whose query string is built from the arguments and the stored device token,
 * appended to the base URL stored under PAY. The work runs through ThreadPoolUtils, so the caller
 * waits only for the app_id check.
 */
package com.daldevo.android.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.daldevo.android.sdk.util.HttpUtils;
import com.daldevo.android.sdk.util.ThreadPoolUtils;

import java.math.BigDecimal;

public class HLAgent {
	private static HLAgent instance;
	/**
	 * Static and taken from the context passed to the first getInstance call; later contexts are
	 * ignored because the instance is reused.
	 */
	static SharedPreferences mPers;

	private HLAgent(Context context) {
		mPers = context.getSharedPreferences("daldevo", Context.MODE_PRIVATE);
	}
	public static HLAgent getInstance(Context context) {
		if (instance == null)
			instance = new HLAgent(context);
		return instance;
	}

	public void AccountPayInfoCallback(final int modelType,
			final String app_id,final String account_id,final String role_id,final String server_id,final BigDecimal pay,final boolean payTag,final int payType,final int payLevel,final boolean loginTag) {

		if (!TextUtils.isEmpty(app_id)) {
			ThreadPoolUtils.execute(new Runnable() {
				public void run() {
					String model = "?";
					SharedPreferences.Editor editor = mPers.edit();
					// 0 stores the ids and login status, 1 clears them, 2 changes no stored value;
					// any other type adds no action flag, so the query starts "?&app_id=".
					if (modelType == 0) {
						model = model + "login=1";
						editor.putString("ACCOUNT_ID", account_id);
						editor.putString("ROLE_ID", role_id);
						editor.putString("LOGIN_STATUS", "1");
					} else if (modelType == 1) {
						model = model + "logout=1";
						editor.putString("ACCOUNT_ID", "");
						editor.putString("ROLE_ID", "");
						editor.putString("LOGIN_STATUS", "0");
					} else if (modelType == 2) {
						model = model + "dopay=1";
					}
					editor.commit();

					// For example, a login for app "a1" and account "u7" begins
					// "?login=1&app_id=a1&account_id=u7"; values are appended as given.
					model = model + "&" + "app_id=" + app_id;
					model = model + "&" + "account_id=" + account_id;
					model = model + "&" + "role_id=" + role_id;
					model = model + "&" + "server_id=" + server_id;
					model = model + "&" + "pay=" + pay;
					model = model + "&" + "pay_type=" + payType;
					model = model + "&" + "device_id="
							+ mPers.getString("SP_DEVICE_TOKEN", "");
					if (payTag) {
						model = model + "&" + "pay_tag=" + "1";
					} else {
						model = model + "&" + "pay_tag=" + "0";
					}
					model = model + "&" + "pay_level=" + payLevel;
					// login_tag is the inverse of the flag: true sends 0, false sends 1.
					if (loginTag) {
						model = model + "&" + "login_tag=" + "0";
					} else {
						model = model + "&" + "login_tag=" + "1";
					}

					HttpUtils.doGet(mPers.getString("PAY", "") + model);

				}
			});
		} else {
			Log.w("HLService", "HLService.AccountInfoCallback中的参数【app_id】是必填项");
		}
	}
}
