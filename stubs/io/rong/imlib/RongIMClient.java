// Stand-in for RongCloud IMLib's RongIMClient: the app's IM connection. Connection state is kept in memory;
// a non-empty token is accepted, an empty one is refused. Callbacks run on the main thread, as in the SDK.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RongIMClient {

    private static final RongIMClient sInstance = new RongIMClient();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private String mToken; // token of the current connection, null when not connected

    public static RongIMClient getInstance() {
        return sInstance;
    }

    /**
     * Connects with an IM token and reports the outcome to the callback.
     */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final boolean accepted = !TextUtils.isEmpty(token);
        synchronized (sInstance) {
            sInstance.mToken = accepted ? token : null;
        }
        if (callback != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (accepted) {
                        // the user id behind a token is not known to this stand-in yet
                        callback.onSuccess(null);
                    } else {
                        callback.onTokenIncorrect();
                    }
                }
            });
        }
        return sInstance;
    }

    public synchronized void logout() {
        mToken = null;
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    /** Error codes given to ResultCallback.onError; none arise in this stand-in yet. */
    public enum ErrorCode {
    }
}
