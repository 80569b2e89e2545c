/*
 * Stand-in for the XDroidRequest library's request callbacks (see XDroidRequest); all of them run
 * on the main thread.
 */
package com.xdroid.request.extension.interfaces;

import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.cache.CacheData;
import com.xdroid.request.extension.config.DataType;

public interface OnRequestListener<T> {
    /** Before the request is sent. */
    void onRequestPrepare();

    void onRequestFinish(String response);

    /** The request could not be sent, or the server did not answer with a 2xx status. */
    void onRequestFailed(String error);

    void onCacheDataLoadFinish(CacheData cacheData);

    /** The body of a 2xx answer. */
    void onDone(XDroidRequest<?> request, String response, DataType dataType);
}
