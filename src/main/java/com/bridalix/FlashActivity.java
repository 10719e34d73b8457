/*
 * Shows a splash image, checks that the network is reachable, loads a portal login page in a
 * WebView, and later tells the user when the server reports a newer app version. onCreate probes a
 * fixed page and warns when the status is not 200, then calls doWait, which loads the page and
 * starts a 3-second timer thread. The handler receives messages from that timer, from the location
 * listener and from the 7-second timer, so all UI work runs on the main thread. The push SDK is
 * started in onCreate and stopped in onStop.
 */
package com.bridalix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.daldevo.android.sdk.client.PushAgent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.VersionProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏界面
 */
public class FlashActivity extends Activity {

    private String urlStr = "http://portal.example/dgj.php/Public/login.html";
    private String urlStr2 = "http://www.baidu.com";
    /**
     * Static, so shared by every instance; only the reachability probe in onCreate uses them.
     */
    private static HttpURLConnection con;
    private static URL url;
    /**
     * HTTP status from the probe; it stays 0 when the probe throws, which also triggers the
     * warning dialog.
     */
    private int state = 0;
    /**
     * Message codes: SUCCESS comes from the location listener, TIMEOUT1 from TimeUpdater1 after 3
     * s, and TIMEOUT2 from TimeUpdater2 after 7 s.
     */
    public static final int SUCCESS = 10001;
    public static final int TIMEOUT1 = 10002;
    public static final int TIMEOUT2 = 10003;
    private ImageView flash;
    public LocationClient mLocationClient = null;
    private WebView webView;
    private String cityName = "北京";
    private String code;
    private String version;
    private TimeUpdater1 timeUpdater1 = new TimeUpdater1();
    private TimeUpdater2 timeUpdater2 = new TimeUpdater2();
    public LocationManager lm;

    /**
     * True until doWait first runs, so the page loads once and timeUpdater1 is started once; a
     * Thread started twice throws IllegalThreadStateException.
     */
    private boolean flag = true;

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main thread's looper and the worker threads can post UI changes through it.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMEOUT1:
                    flash.setVisibility(View.INVISIBLE);
                    getCodeNum();
                    try {
                        version=getVersionName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // For example, an installed "1.0" with a server "1.1" shows the dialog; when
                    // code is null, no comparison is made.
                    if (code != null && !version.equals(code)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FlashActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage(" 系统有新版本了！");
                        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                    break;
                case SUCCESS:
                    // msg.obj holds the city name already trimmed by the listener.
                    cityName = (String) msg.obj;
                    mLocationClient.stop();
                    // doWait only acts while flag is true, so it cannot reload the page or restart
                    // timeUpdater1.
                    doWait();
                    // Interrupting cuts TimeUpdater2's sleep short; its catch only prints the
                    // trace, and it still posts TIMEOUT2 afterwards.
                    timeUpdater2.interrupt();
                    break;
                case TIMEOUT2:
                    mLocationClient.stop();
                    doWait();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash_main);

        PushAgent.getInstance(this).startSDK();
        PushAgent.getInstance(this).setNotiferIcon(R.drawable.jgj_icon);
        PushAgent.getInstance(this).openActivity();

        flash = (ImageView) findViewById(R.id.flash);
        try {
            url = new URL(urlStr2);
            con = (HttpURLConnection) url.openConnection();
            // getResponseCode sends the request and blocks until the status line arrives.
            state = con.getResponseCode();
            con.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any status other than 200, a redirect included, shows the dialog, and confirming it
        // finishes the activity.
        if (state != 200) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("网络不通，请稍后再试！");
            builder.setTitle("提示");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    FlashActivity.this.finish();
                }
            });
            builder.create().show();
        }
        // Runs whether or not the warning dialog is showing.
        doWait();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PushAgent.getInstance(this).stopSDK();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void doWait() {
        if (flag == true) {
            openWeb();
            timeUpdater1.start();
            flag = false;
        }
    }

    private void openWeb() {
        webView = (WebView) findViewById(R.id.wv);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(urlStr);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Returning true after loadUrl keeps every link navigation inside this WebView rather than
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Creates the location client, registers a listener that posts SUCCESS, and sets its options;
     * it does not start the client.
     */
    private void getCityName() {
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation != null) {
                    // Drops the last character of the city name, so a three-character name becomes
                    // two characters.
                    cityName = bdLocation.getCity().substring(0, bdLocation.getCity().length() - 1);
                    Message msg = handler.obtainMessage(FlashActivity.SUCCESS);
                    msg.obj = cityName;
                    handler.sendMessage(msg);

                    System.out.println(bdLocation.getCity() + "--" + bdLocation.getLatitude() + "——" + bdLocation.getLongitude());
                }
            }
        });

        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        // Asks for a fix every 5000 ms, so SUCCESS can arrive more than once until the handler
        // stops the client.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocationClient.setLocOption(option);
    }

    /**
     * Sleeps 3000 ms on a background thread, then posts TIMEOUT1; an interrupt only shortens the
     * wait.
     */
    class TimeUpdater1 extends Thread {
        public void run() {
            try {
                sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Message msg = handler.obtainMessage(FlashActivity.TIMEOUT1);
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts TIMEOUT2 after 7000 ms, so the handler stops the location client even if no fix
     * arrives.
     */
    class TimeUpdater2 extends Thread {
        public void run() {
            try {
                sleep(7000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Message msg = handler.obtainMessage(FlashActivity.TIMEOUT2);
            handler.sendMessage(msg);
        }
    }

    private void getCodeNum() {
        // On failure getAppoint returns "none", which fails to parse; the JSONException is caught
        // and code keeps its previous value.
        String result = VersionProtocol.getAppoint();
        JSONObject jsonobj;
        try {
            jsonobj = new JSONObject(result);
            // getString throws if "dj_v" is missing, and that case ends in the same catch.
            code = jsonobj.getString("dj_v");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads versionName for this app's own package; the TIMEOUT1 handler catches any exception
     * thrown here.
     */
    private String getVersionName() throws Exception{
        PackageManager packageManager=getPackageManager();
        PackageInfo packInfo=packageManager.getPackageInfo(getPackageName(), 0);
        String version=packInfo.versionName;
        return version;
    }

    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Back asks for confirmation, and returning true consumes the key so the default handling
        // does not finish the activity.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            AlertDialog.Builder builder=new AlertDialog.Builder(FlashActivity.this)
                    .setTitle("提示")
                    .setMessage("您现在要退出吗？")
                    .setPositiveButton("确认退出", new  DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Killing its own process ends the whole app at once, with no further
                            // lifecycle callbacks.
                            int nPid=android.os.Process.myPid();
                            android.os.Process.killProcess(nPid);
                        }
                    })
                    .setNegativeButton("点错了", null);
            builder.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
