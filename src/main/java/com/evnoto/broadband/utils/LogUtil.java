/*
 * Writes info logs tagged "TAG" only while the static isPrintLog flag, initially false, is set.
 */
package com.evnoto.broadband.utils;

import android.util.Log;

/**
 *  日志工具类
 */

public class LogUtil {
    private static boolean isPrintLog=false;
    private static String TAG="TAG";

    public static void printLOG(String strLog){
        if (isPrintLog){
            Log.i(TAG,strLog);
        }
    }

}
