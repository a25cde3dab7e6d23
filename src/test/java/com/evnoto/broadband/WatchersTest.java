/*
 * Checks how FirstLoginActivity reacts to system broadcasts. After a connectivity change, or a
 * return from the home key, whichHost is stored true while a server answers on UrlAPI's HOST_ONE
 * port and false once it is gone. With no active network, each change shows NetErrorDialog on the
 * screen in front. withHostOne keeps a second BackendServer on that port only for the length of a
 * check.
 */
package com.evnoto.broadband;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evnoto.broadband.api.UrlAPI;
import com.evnoto.broadband.customview.NetErrorDialog;
import com.evnoto.broadband.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.Arrays;

import server.BackendServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The network and home-key watchers of a screen in front. */
public class WatchersTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private static boolean stored(String key) {
        return SpUtils.getInstance().getBoolValue(key);
    }

    /** Runs the check with the stand-in also answering on HOST_ONE, as it does inside the satellite network. */
    private static void withHostOne(Runnable check) {
        // A separate instance seeded from the same file; stopped in finally so the port is free
        // again even when the check fails.
        BackendServer hostOne = BackendServer.start(URI.create(UrlAPI.getInstance().HOST_ONE).getPort());
        try {
            check.run();
        } finally {
            hostOne.stop();
        }
    }

    private void connectivityChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receivers run on the main looper, so idling it delivers the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityChangeProbesHostOne() {
        Robolectric.buildActivity(FirstLoginActivity.class).setup();
        withHostOne(() -> {
            connectivityChange();
            idleUntil(() -> stored("whichHost"));
        });
        connectivityChange();
        idleUntil(() -> !stored("whichHost"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof NetErrorDialog);
    }

    /** The screen in front after going back from a second one shows each error dialog, and each goes after 2 s. */
    @Test
    public void withNoNetworkTheScreenInFrontShowsEachErrorDialogForTwoSeconds() {
        ActivityController<FirstLoginActivity> first = Robolectric.buildActivity(FirstLoginActivity.class).setup();
        // The first screen is stopped while a LoginActivity opens and is destroyed, then comes
        // back to the front.
        first.pause().stop();
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
        first.restart().start().resume();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        long sent = System.currentTimeMillis();
        connectivityChange();
        Dialog dialog = ShadowDialog.getLatestDialog();
        connectivityChange();
        Dialog second = ShadowDialog.getLatestDialog();
        for (Dialog shown : Arrays.asList(dialog, second)) {
            assertTrue(shown instanceof NetErrorDialog && shown.isShowing());
            // Each dialog is built on the first screen: its context wraps that activity.
            assertSame(first.get(), ((ContextWrapper) shown.getContext()).getBaseContext());
        }
        idleUntil(() -> !dialog.isShowing() && !second.isShowing());
        // Both go only after at least 2000 ms of real time since before the first broadcast.
        assertTrue(System.currentTimeMillis() - sent >= 2000);
    }

    @Test
    public void homeKeyThenBackInTheAppReprobes() {
        ActivityController<FirstLoginActivity> screen = Robolectric.buildActivity(FirstLoginActivity.class).setup();
        withHostOne(() -> {
            pressHomeThenComeBack(screen);
            assertTrue(stored("whichHost"));
        });
        pressHomeThenComeBack(screen);
        assertFalse(stored("whichHost"));
    }

    private void pressHomeThenComeBack(ActivityController<FirstLoginActivity> screen) {
        // Android reports the home key as this broadcast with reason homekey; the app stores
        // isClickHome at once.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stored("isClickHome"));
        // The full return cycle clears isClickHome and stores whichHost anew.
        screen.pause().stop().restart().start().resume();
        idleUntil(() -> !stored("isClickHome"));
    }
}
