/*
 * Sets a new password after a security-question check, reusing an old password handed in through
 * the launching intent. The confirm button validates the two password fields in order and stops at
 * the first failure with a toast. When every check passes, it posts a change-password request with
 * the MD5 of the new password. On a zero return code it saves the new password and logs in again
 * through the base class. When that login succeeds, the successLogin override opens MainActivity
 * and closes this screen.
 */
package com.evnoto.broadband;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evnoto.broadband.api.UrlAPI;
import com.evnoto.broadband.base.BaseActivity;
import com.evnoto.broadband.utils.CommonUtil;
import com.evnoto.broadband.utils.LogUtil;
import com.evnoto.broadband.utils.ParseJsonUtil;
import com.evnoto.broadband.utils.SpUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SetPasswordForQuesActivity extends BaseActivity {

    private Button mFindPassForQuesAffirm_btn;
    private ImageView mBack;
    private EditText mNewPasswordForQues_et, mNewPasswordForQuesAgain_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_set_password_for_ques);
    }

    @Override
    protected void initViews() {
        mFindPassForQuesAffirm_btn = findViewById(R.id.setNewPasswordForQuesAffirm_btn);
        mBack = findViewById(R.id.set_password_for_ques_iv);
        mNewPasswordForQues_et = findViewById(R.id.newPasswordForQues_et);
        mNewPasswordForQuesAgain_et = findViewById(R.id.newPasswordForQuesAffirm_et);
    }

    @Override
    protected void initEvents() {
        mFindPassForQuesAffirm_btn.setOnClickListener(this);
        mBack.setOnClickListener(this);

        // The base helper gets both password fields and the confirm button, so the button's look
        // depends on the two inputs.
        watchTextContentChange(mNewPasswordForQues_et, mNewPasswordForQuesAgain_et, mFindPassForQuesAffirm_btn, getResources()
                .getColor(R.color.button_gray), Color.WHITE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.set_password_for_ques_iv:
                finish();
                break;

            case R.id.setNewPasswordForQuesAffirm_btn :
                // The checks run in a fixed order and stop at the first failure. For example,
                // "abc12345" and "abc1234" pass both empty checks and stop at the mismatch toast,
                // so the format rule is never checked for them.
                if (TextUtils.isEmpty(mNewPasswordForQues_et.getText().toString())) {
                    showToast("请输入新密码！");
                } else if (TextUtils.isEmpty(mNewPasswordForQuesAgain_et.getText().toString())) {
                    showToast("请输入确认密码！");
                } else if (!mNewPasswordForQues_et.getText().toString()
                        .equals(mNewPasswordForQuesAgain_et.getText().toString())) {
                    showToast("新密码和确认密码不相同！");
                } else if(!CommonUtil.isPasswordValid(mNewPasswordForQues_et.getText().toString())) {
                    showToast("新密码必须是8~16位字母和数字的组合！");
                } else {
                    findPass(mNewPasswordForQues_et.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 在找回密码页面设置新密码
     */
    private void findPass(final String newPass) {
        // 调用修改密码的接口
        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() + UrlAPI.getInstance().USER_CHANGE_PASSWORD);
        params.addBodyParameter("usernm", SpUtils.getInstance().getStringValue("usernm"));
        // The old password comes from the "oldPassword" intent extra; if the launcher did not
        // supply it, getStringExtra returns null.
        params.addBodyParameter("oldPasswd", getIntent().getStringExtra("oldPassword"));
        // Only the new password is hashed here; the old one is sent exactly as received in the
        // extra.
        params.addBodyParameter("newPasswd", CommonUtil.md5(newPass));
        // 设置不走缓存
        params.setCacheMaxAge(0);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.printLOG(result);
                if (ParseJsonUtil.getReturnCodeForZero(result)) {
                    showToast("找回密码成功！");
                    // The preference keeps the plain new password, not its hash, and the same
                    // plain value is then passed to commonLogin.
                    SpUtils.getInstance().putValue("passwd", newPass);
                    commonLogin(SpUtils.getInstance().getStringValue("usernm"),
                            newPass);
                } else {
                    showToast(ParseJsonUtil.getErrorMsg(result));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("修改密码失败！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void successLogin() {
        // The base handling runs first, then this screen moves to MainActivity and finishes so
        // Back does not return to it.
        super.successLogin();

        Intent intent = new Intent(SetPasswordForQuesActivity.this, MainActivity.class);
        startActivity(intent);
        SetPasswordForQuesActivity.this.finish();
    }
}
