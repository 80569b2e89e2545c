/*
 * Keeps session cookies in one java.net.CookieManager held in a static field. saveCookies reads
 * the Set-Cookie headers of a finished connection into its store, getCookies returns the stored
 * cookies joined for a Cookie request header, and clearCookies empties the store. The single
 * instance is handed out through a holder class.
 */
package com.solrovo.request;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * @des 管理网络连接cookie
 */
public class CookieManager {


    /**
     * Static, so every caller reads and writes the same cookie store.
     */
    static java.net.CookieManager msCookieManager = new java.net.CookieManager();
    final static String COOKIES_HEADER = "Set-Cookie";
    HttpURLConnection connection;

    private CookieManager() {

    }

    private static class CookieManagerHolder {
        public static final CookieManager INSTANCE = new CookieManager();
    }

    public static CookieManager getInstance() {
        return CookieManagerHolder.INSTANCE;
    }


    public void saveCookies(Context context, HttpURLConnection connection) {
        this.connection = connection;
        List<String> cookiesHeader = connection.getHeaderFields().get(COOKIES_HEADER);
        if (cookiesHeader != null) {
            for (String cookie : cookiesHeader) {
                // Only the first cookie that HttpCookie.parse yields from each header value is
                // stored, and it is added with no URI.
                msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
            }
        }
    }

    public String getCookies(Context context) {

        if (msCookieManager.getCookieStore().getCookies().size() > 0) {
            // Joins each stored cookie's toString with ";" in the order the store returns them.
            return TextUtils.join(";", msCookieManager.getCookieStore().getCookies()).toString();
        }
        return "";
    }

    public void clearCookies() {
        msCookieManager.getCookieStore().removeAll();
    }
}
