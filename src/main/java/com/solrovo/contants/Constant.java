/*
 * App-wide settings: the app name and cache path, a flag for showing the loading dialog, default
 * longitude and latitude strings, and message codes for the loading, success, failure and finish
 * states.
 */
package com.solrovo.contants;

public class Constant {
    public static String APP_NAME = "youmi";
    /**
     * IS_EXECUTE_LOADING - 标识是否显示Loading框
     */
    public static boolean IS_EXECUTE_LOADING = false;

    public static String longitude = "118.38092";
    public static String latitude = "31.342268";

    public static final String BASE_PATH = "youmi";
    /**
     * Resolves to "youmi/cache/images/", a relative path.
     */
    public static final String BASE_IMAGE_CACHE = BASE_PATH + "/cache/images/";

    public static final int EXECUTE_LOADING = 0x4000;
    public static final int EXECUTE_SUCCESS = 0x5000;
    public static final int EXECUTE_FAILED = 0x6000;
    public static final int EXECUTE_FINISH = 0x11000;
}
