/*
 * Changes the account password from a three-field form. processClick checks the form locally, and
 * only when every check passes does changePassword post the "usernm" value from SpUtils with the
 * old and new passwords, each passed through CommonUtil.md5. A reply that getReturnCodeForZero
 * accepts stores the new plain password under "passwd" in SpUtils and closes the screen. Any other
 * reply shows the server's error text from getErrorMsg.
 */
package com.evnoto.broadband;

import android.graphics.Color;
import android.os.Bundle;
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

public class ChangePassWordActivity extends BaseActivity
{
    /**
     * Its click runs the checks in processClick, and initEvents passes it to
     * watchTextContentChange together with the grey and white colours.
     */
    private Button    mAffirm_btn;       //确认按钮
    private EditText  mOldPassword_et;   //旧密码
    private EditText  mNewPassword_et;   //新密码
    private EditText  mAffirmPassword_et;//确认密码
    private ImageView mBack;             //返回箭头

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView()
    {
        //设置显示视图
        setContentView(R.layout.activity_chnage_pass_word);
    }

    @Override
    protected void initViews()
    {
        mBack            = findViewById(R.id.changPassword_back_iv);
        mOldPassword_et  = findViewById(R.id.old_password_et);
        mNewPassword_et  = findViewById(R.id.new_password_et);
        mAffirmPassword_et = findViewById(R.id.affirm_password_et);
        mAffirm_btn        = findViewById(R.id.changePassword_affirm_btn);
    }

    @Override protected void initEvents()
    {
        mBack.setOnClickListener(this);
        mAffirm_btn.setOnClickListener(this);

        //监听输入框内容变化,确认按钮的背景颜色改变和是否可提交验证
        watchTextContentChange(mOldPassword_et,
                               mNewPassword_et,
                               mAffirmPassword_et,
                               mAffirm_btn,
                               getResources().getColor(R.color.button_gray), Color.WHITE);
    }

    @Override protected void initData()
    {

    }

    /**
     * The checks run in a fixed order, and the first failure shows its toast and breaks out of the
     * switch, so each tap gives at most one message. For example, with new "abc12345" and confirm
     * "abc1234", the mismatch toast is shown and no request is sent.
     */
    @Override protected void processClick(View v)
    {
        switch (v.getId())
        {
            case R.id.changPassword_back_iv:    //点击返回箭头
                finish();
                break;

            case R.id.changePassword_affirm_btn://点击确认按钮
                // Only a field with no characters at all is rejected here; a field holding only
                // spaces passes this check.
                if ("".equals(mOldPassword_et.getText().toString())) {
                    showToast("旧密码不能为空！");
                    break;
                }

                if ("".equals(mNewPassword_et.getText().toString())) {
                    showToast("新密码不能为空！");
                    break;
                }

                if ("".equals(mAffirmPassword_et.getText().toString())) {
                    showToast("确认密码不能为空！");
                    break;
                }

                // The comparison is exact and case-sensitive, and it runs before the strength
                // rule, so a mismatch is reported even when the new password would be valid.
                if (!mNewPassword_et.getText().toString().
                        equals(mAffirmPassword_et.getText().toString()))
                {
                    showToast("新密码和确认密码不同！");
                    break;
                }

                // Only the new password goes through CommonUtil.isPasswordValid; the confirmation
                // already equals it, and the old password gets no format check.
                if(!CommonUtil.isPasswordValid(mNewPassword_et.getText().toString())){
                    showToast("新密码必须是8~16位字母和数字的组合！");
                    break;
                }

                changePassword(mOldPassword_et.getText().toString(),
                               mNewPassword_et.getText().toString(),
                               mAffirmPassword_et.getText().toString());
                break;

            default:
                break;
        }
    }

    //修改密码
    private void changePassword(final String oldPassword,
                                final String newPassword,
                                final String AffirmPassword){
        // The URL is the UrlAPI host joined with USER_CHANGE_PASSWORD, the same endpoint
        // FindPasswordForNumberActivity posts to with a verification code in place of the old
        // password.
        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() +
                UrlAPI.getInstance().USER_CHANGE_PASSWORD);

        // The account name is read from the "usernm" entry in SpUtils, not from this form, so that
        // entry has to be set before this request.
        params.addBodyParameter("usernm",   SpUtils.getInstance().getStringValue("usernm"));
        params.addBodyParameter("oldPasswd",CommonUtil.md5(oldPassword));
        params.addBodyParameter("newPasswd",CommonUtil.md5(newPassword));

        // A cache age of 0 keeps a stored reply from being reused for this post.
        params.setCacheMaxAge(0);

        x.http().post(params, new Callback.CommonCallback <String >(){

            @Override
            public void onSuccess(String json) {
                LogUtil.printLOG(json);
                if(ParseJsonUtil.getReturnCodeForZero(json)){
                    showToast("修改密码成功!");
                    // The stored "passwd" entry receives the plain text, not the value sent to the
                    // server; finish() then closes this screen.
                    SpUtils.getInstance().putValue("passwd", newPassword);
                    finish();
                }else{
                    showToast(ParseJsonUtil.getErrorMsg(json));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every transport failure gets this one fixed message; the server's own error text
                // only appears through onSuccess.
                showToast("修改密码失败");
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
