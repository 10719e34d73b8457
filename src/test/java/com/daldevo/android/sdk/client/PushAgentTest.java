/*
 * Exercises PushAgent through the lifecycle of the app's FlashActivity, with PortalStandIn
 * answering the config (/o), the device preview, the session reports (/i) and other calls.
 * Launching the activity is expected to store the app identity, the screen width and the config's
 * URLs and broker, start PushService with ACTION_START, and begin a session. Pausing and stopping
 * the activity ends that session. Further cases cover a repeated start, a config that lacks one
 * key, stopping before a statistics host is stored, the notifier icon and openActivity.
 */
package com.daldevo.android.sdk.client;

import android.content.Intent;
import android.content.SharedPreferences;

import com.bridalix.FlashActivity;
import com.daldevo.android.sdk.activity.NotificationDetailsActivity;
import com.daldevo.android.sdk.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import portal.PortalStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushAgentTest {
    /**
     * The device_token is the device id followed by the app id, which marks the payload as
     * addressed to this install; PushTest.payload varies this token and the message.
     */
    static final String PAYLOAD = "{\"act_id\":\"2001\",\"device_token\":\"" + Sdk.TOKEN + "\",\"title\":\"T\","
            + "\"message\":\"M\",\"urls\":\"http://beta.promo-cdn.example/a.png\",\"type\":\"0\",\"labels\":\"L7\"}";

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
    }

    /** Launches the app's screen, which starts the SDK, and waits for the session to begin. */
    private static ActivityController<FlashActivity> launch() throws Exception {
        ActivityController<FlashActivity> controller = Robolectric.buildActivity(FlashActivity.class).setup();
        // await gives null when no /i request arrives within ten seconds, so this fails fast if
        // the session never began.
        assertNotNull(PortalStandIn.await("/i"));
        return controller;
    }

    @Test
    public void startSdkStoresIdentityAndConfigStartsThePushServiceAndReports() throws Exception {
        launch();
        SharedPreferences prefs = Sdk.prefs();
        assertEquals("hl10001", prefs.getString("SP_APP_ID", null));
        assertEquals("official", prefs.getString("SP_CHANNEL_ID", null));
        assertEquals(Sdk.DEVICE, prefs.getString("SP_DEVICE_TOKEN", null));
        assertEquals(FlashActivity.class.getName(), prefs.getString("SP_ACTIVITY_CLASS_NAME", null));
        // The stored width is 7/8 of the screen width, truncated; for example, a 320-pixel screen
        // gives (int) 280.0 = 280.
        assertEquals((int) (Sdk.app().getResources().getDisplayMetrics().widthPixels * 0.875),
                prefs.getInt("SP_widthPixels", 0));
        assertEquals("127.0.0.1", prefs.getString("MQTT_HOST", null));
        assertEquals("1883", prefs.getString("MQTT_PORT", null));
        // Each stored URL is the single element of the config's array under the same key.
        assertEquals(PortalStandIn.HTTP + "/draw", prefs.getString("winning_result", null));
        assertEquals(PortalStandIn.HTTP + "/claim", prefs.getString("addWards", null));
        // The config fetch is expected to name the platform with app_type=android.
        assertEquals("android", PortalStandIn.await("/o").param("app_type"));

        Intent service = shadowOf(Sdk.app()).getNextStartedService();
        assertEquals(PushService.class.getName(), service.getComponent().getClassName());
        assertEquals(Constants.ACTION_START, service.getAction());

        PortalStandIn.Request preview = PortalStandIn.await("/preview");
        assertEquals(Sdk.DEVICE, preview.param("deviceid"));
        assertEquals("hl10001", preview.param("appid"));
        // await returns the first /i request, which is the begin_session one that launch already
        // waited for.
        PortalStandIn.Request begin = PortalStandIn.await("/i");
        assertEquals("1", begin.param("begin_session"));
        assertEquals("hl10001", begin.param("app_key"));
        assertEquals(Sdk.DEVICE, begin.param("device_id"));
        assertEquals("official", begin.param("channel"));
        assertTrue(begin.param("metrics").contains("\"_os\":\"Android\""));
    }

    @Test
    public void secondStartSkipsOnlyThePortalFetch() throws Exception {
        launch();
        // Clearing the requests and started services makes the checks below count only what the
        // second startSDK does.
        PortalStandIn.requests().clear();
        shadowOf(Sdk.app()).clearStartedServices();
        PushAgent.getInstance(Sdk.app()).startSDK();
        assertEquals("1", PortalStandIn.await("/i").param("begin_session"));
        assertNotNull(PortalStandIn.await("/preview"));
        assertEquals(Constants.ACTION_START, shadowOf(Sdk.app()).getNextStartedService().getAction());
        // Only the config fetch is expected to be skipped: the session start, the preview and the
        // service start all repeat.
        assertEquals(0, PortalStandIn.count("/o"));
    }

    @Test
    public void brokenConfigKeepsWhatWasStoredBeforeTheFailure() throws Exception {
        // Renaming arrived to gone leaves the config without that key. Keys listed before it
        // (mqtt, activation) are expected to be stored, while COUNTLY_HOST is not. The preview is
        // still sent and the service still starts.
        PortalStandIn.config = PortalStandIn.DEFAULT_CONFIG.replace("\"arrived\"", "\"gone\"");
        Robolectric.buildActivity(FlashActivity.class).setup();
        assertNotNull(PortalStandIn.await("/preview"));
        SharedPreferences prefs = Sdk.prefs();
        assertEquals("127.0.0.1", prefs.getString("MQTT_HOST", null));
        assertEquals(PortalStandIn.HTTP + "/activation", prefs.getString("activation", null));
        assertNull(prefs.getString("arrived", null));
        assertNull(prefs.getString("COUNTLY_HOST", null));
        assertEquals(Constants.ACTION_START, shadowOf(Sdk.app()).getNextStartedService().getAction());
    }

    @Test
    public void stopSdkEndsTheSessionWithTheStoredPayloadOnceAStatisticsHostIsStored() throws Exception {
        // Before any launch no statistics host is stored, so no /i request is expected; the sleep
        // lets any stray request arrive before counting.
        PushAgent.getInstance(Sdk.app()).stopSDK();
        Thread.sleep(300);
        assertEquals("no statistics host yet", 0, PortalStandIn.count("/i"));

        ActivityController<FlashActivity> controller = launch();
        Sdk.prefs().edit().putString("NOTIFICATION_DATA", PAYLOAD)
                .putString("SP_LAST_TIME", "" + (System.currentTimeMillis() / 1000.0 - 42)).commit();
        PortalStandIn.requests().clear();
        // Pausing and stopping the activity is what triggers the end of the session here.
        controller.pause().stop();
        PortalStandIn.Request end = PortalStandIn.await("/i");
        assertEquals("1", end.param("end_session"));
        assertEquals("42", end.param("session_duration"));
        assertEquals("2001", end.param("act_id"));
        // The payload's labels value is expected under the parameter name lable, spelled as it
        // stands.
        assertEquals("L7", end.param("lable"));
    }

    @Test
    public void firstNotifierIconIsKeptAndOpenActivityNeedsAPayload() {
        PushAgent agent = PushAgent.getInstance(Sdk.app());
        // Icon 0 is expected to be ignored; once 17 is stored, the later 23 does not replace it.
        agent.setNotiferIcon(0);
        agent.setNotiferIcon(17);
        agent.setNotiferIcon(23);
        assertEquals(17, Sdk.prefs().getInt("SP_NOTIFICATION_ICON", 0));

        // With no NOTIFICATION_DATA stored, openActivity is expected to start nothing.
        agent.openActivity();
        assertNull(shadowOf(Sdk.app()).getNextStartedActivity());
        Sdk.prefs().edit().putString("NOTIFICATION_DATA", PAYLOAD).commit();
        agent.openActivity();
        Intent opened = shadowOf(Sdk.app()).getNextStartedActivity();
        assertEquals(NotificationDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent must carry FLAG_ACTIVITY_NEW_TASK, because the test calls
        // openActivity with the application context.
        assertFalse((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0);
    }
}
