/*
 * Builds and queues calls to the server's API. Each public method assembles a URL from a Url
 * constant plus URL-encoded query values and passes it to performRequest. performRequest creates
 * an IRequest, attaches the stored session cookies, the shared request config and the listener,
 * copies any form map into the body and adds the request to RequestManager's queue. Calls with no
 * form map go out as GET (method 0); calls with a map keep the default method 1 and carry the map
 * in the body. Results arrive through the OnRequestListener, and the returned IRequest is the
 * queued request.
 */
package com.solrovo.request;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xdroid.request.extension.IRequest;
import com.xdroid.request.extension.config.CacheConfig;
import com.xdroid.request.extension.config.Priority;
import com.xdroid.request.extension.interfaces.OnRequestListener;
import com.solrovo.base.BaseActivity;
import com.solrovo.contants.Url;
import com.solrovo.utils.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * @des 异步请求类
 */
public class RequestTask {

    private RequestTask() {
    }

    /**
     * Holder-class singleton: INSTANCE is created when getInstance first touches this class, and
     * JVM class initialisation makes that happen once.
     */
    private static class RequestTaskHolder {
        public static final RequestTask INSTANCE = new RequestTask();
    }

    /**
     * Returns the {@link RequestTask} instance.
     */
    public static RequestTask getInstance() {
        return RequestTaskHolder.INSTANCE;
    }


