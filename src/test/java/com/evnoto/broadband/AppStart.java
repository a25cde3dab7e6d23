/*
 * Robolectric test that starts BackendServer on the backend.port system property and builds
 * WelcomeActivity. It runs the main looper in step with real time through the splash delay, then
 * builds whichever activity the splash started and waits briefly for a dialog. It prints the
 * screen reached and the visible texts of its view tree and of any dialog showing. inFront is
 * called before each build so the app sees that screen as the top task. The server is stopped in
 * finally, even when a step throws.
 */
package com.evnoto.broadband;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command: Android (here Robolectric, with the real application) launches
 * WelcomeActivity against the backend stand-in, waits out the 2 s splash and prints the activity
 * reached, the texts on its screen and those of a dialog showing over it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(Integer.getInteger("backend.port"));
        try {
            AppTestBase.inFront(WelcomeActivity.class);
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            for (int i = 0; i < 100; i++) { // the splash's 2 s, in real time for the backend's answers
                // Advancing the looper clock and sleeping in the same round keeps posted delays in
                // step with the server's real replies: 100 rounds of 20 ms cover 2000 ms.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            // This takes the intent off the started list. The next line expects the splash to have
            // started an activity, since a null intent has no component to read.
            Intent next = shadowOf(welcome).getNextStartedActivity();
            Class<? extends Activity> target =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            AppTestBase.inFront(target);
            // Passing the intent hands its extras to the new screen.
            Activity screen = Robolectric.buildActivity(target, next).setup().get();
            // Stops as soon as a dialog shows. Otherwise it gives up after 100 rounds of about 20
            // ms and prints without a dialog.
            for (int i = 0; i < 100 && !showing(ShadowDialog.getLatestDialog()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("Reached " + target.getSimpleName());
            print(screen.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (showing(dialog)) {
                System.out.println("Dialog " + dialog.getClass().getSimpleName());
                print(dialog.getWindow().getDecorView());
            }
        } finally {
            backend.stop();
        }
    }

    /**
     * getLatestDialog can be null when no dialog was ever created.
     */
    private static boolean showing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            // An empty EditText prints its hint in brackets instead; for example, a hint of phone
            // prints as [phone].
            if (shown.isEmpty() && view instanceof EditText && text.getHint() != null) {
                shown = "[" + text.getHint() + "]";
            }
            // Empty texts with no hint print nothing.
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        // The walk is depth-first in child order, so the output follows the layout's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
