package com.solrovo.base;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * @des Activity栈管理
 */
public class AppManager {
    private static Stack<Activity> mActivityStack = new Stack<Activity>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public static Stack<Activity> getmActivityStack() {
        return mActivityStack;
    }

    public void addActivity(Activity activity) {
        mActivityStack.add(activity);
    }

    /**
     * Finishes the activity on top of the stack and removes it.
     */
    public void killTopActivity() {
        if (!mActivityStack.isEmpty()) {
            mActivityStack.pop().finish();
        }
    }

    /**
     * Finishes every activity in the stack, then ends the process.
     */
    public void AppExit(Context context) {
        while (!mActivityStack.isEmpty()) {
            mActivityStack.pop().finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
