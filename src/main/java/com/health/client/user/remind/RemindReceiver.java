/*
 * Handles the reminder alarm broadcast. onReceive reads the reminder's content, id and time from
 * the intent extras and passes them on only when all three are present and the id is positive.
 * addNotification then posts an auto-cancelling notification that opens Launcher when tapped.
 */
package com.health.client.user.remind;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.health.client.user.R;
import com.health.client.user.activity.Launcher;

/**
 * 闹钟广播
 */
public class RemindReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MyTag", "onclock......................");
        String title = intent.getStringExtra("data");
        int position = intent.getIntExtra("id", 0);
        String ticker = intent.getStringExtra("time");
        // A missing extra yields null text or the default id 0, so such broadcasts post nothing.
        if (!TextUtils.isEmpty(title) && position > 0 && !TextUtils.isEmpty(ticker)) {
            this.addNotification(position, ticker, title, context);
        }
    }

    /**
     * 创建提醒通知，点击后打开启动页
     */
    private void addNotification(int position, String ticker, String content, Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 定义Notification的各种属性
        int icon = R.mipmap.ic_launcher;
        CharSequence tickerText = "";
        CharSequence contentTitle = context.getString(R.string.str_my_remind);
        CharSequence contentText = content;
        tickerText = content;
        // Launcher receives PushJumpFlag true and PushType 99 with this intent.
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context has no activity task to
        // start into.
        Intent notificationIntent = new Intent(context, Launcher.class);

        notificationIntent.putExtra("PushJumpFlag", true);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("PushType", 99);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every reminder notification share one
        // PendingIntent whose extras are overwritten, and here those extras are always the same.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification n = new Notification.Builder(context)
                .setTicker(context.getString(R.string.app_name) + ":" + tickerText).setAutoCancel(true)
                .setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent)
                .setSmallIcon(icon).setWhen(System.currentTimeMillis()).build();
        // 通过通知管理器来发起通知，不同的id对应不同的通知
        mNotificationManager.notify(position, n);
    }
}
