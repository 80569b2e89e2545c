/*
 * Stand-in for the XDroidRequest library's request queue (see XDroidRequest): runs each added
 * request on a worker thread once the main thread's current work has ended.
 */
package com.xdroid.request.extension;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.xdroid.request.extension.interfaces.OnRequestListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    public RequestQueue(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The request is sent from a later main-thread turn, so settings that the caller makes after
     * adding it (such as the method) still count.
     */
    public void add(final XDroidRequest<?> request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnRequestListener<?> listener = request.getOnRequestListener();
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    listener.onRequestFailed("无网络");
                    return;
                }
                listener.onRequestPrepare();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        request.perform(mainHandler);
                    }
                });
            }
        });
    }
}
