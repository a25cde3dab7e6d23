/*
 * Keeps one static Toast built on the application context and reuses it, so each call swaps the
 * text shown instead of queuing another toast. Its duration is fixed by whichever show method runs
 * first: after showShortToast, showLongToast also displays briefly.
 */
package com.evnoto.broadband.utils;

import android.widget.Toast;

import com.evnoto.broadband.application.YuChuanApplication;

/**
 * 吐司工具类，复用同一个Toast
 *
 */
public class ToastUtil {

    private static Toast toast = null;

    /**
     * Toast显示时间较短
     */
    public static void showShortToast(String txt) {

        if (toast == null) {
            toast = Toast.makeText(YuChuanApplication.getAppContext(), txt, Toast.LENGTH_SHORT);
        }
        toast.setText(txt);
        toast.show();
    }

    /**
     * Toast显示时间较长
     */
    public static void showLongToast(String txt) {
        if (toast == null) {
            toast = Toast.makeText(YuChuanApplication.getAppContext(), txt, Toast.LENGTH_LONG);
        }
        toast.setText(txt);
        toast.show();
    }

    /**
     * Toast取消显示
     */
    public static void hideToast() {
        if(toast!=null){
            toast.cancel();
        }
    }
}
