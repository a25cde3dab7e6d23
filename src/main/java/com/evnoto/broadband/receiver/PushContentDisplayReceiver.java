/*
 * Logs a fixed word on each broadcast, visible only when LogUtil printing is on; the intent is
 * ignored.
 */
package com.evnoto.broadband.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnoto.broadband.utils.LogUtil;

public class PushContentDisplayReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.printLOG("tiger");
    }
}
