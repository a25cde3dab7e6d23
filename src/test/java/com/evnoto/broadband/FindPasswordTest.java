/*
 * Tests of the forgotten-password screens, run against BackendServer through SignInFlow helpers
 * such as next, signedIn and clickForToast. find builds FindPasswordActivity, types a number and
 * clicks one of the two route buttons. The question route passes through
 * FindPasswordForQuesActivity and SetPasswordForQuesActivity, and the SMS route through
 * FindPasswordForNumberActivity. The refusal tests check each screen's toast for bad input, then
 * check that the server's stored hash for 13800000002 still equals OLD.
 */
package com.evnoto.broadband;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.evnoto.broadband.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A forgotten password is reset by security question or by SMS code. */
public class FindPasswordTest extends SignInFlow {
    /**
     * The account's starting password hashed by BackendServer; comparing it with the server's
     * stored hash shows the password did not change.
     */
    private static final String OLD = BackendServer.md5("abc12345");

    /**
     * Returns the screen after the click, so a test can move on with next or click again for a
     * toast.
     */
    private FindPasswordActivity find(String number, int button) {
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(find, R.id.findPasswordPhoneNumber_et, number);
        click(find, button);
        return find;
    }

    @Test
    public void byQuestionSetsNewPasswordAndSignsIn() {
        FindPasswordForQuesActivity ques = next(find("13800000002", R.id.find_pass_for_ques_btn), FindPasswordForQuesActivity.class);
        assertEquals("您的小学名称？", text(ques, R.id.findpasswordques_tv));
        type(ques, R.id.IDCard_et, "110101198505052345");
        type(ques, R.id.answer_et, "guangming");
        click(ques, R.id.ques_for_pass_nextStep_bt);

        SetPasswordForQuesActivity set = next(ques, SetPasswordForQuesActivity.class);
        type(set, R.id.newPasswordForQues_et, "newpass99");
        type(set, R.id.newPasswordForQuesAffirm_et, "newpass99");
        click(set, R.id.setNewPasswordForQuesAffirm_btn);
        // After signing in, oldPassword must read as empty. Because getStringValue returns an
        // empty string for a missing key, this also passes if the key was removed.
        signedIn(set, "13800000002", "newpass99");
        assertEquals("", SpUtils.getInstance().getStringValue("oldPassword"));
    }

    @Test
    public void bySmsCodeWithResendAndShownPasswordSignsIn() throws Exception {
        FindPasswordForNumberActivity sms = next(find("13800000003", R.id.phone_number_find_btn), FindPasswordForNumberActivity.class);
        // The server already holds a code as soon as the SMS screen opens from find.
        assertNotNull(backend.lastCode("13800000003"));
        // Seeing 59s shows that the countdown timer has started ticking.
        idleUntil(() -> "59s".equals(text(sms, R.id.get_affirm_code_for_number_btn)));
        // the button resends only once the countdown ends: skip to its last second
        Field secondsLeft = FindPasswordForNumberActivity.class.getDeclaredField("i");
        secondsLeft.setAccessible(true);
        // Setting i to 1 leaves only one tick before the button reads 点击重发, instead of 59 seconds
        // of real waiting.
        secondsLeft.setInt(sms, 1);
        idleUntil(() -> "点击重发".equals(text(sms, R.id.get_affirm_code_for_number_btn)));
        // The button becomes clickable again only after the countdown ends.
        assertTrue(sms.findViewById(R.id.get_affirm_code_for_number_btn).isClickable());
        clickForToast(sms, R.id.get_affirm_code_for_number_btn, "发送验证码成功！");
        EditText password = sms.findViewById(R.id.input_login_pass_for_number_et);
        // Each click toggles the field: the first shows plain text and the second masks it again.
        click(sms, R.id.display_password_btn);
        assertSame(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());
        click(sms, R.id.display_password_btn);
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());

        // lastCode now gives the code from the resend, which replaces the first one.
        type(sms, R.id.input_affirm_code_for_number_et, backend.lastCode("13800000003"));
        type(sms, R.id.input_login_pass_for_number_et, "newpass77");
        click(sms, R.id.find_pass_forNumber_affirm_btn);
        signedIn(sms, "13800000003", "newpass77");
    }

    @Test
    public void badNumberOrAnswerAndMismatchedPasswordsAreRefused() {
        // find has already clicked once with an empty number; clicking again lets clickForToast
        // catch the toast.
        FindPasswordActivity find = find("", R.id.find_pass_for_ques_btn);
        clickForToast(find, R.id.find_pass_for_ques_btn, "请输入手机号");
        // Ten digits fail the number check.
        type(find, R.id.findPasswordPhoneNumber_et, "1380000000");
        clickForToast(find, R.id.phone_number_find_btn, "手机号不合法！");
        // A well-formed number with no account, so the refusal comes from the server.
        type(find, R.id.findPasswordPhoneNumber_et, "13900000000");
        clickForToast(find, R.id.find_pass_for_ques_btn, "用户不存在");

        // These screens are built directly rather than reached through find, so the number is
        // stored under usernm by hand.
        SpUtils.getInstance().putValue("usernm", "13800000002");
        // The intent carries the question text under the question extra.
        FindPasswordForQuesActivity ques = Robolectric.buildActivity(FindPasswordForQuesActivity.class,
                new Intent().putExtra("question", "您的小学名称？")).setup().get();
        // Clicked with both fields empty, and the ID-card check answers first.
        clickForToast(ques, R.id.ques_for_pass_nextStep_bt, "身份证号不能为空！");
        type(ques, R.id.IDCard_et, "110101198505052345");
        // A wrong answer for this account, which the server rejects.
        type(ques, R.id.answer_et, "hongxing");
        clickForToast(ques, R.id.ques_for_pass_nextStep_bt, "密保答案错误");

        SetPasswordForQuesActivity set = Robolectric.buildActivity(SetPasswordForQuesActivity.class).setup().get();
        type(set, R.id.newPasswordForQues_et, "newpass99");
        type(set, R.id.newPasswordForQuesAffirm_et, "newpass98");
        clickForToast(set, R.id.setNewPasswordForQuesAffirm_btn, "新密码和确认密码不相同！");
        // After all three refusals, the server's stored hash is unchanged.
        assertEquals(OLD, backend.passwordMd5("13800000002"));
    }

    @Test
    public void wrongCodeOrWeakPasswordIsRefused() {
        SpUtils.getInstance().putValue("usernm", "13800000002");
        FindPasswordForNumberActivity sms = Robolectric.buildActivity(FindPasswordForNumberActivity.class).setup().get();
        // With every field empty, the missing code is reported first.
        clickForToast(sms, R.id.find_pass_forNumber_affirm_btn, "请输入验证码！");
        type(sms, R.id.input_affirm_code_for_number_et, "000000");
        // 12345678 has no letter, so the password pattern refuses it before the code reaches the
        // server.
        type(sms, R.id.input_login_pass_for_number_et, "12345678");
        clickForToast(sms, R.id.find_pass_forNumber_affirm_btn, "新密码必须是8~16位字母和数字的组合！");
        type(sms, R.id.input_login_pass_for_number_et, "newpass77");
        // 000000 is not the code the server issued, so the refusal comes from the server.
        clickForToast(sms, R.id.find_pass_forNumber_affirm_btn, "验证码错误");
        assertEquals(OLD, backend.passwordMd5("13800000002"));
        assertNotEquals("10002", SpUtils.getInstance().getStringValue("userId"));
    }
}
