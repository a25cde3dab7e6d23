/*
 * Opens WelcomeActivity, runs the main looper past the splash delay and checks which activity it
 * starts: FirstLoginActivity with no stored user, MainActivity once usernm, userId and passwd are
 * stored.
 */
package com.evnoto.broadband;

import android.content.Intent;
import android.os.Looper;

import com.evnoto.broadband.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The splash opens the first login, or the main screen for a stored user. */
public class WelcomeActivityTest extends AppTestBase {

    private Intent afterSplash() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Nothing is started at 1.9 s but something is by 2.1 s, so the splash's delay lies
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void withNothingStoredOpensFirstLogin() {
        assertEquals(FirstLoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void withAStoredUserOpensMain() {
        // The same three keys a login stores.
        SpUtils.getInstance().putValue("usernm", "13800000002");
        SpUtils.getInstance().putValue("userId", "10002");
        SpUtils.getInstance().putValue("passwd", "abc12345");
        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }
}
