/*
 * Thin wrappers over Android's debug and error log that pass a null message as the text "null".
 */
package com.health.client.common.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class PTLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
