/*
 * Sends the push SDK's feedback broadcast for a notification click and reads which activity the
 * app starts, which depends on whether a token is stored in SpUtils.
 */
package com.evnoto.broadband;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evnoto.broadband.utils.SpUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A notification click, delivered by the push SDK's broadcast to the manifest's MessageReceiver. */
public class PushReceiverTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent afterNotification(long actionType) {
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED)
                .putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, actionType));
        // Idling the main looper delivers the broadcast to the receiver before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void clickWithAStoredTokenOpensMain() {
        SpUtils.getInstance().putValue("token", "5f3a9c");
        Intent opened = afterNotification(0);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The activity is started from a receiver's context, not from an activity, so
        // FLAG_ACTIVITY_NEW_TASK must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void clickWithoutATokenOpensFirstLoginAndAClearOpensNothing() {
        assertEquals(FirstLoginActivity.class.getName(), afterNotification(0).getComponent().getClassName());
        // Action type 2 starts nothing, so there is no next intent.
        assertNull(afterNotification(2));
    }
}
