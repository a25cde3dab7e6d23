/*
 * Broadcast receiver that acts only on a close-system-dialogs intent whose reason extra equals
 * homekey. For that intent it logs the event and saves true under isClickHome in
 * SharedPreferences. Other actions or reasons are ignored.
 */
package com.evnoto.broadband.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnoto.broadband.utils.LogUtil;
import com.evnoto.broadband.utils.SpUtils;

/**
 * Home键监听：按下Home键时记下isClickHome，回到应用后重新探测主机
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Calling equals on the constant means a missing reason extra is treated as null,
            // which is simply a non-match.
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                LogUtil.printLOG("homekey");
                SpUtils.getInstance().putValue("isClickHome", true);
            }
        }
    }
}
