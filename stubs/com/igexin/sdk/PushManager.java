// Stand-in for the Getui push SDK's PushManager: hands out this app's push client id, made once and kept in memory,
// and hands it to the app's receiver (action "com.igexin.sdk.action.<PUSH_APPID meta-data>") as the SDK does.
// A message from the Getui server arrives only through deliverPayload, which a test calls.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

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

    /** Starts the push channel; once online the SDK reports the client id to the app's receiver. */
    public void initialize(Context context) {
        Bundle extras = new Bundle();
        extras.putInt(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID);
        extras.putString("clientid", getClientid(context));
        send(context, extras);
    }

    /** Test hook: a pass-through message with this payload arrives from the Getui server. */
    public static void deliverPayload(Context context, byte[] payload) {
        Bundle extras = new Bundle();
        extras.putInt(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA);
        extras.putByteArray("payload", payload);
        send(context, extras);
    }

    private static void send(Context context, Bundle extras) {
        String appId;
        try {
            appId = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("PUSH_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        context.sendBroadcast(new Intent("com.igexin.sdk.action." + appId)
                .setPackage(context.getPackageName()).putExtras(extras));
    }
}
