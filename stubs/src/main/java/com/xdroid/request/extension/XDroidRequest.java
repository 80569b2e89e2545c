/*
 * Stand-in for the XDroidRequest library (com.xdroid.request.extension), which no registry here
 * serves: a request and its sending over HttpURLConnection, with only the members this app calls.
 */
package com.xdroid.request.extension;

import android.content.Context;
import android.os.Handler;

import com.xdroid.request.extension.config.CacheConfig;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.config.Priority;
import com.xdroid.request.extension.interfaces.OnRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class XDroidRequest<T> {
    private final RequestBody requestBody = new RequestBody();
    private String url;
    private OnRequestListener<T> onRequestListener;
    private HttpURLConnection connection;

    public XDroidRequest(Context context) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The queue runs requests in the order added and keeps no cache: a tag, priority and cache settings change nothing. */
    public void setTag(Object tag) {
    }

    public void setPriority(Priority priority) {
    }

    public void setCacheConfig(CacheConfig cacheConfig) {
    }

    public void setOnRequestListener(OnRequestListener<T> onRequestListener) {
        this.onRequestListener = onRequestListener;
    }

    public OnRequestListener<T> getOnRequestListener() {
        return onRequestListener;
    }

    public RequestBody getDefaultRequestBody() {
        return requestBody;
    }

    /** The connection of the finished request, with the server's response headers. */
    public HttpURLConnection getHttpURLConnection() {
        return connection;
    }

    /** Sends the request on the calling thread, then hands the outcome to the listener on mainHandler. */
    void perform(Handler mainHandler) {
        String body = null;
        String error = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            for (Map.Entry<String, String> header : requestBody.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (requestBody.getMethod() == RequestBody.POST) {
                requestBody.write(connection);
            }
            int code = connection.getResponseCode();
            if (code / 100 == 2) {
                body = read(connection.getInputStream());
            } else {
                error = "HTTP " + code + " " + connection.getResponseMessage();
            }
        } catch (IOException e) {
            error = e.toString();
        }
        final String response = body;
        final String failure = error;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    onRequestListener.onDone(XDroidRequest.this, response, DataType.NETWORK);
                } else {
                    onRequestListener.onRequestFailed(failure);
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
