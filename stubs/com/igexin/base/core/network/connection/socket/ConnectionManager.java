// Stand-in for the Getui SDK's socket ConnectionManager (the push connection, not served here): the members its
// ConnectionListener uses. It logs finished writes; close() drops the messages still queued on its handler.
package com.igexin.base.core.network.connection.socket;

import android.os.Handler;
import android.os.Looper;

import com.igexin.base.core.log.Logger;

public class ConnectionManager {

    static final String TAG = "ConnectionManager";

    final Handler handler = new Handler(Looper.getMainLooper());

    void handleWritten(WriteRequest request) {
        Logger.log(TAG + "|written " + request);
    }

    void close() {
        handler.removeCallbacksAndMessages(null);
    }
}
