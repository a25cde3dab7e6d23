/*
 * Compile-time switches for log printing and debug mode, plus the log tag.
 */
package com.evnoto.broadband.api;

public interface ConfigAPI {

    //  true:打印
    public final static boolean IS_PRINT = false;

    // 调试模式的Tag标签
    public static final String LOG_TAG = "TAG";
    public final static boolean ENABLE_DEBUG = false;
}
