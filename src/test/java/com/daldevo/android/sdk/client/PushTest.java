/*
 * Tests the push path in three parts: PushService receiving messages from the local MQTT broker,
 * Notifier handling a stored payload, and the manifest's broadcast receivers starting PushService.
 * Setup stores the identity, the arrival URL and the broker address directly, and sets the
 * notifier icon. A received payload is expected to be stored in NOTIFICATION_DATA and reported to
 * /arrived. It becomes a notification only when its device_token is this device id plus app id and
 * the app's process is listed. With no process listed, the details screen opens instead.
 */
package com.daldevo.android.sdk.client;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.bridalix.FlashActivity;
import com.bridalix.R;
import com.daldevo.android.sdk.activity.NotificationDetailsActivity;
import com.daldevo.android.sdk.util.Constants;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import portal.PortalStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        Sdk.prefs().edit().putString("SP_APP_ID", "hl10001").putString("SP_DEVICE_TOKEN", Sdk.DEVICE)
                .putString("SP_ACTIVITY_CLASS_NAME", FlashActivity.class.getName())
                .putString("arrived", PortalStandIn.HTTP + "/arrived")
                .putString("MQTT_HOST", "127.0.0.1").putString("MQTT_PORT", "1883").commit();
        PushAgent.getInstance(Sdk.app()).setNotiferIcon(R.drawable.jgj_icon);
    }

    private static String payload(String token, String message) {
        // Swaps the token and message in PushAgentTest.PAYLOAD; for example, payload("x", "hi")
        // gives device_token "x" and message "hi".
        return PushAgentTest.PAYLOAD.replace(Sdk.TOKEN, token).replace("\"M\"", "\"" + message + "\"");
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) Sdk.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** Publishes a retained message, so a subscriber gets it whenever it subscribes; with clientId it first takes that id's link. */
    private static void publish(String topic, String message, String clientId) throws Exception {
        MqttClient client = new MqttClient("tcp://127.0.0.1:1883", clientId, new MemoryPersistence());
        client.connect();
        client.publish(topic, message.getBytes(StandardCharsets.UTF_8), 1, true);
        client.disconnect();
        client.close();
    }

    private static String awaitData(String expected) throws InterruptedException {
        // Polls every 100 ms for up to ten seconds, then returns whatever is stored, so a timeout
        // shows up as a failed equality check rather than an exception.
        for (int i = 0; i < 100 && !expected.equals(Sdk.prefs().getString("NOTIFICATION_DATA", "")); i++) {
            Thread.sleep(100);
        }
        return Sdk.prefs().getString("NOTIFICATION_DATA", "");
    }

    @Test
    public void serviceStoresEachPushAndNotifiesAndKeepaliveReconnectsOnlyALostLink() throws Exception {
        // The app id and device are fresh on each run, so the topic (the app id) carries no
        // retained message left on the broker by an earlier run.
        String appId = "app" + System.nanoTime(), device = "dev" + System.nanoTime();
        Sdk.prefs().edit().putString("SP_APP_ID", appId).putString("SP_DEVICE_TOKEN", device).commit();
        // This token equals the stored device plus app id, so the push counts as addressed to this
        // install.
        String first = payload(device + appId, "first");
        publish(appId, first, MqttClient.generateClientId());
        ServiceController<PushService> service = Robolectric.buildService(PushService.class,
                new Intent(Constants.ACTION_START)).create().startCommand(0, 1);
        assertEquals(first, awaitData(first));
        assertEquals(appId, PortalStandIn.await("/arrived").param("app_id"));
        assertEquals("first", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // With the link up, keep-alive is expected to leave it alone; a reconnect would receive
        // the retained first message again and add a second /arrived request.
        service.withIntent(new Intent(Constants.ACTION_KEEPALIVE)).startCommand(0, 2);
        Thread.sleep(1000);
        assertEquals("a live link is left alone", 1, PortalStandIn.count("/arrived"));

        String second = payload(device + appId, "second");
        // Connecting with the device id as client id is expected to take over the service's link,
        // because MQTT lets one session hold a client id. The second message is therefore expected
        // only after keep-alive reconnects.
        publish(appId, second, device);
        Thread.sleep(500);
        assertEquals("the link was taken over", first, Sdk.prefs().getString("NOTIFICATION_DATA", ""));
        service.withIntent(new Intent(Constants.ACTION_KEEPALIVE)).startCommand(0, 3);
        assertEquals(second, awaitData(second));
        service.destroy();
    }

    @Test
    public void notifierReportsArrivalAndPostsTheNotificationForThisInstallOnly() throws Exception {
        // Sdk.TOKEN matches the identity stored in setUp, so a notification is expected for this
        // payload.
        Sdk.prefs().edit().putString("NOTIFICATION_DATA", payload(Sdk.TOKEN, "null")).commit();
        new Notifier(Sdk.app()).beforeNotify();
        PortalStandIn.Request arrival = PortalStandIn.await("/arrived");
        assertEquals("hl10001", arrival.param("app_id"));
        assertEquals("L7", arrival.param("label"));
        assertEquals("2001", arrival.param("act_id"));
        Notification notification = notifications().get(0);
        assertEquals(R.drawable.jgj_icon, notification.icon);
        assertEquals("T", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("message \"null\" falls back to the title", "T",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent is expected to open the activity named by
        // SP_ACTIVITY_CLASS_NAME.
        assertEquals(FlashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        ((NotificationManager) Sdk.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Clearing the notifications and requests leaves the second half to see only the effects
        // of the foreign payload.
        PortalStandIn.requests().clear();
        Sdk.prefs().edit().putString("NOTIFICATION_DATA", payload("someone-else", "M")).commit();
        new Notifier(Sdk.app()).beforeNotify();
        assertNotNull("arrival is reported all the same", PortalStandIn.await("/arrived"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void notifierOpensTheDetailsScreenWhenTheAppIsInTheBackground() {
        // An empty process list is expected to make the app count as not running in front, so the
        // details screen opens and no notification is posted.
        shadowOf((ActivityManager) Sdk.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.emptyList());
        Sdk.prefs().edit().putString("NOTIFICATION_DATA", payload(Sdk.TOKEN, "M")).commit();
        new Notifier(Sdk.app()).beforeNotify();
        assertTrue(notifications().isEmpty());
        assertEquals(NotificationDetailsActivity.class.getName(),
                shadowOf(Sdk.app()).getNextStartedActivity().getComponent().getClassName());

        // Even with the class name blank, the details screen is still expected to open.
        Sdk.prefs().edit().putString("SP_ACTIVITY_CLASS_NAME", "").commit();
        new Notifier(Sdk.app()).beforeNotify();
        assertNotNull("after a start from a non-Activity context", shadowOf(Sdk.app()).getNextStartedActivity());
    }

    /** Delivers the broadcast, as Android would, to each receiver that the manifest declares for it. */
    private static String broadcast(String action) throws Exception {
        Intent intent = new Intent(action).setPackage(Sdk.app().getPackageName());
        // Each manifest receiver matching the intent is created by reflection and called directly
        // on the test thread.
        for (ResolveInfo receiver : Sdk.app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(Sdk.app(), intent);
        }
        // Returns the action of the service the receivers started, or null when none started.
        Intent started = shadowOf(Sdk.app()).getNextStartedService();
        if (started == null) {
            return null;
        }
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        return started.getAction();
    }

    @Test
    public void bootReceiverStartsThePushServiceOnItsFourActions() throws Exception {
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_USER_PRESENT,
                Intent.ACTION_TIME_TICK, "action.restart_service"}) {
            // With no running services set, each of the four actions is expected to start
            // PushService with ACTION_KEEPALIVE.
            assertEquals(action, Constants.ACTION_KEEPALIVE, broadcast(action));
        }
        // Once the running-service list holds only another app's service, the same broadcast is
        // expected to send ACTION_START. SCREEN_ON is expected to start nothing.
        ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
        other.service = new ComponentName("com.other", "com.other.SyncService");
        shadowOf((ActivityManager) Sdk.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(other));
        assertEquals(Constants.ACTION_START, broadcast(Intent.ACTION_USER_PRESENT));
        assertNull(broadcast(Intent.ACTION_SCREEN_ON));
    }
}
