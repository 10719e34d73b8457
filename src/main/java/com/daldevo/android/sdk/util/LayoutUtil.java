/*
 * Builds Android view trees in code for a detail page and for two result pages, a fail page and a
 * success page, with some parts sized from a screen size cached in shared preferences.
 * createContentView picks one layout by a type string. Depending on the type, it may start image
 * downloads through DownLoadImageTask, a media intent, the shake listener or a scratch view, and
 * events go to the handler given at construction. The buttons on the result pages lead to
 * dispacherIntent, which finishes the host Activity; on the success page, sureResult first checks
 * and sends the phone number. One instance shares its context, handler and shake listener across
 * all these calls.
 */
package com.daldevo.android.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevo.android.sdk.activity.NotificationDetailsActivity;
import com.daldevo.android.sdk.html.MyWebView;
import com.daldevo.android.sdk.scrap.RubblerShow;

/**
 * Builds the notification detail, fail and success views in code. Several sizes come from the
 * screen size stored in the "daldevo" preferences.
 */
public class LayoutUtil {
	
	private SharedPreferences sharedPrefs;
	
	/**
	 * Package-private; every view here is built with it, and dispacherIntent finishes it only when
	 * it is an Activity.
	 */
	Context context;
    /**
     * Passed to every DownLoadImageTask and RubblerShow created here; type "5" also sends it an
     * empty message with what = 5 after a shake.
     */
    Handler handler;
    
    /**
     * Created in the constructor whether or not a type "5" view is ever built; it only listens
     * once createContentView starts it.
     */
    public ShakeListener shakeListener;
    /**
     * Set only by type "6", and a later type "6" call replaces the reference.
     */
    private RubblerShow rubblerShow;
    /**
     * Read once in the constructor, so later changes to the stored size are not seen by this
     * instance.
     */
    private int widthPixels;
	private int heightPixels;

	public LayoutUtil(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.shakeListener = new ShakeListener(this.context);
		// ScrapUtil opens the same "daldevo" preferences and reads the same size keys, plus the
		// "addWards" URL used below.
		this.sharedPrefs = context.getSharedPreferences("daldevo", Activity.MODE_PRIVATE);
		// With neither key stored, the size falls back to 480 by 800 pixels.
		this.widthPixels = sharedPrefs.getInt("SP_widthPixels", 480);
		this.heightPixels = sharedPrefs.getInt("SP_heightPixels", 800);
	}
	
	/**
	 * The result always starts with a centered bold title row, then adds one body chosen by type:
	 * "0" plain text, "1" an image with a progress bar, "2" text and image in a scroll view, "3"
	 * no body but a media intent, "4" a web view, "5" a shake image, "6" a scratch view. Any other
	 * type leaves only the title, and a null type throws NullPointerException at the first equals.
	 * imgUrl is only read by types "1" to "4".
	 */
	@SuppressWarnings("deprecation")
	public LinearLayout createContentView(final String actId,
			String type, String titleName,
			String content, String imgUrl) {

		LinearLayout contentView = new LinearLayout(context);
		contentView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams contentViewLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		contentView.setLayoutParams(contentViewLP);

		LinearLayout title = new LinearLayout(context);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView titleView = new TextView(context);
		titleView.setText(titleName);
		titleView.setTextSize(18);
		titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		titleView.setTextColor(0xffe9e9e9);
		titleView.setPadding(0, 15, 0, 5);
		LinearLayout.LayoutParams titleViewLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleView.setLayoutParams(titleViewLP);
		title.addView(titleView);

		contentView.addView(title);

		if (type.equals("0")) {
			LinearLayout ll = new LinearLayout(context);
			ll.setGravity(Gravity.LEFT);
			ll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));

			// Light text with 1.1 line spacing, padded 10 px left and right inside a row padded 20
			// px at the bottom.
			TextView contentView1 = new TextView(context);
			contentView1.setText(content);
			contentView1.setTextSize(15);
			contentView1.setTextColor(0xffe9e9e9);
			contentView1.setLineSpacing(1, (float) 1.1);
			contentView1.setPadding(10, 5, 10, 0);
			contentView1.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			ll.setPadding(5, 0, 5, 20);
			ll.addView(contentView1);

