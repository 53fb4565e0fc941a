// Stand-in for the Getui push SDK's PushManager: hands out this app's push client id, made once and kept in memory.
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {

    private static final PushManager sInstance = new PushManager();

    private String mClientId;

    public static PushManager getInstance() {
        return sInstance;
    }

    public synchronized String getClientid(Context context) {
        if (mClientId == null) {
            mClientId = UUID.randomUUID().toString().replace("-", "");
        }
        return mClientId;
    }
}
