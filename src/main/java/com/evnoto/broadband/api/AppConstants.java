/*
 * Shared constant naming the file that holds cached configuration data.
 */
package com.evnoto.broadband.api;

public interface AppConstants {
    //  数据缓存FileName
    public final static String FILE_NAME = "config";


}
