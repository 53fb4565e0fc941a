/*
 * Adapts Xiaomi push callbacks to the app. A successful register result saves its first argument
 * as the push client id in the engine config, through the same setter MyGTReceiver uses. A clicked
 * notification's content is parsed with Gson as PushInfo JSON and passed to PushUtils.pushMsgJump.
 */
package com.health.client.user.push;

import android.content.Context;
import android.util.Log;

import com.health.client.common.utils.GsonUtil;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.push.PushInfo;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 名称：MyXMReceiver
 * 描述：小米消息推送receiver
 */
public class MyXMReceiver extends PushMessageReceiver {

    /**
     * 注册结果：成功时保存 regId
     **/
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        List<String> arguments = message.getCommandArguments();
        // All three checks must hold: the command is register, it succeeded, and it carries at
        // least one argument. The size check guards the get(0) calls below.
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())
                && message.getResultCode() == ErrorCode.SUCCESS && arguments.size() > 0) {
            PTEngine.singleton().getConfig().setPushClientId(arguments.get(0));
            Log.e("XMRegId-----", arguments.get(0));
        }
    }

    /**
     * 点击通知：内容即 PushInfo 的 JSON
     **/
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        String content = message.getContent();
        Log.d("XMReceiver---", content);
        // Same parse-and-jump path as the Getui message branch, so both push channels share one
        // PushInfo format.
        PushInfo pushInfo = GsonUtil.createGson().fromJson(content, PushInfo.class);
        new PushUtils(context).pushMsgJump(pushInfo);
    }
}
