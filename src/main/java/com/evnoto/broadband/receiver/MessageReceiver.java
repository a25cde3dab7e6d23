/*
 * Receives callbacks from the Tencent XG push SDK and acts only on notification clicks and swipes;
 * the other callbacks do nothing. A click opens the login screen when no token is stored and the
 * main screen otherwise. A swipe is only logged.
 */
package com.evnoto.broadband.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evnoto.broadband.FirstLoginActivity;
import com.evnoto.broadband.MainActivity;
import com.evnoto.broadband.utils.LogUtil;
import com.evnoto.broadband.utils.SpUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class MessageReceiver extends XGPushBaseReceiver {
    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {

    }

    @Override
    public void onUnregisterResult(Context context, int i) {

    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {

    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {

    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        // Returns without any action when either argument is null.
        if (context == null || message == null) {
            return;
        }
        // Action types other than 0 and 2 are ignored.
        if (message.getActionType() == 0L) {//点击通知栏的动作
            String str = "通知被打开 :" + message;
            LogUtil.printLOG(str);
            /**
             * 开启应用进行页面跳转
             */
            if(TextUtils.isEmpty(SpUtils.getInstance().getStringValue("token"))){
                Intent intent = new Intent(context, FirstLoginActivity.class);// 上下文,要跳转的Activity
                // NEW_TASK is required because a receiver's context is not an Activity; starting
                // an activity from such a context without this flag throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else{
                Intent intent = new Intent(context, MainActivity.class);// 上下文,要跳转的Activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (message.getActionType() == 2L) {//滑动动作
            String str = "通知被清除 :" + message;
            LogUtil.printLOG(str);
        }
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {

    }
}
