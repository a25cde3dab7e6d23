/*
 * Walks a number without a password through the new-user path: the SMS code screen, then the
 * screen that sets the password, question and answer, ending signed in. The code is read back from
 * the backend by lastCode. The stored password and answer are compared as MD5 hashes of what was
 * typed. The second test builds each screen directly and checks that every bad input stops with a
 * toast and stores nothing.
 */
package com.evnoto.broadband;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;

import com.evnoto.broadband.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A new subscriber proves the number by SMS, then sets a password and a question. */
public class NewUserTest extends SignInFlow {
    private static final String NEW = "13800000001";

    @Test
    public void smsCodeThenPasswordAndQuestionSignIn() {
        SetPasswordAffirmCodeActivity codeScreen = next(firstLogin(NEW), SetPasswordAffirmCodeActivity.class);
        // After sending, the button is not clickable and counts down; 59s is the first reading
        // expected.
        clickForToast(codeScreen, R.id.getCode_btn, "发送验证码成功！");
        Button getCode = codeScreen.findViewById(R.id.getCode_btn);
        assertFalse(getCode.isClickable());
        idleUntil(() -> "59s".equals(getCode.getText().toString()));
        // The code the backend generated for this number is typed in, so the next step is
        // accepted.
        type(codeScreen, R.id.input_affirm_code_et, backend.lastCode(NEW));
        click(codeScreen, R.id.new_user_set_password_nextStep_bt);

        SetNewPasswordActivity set = next(codeScreen, SetNewPasswordActivity.class);
        type(set, R.id.input_password_et, "newpass88");
        type(set, R.id.affirm_new_password_et, "newpass88");
        type(set, R.id.protect_password_ques_et, "您的爱好？");
        type(set, R.id.input__answer_et, "reading");
        click(set, R.id.setNewPassword_btn);
        signedIn(set, NEW, "newpass88");
        assertEquals("您的爱好？", backend.question(NEW));
        assertEquals(BackendServer.md5("reading"), backend.user(NEW).optString("answer"));
    }

    @Test
    public void emptyOrWrongCodeAndBadPasswordsGoNoFurther() {
        // The code screen is built without the first-login step, so the number is put under usernm
        // first.
        SpUtils.getInstance().putValue("usernm", NEW);
        SetPasswordAffirmCodeActivity codeScreen = Robolectric.buildActivity(SetPasswordAffirmCodeActivity.class).setup().get();
        clickForToast(codeScreen, R.id.new_user_set_password_nextStep_bt, "请输入验证码！");
        // 000000 is wrong because no code was requested for this number: the progress dialog
        // closes and nothing is started.
        type(codeScreen, R.id.input_affirm_code_et, "000000");
        click(codeScreen, R.id.new_user_set_password_nextStep_bt);
        ProgressDialog wait = shown(ProgressDialog.class);
        idleUntil(() -> !wait.isShowing());
        assertNull("no code was sent, so none is right", shadowOf(codeScreen).getNextStartedActivity());

        // The verifyCode extra 123456 reaches the password screen; all the local checks run before
        // the server sees that code.
        Intent withCode = new Intent().putExtra("verifyCode", "123456");
        SetNewPasswordActivity set = Robolectric.buildActivity(SetNewPasswordActivity.class, withCode).setup().get();
        clickForToast(set, R.id.setNewPassword_btn, "新密码不能为空！");
        type(set, R.id.input_password_et, "abc12345");
        type(set, R.id.affirm_new_password_et, "abc12346");
        // The question and answer are filled before the mismatch check, so the next toast comes
        // from the passwords alone.
        type(set, R.id.protect_password_ques_et, "您的爱好？");
        type(set, R.id.input__answer_et, "reading");
        clickForToast(set, R.id.setNewPassword_btn, "新密码和确认密码不相同！");
        type(set, R.id.input_password_et, "abcdefgh");
        type(set, R.id.affirm_new_password_et, "abcdefgh");
        // Eight letters without a digit fail the letters-and-digits rule.
        clickForToast(set, R.id.setNewPassword_btn, "密码必须是8~16位字母和数字的组合！");
        type(set, R.id.input_password_et, "abc12345");
        type(set, R.id.affirm_new_password_et, "abc12345");
        clickForToast(set, R.id.setNewPassword_btn, "验证码错误");
        // After the server rejects the code, the password is still empty and no screen is started.
        assertEquals("", backend.passwordMd5(NEW));
        assertNull(shadowOf(set).getNextStartedActivity());
    }
}
