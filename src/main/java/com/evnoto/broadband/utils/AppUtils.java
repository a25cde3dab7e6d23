/*
 * Static helpers for the app's own package and for opening system screens. The version getters
 * look up a package through the application context's PackageManager. They fall back to null or -1
 * when the name is blank or the package is not installed, and the no-argument forms pass this
 * app's package name. The screen launchers add FLAG_ACTIVITY_NEW_TASK so that any Context, not
 * only an Activity, can start them.
 */
package com.evnoto.broadband.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.evnoto.broadband.application.YuChuanApplication;

import java.io.File;
import java.util.List;

/**
 *  工具类--app
 */
public class AppUtils {

    /**
     * 得到当前的版本名称
     */
    public static String getAppVersionName(){
        return getAppVersionName(YuChuanApplication.getAppContext().getPackageName());
    }

    /**
     * 得到当前的版本名称
     */
    public static String getAppVersionName(String packageName) {
        // isSpace treats null, an empty string and all-whitespace text alike, so "  " returns null
        // without querying PackageManager.
        if (isSpace(packageName)) return null;
        try {
            PackageManager pm = YuChuanApplication.getAppContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi == null ? null : pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 得到当前的版本号
     */
    public static int getAppVersionCode(){
        return getAppVersionCode(YuChuanApplication.getAppContext().getPackageName());
    }

    /**
     * 得到当前的版本号
     */
    public static int getAppVersionCode(String packageName) {
        if (isSpace(packageName)) return -1;
        try {
            PackageManager pm = YuChuanApplication.getAppContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // -1 covers blank names, missing packages and a null PackageInfo alike.
            return pi == null ? -1 : pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     *开启授权
     */
    public static void gotoAppSettingPage(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // 设置页面需要指明应用的包名
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 判断service是否运行
     */
    public static boolean isServiceRunning(Context context,String className){
        boolean isRunning=false;
        ActivityManager activityManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are checked, and the name must equal the fully
        // qualified class name exactly.
        List<ActivityManager.RunningServiceInfo> serviceList=activityManager.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo info:serviceList){
           if (info.service.getClassName().equals(className)){
               isRunning=true;
               break;
           }
        }
        return isRunning;
    }

    /**
     * 安装apk
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setAction("android.intent.action.VIEW");
        // A file URI with the package-archive MIME type lets the system installer handle the file.
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 拨打电话
     */
    public static void makeCall(Context context, String callNumber) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call; the
        // number is appended exactly as given.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True for null and for strings made only of whitespace, including the empty string, whose
     * loop never runs.
     */
    private static boolean isSpace(String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
