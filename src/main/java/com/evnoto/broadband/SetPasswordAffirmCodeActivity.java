/*
 * Lets a user whose username is already saved request a verification code and then check it before
 * choosing a new password. Tapping the code button disables it and starts a Timer that counts down
 * on the UI thread while a code request is posted for the saved username. Tapping next posts the
 * typed code as the password to the login endpoint, and on a zero return code opens
 * SetNewPasswordActivity with the code attached. The timer is held in a field so that both the
 * final tick and onDestroy can cancel it.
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
import com.evnoto.broadband.utils.LogUtil;
import com.evnoto.broadband.utils.ParseJsonUtil;
import com.evnoto.broadband.utils.SpUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SetPasswordAffirmCodeActivity extends BaseActivity {

    /**
     * Seconds left on the resend countdown. It is reset to 60 each time a countdown starts and is
     * only decremented inside the runnable posted to the UI thread.
     */
    private int i = 60;
    /**
     * Kept as a field so the last countdown tick and onDestroy can cancel the same Timer that
     * getAffirmCode created.
     */
    private Timer timer;
    private Button mNextStep_btn, getCode_btn;
    private EditText inputCode_et;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the ticks that would otherwise keep posting updates to the button
        // of a destroyed activity.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_set_password_affirm_code);
    }

    @Override
    protected void initViews() {
        mNextStep_btn = findViewById(R.id.new_user_set_password_nextStep_bt);
        inputCode_et = findViewById(R.id.input_affirm_code_et);
        getCode_btn = findViewById(R.id.getCode_btn);
        back = findViewById(R.id.affirm_code_back_iv);
    }

    @Override
    protected void initEvents() {
        back.setOnClickListener(this);
        mNextStep_btn.setOnClickListener(this);
        getCode_btn.setOnClickListener(this);
        // Passes the code field, the next button and the gray and white colours to the base
        // helper, so the button's look follows the field's content.
        watchTextContentChange(inputCode_et, mNextStep_btn, getResources().getColor(R.color.button_gray), Color.WHITE, null);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.affirm_code_back_iv:
                finish();
                break;

            case R.id.new_user_set_password_nextStep_bt:
                // The check uses the raw text while the value sent is trimmed, so input of only
                // spaces gets past this check and is submitted as an empty code.
                if (TextUtils.isEmpty(inputCode_et.getText().toString())) {
                    showToast("请输入验证码！");
                } else {
                    verifyCode(inputCode_et.getText().toString().trim());
                }
                break;

            case R.id.getCode_btn:
                // This case has no break and falls into default, which only breaks, so nothing
                // else runs.
                getAffirmCode();
            default:
                break;
        }
    }

    /**
     * 获取验证码的逻辑
     */
    private void getAffirmCode() {

        // The button is greyed and made unclickable first, so a second countdown cannot start
        // while one is running.
        getCode_btn.setTextColor(getResources().getColor(R.color.gray_colo));
        getCode_btn.setClickable(false);

        timer = new Timer();

        i = 60;

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Shows the current value and then decrements it: the first tick shows
                        // "60s" and the tick that shows "1s" drops i to 0, which at once swaps in
                        // the resend text and re-enables the button, so 60 ticks in all.
                        getCode_btn.setText((i--) + "s");
                        if (i == 0) {
                            getCode_btn.setClickable(true);
                            getCode_btn.setTextColor(getResources().getColor(R.color.mainColor));
                            getCode_btn.setText("点击重发");
                            timer.cancel();
                        }
                    }
                });
            }
        };

        // Runs the first tick with no delay and then one tick every 1000 ms on the Timer's own
        // thread, which is why each tick hops to the UI thread.
        timer.schedule(task, 0, 1000);

        /**
         *接入发送验证码的接口
         *返回：1）收到验证码
                2）发送失败
         */
        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() + UrlAPI.getInstance().GET_AFFIRM_CODE);
        params.addBodyParameter("usernm", SpUtils.getInstance().getStringValue("usernm"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.printLOG(result);
                // A zero return code in the JSON means the code was sent; otherwise the server's
                // error message is shown.
                if (ParseJsonUtil.getReturnCodeForZero(result)) {
                    showToast("发送验证码成功！");
                } else {
                    showToast(ParseJsonUtil.getErrorMsg(result));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Reached on network or HTTP failure, not on a non-zero return code.
                showToast("发送验证码失败！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 获取验证码验证的接口，通过验证
     */
    private void verifyCode(final String code) {

        // The progress dialog is hidden in onSuccess and onError; onCancelled and onFinished do
        // nothing.
        showProgress("请稍后",  false);
        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() + UrlAPI.getInstance().USER_LOGIN);
        params.addBodyParameter("usernm", SpUtils.getInstance().getStringValue("usernm"));
        // The typed code goes in the login request's password field, so a successful login means
        // the code was accepted.
        params.addBodyParameter("passwd", code);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.printLOG(result);
                if (ParseJsonUtil.getReturnCodeForZero(result)) {
                    // 进入下一步设置新密码页面
                    Intent intent = new Intent(SetPasswordAffirmCodeActivity.this, SetNewPasswordActivity.class);
                    // The code is passed on under "verifyCode" so the next screen can send it with
                    // the new password.
                    intent.putExtra("verifyCode", code);
                    startActivity(intent);
                }
                hideProgress();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("验证码错误！");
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
