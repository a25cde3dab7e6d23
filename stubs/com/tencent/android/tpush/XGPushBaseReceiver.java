/*
 * A small stand-in for the XG push SDK (com.tencent.android.tpush), written from this app's callers
 * (receiver/MessageReceiver). Only the callbacks MessageReceiver overrides. onReceive turns two
 * broadcasts into callbacks:
 * - ACTION_FEEDBACK ("com.tencent.android.tpush.action.FEEDBACK") with int extra EXTRA_TYPE ("type")
 *   == TYPE_NOTIFICATION_CLICKED (4) -> onNotifactionClickedResult(context, result), the result
 *   carrying the long extra EXTRA_ACTION_TYPE ("action_type", 0 = opened, 2 = cleared; 0 when
 *   absent) and the string extras EXTRA_TITLE ("title") and EXTRA_CONTENT ("content");
 * - ACTION_PUSH_MESSAGE ("com.tencent.android.tpush.action.PUSH_MESSAGE") -> onTextMessage(context,
 *   message) with EXTRA_TITLE and EXTRA_CONTENT.
 * Anything else is ignored. No registration, tags or notification display happen here.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_NOTIFICATION_CLICKED = 4;
    public static final String EXTRA_ACTION_TYPE = "action_type";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_FEEDBACK.equals(action)
                && intent.getIntExtra(EXTRA_TYPE, -1) == TYPE_NOTIFICATION_CLICKED) {
            onNotifactionClickedResult(context, new XGPushClickedResult(
                    intent.getLongExtra(EXTRA_ACTION_TYPE, 0L),
                    intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_CONTENT)));
        } else if (ACTION_PUSH_MESSAGE.equals(action)) {
            onTextMessage(context, new XGPushTextMessage(
                    intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_CONTENT)));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
