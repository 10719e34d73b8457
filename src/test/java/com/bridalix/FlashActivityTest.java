/*
 * Robolectric tests of FlashActivity against PortalStandIn. They cover the splash and login page
 * in the WebView, the dialog after a failed network check, the version dialog, and the exit prompt
 * on Back. Sdk.reset runs before each test, so values set on PortalStandIn or in preferences by
 * one test do not carry over.
 */
package com.bridalix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.daldevo.android.sdk.client.Sdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import portal.PortalStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
    }

    /**
     * setup() creates, starts and resumes the activity, so the splash and the network check have
     * already started when it returns.
     */
    private static FlashActivity launch() {
        return Robolectric.buildActivity(FlashActivity.class).setup().get();
    }

    /**
     * Reads the message from the dialog's shadow.
     */
    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void launchShowsSplashAndKeepsLinksInTheWebView() {
        FlashActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flash).getVisibility());
        WebView webView = activity.findViewById(R.id.wv);
        assertEquals("http://portal.example/dgj.php/Public/login.html", shadowOf(webView).getLastLoadedUrl());
        // The WebViewClient loads the URL into the same view and returns true, so links do not
        // leave the app.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://portal.example/a"));
        assertEquals("http://portal.example/a", shadowOf(webView).getLastLoadedUrl());
        assertNull("the network check answered 200", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void networkFailureDialogFinishesTheScreen() throws Exception {
        // A 503 from the network check brings up the failure dialog instead of no dialog.
        PortalStandIn.networkStatus = 503;
        FlashActivity activity = launch();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络不通，请稍后再试！", message(dialog));
        // Pressing the positive button is expected to finish the activity once queued work has
        // run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sdk.settle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void versionCheckAfterThreeSecondsShowsDialogOnlyForAnotherVersion() throws Exception {
        PortalStandIn.version = "2.0";
        FlashActivity activity = launch();
        // Settles 3500 ms, past the three seconds named in the test, so the splash has been hidden
        // and the version check has been posted.
        Sdk.settle(3500);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.flash).getVisibility());
        assertEquals("POST", PortalStandIn.await("/webapp.php").method);
        assertEquals(" 系统有新版本了！", message((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()));

        // Clears the dialogs recorded so far, so the next assertion sees only what the second
        // launch shows.
        ShadowAlertDialog.reset();
        // With version "1.0" reported, no dialog is expected.
        PortalStandIn.version = "1.0";
        launch();
        Sdk.settle(3500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backKeyAsksBeforeQuitting() throws Exception {
        FlashActivity activity = launch();
        // A full Back press, down then up, has to show the prompt and leave the activity running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse("Back waits for the answer", activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您现在要退出吗？", message(dialog));
        // The negative answer dismisses the prompt and leaves the process alive.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Sdk.settle(0);
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Calls onKeyDown directly to raise the prompt a second time; the positive answer then has
        // to kill the process.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sdk.settle(0);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
