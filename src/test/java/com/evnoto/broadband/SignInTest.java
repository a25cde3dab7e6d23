/*
 * Checks password login from the first-login screen, the remember-password checkbox, the error
 * toasts, the forgot-password link, and commonLogin called directly on LoginActivity. Success is
 * seen through the userId stored in SpUtils.
 */
package com.evnoto.broadband;

import android.widget.CheckBox;

import com.evnoto.broadband.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Password login, remembered for next time. */
public class SignInTest extends SignInFlow {

    @Test
    public void rememberedLoginReachesMainAndRefillsNumberAndPassword() {
        LoginActivity login = next(firstLogin("13800000002"), LoginActivity.class);
        // Ticking the box before logging in makes the next first-login screen prefill the number
        // and the login screen refill the password with the box still checked.
        click(login, R.id.isRememberPassword_cb);
        type(login, R.id.password_et, "abc12345");
        click(login, R.id.login_bt);
        next(login, MainActivity.class);
        assertEquals("10002", SpUtils.getInstance().getStringValue("userId"));

        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
        assertEquals("13800000002", text(first, R.id.phoneNumber_et));
        click(first, R.id.nextStep_bt);
        LoginActivity again = next(first, LoginActivity.class);
        assertEquals("abc12345", text(again, R.id.password_et));
        assertTrue(((CheckBox) again.findViewById(R.id.isRememberPassword_cb)).isChecked());
    }

    @Test
    public void emptyOrWrongPasswordStaysThenForgotOpensFindPassword() {
        LoginActivity login = next(firstLogin("13800000002"), LoginActivity.class);
        clickForToast(login, R.id.login_bt, "请输入密码！");
        type(login, R.id.password_et, "abc99999");
        clickForToast(login, R.id.login_bt, "密码错误");
        // A failed login leaves userId empty.
        assertEquals("", SpUtils.getInstance().getStringValue("userId"));
        click(login, R.id.forgetPassword_tv);
        next(login, FindPasswordActivity.class);
    }

    @Test
    public void commonLoginSignsInTheNumberItIsGiven() {
        // usernm holds a different number, so the test shows that commonLogin stores the number it
        // is given, not the saved one.
        SpUtils.getInstance().putValue("usernm", "13800000003");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.commonLogin("13800000002", "abc12345");
        idleUntil(() -> "10002".equals(SpUtils.getInstance().getStringValue("userId")));
        assertEquals("13800000002", SpUtils.getInstance().getStringValue("usernm"));
    }
}
