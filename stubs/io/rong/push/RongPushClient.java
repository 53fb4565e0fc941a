// Stand-in for RongCloud's RongPushClient: routes RongCloud's offline pushes through the phone maker's channel.
// Xiaomi: registers MiPush with the given app id/key. Huawei: makes the HMS client and asks HMS for the push token.
package io.rong.push;

import android.content.Context;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.push.platform.HMSConnectManager;

public class RongPushClient {

    public static void registerMiPush(Context context, String appId, String appKey) {
        MiPushClient.registerPush(context, appId, appKey);
    }

    public static void registerHWPush(Context context) {
        HMSConnectManager.huaweiApiClient = new HuaweiApiClient.Builder(context).addApi(HuaweiPush.PUSH_API).build();
        HuaweiPush.HuaweiPushApi.getToken(HMSConnectManager.huaweiApiClient).await();
    }
}
