// Stand-in for Huawei HMS's push PushReceiver: turns HMS broadcasts into the callbacks apps override.
// Messages from the Huawei server arrive only through deliverPushMsg / deliverNotificationOpened, which tests call.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.Charset;

public abstract class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    static final String EXTRA_TOKEN = "device_token";
    static final String EXTRA_MSG = "msg_data";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            onToken(context, new String(intent.getByteArrayExtra(EXTRA_TOKEN), Charset.forName("UTF-8")), extras);
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            onPushMsg(context, intent.getByteArrayExtra(EXTRA_MSG), extras);
        } else if (ACTION_CLICK.equals(intent.getAction())) {
            onEvent(context, Event.NOTIFICATION_OPENED, extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }

    /** Test hook: a pass-through message arrives from the Huawei push server. */
    public static void deliverPushMsg(Context context, byte[] msg) {
        context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName()).putExtra(EXTRA_MSG, msg));
    }

    /** Test hook: the user opens notification notifyId, whose message (HMS's "pushMsg" text) is pushMsg. */
    public static void deliverNotificationOpened(Context context, String pushMsg, int notifyId) {
        context.sendBroadcast(new Intent(ACTION_CLICK).setPackage(context.getPackageName())
                .putExtra("pushMsg", pushMsg).putExtra("pushNotifyId", notifyId));
    }
}
