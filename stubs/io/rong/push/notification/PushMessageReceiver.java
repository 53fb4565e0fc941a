// Stand-in for RongCloud's push PushMessageReceiver: turns RongCloud's push broadcasts
// (io.rong.push.intent.MESSAGE_ARRIVED / MESSAGE_CLICKED) into the callbacks apps override.
// A push arrives only through deliver, which a test calls.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    static final String ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage message = (PushNotificationMessage) intent.getSerializableExtra("message");
        if (ACTION_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (ACTION_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, message);
        }
    }

    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);

    /** Test hook: an offline IM push arrives (clicked = false) or the user taps its notification (clicked = true). */
    public static void deliver(Context context, PushNotificationMessage message, boolean clicked) {
        context.sendBroadcast(new Intent(clicked ? ACTION_CLICKED : ACTION_ARRIVED)
                .setPackage(context.getPackageName()).putExtra("message", message));
    }
}
