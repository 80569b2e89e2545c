/*
 * Holds one shared request queue and two cache configurations for the whole process, reached
 * through getInstance. The queue exists only after init; getRequestQueue returns null before that.
 */
package com.solrovo.request;

import android.content.Context;

import com.xdroid.request.extension.RequestQueue;
import com.xdroid.request.extension.config.CacheConfig;

/**
 * @des 请求队列与缓存配置
 */
public class RequestManager {
    private RequestQueue mRequestQueue;
    private final CacheConfig mCacheRequestConfig = new CacheConfig();
    private final CacheConfig mRequestConfig = new CacheConfig();

    private RequestManager() {
    }

    /**
     * The nested holder class creates the instance on the first call to getInstance, and class
     * initialization makes that creation happen only once.
     */
    private static class RequestManagerHolder {
        public static final RequestManager INSTANCE = new RequestManager();
    }

    public static RequestManager getInstance() {
        return RequestManagerHolder.INSTANCE;
    }

    /**
     * Called once by the Application before any request is made.
     */
    public void init(Context context) {
        mRequestQueue = new RequestQueue(context);
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public CacheConfig getCacheRequestConfig() {
        return mCacheRequestConfig;
    }

    public CacheConfig getRequestConfig() {
        return mRequestConfig;
    }
}
