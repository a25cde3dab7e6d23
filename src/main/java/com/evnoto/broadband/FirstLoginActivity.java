/*
 * Entry screen that asks for a phone number, checks it, and routes the user to password setup or
 * to normal login depending on the server's reply. processClick validates the number, then parseIP
 * probes the RESET_IP_ONE URL and records in the "whichHost" preference whether it answered,
 * calling login in either case. login posts the number to the check-user endpoint built from
 * UrlAPI's host. A zero return code stores the number under "usernm", may set "isEditPass", and
 * opens SetPasswordAffirmCodeActivity for new users or LoginActivity otherwise; any other code
 * shows a SelfDialog. A separate dialog offers to dial a fixed support number.
 */
package com.evnoto.broadband;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoto.broadband.api.UrlAPI;
import com.evnoto.broadband.base.BaseActivity;
import com.evnoto.broadband.customview.SelfDialog;
import com.evnoto.broadband.utils.CommonUtil;
import com.evnoto.broadband.utils.LogUtil;
import com.evnoto.broadband.utils.ParseJsonUtil;
import com.evnoto.broadband.utils.SpUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：首次使用登录界面
 */
public class FirstLoginActivity extends BaseActivity {
    private EditText mPhoneNumber_et;
    private Button mNextStep_bt;
    private ImageView mResetPhoneNumber_iv;
    /**
     * Kept as a field so the yes and no listeners can dismiss the dialog instance created in
     * showDialog; each call to showDialog replaces it.
     */
    private SelfDialog mSelfDialog;
    private TextView kefuPhone;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void setContentView() {
        setContentView(R.layout.activity_first_login);
    }

    protected void initViews() {
        mPhoneNumber_et = findViewById(R.id.phoneNumber_et);
        mNextStep_bt = findViewById(R.id.nextStep_bt);
        mResetPhoneNumber_iv = findViewById(R.id.resetPhoneNumber_iv);
        kefuPhone = findViewById(R.id.kefuPhone);
    }

    protected void initEvents() {
        mNextStep_bt.setOnClickListener(this);
        mResetPhoneNumber_iv.setOnClickListener(this);
        watchTextContentChange(mPhoneNumber_et, mNextStep_bt, getResources().getColor(R.color.button_gray),
                Color.WHITE, mResetPhoneNumber_iv);
        //记住密码时自动填充用户名
        if (SpUtils.getInstance().getBoolValue("isRememberPass")) {
            String userName = SpUtils.getInstance().getStringValue("usernm");
            mPhoneNumber_et.setText(userName);
            // When remember-password is set, the last saved user name is prefilled and the cursor
            // is placed after its last character.
            mPhoneNumber_et.setSelection(userName.length());
        }
        kefuPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneDialog();
            }
        });
    }

    //对话框
    private void showPhoneDialog() {
        // The confirm button hands the number to makeCall and then dismisses; the cancel button
        // only dismisses.
        new AlertDialog.Builder(mContext).setTitle("拨打电话")
                .setMessage("4000000000")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        makeCall(mContext,"4000000000");
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public void makeCall(Context context, String callNumber) {
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call, so
        // no call permission is needed here.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callNumber));
        // NEW_TASK allows starting from any Context passed in, not only an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected void initData() {
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.resetPhoneNumber_iv: {
                mPhoneNumber_et.setText(null);
                break;
            }
            case R.id.nextStep_bt: {
                // An empty field and an invalid number are reported separately. Unlike the other
                // screens, the text is not trimmed, so leading or trailing spaces reach
                // checkPhoneNumber.
                if (TextUtils.isEmpty(mPhoneNumber_et.getText().toString())) {
                    showToast("请输入手机号！");
                    break;
                }
                boolean checkPhone = CommonUtil.checkPhoneNumber(mPhoneNumber_et.getText().toString());
                if (!checkPhone) {
                    showToast("手机号不合法！");
                    break;
                }
                // The phone number is read from the field again inside the probe's callbacks
                // rather than captured here, so an edit made while the probe is pending changes
                // what login sends.
                parseIP(UrlAPI.getInstance().RESET_IP_ONE);
                break;
            }
        }
    }

    /**
     * 检测IP
     */
    public void parseIP(String url) {
        // The progress dialog opened here stays visible across both requests and is closed only in
        // login's callbacks.
        showProgress("请稍后", false);
        RequestParams params = new RequestParams(url);
        params.setCacheMaxAge(0);
        // The 3000 ms connect timeout limits how long the probe can delay login. Any failure,
        // including a timeout, only records false and still proceeds to login.
        params.setConnectTimeout(3000);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                // The flag is stored before login builds its URL from UrlAPI's getHost: true when
                // the probe answered, false on error.
                SpUtils.getInstance().putValue("whichHost", true);
                login(mPhoneNumber_et.getText().toString());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                SpUtils.getInstance().putValue("whichHost", false);
                login(mPhoneNumber_et.getText().toString());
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
     * userName is final so the anonymous callback can store it under "usernm" once the server
     * accepts it.
     */
    private void login(final String userName) {
        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() + UrlAPI.getInstance().USER_LOGIN_CHECK_USER);
        params.addBodyParameter("Usernm", userName);
        params.setCacheMaxAge(0);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                LogUtil.printLOG(json);
                if (ParseJsonUtil.getReturnCodeForZero(json)) {
                    // "isEditPass" is only ever set to true in the code shown, so a true value
                    // from an earlier run stays.
                    if (ParseJsonUtil.parseJsonJudgIsEdit(json)) {
                        SpUtils.getInstance().putValue("isEditPass", true);
                    }
                    // New users go to password setup and existing users go to LoginActivity. This
                    // activity is not finished in either case, so Back returns here.
                    if (ParseJsonUtil.parseJsonJudgIsNewUser(json)) {
                        Intent intent = new Intent(FirstLoginActivity.this, SetPasswordAffirmCodeActivity.class);
                        startActivity(intent);
                        SpUtils.getInstance().putValue("usernm", userName);
                    } else {
                        Intent intent = new Intent(FirstLoginActivity.this, LoginActivity.class);
                        startActivity(intent);
                        SpUtils.getInstance().putValue("usernm", userName);
                    }
                } else {
                    //自定义dialog
                    showDialog();
                }
                // Reached on every onSuccess path, so the progress from parseIP closes whether or
                // not the number was accepted.
                hideProgress();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("连接超时！");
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

    /**
     * Shown when the server's return code is non-zero. Both buttons only dismiss, leaving the user
     * on this screen to enter another number.
     */
    public void showDialog() {
        mSelfDialog = new SelfDialog(this);
        mSelfDialog.setTitle("");
        mSelfDialog.setMessage("请登录电信网厅或前往当地营业订购此业务。");
        mSelfDialog.setYesOnclickListener("确定", new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                mSelfDialog.dismiss();
            }
        });
        mSelfDialog.setNoOnclickListener("取消", new SelfDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                mSelfDialog.dismiss();
            }
        });
        mSelfDialog.show();
    }
}
