// Stand-in for the Xiaomi push SDK's MiPushClient: hands out this app's registration id, made once and kept in memory.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {

    private static String sRegId;

    public static synchronized String getRegId(Context context) {
        if (sRegId == null) {
            sRegId = UUID.randomUUID().toString().replace("-", "");
        }
        return sRegId;
    }
}
