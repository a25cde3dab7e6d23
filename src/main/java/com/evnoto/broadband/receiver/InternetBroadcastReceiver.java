/*
 * On every broadcast it receives, sends a GET to a fixed URL and stores under the preference key
 * "whichHost" whether the request succeeded (true) or failed (false).
 */
package com.evnoto.broadband.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evnoto.broadband.api.UrlAPI;
import com.evnoto.broadband.utils.SpUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class InternetBroadcastReceiver extends BroadcastReceiver {

    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent and its action are not examined, so each delivery starts a new request.
        parseIP(UrlAPI.getInstance().RESET_IP_ONE);
    }


    /**
     * 判断网络状态，通过后台来区分内外网
     */
    public void parseIP(String url) {
        RequestParams entity = new RequestParams(url);
        entity.setCacheMaxAge(0);
        // With a 3000 ms connect timeout, an unreachable host is reported as an error after about
        // three seconds.
        entity.setConnectTimeout(3000);
        x.http().get(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SpUtils.getInstance().putValue("whichHost", true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any error, including a timeout, stores false; a cancellation writes nothing and
                // leaves the last stored value.
                SpUtils.getInstance().putValue("whichHost", false);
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
