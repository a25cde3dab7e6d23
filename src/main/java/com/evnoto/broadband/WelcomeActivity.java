/*
 * Shows a splash layout and, after a delay, chooses the next screen from saved login data. Setting
 * up events schedules the delayed check, and onRestart schedules it again. The isExit flag,
 * cleared in onPause and onStop and set again in onRestart, decides whether openMain schedules
 * anything. When the delayed task runs, it opens FirstLoginActivity if the saved username, user id
 * or password is empty, and MainActivity otherwise; either way the splash finishes.
 */
package com.evnoto.broadband;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evnoto.broadband.application.YuChuanApplication;
import com.evnoto.broadband.base.BaseActivity;
import com.evnoto.broadband.utils.SpUtils;

/**
 * 启动页，延时后根据登录状态进入主页或登录页
 *
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Checked only when a delayed task is scheduled, not when it runs, so a task scheduled before
     * a pause still fires afterwards.
     */
    private boolean isExit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {
        openMain();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the background sets the flag again so a fresh delayed check is scheduled.
        isExit = true;
        openMain();
    }

    /**
     * 进入app
     */
    private void openMain() {
        if (isExit) {
            YuChuanApplication.executeInUiThreadAfterSeconds(new Runnable() {
                @Override
                public void run() {
                    // More than one scheduled task can be pending, for example after onRestart.
                    // The first one to run finishes the activity and the later ones stop here.
                    if (isFinishing()) {
                        return;// 已由先前的延时任务打开下一页
                    }
                    String user_name = SpUtils.getInstance().getStringValue(
                            "usernm");
                    String userId = SpUtils.getInstance().getStringValue("userId");
                    String password = SpUtils.getInstance().getStringValue("passwd");
                    // 判断是否已经登陆过，如果登陆过，就直接跳到登陆后的界面
                    if (TextUtils.isEmpty(user_name)
                            || TextUtils.isEmpty(userId)
                            || TextUtils.isEmpty(password)) {
                        Intent intent = new Intent(WelcomeActivity.this,
                                FirstLoginActivity.class);
                        WelcomeActivity.this.startActivity(intent);
                        WelcomeActivity.this.finish();
                    } else {
                        Intent intent = new Intent(WelcomeActivity.this,
                                MainActivity.class);
                        WelcomeActivity.this.startActivity(intent);
                        WelcomeActivity.this.finish();
                    }
                }
            }, 2000);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        isExit = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isExit = false;
    }
}
