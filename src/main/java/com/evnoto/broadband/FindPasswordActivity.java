/*
 * Starts password recovery from a phone number typed into one field, with two routes. Both buttons
 * apply the same empty check and CommonUtil.checkPhoneNumber check, show a progress dialog, and
 * post the number as "usernm". getQusAnswer fetches the security question and opens
 * FindPasswordForQuesActivity with it. getVerifyCode asks GET_AFFIRM_CODE for a code and opens
 * FindPasswordForNumberActivity. On success, both routes save the number under "usernm" in
 * SpUtils, and the next screen reads it from there.
 */
package com.evnoto.broadband;

import android.content.Intent;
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

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FindPasswordActivity extends BaseActivity {
    private Button   mFindPasswordForQues_btn;             //通过问题找回密码
    private Button   mFindPassWordForNumber_btn;           //通过密保手机号找回密码
    private ImageView mBack;                               //返回
    /**
     * Both recovery buttons use this field, and each reads its text again at click time.
     */
    private EditText mFindPasswordPhoneNumber_et;          //找回密码的手机号


    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        //设置显示视图
        setContentView(R.layout.activity_find_password);

    }

    @Override
    protected void initViews() {
        mFindPasswordForQues_btn   = findViewById(R.id.find_pass_for_ques_btn);
        mFindPassWordForNumber_btn = findViewById(R.id.phone_number_find_btn);
        mBack                      = findViewById(R.id.findPassWord_back_iv);
        mFindPasswordPhoneNumber_et = findViewById(R.id.findPasswordPhoneNumber_et);
    }

    @Override
    protected void initEvents() {
        mFindPasswordForQues_btn.setOnClickListener(this);
        mFindPassWordForNumber_btn.setOnClickListener(this);
        mBack.setOnClickListener(this);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()){
            case R.id.findPassWord_back_iv:
                finish();
                break;
            case R.id.find_pass_for_ques_btn:
                String phoneNumber = mFindPasswordPhoneNumber_et.getText().toString();
                // The empty check comes first so blank input gets its own prompt instead of the
                // "not valid" message.
                if(TextUtils.isEmpty(phoneNumber)){
                    showToast("请输入手机号");
                    break;
                }
                if(!CommonUtil.checkPhoneNumber(phoneNumber)) {
                    showToast("手机号不合法！");
                    break;
                }
                getQusAnswer(phoneNumber);          //取密保问题
                break;
            case R.id.phone_number_find_btn:
                String phone = mFindPasswordPhoneNumber_et.getText().toString();
                if(TextUtils.isEmpty(phone)){
                    showToast("请输入手机号");
                    break;
                }
                if(!CommonUtil.checkPhoneNumber(phone)){
                    showToast("手机号不合法！");
                    break;
                }
                getVerifyCode(phone);               //获取验证码,重置密码
                break;
            default:
                break;
        }
    }

    //得到要找回账号 的密保问题
    private void getQusAnswer(final String phoneNumber) {
        // The dialog is hidden at the end of onSuccess and of onError, not in onFinished, so both
        // callbacks must keep their hideProgress call or the dialog stays up.
        showProgress("请稍后",false);
        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() +
                UrlAPI.getInstance().USER_QUESTION);

        params.addBodyParameter("usernm",phoneNumber);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                LogUtil.printLOG(json);
                if(ParseJsonUtil.getReturnCodeForZero(json))
                {
                    // Only the first entry from parseJsonGetQuest is used, and its "question"
                    // value goes to the next screen as the "question" extra.
                    Map<String,String> map = ParseJsonUtil.parseJsonGetQuest(json).get(0);
                    String question = map.get("question");
                    Intent intent = new Intent(FindPasswordActivity.this, FindPasswordForQuesActivity.class);
                    intent.putExtra("question",question);
                    // The number is saved before startActivity so the question screen can read the
                    // account name from SpUtils.
                    SpUtils.getInstance().putValue("usernm", phoneNumber);
                    startActivity(intent);
                }else{
                    showToast(ParseJsonUtil.getErrorMsg(json));
                }
                hideProgress();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport failures get a fixed message and never open either recovery screen.
                showToast("有错误！");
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

    //获取验证码,重置密码
    private void getVerifyCode(final String phoneNumber) {
        showProgress("请稍后",false);
        RequestParams parms = new RequestParams(UrlAPI.getInstance().getHost() +
                UrlAPI.getInstance().GET_AFFIRM_CODE);
        // This is the same GET_AFFIRM_CODE request that FindPasswordForNumberActivity sends again
        // when the user asks for a resend.
        parms.addBodyParameter("usernm",phoneNumber);
        x.http().post(parms, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String json) {
                if(ParseJsonUtil.getReturnCodeForZero(json)){
                    // This intent carries no extras; the next screen depends on the "usernm" value
                    // saved just below.
                    Intent numberIntent  = new Intent(FindPasswordActivity.this, FindPasswordForNumberActivity.class);
                    SpUtils.getInstance().putValue("usernm",phoneNumber);
                    startActivity(numberIntent);
                }else{
                    showToast(ParseJsonUtil.getErrorMsg(json));
                }
                hideProgress();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("有错误！");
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