    /**
     * Null becomes the text "null" rather than being dropped; otherwise UTF-8 form encoding
     * applies, so "a b&c" becomes "a+b%26c". If UTF-8 were unsupported, the value would go out
     * unencoded.
     */
    private static String encode(String value) {
        if (value == null) {
            return "null";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** A password travels in a POST body, never in the address, which logs and caches keep. */
    private static Map<String, Object> passwordForm(String pass) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("password", pass);
        return map;
    }

    private CacheConfig getCacheRequestConfig() {
        return RequestManager.getInstance().getCacheRequestConfig();
    }

    private CacheConfig getRequestConfig() {
        return RequestManager.getInstance().getRequestConfig();
    }

    /**
     * Every request starts as method 1 with normal priority and is tagged with the calling
     * Activity. A Cookie header is added only when the shared store holds at least one cookie.
     */
    private IRequest getRequest(Activity context) {
        IRequest iRequest = new IRequest(context);
        iRequest.setTag(context);
        iRequest.getDefaultRequestBody().setMethod(1);
        iRequest.setPriority(Priority.NORMAL);
        if (!StringUtils.isEmpty(CookieManager.getInstance().getCookies(context))) {
            iRequest.getDefaultRequestBody().getHeaders().put("Cookie", CookieManager.getInstance().getCookies(context));
        }
        return iRequest;
    }

    /**
     * Same set-up as the Activity overload, for callers that only have a Context.
     */
    private IRequest getRequest(Context context) {
        IRequest iRequest = new IRequest(context);
        iRequest.setTag(context);
        iRequest.getDefaultRequestBody().setMethod(1);
        iRequest.setPriority(Priority.NORMAL);
        if (!StringUtils.isEmpty(CookieManager.getInstance().getCookies(context))) {
            iRequest.getDefaultRequestBody().getHeaders().put("Cookie", CookieManager.getInstance().getCookies(context));
        }
        return iRequest;
    }

    /**
     * Copies a form map into the request body in place. File values go to the file params; String
     * values, and nulls turned into "", go to the plain params; values of other types are not
     * copied, so {"nick":"Li","age":3} sends only nick. For a null or empty map it returns null,
     * while the passed request is left as is.
     */
    private IRequest parseRequestParams(IRequest iRequest, Map<String, Object> map) {
        if (map != null && map.size() != 0) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Turning null into "" means a null entry is still sent, as an empty string field.
                value = value == null ? "" : value;
                if (value instanceof File) {
                    iRequest.getDefaultRequestBody().getFileParams().put(key, (File) value);
                }

                if (value instanceof String) {
                    iRequest.getDefaultRequestBody().getParams().put(key, value.toString());
                }
            }

        } else {
            iRequest = null;
        }
        return iRequest;
    }

    /**
     * No-body overloads: passing a null map makes the full overload switch the request to GET.
     */
    private IRequest performRequest(Activity context, CacheConfig cacheConfig,
                                    String url, OnRequestListener onRequestListener) {
        return performRequest(context, cacheConfig, url, null, onRequestListener);
    }

    private IRequest performRequest(Context context, CacheConfig cacheConfig,
                                    String url, OnRequestListener onRequestListener) {
        return performRequest(context, cacheConfig, url, null, onRequestListener);
    }

    private IRequest performRequest(Activity context, CacheConfig cacheConfig,
                                    String url, Map<String, Object> paraMap, OnRequestListener onRequestListener) {
        IRequest iRequest = getRequest(context);
        iRequest.setCacheConfig(cacheConfig);
        iRequest.setUrl(url);
        iRequest.setOnRequestListener(onRequestListener);
        // The return value of parseRequestParams is not needed, since it edits iRequest directly.
        // An empty but non-null map stays on method 1 with no params, because only a null map
        // switches to GET below.
        parseRequestParams(iRequest, paraMap);
        // A request without params is a GET: its method is set before the queue may send it.
        if (paraMap == null) {
            iRequest.getDefaultRequestBody().setMethod(0);
        }
        RequestManager.getInstance().getRequestQueue().add(iRequest);
        if (paraMap != null) {
            // Only key names are logged, so values such as the password are not written by this
            // log call.
            Log.i("RequestParams:", paraMap.keySet().toString());
        }
        return iRequest;
    }

    /**
     * Context twin of the Activity overload above, with the same steps in the same order.
     */
    private IRequest performRequest(Context context, CacheConfig cacheConfig,
                                    String url, Map<String, Object> paraMap, OnRequestListener onRequestListener) {
        IRequest iRequest = getRequest(context);
        iRequest.setCacheConfig(cacheConfig);
        iRequest.setUrl(url);
        iRequest.setOnRequestListener(onRequestListener);
        parseRequestParams(iRequest, paraMap);
        // A request without params is a GET: its method is set before the queue may send it.
        if (paraMap == null) {
            iRequest.getDefaultRequestBody().setMethod(0);
        }
        RequestManager.getInstance().getRequestQueue().add(iRequest);
        if (paraMap != null) {
            Log.i("RequestParams:", paraMap.keySet().toString());
        }
        return iRequest;
    }

    /**
     * The platform argument is sent, encoded, as the versionCode query value.
     */
    public IRequest doUpdate(BaseActivity activity, String platform, OnRequestListener<?> onRequestListener) {
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.UPDATE_VERSION + "?versionCode=" + encode(platform), onRequestListener);
        // performRequest has already set method 0 because no map was passed; this sets the same
        // value again after queuing, as the other GET wrappers below also do.
        iRequest.getDefaultRequestBody().setMethod(0);
        return iRequest;
    }

    /**
     * Asks for an SMS code as a GET, with phone and flag sent as the phone and from query values.
     */
    public IRequest getCode(Context activity, String phone, String flag, OnRequestListener onRequestListener) {
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.CODE + "?phone=" + encode(phone) + "&from=" + encode(flag), onRequestListener);
        iRequest.getDefaultRequestBody().setMethod(0);
        return iRequest;
    }

    /**
     * phone and smsSalt go in the query while the password goes in the POST body built by
     * passwordForm, so this call stays on method 1.
     */
    public IRequest register(Context activity, String phone, String pass, String smsSalt, OnRequestListener onRequestListener) {
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.REGISTER + "?phone=" + encode(phone) + "&smsSalt=" + encode(smsSalt), passwordForm(pass), onRequestListener);
        return iRequest;

    }

    /**
     * Same split as register: the phone goes in the query and the password in the body.
     */
    public IRequest login(Context activity, String phone, String pass, OnRequestListener onRequestListener) {
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.LOGIN + "?phone=" + encode(phone), passwordForm(pass), onRequestListener);
        return iRequest;

    }

    /**
     * My, MyPublish and MyCollect differ only in their Url constant; each sends apiToken and uid
     * as an encoded GET query.
     */
    public IRequest My(Context activity, String apitoken, String uid, OnRequestListener onRequestListener) {
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.USERINFO + "?apiToken=" + encode(apitoken) + "&uid=" + encode(uid), onRequestListener);
        iRequest.getDefaultRequestBody().setMethod(0);
        return iRequest;

    }

    public IRequest MyPublish(Context activity, String apitoken, String uid, OnRequestListener onRequestListener) {
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.PUBLISH + "?apiToken=" + encode(apitoken) + "&uid=" + encode(uid), onRequestListener);
        iRequest.getDefaultRequestBody().setMethod(0);
        return iRequest;

    }

    public IRequest MyCollect(Context activity, String apitoken, String uid, OnRequestListener onRequestListener) {
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.COLLECT + "?apiToken=" + encode(apitoken) + "&uid=" + encode(uid), onRequestListener);
        iRequest.getDefaultRequestBody().setMethod(0);
        return iRequest;

    }

    /**
     * Same shape as register under the GETPASS address: mobile is sent as phone and the password
     * in the body.
     */
    public IRequest GetPassword(Context activity, String mobile, String password, String smsSalt, OnRequestListener onRequestListener) {
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.GETPASS + "?phone=" + encode(mobile) + "&smsSalt=" + encode(smsSalt), passwordForm(password), onRequestListener);
        return iRequest;

    }

    /**
     * No query is added to this address. The body carries the map, with File values sent as file
     * params and String values as fields.
     */
    public IRequest doChangePhoto(BaseActivity activity, Map<String, Object> hashMap, OnRequestListener<?> onRequestListener) {
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.AVATAR, hashMap, onRequestListener);
        return iRequest;
    }

    /**
     * main, Message, search, getClass and getMessage all build GET queries from apiToken and uid,
     * plus catId or q where they take one.
     */
    public IRequest main(BaseActivity activity, String apitoken, String uid, OnRequestListener<?> onRequestListener) {
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.MAIN + "?apiToken=" + encode(apitoken) + "&uid=" + encode(uid), onRequestListener);
        iRequest.getDefaultRequestBody().setMethod(0);
        return iRequest;
    }

    public IRequest Message(BaseActivity activity, String apitoken, String uid, String catId, OnRequestListener<?> onRequestListener) {
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.MESSAGE + "?apiToken=" + encode(apitoken) + "&uid=" + encode(uid) + "&catId=" + encode(catId), onRequestListener);
        iRequest.getDefaultRequestBody().setMethod(0);
        return iRequest;
    }

    /**
     * Token values go in the URL while the map's String and File entries go in the body, keeping
     * method 1.
     */
    public IRequest publishMessage(BaseActivity activity, String apitoken, String uid, Map<String, Object> hashMap, OnRequestListener<?> onRequestListener) {
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.MESSAGE_PUBLISH + "?apiToken=" + encode(apitoken) + "&uid=" + encode(uid), hashMap, onRequestListener);
        return iRequest;
    }

    public IRequest MessageDetail(BaseActivity activity, String apitoken, String uid, String id, OnRequestListener<?> onRequestListener) {
        // The id is a path segment appended right after MESSAGE_DETAIL and before the query, so an
        // id of 42 gives MESSAGE_DETAIL followed by 42?apiToken=.
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.MESSAGE_DETAIL + encode(id) + "?apiToken=" + encode(apitoken) + "&uid=" + encode(uid), onRequestListener);
        iRequest.getDefaultRequestBody().setMethod(0);
        return iRequest;
    }

    public IRequest doCollect(BaseActivity activity, String apitoken, String uid, String messageId, OnRequestListener<?> onRequestListener) {
        // The address is DO_COLLECT + messageId + "/collect", so messageId "7" gives DO_COLLECT
        // followed by 7/collect?apiToken=; doCompaint uses the same base with "/complain".
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.DO_COLLECT + encode(messageId) + "/collect?apiToken=" + encode(apitoken) + "&uid=" + encode(uid), onRequestListener);
        iRequest.getDefaultRequestBody().setMethod(0);
        return iRequest;
    }

    public IRequest doCompaint(BaseActivity activity, String apitoken, String uid, String messageId, Map<String, Object> hashMap, OnRequestListener<?> onRequestListener) {
        // Unlike doCollect, this passes a map as the body, so it stays on method 1.
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.DO_COLLECT + encode(messageId) + "/complain?apiToken=" + encode(apitoken) + "&uid=" + encode(uid), hashMap, onRequestListener);
        return iRequest;
    }

    /**
     * q is encoded like the other values, so a search for "red shoes" is sent as q=red+shoes.
     */
    public IRequest search(BaseActivity activity, String apitoken, String uid, String q, OnRequestListener<?> onRequestListener) {
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.SEARCH + "?apiToken=" + encode(apitoken) + "&uid=" + encode(uid) + "&q=" + encode(q), onRequestListener);
        iRequest.getDefaultRequestBody().setMethod(0);
        return iRequest;
    }

    /**
     * Profile fields come from the map and go in the body; the token pair goes in the query.
     */
    public IRequest updateInfo(BaseActivity activity, String apitoken, String uid, Map<String, Object> hashMap, OnRequestListener<?> onRequestListener) {
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.UPDATEINFO + "?apiToken=" + encode(apitoken) + "&uid=" + encode(uid), hashMap, onRequestListener);
        return iRequest;

    }

    /**
     * Overloads Object's final no-argument getClass() with different parameters; calling
     * getClass() with no arguments still returns the runtime class.
     */
    public IRequest getClass(BaseActivity activity, String apitoken, String uid, OnRequestListener<?> onRequestListener) {
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.CLASS + "?apiToken=" + encode(apitoken) + "&uid=" + encode(uid), onRequestListener);
        iRequest.getDefaultRequestBody().setMethod(0);
        return iRequest;
    }


    public IRequest getMessage(BaseActivity activity, String apitoken, String uid, OnRequestListener<?> onRequestListener) {
        // Reads from Url.randMessage with the same apiToken and uid GET query as main.
        IRequest iRequest = performRequest(activity, getRequestConfig(), Url.randMessage + "?apiToken=" + encode(apitoken) + "&uid=" + encode(uid), onRequestListener);
        iRequest.getDefaultRequestBody().setMethod(0);
        return iRequest;
    }


}
