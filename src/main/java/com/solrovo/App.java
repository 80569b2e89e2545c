package com.solrovo;

import android.app.Application;

import com.solrovo.request.RequestManager;

/**
 * Installs the crash report for every thread and prepares the request queue.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler(this));
        RequestManager.getInstance().init(this);
    }
}
