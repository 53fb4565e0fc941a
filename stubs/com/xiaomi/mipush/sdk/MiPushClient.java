// Stand-in for the Xiaomi push SDK's MiPushClient: hands out this app's registration id, made once and kept in memory,
// and reports it to the app's PushMessageReceiver (action com.xiaomi.mipush.RECEIVE_MESSAGE) on registerPush, as
// the SDK does. A message from the Xiaomi server arrives only through deliverNotificationClicked, which a test calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_MESSAGE = "mipush_payload";

    private static String sRegId;

    public static synchronized String getRegId(Context context) {
        if (sRegId == null) {
            sRegId = UUID.randomUUID().toString().replace("-", "");
        }
        return sRegId;
    }

    public static void registerPush(Context context, String appId, String appKey) {
        send(context, new MiPushCommandMessage(COMMAND_REGISTER, ErrorCode.SUCCESS,
                Collections.singletonList(getRegId(context))));
    }

    /** Test hook: the user taps a notification pushed by the Xiaomi server with this content. */
    public static void deliverNotificationClicked(Context context, String content) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        send(context, message);
    }

    private static void send(Context context, Serializable message) {
        context.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(EXTRA_MESSAGE, message));
    }
}
