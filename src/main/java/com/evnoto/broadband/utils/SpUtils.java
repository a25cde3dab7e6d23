/*
 * Lazily created singleton around one private SharedPreferences file named by
 * AppConstants.FILE_NAME. It offers typed getters that fall back to fixed defaults, and put and
 * remove methods that write synchronously.
 */
package com.evnoto.broadband.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnoto.broadband.api.AppConstants;
import com.evnoto.broadband.application.YuChuanApplication;

/**
 * SharedPreferences工具类（单例）
 */
public class SpUtils {

    private static SpUtils instance;
    private SharedPreferences sp;

    private SpUtils() {
        // Needs YuChuanApplication.onCreate to have stored the context first.
        sp = YuChuanApplication.getAppContext().getSharedPreferences(AppConstants.FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized, so two threads calling at once cannot each create their own instance.
     */
    public static synchronized SpUtils getInstance() {
        if (instance == null) {
            instance = new SpUtils();
        }
        return instance;
    }

    /**
     * 未保存时返回""
     */
    public String getStringValue(String key) {
        return sp.getString(key, "");
    }

    /**
     * 未保存时返回false
     */
    public boolean getBoolValue(String key) {
        // A stored false and a missing key read the same, so callers cannot tell them apart.
        return sp.getBoolean(key, false);
    }

    /**
     * 未保存时返回-1
     */
    public int getIntegerValue(String key) {
        return sp.getInt(key, -1);
    }

    public void putValue(String key, String value) {
        // commit writes on the calling thread and returns only once the write is done, unlike
        // apply.
        sp.edit().putString(key, value).commit();
    }

    public void putValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public void putValue(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public void remove(String key) {
        sp.edit().remove(key).commit();
    }
}
