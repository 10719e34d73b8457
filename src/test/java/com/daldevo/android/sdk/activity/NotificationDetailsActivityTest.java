/*
 * Robolectric tests of NotificationDetailsActivity, each opened from a JSON payload the way a push
 * would open it through PushAgent. They cover each payload type: text, image, image with text,
 * media, web page, shake, and scratch card. They also cover the draw, claim and activation
 * requests, checked against what PortalStandIn recorded, and the mobile-number rule and
 * orientation.
 */
package com.daldevo.android.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldevo.android.sdk.client.PushAgent;
import com.daldevo.android.sdk.client.Sdk;
import com.daldevo.android.sdk.html.MyWebView;
import com.daldevo.android.sdk.scrap.RubblerShow;
import com.daldevo.android.sdk.util.CommonUtils;
import com.daldevo.android.sdk.util.ScrapUtil;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import portal.PortalStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationDetailsActivityTest {
    /**
     * Text a losing or failed draw puts on the page.
     */
    static final String FAIL = "很遗憾，您没有中奖！";
    /**
     * The image URL in payloads; its download is later awaited at PortalStandIn as /p.png.
     */
    static final String IMAGE = "http://beta.promo-cdn.example/p.png";

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        // The draw, claim and activation endpoints point at PortalStandIn, so those requests can
        // be awaited and their parameters checked.
        Sdk.prefs().edit().putString("SP_APP_ID", "hl10001").putString("SP_DEVICE_TOKEN", Sdk.DEVICE)
                .putString("winning_result", PortalStandIn.HTTP + "/draw")
                .putString("addWards", PortalStandIn.HTTP + "/claim")
                .putString("activation", PortalStandIn.HTTP + "/activation").commit();
    }

    /** Stores a payload and opens the screen as the app does, through PushAgent.openActivity(). */
    private static ActivityController<NotificationDetailsActivity> open(String type, String urls, String actId) {
        // The payload carries act_id, the device token, title, message, urls, type and labels; the
        // tests vary type, urls and act_id.
        Sdk.prefs().edit().putString("NOTIFICATION_DATA", "{\"act_id\":\"" + actId + "\",\"device_token\":\""
                + Sdk.TOKEN + "\",\"title\":\"标题\",\"message\":\"正文\",\"urls\":\"" + urls + "\",\"type\":\""
                + type + "\",\"labels\":\"L7\"}").commit();
        PushAgent.getInstance(Sdk.app()).openActivity();
        // Builds the activity from the intent openActivity started, so it sees the same extras the
        // app would pass.
        return Robolectric.buildActivity(NotificationDetailsActivity.class,
                shadowOf(Sdk.app()).getNextStartedActivity()).setup();
    }

    /**
     * Joins the text of every TextView in depth-first order, each followed by "|". An EditText
     * contributes its text, not its hint.
     */
    private static String text(View view) {
        if (view instanceof ViewGroup) {
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
            return all.toString();
        }
        return view instanceof TextView ? ((TextView) view).getText() + "|" : "";
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the loop condition makes a leaf view end the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the screen shows the text (background tasks post back to it). */
    private static View awaitText(Activity activity, String wanted) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Up to 100 rounds of Sdk.settle(100); it stops as soon as the text appears.
        for (int i = 0; i < 100 && !text(root).contains(wanted); i++) {
            Sdk.settle(100);
        }
        // The assertion message is the whole screen text, so a failure shows what was on the
        // screen instead.
        assertTrue(text(root), text(root).contains(wanted));
        return root;
    }

    @Test
    public void textImageAndTextWithImageTypes() throws Exception {
        View root = awaitText(open("0", IMAGE, "1").get(), "正文");
        assertTrue(text(root).contains("标题"));
        // Type "0" shows title and message with no image view.
        assertNull(find(root, ImageView.class));

        for (String type : new String[] {"1", "2"}) {
            root = open(type, IMAGE, "1").get().getWindow().getDecorView();
            ImageView image = find(root, ImageView.class);
            // Waits up to 50 rounds for the downloaded bitmap to reach the image view.
            for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
                Sdk.settle(100);
            }
            assertNotNull(type, image.getDrawable());
            assertEquals(100, find(root, ProgressBar.class).getProgress());
            assertEquals("GET", PortalStandIn.await("/p.png").method);
            // Type "2" shows the message text with the image; type "1" shows the image without it.
            assertEquals(type.equals("2"), text(root).contains("正文"));
        }
    }

    @Test
    public void mediaTypeStartsAPlayerForThePayloadUrl() {
        String[][] cases = {{"http://beta.promo-cdn.example/v/film.mp4", "video/*"},
                {"http://beta.promo-cdn.example/a/song.mp3", "audio/*"}};
        for (String[] media : cases) {
            open("3", media[0], "1");
            Intent player = shadowOf(Sdk.app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, player.getAction());
            assertEquals(media[0], player.getDataString());
            assertEquals(media[1], player.getType());
        }
        // From here, starting an activity that nothing handles throws, so the .avi case checks
        // that the screen still opens.
        shadowOf(Sdk.app()).checkActivities(true);
        assertNotNull("no app here plays it", open("3", "http://beta.promo-cdn.example/v.avi", "1").get());
    }

    @Test
    public void webTypeLoadsThePayloadUrl() {
        View root = open("4", "http://portal.example/event.html", "1").get().getWindow().getDecorView();
        assertEquals("http://portal.example/event.html", shadowOf(find(root, MyWebView.class)).getLastLoadedUrl());
    }

    /**
     * Sends one accelerometer reading (x, 0, 9.8) to every registered listener.
     */
    private static void accelerate(SensorManager sensors, float x) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, 0, 9.8f}).build());
    }

    @Test
    public void shakeDrawsOnceAndAWinShowsThePrize() throws Exception {
        SensorManager sensors = (SensorManager) Sdk.app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Activity activity = open("5", IMAGE, "2001").get();
        accelerate(sensors, 0);
        // A step from 0 to 5 is a change of 5, under the threshold of 15, so nothing is drawn.
        accelerate(sensors, 5);
        Sdk.settle(500);
        assertEquals("a small movement draws nothing", 0, PortalStandIn.count("/draw"));

        // A step from 5 to 25 is a change of 20, and 25 to -5 is a change of 30. Both are over the
        // threshold, yet the count must stay at 1.
        accelerate(sensors, 25);
        accelerate(sensors, -5);
        Sdk.settle(0);
        assertEquals("2001", PortalStandIn.await("/draw").param("act_id"));
        awaitText(activity, "恭喜您抽中了<婚纱摄影套餐>");
        assertEquals(1, PortalStandIn.count("/draw"));
    }

    @Test
    public void scratchClearsTheCoverDrawsOnceAndALossShowsTheFailPageWhoseButtonCloses() throws Exception {
        Activity activity = open("6", IMAGE, "9999").get();
        RubblerShow card = find(activity.getWindow().getDecorView(), RubblerShow.class);
        assertEquals("等待获奖结果...", card.getText().toString());
        // The card is drawn into a 200×100 bitmap, and the light grey cover must cover (60,40)
        // before any touch.
        Bitmap shot = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(shot));
        assertEquals(0xffd3d3d3, shot.getPixel(60, 40));

        long t = SystemClock.uptimeMillis();
        // ACTION_DOWN at x=10, then moves at x=30 to 110, all on y=40.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 40, 0));
        for (int x = 30; x <= 110; x += 20) {
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 40, 0));
        }
        // Cleared first so that only the second draw decides the pixels checked next.
        shot.eraseColor(0);
        card.draw(new Canvas(shot));
        // The 40-pixel stroke along y=40 clears (60,40). (60,90) lies 50 pixels below the line,
        // outside the stroke's 20-pixel half-width, so it stays covered.
        assertEquals(0, shot.getPixel(60, 40));
        assertEquals(0xffd3d3d3, shot.getPixel(60, 90));

        // act_id 9999 is expected to lose, showing FAIL, with exactly one draw request despite
        // five moves.
        View root = awaitText(activity, FAIL);
        assertEquals(1, PortalStandIn.count("/draw"));
        find(root, Button.class).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawAnswersEmptyNonJsonAndFail() throws Exception {
        Activity activity = open("0", IMAGE, "1").get();
        // Three draw URLs; for each one the page must end up showing FAIL.
        String[] urls = {"http://www.baidu.com/", PortalStandIn.HTTP + "/dgj.php/Public/login.html", PortalStandIn.HTTP + "/draw"};
        PortalStandIn.networkStatus = 500;
        for (String url : urls) {
            LinearLayout page = new LinearLayout(activity);
            HashMap<String, String> params = new HashMap<>();
            params.put("act_id", "404");
            // Runs ScrapUtil directly with an act_id of "404" and a fresh LinearLayout as the
            // page, so each URL's outcome is checked on its own.
            new ScrapUtil(Sdk.app(), url, params, page, "404", "hl10001", Sdk.DEVICE, null).execute();
            for (int i = 0; i < 30; i++) {
                Sdk.settle(100);
            }
            assertTrue(url, text(page).contains(FAIL));
        }
    }

    @Test
    public void claimPostsAValidNumberAndClosesButKeepsTheScreenForAnInvalidOne() throws Exception {
        NotificationDetailsActivity activity = open("0", IMAGE, "2002").get();
        // Message 5 to the screen's handler brings up the prize and the claim form.
        activity.handler.sendEmptyMessage(5);
        View root = awaitText(activity, "新娘捧花");
        EditText phone = find(root, EditText.class);
        // Ten digits fail CommonUtils.isMobileNO, so only a toast appears and the screen stays
        // open.
        phone.setText("1234567890");
        Button sure = find(root, Button.class);
        assertEquals("领取", sure.getText().toString());
        sure.performClick();
        assertEquals("您填写的手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // With spaces removed this is eleven valid digits, and it must be posted as "13800138000"
        // with the payload's act_id, the app id and the token.
        phone.setText("138 0013 8000");
        sure.performClick();
        PortalStandIn.Request claim = PortalStandIn.await("/claim");
        assertEquals("POST", claim.method);
        assertEquals("13800138000", claim.param("user_phone"));
        assertEquals("2002", claim.param("act_id"));
        assertEquals("hl10001", claim.param("app_id"));
        assertEquals(Sdk.TOKEN, claim.param("device_token"));
        assertNotNull(claim.param("awardsTime"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mobileNumberRule() {
        assertTrue(CommonUtils.isMobileNO("13800138000"));
        // An empty string, a wrong second digit, ten digits, twelve digits, and a trailing letter.
        for (String bad : new String[] {"", "12800138000", "1380013800", "138001380001", "1380013800a"}) {
            assertFalse(bad, CommonUtils.isMobileNO(bad));
        }
    }

    @Test
    public void secondStartReportsActivation() throws Exception {
        ActivityController<NotificationDetailsActivity> controller = open("0", IMAGE, "2001");
        // A real 300 ms pause shows that the first start alone sends no activation.
        Thread.sleep(300);
        assertEquals(0, PortalStandIn.count("/activation"));
        // The second start must report activation with the payload's act_id, the app id, labels as
        // label, and action "a".
        controller.pause().stop().start();
        PortalStandIn.Request activation = PortalStandIn.await("/activation");
        assertEquals("2001", activation.param("act_id"));
        assertEquals("hl10001", activation.param("app_id"));
        assertEquals("L7", activation.param("label"));
        assertEquals("a", activation.param("action"));
    }

    @Test
    public void landscapeFirstDisplayKeepsLandscapeLater() {
        // Opens the screen first under a landscape configuration, then again under portrait, and
        // expects landscape both times.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open("0", IMAGE, "1").get().getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open("0", IMAGE, "1").get().getRequestedOrientation());
    }
}
