/*
 * Process-wide registry of live activities, held in a stack whose last element is the current one.
 * Activities are expected to register when created and unregister when destroyed. The finish
 * methods close the current activity, every instance of one class, or all of them, dropping each
 * from the stack as they go. All stack access is synchronized on the single lazily created
 * instance.
 */
package com.health.client.common.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity栈管理
 */
public class AppManager {

    private static AppManager sInstance;
    private final Stack<Activity> mActivityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        mActivityStack.add(activity);
    }

    /**
     * Activity销毁时出栈
     */
    public synchronized void removeActivity(Activity activity) {
        mActivityStack.remove(activity);
    }

    /**
     * 当前（最后压入）的Activity
     */
    public synchronized Activity currentActivity() {
        return mActivityStack.isEmpty() ? null : mActivityStack.lastElement();
    }

    /**
     * 结束当前Activity
     */
    public synchronized void finishActivity() {
        Activity activity = currentActivity();
        if (activity != null) {
            finishActivity(activity);
        }
    }

    public synchronized void finishActivity(Activity activity) {
        mActivityStack.remove(activity);
        // Removing the entry first turns a later removeActivity from the dying activity into a
        // no-op. finish is skipped if one is already under way.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 结束指定类的所有Activity
     */
    public synchronized void finishActivity(Class<?> cls) {
        // Removing through the iterator allows entries to be dropped mid-walk. Only the exact
        // class matches, not subclasses.
        Iterator<Activity> it = mActivityStack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.getClass().equals(cls)) {
                it.remove();
                activity.finish();
            }
        }
    }

    public synchronized void finishAllActivity() {
        for (Activity activity : mActivityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared after the loop because removing inside the for-each would throw
        // ConcurrentModificationException.
        mActivityStack.clear();
    }

    /**
     * 退出应用
     */
    public void AppExit() {
        finishAllActivity();
    }
}
