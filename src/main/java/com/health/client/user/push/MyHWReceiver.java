/*
 * Handles Huawei push callbacks. It logs the channel state and stores the registration token as
 * the push client id in the engine config. It logs pass-through messages without acting on them.
 * When a notification is opened or its button is clicked, it cancels that notification, parses the
 * payload into a `PushInfo` with the Gson built in the constructor, and hands it to
 * `PushUtils.pushMsgJump`.
 */
package com.health.client.user.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.health.client.common.utils.GsonUtil;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.push.PushInfo;
import com.huawei.hms.support.api.push.PushReceiver;

/**
 * 名称：MyHWReceiver
 * 描述：华为消息推送receiver
 */
public class MyHWReceiver extends PushReceiver {

    private Handler handler;
    private Gson mGson;

    public MyHWReceiver() {
        mGson = GsonUtil.createGson();
    }

    public void showPushMessage(final int type, final String str) {

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg1) {
                super.handleMessage(msg1);
                Message message = handler.obtainMessage();
                message.what = type;
                message.obj = str;
                handler.sendMessageDelayed(message, 1);
            }
        };
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            String text = "查询push通道状态： " + (pushState ? "已连接" : "未连接");
            Log.d("PushLog", text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当调用 connect接口时，会触发onToken函数，然后返回token
     **/
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        extras.getString("belongId");

        // The `belongId` lookup above has no effect; only the token is kept.
        PTEngine.singleton().getConfig().setPushClientId(token);
        Log.e("HWToken-----",token);
    }

    /**
     * 接收透传消息的函数
     **/
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = new String(msg, "UTF-8");
            String text = "收到一条Push消息： " + content;
            Log.d("HWReceiver---", text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false after logging, so the payload is not handled here.
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            // A missing id reads as 0, so only a real id cancels a notification.
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            try {
                String content = extras.getString("pushMsg");
                Log.d("HWReceiver---", String.valueOf(content));

                // strip the wrapper around the JSON payload
                content = content.substring(13,content.length()-2);
                // A null or too-short `pushMsg` and any parse failure are caught and logged. In
                // those cases no jump happens, but `super.onEvent` still runs.
                PushInfo pushInfo = mGson.fromJson(content,PushInfo.class);
                PushUtils pushUtils = new PushUtils(context);
                pushUtils.pushMsgJump(pushInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs for every event, whether handled above or not.
        super.onEvent(context, event, extras);
    }



}
