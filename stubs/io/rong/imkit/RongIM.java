// Stand-in for RongCloud IMKit's RongIM: the IM kit entry point. Connecting is done by RongIMClient;
// the user-info cache and the voice-message length limit are kept in memory.
package io.rong.imkit;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static final RongIM sInstance = new RongIM();

    private final Map<String, UserInfo> mUserInfoCache = new HashMap<String, UserInfo>();
    private int mMaxVoiceDuration = 60; // seconds

    public static RongIM getInstance() {
        return sInstance;
    }

    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        return RongIMClient.connect(token, callback);
    }

    public synchronized void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null) {
            mUserInfoCache.put(userInfo.getUserId(), userInfo);
        }
    }

    public void setMaxVoiceDurationg(int seconds) {
        mMaxVoiceDuration = seconds;
    }
}
