/*
 * Lets a user who forgot their password answer the security question passed in through the
 * launching Intent's "question" extra, together with an ID card number. initViews binds the
 * widgets, initEvents wires the clicks and shows the question, and processClick checks the three
 * inputs before verifyQues posts them. verifyQues sends the stored "usernm" preference, the card
 * number and a one-element JSON array holding the question and the transformed answer. On a zero
 * return code it forwards the server's old password to SetPasswordForQuesActivity and finishes;
 * otherwise it shows the server's error message.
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
import android.widget.TextView;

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
 * 描述：找回密码通过密保问题
 */
public class FindPasswordForQuesActivity extends BaseActivity {
    private Button mFindPasswordForQuesNextStep_btn;
    private ImageView mBack;
    private EditText mIDCard_et;
    private EditText mAnswer_et;
    private TextView mFindPasswordQues_tv;
    /**
     * Security question text from the launching Intent, read once in initEvents. It is both shown
     * and sent back in the request, so the server receives exactly the text the user saw; null
     * when the extra is absent.
     */
    private String question;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected void setContentView() {
        setContentView(R.layout.activity_find_password_for_ques);
    }

    protected void initViews() {
        mFindPasswordForQuesNextStep_btn = findViewById(R.id.ques_for_pass_nextStep_bt);
        mBack = findViewById(R.id.find_pass_for_Ques_back_iv);
        mIDCard_et = findViewById(R.id.IDCard_et);
        mAnswer_et = findViewById(R.id.answer_et);
        mFindPasswordQues_tv = findViewById(R.id.findpasswordques_tv);
    }

    protected void initEvents() {
        mFindPasswordForQuesNextStep_btn.setOnClickListener(this);
        mBack.setOnClickListener(this);
        watchTextContentChange(mIDCard_et, mAnswer_et, mFindPasswordForQuesNextStep_btn, getResources().getColor(R.color.button_gray), Color.WHITE);
        // Reading the extra here needs initViews to have bound mFindPasswordQues_tv first. A
        // missing extra leaves question null, which processClick rejects as empty.
        question = getIntent().getStringExtra("question");
        mFindPasswordQues_tv.setText(question);
    }

    protected void initData() {
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.find_pass_for_Ques_back_iv: {
                // Back explicitly starts FindPasswordActivity again and finishes this screen,
                // rather than just popping the stack.
                Intent intent = new Intent(FindPasswordForQuesActivity.this, FindPasswordActivity.class);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.ques_for_pass_nextStep_bt: {
                // Checks run in order: question, then ID card, then answer. Each failure shows its
                // own toast and stops at the first one, and trimmed input made only of spaces
                // counts as empty.
                if (TextUtils.isEmpty(question)) {
                    showToast("问题为空！");
                    break;
                }
                if (TextUtils.isEmpty(mIDCard_et.getText().toString().trim())) {
                    showToast("身份证号不能为空！");
                    break;
                }
                if (TextUtils.isEmpty(mAnswer_et.getText().toString().trim())) {
                    showToast("答案不能为空！");
                    break;
                }
                String card = mIDCard_et.getText().toString().trim();
                String answer = mAnswer_et.getText().toString().trim();
                verifyQues(card, answer);
                break;
            }
        }
    }

    /**
     * 验证提交答案
     */
    private void verifyQues(String cards, String answer) {
        // The progress dialog opened here is closed in both the success and error branches of the
        // callback; onCancelled and onFinished leave it open.
        showProgress("请稍后！", false);

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // The array ends up holding one object, e.g. [{"question":"...","answer":"..."}], with the
        // answer passed through CommonUtil.md5. A JSONException is only printed, and the request
        // is still sent.
        try {
            jsonObject.put("question", question);
            jsonObject.put("answer", CommonUtil.md5(answer));
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The user name is not entered on this screen; it comes from the "usernm" preference that
        // FirstLoginActivity writes. "usernm" and "Cards" go in as body parameters, while the JSON
        // array is added through addParameter.
        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() + UrlAPI.getInstance().USER_PROTECT_QUES_VERIFY);
        params.addBodyParameter("usernm", SpUtils.getInstance().getStringValue("usernm"));
        params.addBodyParameter("Cards", cards);
        params.addParameter("data", jsonArray.toString());
        params.setCacheMaxAge(0);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                LogUtil.printLOG(json);
                // A zero return code means the answer was accepted. The old password parsed from
                // the reply is handed on as the "oldPassword" extra, and this activity finishes so
                // Back does not return to the question form.
                if (ParseJsonUtil.getReturnCodeForZero(json)) {
                    String oldPassword = ParseJsonUtil.parseJsonGetOldPassword(json);
                    Intent intent = new Intent(FindPasswordForQuesActivity.this, SetPasswordForQuesActivity.class);
                    intent.putExtra("oldPassword", oldPassword);
                    startActivity(intent);
                    hideProgress();
                    finish();
                } else {
                    hideProgress();
                    showToast(ParseJsonUtil.getErrorMsg(json));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("找回密码失败！");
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
