/*
 * Profile screen. It shows the user's name and mobile number and offers rows for change password,
 * about us, user help, network settings and exit. initEvent makes this fragment the click listener
 * of the five rows, so their taps reach viewClick through BaseFragment.onClick. It then asks the
 * server for the user info, which fills the two text views. Exit asks for confirmation first, then
 * finishes the collected activities, opens FirstLoginActivity and removes the stored userId,
 * AccessRuleID and selectPos values.
 */
package com.evnoto.broadband.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnoto.broadband.AboutUsActivity;
import com.evnoto.broadband.ChangePassWordActivity;
import com.evnoto.broadband.FirstLoginActivity;
import com.evnoto.broadband.NetSettingsActivity;
import com.evnoto.broadband.R;
import com.evnoto.broadband.WebActivity;
import com.evnoto.broadband.api.UrlAPI;
import com.evnoto.broadband.base.BaseFragment;
import com.evnoto.broadband.manager.ActivityCollector;
import com.evnoto.broadband.utils.LogUtil;
import com.evnoto.broadband.utils.ParseJsonUtil;
import com.evnoto.broadband.utils.SpUtils;

import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyInformationFragment extends BaseFragment {
    private RelativeLayout mChangePassword_rl;
    private RelativeLayout mAboutUs_rl;
    private RelativeLayout mExitSystem_rl;
    private RelativeLayout net_settings_rl;
    private RelativeLayout userHelp_rl;
    /**
     * Filled from the person field of the first user-info map.
     */
    private TextView name_tv;
    /**
     * Filled from the mobile field of the first user-info map.
     */
    private TextView phoneNumber_tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_information, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        mChangePassword_rl = view.findViewById(R.id.my_info_changePassword_rl);
        mAboutUs_rl =view.findViewById(R.id.my_info_aboutUs_rl);
        mExitSystem_rl =view.findViewById(R.id.my_info_exitSystem_rl);
        net_settings_rl =view.findViewById(R.id.net_settings_rl);
        userHelp_rl =view.findViewById(R.id.userHelp_rl);
        name_tv = view.findViewById(R.id.my_info_name_tv);
        phoneNumber_tv = view.findViewById(R.id.phone_number_tv);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent(View view) {
        // The fragment itself is the listener, so a new row needs both a setOnClickListener here
        // and a case in viewClick.
        mExitSystem_rl.setOnClickListener(this);
        mAboutUs_rl.setOnClickListener(this);
        mChangePassword_rl.setOnClickListener(this);
        net_settings_rl.setOnClickListener(this);
        userHelp_rl.setOnClickListener(this);

        // Runs after the views are found, so the reply can write into name_tv and phoneNumber_tv.
        getUserInfo();
    }

    protected void viewClick(View view){
        Intent intent;
        // Cases are matched by view id. An id without a case falls to default and does nothing.
        switch (view.getId()){
            case R.id.my_info_exitSystem_rl://退出系统
                // Exit is confirmed through a dialog. Only the positive button logs out, and the
                // negative one just closes the dialog.
                new AlertDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage("确定退出系统吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // All activities tracked by ActivityCollector are finished before
                                // the login screen starts, so back navigation cannot return to the
                                // signed-in screens.
                                ActivityCollector.finishAll();
                                // 销毁所有活动
                                Intent intent = new Intent(mContext, FirstLoginActivity.class);
                                startActivity(intent);
                                // The userId, AccessRuleID and selectPos keys are removed. usernm
                                // is not removed here.
                                SpUtils.getInstance().remove("userId");
                                SpUtils.getInstance().remove("AccessRuleID");
                                SpUtils.getInstance().remove("selectPos");
                                // The host activity is finished explicitly as well as through
                                // finishAll.
                                mContext.finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                break;
            case R.id.my_info_aboutUs_rl://关于我们
                // The about-us, change-password, help and network-settings rows each just start
                // their activity, with no extras on the intent.
                intent = new Intent(mContext, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.my_info_changePassword_rl://修改密码
                intent = new Intent(mContext,ChangePassWordActivity.class);
                startActivity(intent);
                break;
            case R.id.userHelp_rl://用户使用说明
                intent = new Intent(mContext, WebActivity.class);
                startActivity(intent);
                break;
            case R.id.net_settings_rl://网络设置
                intent = new Intent(mContext, NetSettingsActivity.class);
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    private void getUserInfo() {
        // POSTs to the host from UrlAPI plus GET_USER_INFO, with usernm and userId read from
        // SpUtils.
        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() + UrlAPI.getInstance().GET_USER_INFO);
        params.addBodyParameter("usernm",SpUtils.getInstance().getStringValue("usernm"));
        params.addBodyParameter("userId", SpUtils.getInstance().getStringValue("userId"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.printLOG(result);
                // With a return code of zero, the reply is expected to parse into at least one
                // map. Only the first map is read.
                if (ParseJsonUtil.getReturnCodeForZero(result)){
                    List<Map<String, String>> userInfo = ParseJsonUtil.parseJsonGetUserInfo(result);
                    name_tv.setText(userInfo.get(0).get("person"));
                    phoneNumber_tv.setText(userInfo.get(0).get("mobile"));
                }else {
                    // A non-zero return code shows the server's error text, and the labels keep
                    // their layout text.
                    showToast(ParseJsonUtil.getErrorMsg(result));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a transport failure a fixed message is shown and nothing is retried.
                showToast("获取用户信息错误！");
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
