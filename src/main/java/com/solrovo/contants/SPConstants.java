/*
 * Shared-preferences file name and key names; BaseActivity reads HAS_LOGGED from this file to
 * decide login state.
 */
package com.solrovo.contants;

public class SPConstants {
    public static String SHARED_PREFERENCE_NAME = "youmi_prefrence";
    public static String IS_FIRST_LAUNCH = "isFirstLaunch";
    public static String HAS_LOGGED = "has_logged";
    public static final String TOKEN = "token";
    public static final String UID = "uid";
}
