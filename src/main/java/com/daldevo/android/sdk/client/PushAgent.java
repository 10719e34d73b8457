/*
 * Sets up the SDK for an app. getInstance binds a process-wide context and the "daldevo"
 * preferences. startSDK reads the HL_APPID and HL_CHANNEL manifest meta-data, stores device,
 * activity and screen values, and starts a startup thread. That thread fetches config, starts the
 * push service, and then runs the preview-device and session-begin threads; stopSDK later starts a
 * session-end thread. getInstance must run before any other method, because each of them reads the
 * static context or preferences.
 */
package com.daldevo.android.sdk.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.daldevo.android.sdk.activity.NotificationDetailsActivity;
import com.daldevo.android.sdk.util.LogUtil;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Entry point of the SDK. Context, instance and preferences are static, so the task classes in
 * this package share one context and one "daldevo" preferences file.
 */
public class PushAgent {
	
	static final String LOGTAG = LogUtil.makeLogTag(PushAgent.class);
	static Context mContext;
	private static PushAgent instance = null;
	/**
	 * Null until the first getInstance call, and the other methods use it without a check.
	 */
	static SharedPreferences sharedPrefs = null;

	public PushAgent() {
	}
	
	/**
	 * Both threads are only created here; StartupTask starts them after its config fetch, so they
	 * read the hosts that fetch stored.
	 */
	private void doMainWork() {
	    final Thread deviceThread = new Thread(new PreviewDeviceTask(this));
        final Thread countlyThread = new Thread(new SessionBeginTask(this));
        final Thread startupThread = new Thread(new StartupTask(this, deviceThread, countlyThread));
        startupThread.start();
	}
	
	
    /**
     * 返回appInfo
     */
    final Bundle getAppInfo() {
        // Returns the manifest meta-data bundle, or logs a warning and returns null when the
        // package is not found or has no meta-data; callers treat null as not configured.
        try {
            PackageManager pkgMgr = mContext.getPackageManager();
            ApplicationInfo appInfo;
            appInfo = pkgMgr.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                return appInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(LOGTAG, "HL_APPID CAN NOT NULL");
            return null;
        }
        Log.w(LOGTAG, "HL_APPID CAN NOT NULL");
        return null;
    }
	
	
	public static PushAgent getInstance(final Context context) {

        // An instance bound to a finishing Activity is dropped, so this call rebinds to the given
        // context.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            instance = null;
        }
        // While an instance exists, the passed context is ignored and the first binding is
        // returned.
        if (instance == null) {
            instance =  new PushAgent();
            sharedPrefs = context.getSharedPreferences("daldevo", Context.MODE_PRIVATE);
            mContext = context;            
        }
        return instance;
	}
	
	/**
	 * 返回手机的deviceToken
	 * @return deviceToken
	 */
	public String getRegistrationId() {
		String registrationId = null;
		
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        
        // Falls back to a random id when ANDROID_ID is null, equals one rejected value or is
        // shorter than 15 characters; the fallback is regenerated on every call.
        if (androidId == null || androidId.equals("9774d56d682e549c") || androidId.length() < 15) {
            // If we run into problems, generate something random
            SecureRandom random = new SecureRandom();
            // Gives 64 random bits as lowercase hex without leading zeros, up to 16 characters;
            // for example, a value of 255 gives "ff".
            registrationId = new BigInteger(64, random).toString(16);
        } else {
        	registrationId = androidId;
        }
        
        return registrationId;
	}
	
	/**
	 * 当打开activity后
	 */
    public void openActivity() {
        // NEW_TASK is set because mContext may be a non-Activity context.
        if (!TextUtils.isEmpty(sharedPrefs.getString("NOTIFICATION_DATA", ""))) {
            Intent dispatcherActivity = new Intent();
            dispatcherActivity.setClassName(mContext.getPackageName(), NotificationDetailsActivity.class.getName());
            dispatcherActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(dispatcherActivity);
        } 
    }
    
    /**
     * 主动设置notifer icon
     * @param icon
     */
    public void setNotiferIcon(int icon) {

        // A stored 0 counts as no icon, so the first non-zero icon wins and later calls do
        // nothing.
        if (sharedPrefs.getInt("SP_NOTIFICATION_ICON", 0) == 0) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt("SP_NOTIFICATION_ICON", icon);
            editor.commit();
        }

    }
	
    
	
	/**
	 * 开启SDK
	 */
	public void startSDK() {
	    
        // When the context is not an Activity, these empty names and zero sizes are stored as they
        // are.
        String packageName = "";
        String className = "";
        int widthPixels = 0;
        int heightPixels = 0;
        
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            packageName = activity.getPackageName();
            className = activity.getClass().getName();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            widthPixels = displayMetrics.widthPixels;
            heightPixels = displayMetrics.heightPixels;
        }
	    
	    final Bundle appInfo = getAppInfo();
	    // Nothing is stored or started without meta-data and an HL_APPID entry.
	    if(appInfo != null) {
            final Object appId = appInfo.get("HL_APPID");
            if (appId != null) {
                final SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("VERSION", "1.7.0");
                editor.putString("SP_ACTIVITY_PACKAGE_NAME", packageName);
                editor.putString("SP_ACTIVITY_CLASS_NAME", className);
                editor.putString("SP_DEVICE_TOKEN", getRegistrationId());
                editor.putString("SP_APP_ID", appId.toString());
                final Object channelId = appInfo.get("HL_CHANNEL");
                if (channelId != null) {
                    editor.putString("SP_CHANNEL_ID", channelId.toString());
                } else {
                    editor.putString("SP_CHANNEL_ID", "UNKNOW");
                }
                // Stores 87.5% of each dimension, truncated: a width of 1080 gives 945.0, stored
                // as 945, and 1081 gives 945.875, also stored as 945.
                editor.putInt("SP_widthPixels", (int)(widthPixels * 87.5/100));
                editor.putInt("SP_heightPixels", (int)(heightPixels * 87.5/100));
                editor.putInt("SP_orientation", Configuration.ORIENTATION_UNDEFINED);
                // commit writes synchronously, so the values are stored before the startup thread
                // reads them.
                editor.commit();

                doMainWork();
            } else {
                Log.w(LOGTAG, "HL_APPID CAN NOT NULL");
            }
        }
	}
	
	
	/**
	 * 停止SDK
	 */
	public void stopSDK(){
	    // A session end is sent only when a statistics host is stored and meta-data exists;
	    // otherwise nothing happens.
	    if(!TextUtils.isEmpty(sharedPrefs.getString("COUNTLY_HOST", "")) && getAppInfo() != null) {
            Thread sessionEndThread = new Thread(new SessionEndTask(this));
	        sessionEndThread.start();
	    }
	}
}
