/*
 * Sets a new password and a security question through two chained POST requests, then logs in with
 * the new password. It needs the "verifyCode" extra from the launching intent and the user name
 * stored under "usernm". Fields are checked locally in a fixed order. The password is then sent as
 * an MD5 hash. Only after a zero return code is the question uploaded with its answer hashed.
 * After that upload succeeds, the plain new password is stored under "passwd" and commonLogin is
 * called; the successLogin override opens MainActivity.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 设置新密码界面
 */
public class SetNewPasswordActivity extends BaseActivity {

    /**
     * 新密码
     */
    private EditText mNewPassword_et;

    /**
     * 确认新密码
     */
    private EditText mAffirmPassword_et;

    /**
     * 密保问题
     */
    private EditText mQuestion_et;

    /**
     * 密保问题答案
     */
    private EditText mAnswer_et;

    /**
     * 确认修改按钮
     */
    private Button mAffirm_btn;

    /**
     * 返回键
     */
    private ImageView back;

    //验证码
    private String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_set_new_password);
    }

    @Override
    protected void initViews() {
        mNewPassword_et = findViewById(R.id.input_password_et);
        mAffirmPassword_et = findViewById(R.id.affirm_new_password_et);
        mQuestion_et = findViewById(R.id.protect_password_ques_et);
        mAnswer_et = findViewById(R.id.input__answer_et);
        mAffirm_btn = findViewById(R.id.setNewPassword_btn);
        back = findViewById(R.id.reset_back_iv);

    }

    @Override
    protected void initEvents() {
        // Null if the intent carries no such extra; the value is sent unchanged in setNewPassword.
        verifyCode = getIntent().getStringExtra("verifyCode");

        watchTextContentChange(mNewPassword_et, mAffirmPassword_et, mQuestion_et, mAnswer_et, mAffirm_btn,getResources().getColor(R.color.button_gray), Color.WHITE);

        mAffirm_btn.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.reset_back_iv:
                finish();
                break;
            case R.id.setNewPassword_btn:
                // Checks run in order and only the first failure is shown. For example, with all
                // four fields filled but different passwords, the mismatch toast appears and the
                // format check is not reached.
                if (TextUtils.isEmpty(mNewPassword_et.getText().toString())) {
                    showToast("新密码不能为空！");
                } else if (TextUtils.isEmpty(mAffirmPassword_et.getText().toString())) {
                    showToast("确认密码不能为空！");
                } else if (TextUtils.isEmpty(mQuestion_et.getText().toString())) {
                    showToast("密保不能为空！");
                }else if (TextUtils.isEmpty(mAnswer_et.getText().toString())) {
                    showToast("问题不能为空！");
                }else if (!mNewPassword_et.getText().toString().equals(mAffirmPassword_et.getText().toString())) {
                    showToast("新密码和确认密码不相同！");
                }else if (!CommonUtil.isPasswordValid(mNewPassword_et.getText().toString())) {
                    showToast("密码必须是8~16位字母和数字的组合！");
                }else{
                    // Raw strings are passed on; hashing happens when each request is built.
                    setNewPassword(mNewPassword_et.getText().toString(),mQuestion_et.getText().toString(),mAnswer_et.getText().toString());
                }
                break;
        }
    }

    /**
     * 第一步  设置新密码
     */
    private void setNewPassword(final String newPass, final String question, final String answer) {
        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() + UrlAPI.getInstance().NEW_USER_SET_NEW_PASSWORD);
        params.addBodyParameter("usernm", SpUtils.getInstance().getStringValue("usernm"));
        // Only the hash is sent here, while the plain password travels on to uploadQuesAns for
        // storage and login.
        params.addBodyParameter("newPasswd", CommonUtil.md5(newPass));
        params.addBodyParameter("verificationCode", verifyCode);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtil.printLOG("设置密码   " + response);
                if (ParseJsonUtil.getReturnCodeForZero(response)){
                    // The question upload runs only after this step returns code zero. Nothing
                    // here undoes this step if the upload later fails.
                    uploadQuesAns(question,answer,newPass);
                } else {
                    showToast(ParseJsonUtil.getErrorMsg(response));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("设置密码失败！");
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
     * 上传密保问题
     */
    private void uploadQuesAns(final String question,final String answer ,final String newPass){
        // data是包含密保问题json对象的数组
        JSONObject jsonObject = new JSONObject();
        // The server field expects an array; here it holds exactly one question object.
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("question",question);
            // The question is sent as plain text while only the answer is hashed.
            jsonObject.put("answer",CommonUtil.md5(answer));
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            // On JSONException the possibly incomplete array is still sent below.
            e.printStackTrace();
        }

        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() + UrlAPI.getInstance().UPLOAD_MI_BAO_QUESTION);
        params.addBodyParameter("usernm",SpUtils.getInstance().getStringValue("usernm"));
        params.addBodyParameter("data",jsonArray.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (ParseJsonUtil.getReturnCodeForZero(response)){
                    showToast("设置密码成功！");
                    // Saved before logging in, so the stored password is already the new one
                    // whatever the login result.
                    SpUtils.getInstance().putValue("passwd",newPass);

                    // Logs in with the stored user name and the new password; the successLogin
                    // override below continues to the main screen.
                    commonLogin(SpUtils.getInstance().getStringValue("usernm"),newPass);

                } else {
                    showToast(ParseJsonUtil.getErrorMsg(response));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("设置密码失败！");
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
        // The base behaviour runs first, then this screen moves on.
        super.successLogin();

        Intent intent = new Intent(SetNewPasswordActivity.this,MainActivity.class);
        startActivity(intent);

        // Finishing removes this screen, so Back from MainActivity does not return to it.
        finish();
    }
}
