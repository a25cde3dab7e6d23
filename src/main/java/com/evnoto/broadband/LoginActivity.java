/*
 * Password step of sign-in for the user name stored earlier under "usernm". initEvents restores
 * the remember-password checkbox and, when it is set, prefills the stored password; toggling the
 * checkbox writes the preference at once. Pressing login posts the stored user name and the
 * transformed password. A zero return code plus a non-empty user ID saves the user name, ID and
 * entered password, opens MainActivity and finishes. requestToken is a variant that requires a
 * status of "1", then saves the same values plus a token before opening MainActivity.
 */
package com.evnoto.broadband;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evnoto.broadband.api.UrlAPI;
import com.evnoto.broadband.base.BaseActivity;
import com.evnoto.broadband.utils.CommonUtil;
import com.evnoto.broadband.utils.LogUtil;
import com.evnoto.broadband.utils.ParseJsonUtil;
import com.evnoto.broadband.utils.SpUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：登录界面
 */
public class LoginActivity extends BaseActivity {
    private CheckBox mIsRememberPassword_cb;
    private EditText mLoginPassword_et;
    private TextView mForgetPassword_tv;
    private Button mLogin_btn;
    private boolean isRememberPassword = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void setContentView() {
        setContentView(R.layout.activity_login);
    }

    protected void initViews() {
        mLogin_btn = findViewById(R.id.login_bt);
        mForgetPassword_tv = findViewById(R.id.forgetPassword_tv);
        mLoginPassword_et = findViewById(R.id.password_et);
        mIsRememberPassword_cb = findViewById(R.id.isRememberPassword_cb);
    }

    protected void initEvents() {
        // setChecked runs before the change listener is attached below, so restoring the state
        // does not write the preference back.
        if (SpUtils.getInstance().getBoolValue("isRememberPass")) {
            mIsRememberPassword_cb.setChecked(true);
        }
        if (SpUtils.getInstance().getBoolValue("isRememberPass")) {
            String password = SpUtils.getInstance().getStringValue("passwd");
            mLoginPassword_et.setText(password);
            // The cursor is placed after the last character of the restored password.
            mLoginPassword_et.setSelection(password.length());
        }
        mLogin_btn.setOnClickListener(this);
        mForgetPassword_tv.setOnClickListener(this);
        watchTextContentChange(mLoginPassword_et, mLogin_btn, getResources().getColor(R.color.button_gray), Color.WHITE, null);
        // Sets the starting color from the current text, covering a password restored before the
        // watcher was attached: a restored password gives white, an empty field gives gray.
        if (TextUtils.isEmpty(mLoginPassword_et.getText().toString())) {
            mLogin_btn.setTextColor(getResources().getColor(R.color.button_gray));
        } else {
            mLogin_btn.setTextColor(Color.WHITE);
        }
        mIsRememberPassword_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //保存记住密码到本地
                SpUtils.getInstance().putValue("isRememberPass", isChecked);
            }
        });
    }

    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.login_bt: {
                // pass is effectively final, so the callback can save the same trimmed text that
                // was sent.
                String pass = mLoginPassword_et.getText().toString().trim();
                if (TextUtils.isEmpty(pass)) {
                    showToast("请输入密码！");
                    break;
                }
                showProgress("正在登录", false);
                RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() + UrlAPI.getInstance().USER_LOGIN);
                params.addBodyParameter("usernm", SpUtils.getInstance().getStringValue("usernm"));
                // The user name comes from the "usernm" preference written by the previous screen.
                // The password is sent through CommonUtil.md5, while the raw trimmed text is what
                // gets stored on success.
                params.addBodyParameter("passwd", CommonUtil.md5(pass));
                params.setConnectTimeout(3000);
                params.setCacheMaxAge(0);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String json) {
                        LogUtil.printLOG(json);
                        if (ParseJsonUtil.getReturnCodeForZero(json)) {
                            String userId = ParseJsonUtil.parseJsongetUserID(json);
                            // Success needs both a non-empty user ID in the reply and a stored
                            // user name; a zero return code without a user ID still counts as a
                            // failed login.
                            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(SpUtils.getInstance().getStringValue("usernm"))) {
                                //保存用户名密码
                                SpUtils.getInstance().putValue("usernm", SpUtils.getInstance().getStringValue("usernm"));
                                SpUtils.getInstance().putValue("userId", userId);
                                SpUtils.getInstance().putValue("passwd", pass);
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                // The progress dialog is hidden before finish, while the activity
                                // is still alive.
                                hideProgress();
                                finish();
                            } else {
                                hideProgress();
                                showToast("登录失败！");
                            }
                        } else {
                            hideProgress();
                            showToast(ParseJsonUtil.getErrorMsg(json));
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        hideProgress();
                        showToast("登录失败！");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                break;
            }
            case R.id.forgetPassword_tv: {
                // This screen is not finished, so it stays on the back stack under the recovery
                // flow.
                Intent forgetPassIntent = new Intent(this, FindPasswordActivity.class);
                startActivity(forgetPassIntent);
                break;
            }
        }
    }

    /**
     * 请求Token
     */
    public void requestToken(final String usernm, final String passwd, final String userId) {
        // Unlike the login button path, success here means a "status" field equal to "1", and
        // failures use getMsg rather than getErrorMsg. passwd arrives raw and is transformed only
        // for the request, while the raw value is what gets saved.
        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() + UrlAPI.getInstance().GET_TOKEN);
        params.addBodyParameter("usernm", usernm);
        params.addBodyParameter("passwd", CommonUtil.md5(passwd));
        params.addBodyParameter("userId", userId);
        params.setCacheMaxAge(0);
        params.setConnectTimeout(3000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                LogUtil.printLOG(json);
                if ("1".equals(ParseJsonUtil.getStatus(json))) {
                    // The token is saved first, then the user name, ID and raw password, before
                    // MainActivity opens and this screen finishes.
                    SpUtils.getInstance().putValue("token", ParseJsonUtil.getToken(json));

                    SpUtils.getInstance().putValue("usernm", usernm);
                    SpUtils.getInstance().putValue("userId", userId);
                    SpUtils.getInstance().putValue("passwd", passwd);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Closes a progress dialog that the caller opened, since this method shows
                    // none itself.
                    hideProgress();
                    finish();
                } else {
                    hideProgress();
                    showToast(ParseJsonUtil.getMsg(json));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("登录失败！");
                hideProgress();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
