/*
 * Runs the app once under Robolectric, starting from the launch activity the manifest names and
 * building it through setup. It then loops in 200 ms rounds, for a number of rounds set by a
 * property. Each round idles the main looper, starts any services and activities the app asked
 * for, and prints new dialogs, notifications and PortalStandIn requests. printNew taps each new
 * notification, and the activity it opens is picked up as a started activity in a later round. The
 * fields remember what earlier rounds already printed or created. print and find both walk the
 * view tree depth first.
 */
package launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevo.android.sdk.scrap.RubblerShow;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (bin/start), not a test: starts the manifest's launcher activity the
 * way Android would, under Robolectric, with the portal stand-in running. It does only the host's
 * part (starts the services and activities the app asks for, runs the main looper, removes a
 * tapped auto-cancel notification) and the person's (taps each notification, scratches a scratch
 * card it shows), and prints what the screen shows, the posted notifications, the stored
 * preferences and the requests the stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * The Robolectric application, which supplies the shadowed package manager, started-intent
     * queues, notification manager and preferences used below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Service controllers keyed by class name, so a service started twice is created once and
     * later starts only reach onStartCommand, as on Android.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * An identity-based set, so each posted Notification object is printed and tapped once even if
     * two notifications compare equal. An object posted again as a new instance counts as new.
     */
    private final Set<Notification> notificationsShown = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * How many entries of ShadowDialog.getShownDialogs() and PortalStandIn.requests() have been
     * printed; printNew resumes from these indices.
     */
    private int dialogsShown, requestsShown;

    @Test
    public void run() throws Exception {
        // Started before the activity is built, so requests made during setup already reach it.
        PortalStandIn.start();
        // As on Android, starting an activity that nothing here handles throws ActivityNotFoundException.
        shadowOf(app).checkActivities(true);
        // The portal.version property sets the version that PortalStandIn reports, "2.0" by
        // default.
        PortalStandIn.version = System.getProperty("portal.version", "2.0");
        // ANDROID_ID is written before any app code runs, so code reading it during setup sees the
        // device.id property's value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                System.getProperty("device.id", "launcher0device1"));

        // getComponent() names the manifest's launch activity. Class.forName and asSubclass fail
        // at once if that class is missing or is not an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Prints the first screen, and scratches it if it holds a scratch card.
        show(screen);

        // Robolectric's clock stands still, so the run counts real 200 ms sleeps.
        for (long i = 5 * Long.getLong("launcher.seconds", 10); i > 0; i--) {
            Thread.sleep(200);
            // Runs everything posted to the main looper, including results that background threads
            // posted during the sleep.
            shadowOf(Looper.getMainLooper()).idle();
            // Drains the queue of started services so each intent is delivered once, in the order
            // it was started.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                startService(intent);
            }
            // Activities started by app code or by a tapped notification are built and shown here.
            // A class that is not found throws and ends the run.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("\n== activity started: " + intent);
                show(Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get());
            }
            // Printed after services and activities have started, so anything they post in this
            // round is included.
            printNew();
        }
        System.out.println("\n== screen at the end");
        // Prints the launch activity's screen, not the last activity started.
        print(screen.getWindow().getDecorView(), "  ");
        System.out.println("\n== preferences \"daldevo\"");
        // A TreeMap sorts the preferences by key, so the listing is in a stable order.
        new TreeMap<>(app.getSharedPreferences("daldevo", Context.MODE_PRIVATE).getAll())
                .forEach((key, value) -> System.out.println("  " + key + " = " + value));
    }

    /**
     * Creates the service on its first start only, then delivers the intent through startCommand.
     * A class that is not found is rethrown unchecked and stops the run.
     */
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        System.out.println("\n== service " + name + " " + intent.getAction());
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        // The start id passed is the number of distinct services created so far, not a count of
        // starts. withIntent makes onStartCommand see this start's intent and action.
        controller.withIntent(intent).startCommand(0, services.size());
    }

    /**
     * Idles first so that layout and view work posted during setup is done before the tree is
     * printed.
     */
    private void show(Activity activity) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("\n== screen " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        // Only the first scratch card in depth-first order is scratched.
        RubblerShow card = find(root, RubblerShow.class);
        if (card != null) {
            System.out.println("  (scratching the card)");
            long t = SystemClock.uptimeMillis();
            // Sends one ACTION_DOWN at x=20, then ACTION_MOVE at x=60, 100, 140 and 180, all at
            // y=40, with event times t to t+4. The first move is what makes the card report a
            // scratch.
            for (int i = 0, action = MotionEvent.ACTION_DOWN; i < 5; i++, action = MotionEvent.ACTION_MOVE) {
                card.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, 20 + 40 * i, 40, 0));
            }
            // A real-time sleep gives background work started by the scratch time to answer before
            // the looper is idled and the screen is reprinted.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("\n== screen after the scratch");
            print(root, "  ");
        }
    }

    private void printNew() {
        var dialogs = ShadowDialog.getShownDialogs();
        // Prints only dialogs shown since the last round and advances dialogsShown past them.
        for (; dialogsShown < dialogs.size(); dialogsShown++) {
            Dialog dialog = dialogs.get(dialogsShown);
            System.out.println("\n== dialog");
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                System.out.println("  title: " + shadowOf(alert).getTitle() + "\n  message: " + shadowOf(alert).getMessage());
                // A button is listed only if it exists and is visible, so a dialog with only a
                // positive button prints one button line.
                for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    if (alert.getButton(button) != null && alert.getButton(button).getVisibility() == View.VISIBLE) {
                        System.out.println("  button: " + alert.getButton(button).getText());
                    }
                }
            }
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            // add returns false for a notification already handled, so it is skipped.
            if (!notificationsShown.add(n)) {
                continue;
            }
            System.out.println("\n== notification posted\n  icon: " + app.getResources().getResourceName(n.icon)
                    + "\n  title: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + "\n  text: " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + "\n  opens: " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName()
                    + "\n  (tapping it)");
            try {
                // Sending it queues the activity start that the next round's
                // getNextStartedActivity loop picks up.
                n.contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                System.out.println("  the notification's intent was cancelled");
            }
            // Android removes an auto-cancel notification once it is tapped.
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                // Cancelled by the same tag and id it was posted with.
                manager.cancel(posted.getTag(), posted.getId());
            }
        }
        var requests = PortalStandIn.requests();
        // Prints each request PortalStandIn has recorded since the last round.
        for (; requestsShown < requests.size(); requestsShown++) {
            System.out.println("portal stand-in received: " + requests.get(requestsShown));
        }
    }

    /** Prints each leaf view of the tree: its type and its text, hint, URL or image. */
    private static void print(View view, String indent) {
        // WebView is a ViewGroup but is printed as one leaf with its URL instead of its internal
        // children. A hidden group's children print without the hidden mark unless they are hidden
        // themselves.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view instanceof WebView) {
            line += " url=" + shadowOf((WebView) view).getLastLoadedUrl();
        } else if (view instanceof EditText) {
            line += " hint=\"" + ((EditText) view).getHint() + "\"";
        } else if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line += " (image shown)";
        }
        System.out.println(line + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
    }

    /**
     * Depth-first, pre-order search that returns the first view of the given type, the root
     * included, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
