package com.daldevo.android.sdk.client;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.daldevo.android.sdk.api.HLAgent;

import java.lang.reflect.Field;

import portal.PortalStandIn;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: a fresh SDK and portal stand-in for each test, on a device with a fixed id. */
public final class Sdk {
    public static final String DEVICE = "robolectric0device";
    public static final String TOKEN = DEVICE + "hl10001";

    public static void reset() throws Exception {
        PortalStandIn.start();
        PortalStandIn.reset();
        for (Class<?> singleton : new Class<?>[] {PushAgent.class, HLAgent.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("daldevo", Context.MODE_PRIVATE);
    }

    /** Waits out real-time timers and background work, then runs what they posted to the main looper. */
    public static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
