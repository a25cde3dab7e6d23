/*
 * Tests of FirstLoginActivity against BackendServer. One test sends four numbers through the
 * routes that checkUser's answer selects: the set-password code screen, login, a refusal dialog,
 * and login followed by an old-password warning that MainActivity shows. The other two tests check
 * the local validation toasts and that the customer-service dialog leads to a dial intent.
 */
package com.evnoto.broadband;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.evnoto.broadband.customview.SelfDialog;
import com.evnoto.broadband.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first login routes a number by what checkUser answers. */
public class FirstLoginTest extends SignInFlow {

    @Test
    public void routesNewKnownUnknownAndOldPasswordNumbers() {
        // A number with no password yet goes to the code screen, and the number is saved under
        // usernm.
        next(firstLogin("13800000001"), SetPasswordAffirmCodeActivity.class);
        assertEquals("13800000001", SpUtils.getInstance().getStringValue("usernm"));
        assertFalse("HOST_ONE is not answering", SpUtils.getInstance().getBoolValue("whichHost"));

        next(firstLogin("13800000002"), LoginActivity.class);
        assertEquals("13800000002", SpUtils.getInstance().getStringValue("usernm"));
        // For this number the flag stays false, unlike for 13800000003 below.
        assertFalse(SpUtils.getInstance().getBoolValue("isEditPass"));

        FirstLoginActivity unknown = firstLogin("13900000000");
        SelfDialog dialog = shown(SelfDialog.class);
        assertEquals("请登录电信网厅或前往当地营业订购此业务。",
                ((TextView) dialog.findViewById(R.id.dialog_message_tv)).getText().toString());
        // The refusal only shows the dialog and starts no activity.
        assertNull(shadowOf(unknown).getNextStartedActivity());

        next(firstLogin("13800000003"), LoginActivity.class);
        assertTrue(SpUtils.getInstance().getBoolValue("isEditPass"));
        // Building MainActivity after the isEditPass number's login is what brings up the warning.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog warning = shown(AlertDialog.class);
        assertEquals("您的登陆密码使用时间过长，出于安全考虑建议尽快修改。",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        assertFalse("warned once", SpUtils.getInstance().getBoolValue("isEditPass"));
    }

    @Test
    public void emptyOrInvalidNumberIsRefusedBeforeAnyRequest() {
        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
        // Both checks run before any request: first an empty field, then a malformed number.
        clickForToast(first, R.id.nextStep_bt, "请输入手机号！");
        // Eleven digits, but the second digit is 2.
        type(first, R.id.phoneNumber_et, "12800000001");
        clickForToast(first, R.id.nextStep_bt, "手机号不合法！");
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void customerServiceNumberDialsAfterTheDialog() {
        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
        click(first, R.id.kefuPhone);
        AlertDialog dialog = shown(AlertDialog.class);
        // The dial intent is started only after the positive button is clicked, so the test waits
        // on the looper for it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent dial = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }
}
