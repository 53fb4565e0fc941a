/*
 * Handles broadcasts from the Getui push SDK in two ways. A client-id broadcast stores the id in
 * the engine config. A message broadcast decodes its byte payload as UTF-8 text, parses it with
 * Gson into PushInfo and hands it to PushUtils.pushMsgJump. An intent without extras, or with any
 * other action code, is ignored.
 */
package com.health.client.user.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.health.client.common.utils.GsonUtil;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.push.PushInfo;
import com.igexin.sdk.PushConsts;

import java.nio.charset.Charset;

/**
 * 名称：MyGTReceiver
 * 描述：个推消息推送receiver
 */
public class MyGTReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // The action code picks the branch; any code other than the two handled falls through the
        // switch with no effect.
        switch (bundle.getInt(PushConsts.CMD_ACTION)) {
            case PushConsts.GET_CLIENTID:
                String clientId = bundle.getString("clientid");
                PTEngine.singleton().getConfig().setPushClientId(clientId);
                Log.e("GTClientId-----", clientId);
                break;
            case PushConsts.GET_MSG_DATA:
                // 透传内容即 PushInfo 的 JSON
                byte[] payload = bundle.getByteArray("payload");
                // A message broadcast without a payload is dropped silently.
                if (payload != null) {
                    String content = new String(payload, Charset.forName("UTF-8"));
                    Log.d("GTReceiver---", content);
                    // The whole payload must be one PushInfo JSON object; Gson throws if the text
                    // is not valid JSON.
                    PushInfo pushInfo = GsonUtil.createGson().fromJson(content, PushInfo.class);
                    new PushUtils(context).pushMsgJump(pushInfo);
                }
                break;
        }
    }
}
