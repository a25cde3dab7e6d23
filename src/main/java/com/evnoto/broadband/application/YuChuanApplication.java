/*
 * Application class whose onCreate stores the application Context, builds a Handler on the main
 * Looper, initializes xUtils and sets two SharedPreferences flags to true. Its static helpers let
 * any class post delayed work to the main thread or run work on a shared thread pool.
 * getAppContext and executeInUiThreadAfterSeconds depend on onCreate having run first.
 */
package com.evnoto.broadband.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evnoto.broadband.utils.SpUtils;

import org.xutils.x;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用入口：初始化xUtils，保存全局Context，提供主线程延时和后台执行
 */
public class YuChuanApplication extends Application {

    private static Context mContext;
    private static Handler mHandler;
    /**
     * A cached pool makes new threads as needed and reuses idle ones, with no fixed upper limit on
     * their number.
     */
    private static ExecutorService mExecutor = Executors.newCachedThreadPool();

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
        x.Ext.init(this);
        // 每次启动都允许公告和更新弹窗各显示一次
        SpUtils.getInstance().putValue("isShowedAboutInfo", true);
        SpUtils.getInstance().putValue("isShowedUpdateInfo", true);
    }

    /**
     * 全局Context
     */
    public static Context getAppContext() {
        return mContext;
    }

    /**
     * 在主线程延时执行，millis为毫秒
     */
    public static void executeInUiThreadAfterSeconds(Runnable runnable, long millis) {
        // millis is a delay from now, not a clock time; for example, 2000 runs the task about two
        // seconds later on the main thread.
        mHandler.postDelayed(runnable, millis);
    }

    /**
     * 在后台线程执行
     */
    public static void executeInBackground(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
