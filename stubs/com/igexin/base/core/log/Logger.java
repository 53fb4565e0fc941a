// Stand-in for the Getui SDK's internal Logger: writes to logcat.
package com.igexin.base.core.log;

import android.util.Log;

public class Logger {

    public static void log(String msg) {
        Log.d("Getui", msg);
    }
}
