/*
 * Finishes phone-based recovery. The user enters a verification code and a new password, and
 * findPass posts them with the "usernm" value from SpUtils. When getReturnCodeForZero accepts the
 * reply, the plain new password is saved under "passwd" and commonLogin is called; successLogin
 * then opens MainActivity and closes this screen. A one-second Timer runs a 60-second lockout on
 * the resend button. The lockout starts as soon as the screen opens, since FindPasswordActivity
 * opens it after its own code request succeeds, and restarts on each resend. onDestroy cancels the
 * Timer.
 */
package com.evnoto.broadband;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FindPasswordForNumberActivity extends BaseActivity
{
    private EditText mGetAffirmCode_et;                   //输入验证码的输入框
    private EditText mDisplayPassword_et;                 //显示密码的输入框
    private Button mFindPasswordForNumberAffirm_btn;      //确认按钮
    private ImageView mBack;                              //返回箭头
    private Button mGetAffirmCode_btn;                    //获取验证码的按钮
    private Button mDisplayPassword_btn;                  //显示密码的按钮
    /**
     * Seconds left in the resend lockout. It is changed only inside the runOnUiThread block, and
     * each commonGetVerifyCode call resets it to 60.
     */
    private int i=60;                                     //获取验证码后的计时
    /**
     * Each commonGetVerifyCode call replaces this timer, and the task cancels it when the count
     * reaches zero.
     */
    private Timer timer;                                  //获取验证码的计时器，界面销毁时取消

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView()
    {
        //设置显示视图
        setContentView(R.layout.activity_set_password_for_number);
    }

    @Override
    protected void initViews()
    {
        mFindPasswordForNumberAffirm_btn    = findViewById(R.id.find_pass_forNumber_affirm_btn);
        mBack                               = findViewById(R.id.find_pass_for_number_back_iv);
        mGetAffirmCode_et                   = findViewById(R.id.input_affirm_code_for_number_et);
        mDisplayPassword_et                 = findViewById(R.id.input_login_pass_for_number_et);
        mGetAffirmCode_btn                  = findViewById(R.id.get_affirm_code_for_number_btn);
        mDisplayPassword_btn                = findViewById(R.id.display_password_btn);
    }

    @Override
    protected void initEvents()
    {
        mFindPasswordForNumberAffirm_btn.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mGetAffirmCode_btn.setOnClickListener(this);
        mDisplayPassword_btn.setOnClickListener(this);

        //监听输入框内容变化,确认按钮的背景颜色改变和是否可提交验证
        watchTextContentChange(mGetAffirmCode_et,
                               mDisplayPassword_et,
                               mFindPasswordForNumberAffirm_btn,
                               getResources().getColor(R.color.button_gray), Color.WHITE);
        //默认60秒之内不能点获取
        commonGetVerifyCode();
    }

    //时间计时
    private void commonGetVerifyCode()
    {
        // The button is disabled and greyed before the first tick so it cannot be tapped again
        // during the countdown.
        mGetAffirmCode_btn.setClickable(false);
        mGetAffirmCode_btn.setTextColor(getResources().getColor(R.color.gray_colo));
        i = 60;
        //生成timer定时器，然后每1秒钟执行一次
        timer = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override public void run()
            {
                // The Timer runs on its own thread, so the view and counter updates are posted to
                // the UI thread.
                runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        // The label shows the value before the decrement. The first tick shows
                        // "60s" and leaves i at 59; the tick showing "1s" leaves i at 0, which
                        // reopens the button on the 60th tick.
                        mGetAffirmCode_btn.setText(i--+"s");
                        if(i==0)
                        {
                            mGetAffirmCode_btn.setClickable(true);
                            mGetAffirmCode_btn.setText("点击重发");
                            mGetAffirmCode_btn.setTextColor(getResources().getColor(R.color.mainColor));
                            // Cancelling from inside the task stops further ticks, so the label
                            // stays on the resend text.
                            timer.cancel();
                        }
                    }
                });
            }
        };
        // The first tick runs with no delay and later ticks come every 1000 ms, so the 60th tick
        // lands about 59 seconds after the start.
        timer.schedule(task,0,1000);
    }

    private void getVerifyCode()
    {
        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() +
                                                 UrlAPI.getInstance().GET_AFFIRM_CODE);
        // The account name comes from SpUtils; no field on this screen holds it.
        params.addBodyParameter("usernm",SpUtils.getInstance().getStringValue("usernm"));
        x.http().post(params,new Callback.CommonCallback <String>(){

            @Override
            public void onSuccess(String json) {
                LogUtil.printLOG(json);
                if(ParseJsonUtil.getReturnCodeForZero(json)){
                    showToast("发送验证码成功！");
                }else{
                    showToast(ParseJsonUtil.getErrorMsg(json));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the countdown so no more label updates are posted after the activity is destroyed.
        timer.cancel();
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void processClick(View v)
    {
        switch (v.getId())
        {
            case R.id.find_pass_for_number_back_iv:
                finish();
                break;
            case R.id.find_pass_forNumber_affirm_btn:  //确定（登录）
                String affirmCode = mGetAffirmCode_et.getText().toString();
                String newPassword    = mDisplayPassword_et.getText().toString();
                if(TextUtils.isEmpty(affirmCode)){
                    showToast("请输入验证码！");
                    break;
                }
                if(TextUtils.isEmpty(newPassword)){
                    showToast("请输入密码！");
                    break;
                }
                // This is the same rule and message that ChangePassWordActivity applies to its new
                // password.
                if(!CommonUtil.isPasswordValid(newPassword)){
                    showToast("新密码必须是8~16位字母和数字的组合！");
                    break;
                }
                //向后台提交找回密码请求
                findPass(affirmCode,newPassword);
                break;
            case R.id.get_affirm_code_for_number_btn:  //获取验证码(60s之内不能继续点击)
                // The countdown restarts before the request is sent, so the button stays locked
                // even if the request fails.
                commonGetVerifyCode();
                getVerifyCode();
                break;
            case R.id.display_password_btn:            //显示或者隐藏密码
                // The button's own label holds the toggle state. "显示密码" means the text is masked
                // now, so the tap reveals it and relabels the button "隐藏密码"; any other label
                // switches back to masked text.
                if("显示密码".equals(mDisplayPassword_btn.getText().toString()))
                {
                    mDisplayPassword_btn.setText("隐藏密码");
                    mDisplayPassword_btn.setTextColor(getResources().getColor(R.color.mainColor));
                    mDisplayPassword_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    mDisplayPassword_btn.setText("显示密码");
                    mDisplayPassword_btn.setTextColor(getResources().getColor(R.color.gray_colo));
                    mDisplayPassword_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            default:
                break;
        }
    }

    //找回密码
    private void findPass(final String affirmCode, final String newPass) {
       // Same endpoint as ChangePassWordActivity, but this request carries verificationCode where
       // that one sends oldPasswd.
       RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() +
                UrlAPI.getInstance().USER_CHANGE_PASSWORD);
        params.addBodyParameter("usernm", SpUtils.getInstance().getStringValue("usernm"));
        params.addBodyParameter("newPasswd", CommonUtil.md5(newPass));
        params.addBodyParameter("verificationCode", affirmCode);

        x.http().post(params, new Callback.CommonCallback <String >(){

            @Override
            public void onSuccess(String json) {
                LogUtil.printLOG(json);
                if(ParseJsonUtil.getReturnCodeForZero(json)){
                    showToast("重置密码成功！");
                    // The plain password is saved, then used with the saved account name for
                    // commonLogin, whose result reaches successLogin below.
                    SpUtils.getInstance().putValue("passwd", newPass);
                    commonLogin(SpUtils.getInstance().getStringValue("usernm"), newPass);
                }else{
                    showToast(ParseJsonUtil.getErrorMsg(json));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("重置密码失败！");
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
     * Runs the base handling first, then opens MainActivity and finishes this screen so Back does
     * not return to the recovery form.
     */
    @Override
    public void successLogin() {
        super.successLogin();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
