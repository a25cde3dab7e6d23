/*
 * Reads the current network state code from NetUtil on each broadcast and passes it to the one
 * static listener, if one is set.
 */
package com.evnoto.broadband.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnoto.broadband.utils.NetUtil;

public class NetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int netIndex = NetUtil.getNetWorkState(context);
        if (sListener != null){
            sListener.onNetChange(netIndex);
        }
    }

    public interface NetListener{
        public void onNetChange(int code);
    }

    public static NetListener sListener;

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public static void setNetListener(NetListener listener){
        sListener = listener;
    }
}