			contentView.addView(ll);
		} else if (type.equals("1")) {
			LinearLayout ll = new LinearLayout(context);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			ll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			// One LayoutParams object is set on both the progress bar and the image, so changing
			// it later changes both.
			LinearLayout.LayoutParams sharedLP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// Horizontal style with progress and secondary progress at 0, so the bar starts empty;
			// the same pattern is used for every bar in this class.
			ProgressBar pb = new ProgressBar(context, null,
					android.R.attr.progressBarStyleHorizontal);
			pb.setDrawingCacheEnabled(false);
			pb.setSecondaryProgress(0);
			pb.setProgress(0);
			pb.setLayoutParams(sharedLP);
			ll.addView(pb);

			ImageView iv = new ImageView(context);
			iv.setLayoutParams(sharedLP);
			ll.addView(iv);

			// The task is given both the image view and the progress bar, so any link between the
			// two goes through it.
			DownLoadImageTask task = new DownLoadImageTask(context, iv, pb,
					handler);
			task.execute(imgUrl);

			contentView.addView(ll);
		} else if (type.equals("2")) {

			// The column is wrapped in a ScrollView so the text and image can scroll together; the
			// scroll bar is hidden and the view takes focus in touch mode.
			ScrollView scrollView = new ScrollView(context);
			scrollView.setVerticalScrollBarEnabled(false);
			scrollView.requestFocus();
			scrollView.setFocusableInTouchMode(true);

			LinearLayout ll = new LinearLayout(context);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView contentView2 = new TextView(context);
			contentView2.setText(content);
			contentView2.setTextSize(14);
			// Dark text here, unlike the light text of type "0".
			contentView2.setTextColor(0xff333333);
			contentView2.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			contentView2.setPadding(10, 0, 10, 10);
			ll.addView(contentView2);

			ProgressBar pb = new ProgressBar(context, null,
					android.R.attr.progressBarStyleHorizontal);
			pb.setDrawingCacheEnabled(false);
			pb.setSecondaryProgress(0);
			pb.setProgress(0);
			pb.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			ll.addView(pb);

			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			ll.addView(iv);

			DownLoadImageTask task = new DownLoadImageTask(context, iv, pb,
					handler);
			task.execute(imgUrl);

			scrollView.addView(ll);
			contentView.addView(scrollView);
		} else if (type.equals("3")) {

			// Type "3" adds nothing to the view and starts an external player for imgUrl, whose
			// ending picks the type. If it ends in neither ".mp4" nor ".mp3", the intent carries
			// no data.
			Intent mediaIntent = new Intent(Intent.ACTION_VIEW);

			if (imgUrl.endsWith(".mp4")) {
				mediaIntent.setDataAndType(Uri.parse(imgUrl), "video/*");
			} else if (imgUrl.endsWith(".mp3")) {
				mediaIntent.setDataAndType(Uri.parse(imgUrl), "audio/*");
			}

			// If no installed app handles the intent, nothing is started.
			try {
				context.startActivity(mediaIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else if (type.equals("4")) {

			// Type "4" adds an embedded web page of imgUrl with JavaScript enabled.
			MyWebView wb = new MyWebView(context, null);
			// JavaScript is turned on before loading, so scripts on the page run from the first
			// load.
			wb.getSettings().setJavaScriptEnabled(true);
			wb.loadUrl(imgUrl);

			contentView.addView(wb);
		} else if (type.equals("5")) {

			// Writes a static field on NotificationDetailsActivity, so the title belongs to that
			// class, not to this view.
			NotificationDetailsActivity.dialogTitle = "摇一摇";

			ProgressBar pb = new ProgressBar(context, null,
					android.R.attr.progressBarStyleHorizontal);
			pb.setDrawingCacheEnabled(false);
			pb.setSecondaryProgress(0);
			pb.setProgress(0);
			pb.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			contentView.addView(pb);

			final ImageView iv = new ImageView(context);
			iv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			contentView.addView(iv);

			// 读取网络图片
			DownLoadImageTask task = new DownLoadImageTask(context, iv, pb,
					handler);
			// Type "5" ignores imgUrl and always loads this fixed image.
			String url = "http://beta.promo-cdn.example/androidsdk_images/5.png";
			task.execute(url);

			// Listening starts before the callback is attached; the callback is set right after on
			// the same thread.
			shakeListener.start();
			shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					// With an actId, the listener is stopped first, so one shake sends a single
					// message. Without one, a toast is shown and listening goes on, so each later
					// shake shows it again.
					if (actId != null) {
						shakeListener.stop();
						handler.sendEmptyMessage(5);
					}else  if (actId == null) {
						Toast.makeText(context, "抱歉，此活动已结束！", Toast.LENGTH_LONG).show();
					}
				}
			});
		} else if (type.equals("6")) {
			
			NotificationDetailsActivity.dialogTitle = "刮一刮";
			
			rubblerShow = new RubblerShow(context, handler);
			rubblerShow.setGravity(Gravity.CENTER);
			rubblerShow.setText("等待获奖结果...");
			// Sized to the full cached screen size in pixels, 480 by 800 with the defaults, not to
			// the parent.
			LinearLayout.LayoutParams rubblerShowLP = new LinearLayout.LayoutParams(
					widthPixels, heightPixels);
			rubblerShow.setLayoutParams(rubblerShowLP);
			// The scratch layer is filled with a light gray before the view is added.
			rubblerShow.initDrawing(Color.parseColor("#d3d3d3"));

			contentView.addView(rubblerShow);
		}

		return contentView;
	}
	
	
    /**
     * Returns a white ScrollView holding a centered column: a progress bar, the title, a strip
     * target, a box with fixed text, and a back button. Both downloads report through the same
     * progress bar.
     */
    @SuppressWarnings("deprecation")
	public View createFailView(String titleName, String backName) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setBackgroundColor(0xffffffff);
        LinearLayout.LayoutParams scrollViewlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        scrollView.setLayoutParams(scrollViewlp);

        LinearLayout ll1 = new LinearLayout(context);
        ll1.setOrientation(LinearLayout.VERTICAL);
        ll1.setGravity(Gravity.CENTER);
        // The column reuses the scroll view's LayoutParams object, so the two share one instance.
        ll1.setLayoutParams(scrollViewlp);

        scrollView.addView(ll1);

        ProgressBar pb = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        pb.setDrawingCacheEnabled(false);
        pb.setSecondaryProgress(0);
        pb.setProgress(0);
        pb.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ll1.addView(pb);

        TextView titleView = new TextView(context);
        titleView.setText(titleName);
        titleView.setTextSize(16);
        titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        titleView.setTextColor(0xff000000);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams titleViewlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleViewlp.setMargins(10, 10, 10, 0);
        titleView.setLayoutParams(titleViewlp);
        ll1.addView(titleView);

        LinearLayout ll2 = new LinearLayout(context);
        // Integer math on the cached width, 50 px high: with the default width, (480 - 20) / 2 =
        // 230 px wide.
        LinearLayout.LayoutParams ll2lp = new LinearLayout.LayoutParams(
                (widthPixels - 20) / 2, 50);
        ll2lp.setMargins(0, 20, 0, 0);
        ll2.setLayoutParams(ll2lp);
        ll1.addView(ll2);

        String url5 = "http://beta.promo-cdn.example/androidsdk_images/8.1.png";
        // The download target is a LinearLayout rather than an ImageView, so DownLoadImageTask is
        // given a general view here.
        DownLoadImageTask task1 = new DownLoadImageTask(context, ll2, pb,
                handler);
        task1.execute(url5);

        LinearLayout ll3 = new LinearLayout(context);
        ll3.setGravity(Gravity.CENTER);
        // With the defaults, 480 * 4 / 5 = 384 px wide and 800 * 3 / 5 = 480 px high; the
        // multiplication comes before the division, so nothing is lost to rounding first.
        ll3.setLayoutParams(new LinearLayout.LayoutParams(widthPixels * 4 / 5,
                heightPixels * 3 / 5));

        TextView contentView1 = new TextView(context);
        contentView1.setText("dfsaffsafefadfaeftggafdafetafafjiaofjaiogh");
        contentView1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        contentView1.setTextColor(Color.BLACK);
        contentView1.setPadding(20, 20, 20, 0);
        contentView1.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        ll3.addView(contentView1);
        ll1.addView(ll3);

        String url6 = "http://beta.promo-cdn.example/androidsdk_images/8.png";
        // The second task targets the box that holds the text and shares the first task's progress
        // bar.
        DownLoadImageTask task2 = new DownLoadImageTask(context, ll3, pb,
                handler);
        task2.execute(url6);

        // 返回
        Button back = new Button(context);
        back.setBackgroundColor(0xff888888);
        back.setText(backName);
        back.setTextColor(0xffffffff);
        back.setTextSize(16);
        LinearLayout.LayoutParams backLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        backLp.setMargins(10, 10, 10, 0);
        back.setLayoutParams(backLp);
        ll1.addView(back);

        // The click only finishes the host Activity; if context is not an Activity, it does
        // nothing.
        back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dispacherIntent();
			}
		});

        return scrollView;

    }

    /**
     * Returns an empty, centered vertical container that fills its parent; callers add the
     * children.
     */
    public LinearLayout createHeadView() {
    	LinearLayout ll = new LinearLayout(context);
    	ll.setOrientation(LinearLayout.VERTICAL);
    	ll.setGravity(Gravity.CENTER);
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
    	return ll;
    }
    
	/**
	 * Returns a white ScrollView whose column holds a progress bar, an image, the title, a second
	 * image, a phone field, a confirm button labelled backName and a 10 px spacer. Three downloads
	 * share the one progress bar, and the first one targets the scroll view itself.
	 */
	@SuppressWarnings("deprecation")
	public View createSuccessView(String titleName, final String imgUrl,
			String backName, final String pushId, final String app_id, final String device_token) {
		
		ScrollView scrollView = new ScrollView(context);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.requestFocus();
		scrollView.setFocusableInTouchMode(true);
		scrollView.setBackgroundColor(0xFFFFFFFF);
		LinearLayout.LayoutParams scrollViewlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		scrollView.setLayoutParams(scrollViewlp);

		// Final so the click listener can search it for the phone field by id.
		final LinearLayout ll1 = new LinearLayout(context);
		ll1.setOrientation(LinearLayout.VERTICAL);
		ll1.setGravity(Gravity.CENTER);
		ll1.setLayoutParams(scrollViewlp);

		scrollView.addView(ll1);

		ProgressBar pb = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		pb.setDrawingCacheEnabled(false);
		pb.setSecondaryProgress(0);
		pb.setProgress(0);
		pb.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ll1.addView(pb);

		// 背景图片
		String url7 = "http://beta.promo-cdn.example/androidsdk_images/6.png";
		// This task's target is the scroll view that holds everything else.
		DownLoadImageTask task3 = new DownLoadImageTask(context, scrollView, pb, handler);
		task3.execute(url7);

		// 图片
		ImageView iv = new ImageView(context);
		LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ivlp.setMargins(0, 10, 0, 0);
		iv.setLayoutParams(ivlp);
		ll1.addView(iv);

		String url8 = "http://beta.promo-cdn.example/androidsdk_images/7.png";
		DownLoadImageTask task = new DownLoadImageTask(context, iv, pb, handler);
		task.execute(url8);

		TextView titleView = new TextView(context);
		titleView.setText(titleName);
		titleView.setTextSize(16);
		titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		titleView.setTextColor(0xff000000);
		titleView.setPadding(10, 0, 10, 0);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams titleViewlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleView.setLayoutParams(titleViewlp);
		ll1.addView(titleView);

		// 图片
		ImageView iv1 = new ImageView(context);
		iv1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ll1.addView(iv1);

		String url5 = "http://beta.promo-cdn.example/androidsdk_images/9.png";
		DownLoadImageTask task9 = new DownLoadImageTask(context, iv1, pb, handler);
		task9.execute(url5);

		final EditText et = new EditText(context);
		// findViewById(105) on ll1 returns the first match in ll1's tree, so this id must stay
		// unique among its children.
		et.setId(105);
		et.setHint("手机号码");
		et.setTextSize(14);
		et.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		et.setTextColor(0xff000000);
		LinearLayout.LayoutParams etlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		etlp.setMargins(10, 0, 10, 0);
		et.setLayoutParams(etlp);
		ll1.addView(et);

		// 确定
		Button sure = new Button(context);
		sure.setBackgroundColor(0xffFF0000);
		sure.setText(backName);
		sure.setTextColor(0xffFFFFFF);
		sure.setTextSize(16);
		LinearLayout.LayoutParams sureLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		sureLp.setMargins(10, 10, 10, 0);
		sure.setLayoutParams(sureLp);
		ll1.addView(sure);

		// pushId, app_id and device_token are fixed when the view is built; the number is whatever
		// the field holds at click time.
		sure.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EditText phone = (EditText) ll1.findViewById(105);
				String p = phone.getText().toString();
				sureResult(pushId, app_id, device_token, p);
			}
		});

		LinearLayout ll2 = new LinearLayout(context);
		ll2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 10));
		ll1.addView(ll2);

		return scrollView;
	}

    /**
     * Finishes the Activity behind context; with any other kind of Context it does nothing.
     */
    public void dispacherIntent() {
    	if(context instanceof Activity) {
    		Activity act = (Activity) context;
    		act.finish();
    	}
    }
    
	/**
	 * Spaces are stripped from num before the format check, and the stripped number is what gets
	 * sent. A valid number sends the claim and closes the page. An invalid one shows a toast and
	 * the page stays open.
	 */
	public void sureResult(String pushId, String app_id, String device_token, String num) {
        String p = num.replaceAll(" ","");
        if (CommonUtils.isMobileNO(p)) {
			// When the "addWards" key is missing, the literal string "NULL" is passed as the URL.
			String addWards_url = sharedPrefs.getString("addWards", "NULL");
			// The current time in milliseconds as a decimal string, sent as br_seq.
			String br_seq = System.currentTimeMillis() + "";
			// The send comes before the page closes; if it throws, dispacherIntent is not reached
			// and the page stays open.
			HttpUtils.addWards(addWards_url, pushId, app_id, device_token, p, br_seq);
			dispacherIntent();
		} else {
			Toast.makeText(context, "您填写的手机号格式不正确", Toast.LENGTH_LONG).show();
		}
	}

}
