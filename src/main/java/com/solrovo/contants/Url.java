/*
 * Server addresses built once, when the class loads, from a root read from the server.root system
 * property, with a fixed host as fallback. Image paths hang directly off the root, API calls off
 * its "api/" child, and each endpoint is concatenated onto that. Because the endpoints are
 * computed only at load time, later assignments to IMAGE_ROOT or ROOT change none of them,
 * UPDATE_VERSION included.
 */
package com.solrovo.contants;

public class Url {
    /**
     * The server root comes from the system property server.root (the stub server on this machine
     * in tests), and is the app's own host otherwise.
     */
    public static String IMAGE_ROOT = System.getProperty("server.root", "http://app-server.example/");
    /**
     * With root R, LOGIN becomes R + "api/login" and CODE becomes R + "api/phonesalt/send".
     */
    public static String ROOT = IMAGE_ROOT + "api/";
    public static final String LOGIN =  ROOT + "login";
    public static final String CODE = ROOT + "phonesalt/send";
    public static final String REGISTER = ROOT + "register";
    public static final String GETPASS = ROOT + "forgetPassword";
    public static final String USERINFO = ROOT + "profile";
    public static final String AVATAR = ROOT + "upload/image";
    public static final String PUBLISH = ROOT + "profile/message/publish";
    public static final String COLLECT = ROOT + "profile/message/collect";
    public static final String MAIN = ROOT + "homepage";
    public static final String MESSAGE = ROOT + "message";
    public static final String MESSAGE_PUBLISH = ROOT + "message/0/publish";
    /**
     * This address and DO_COLLECT share the same "message/" prefix and end in a slash, ready for a
     * path segment to be appended.
     */
    public static final String MESSAGE_DETAIL = ROOT + "message/";
    public static final String DO_COLLECT = ROOT + "message/";
    /**
     * Ends in a slash so a search segment can follow.
     */
    public static final String SEARCH = ROOT + "search/";
    public static final String UPDATEINFO = ROOT + "profile/update";
    public static final String CLASS = ROOT + "category";
    public static final String randMessage = ROOT + "randMessage";

    public static String UPDATE_VERSION = ROOT + "checkUpdate";
}
