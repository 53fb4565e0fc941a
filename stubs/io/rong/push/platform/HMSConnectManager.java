// Stand-in for RongCloud's HMSConnectManager: holds the HMS client that RongPushClient.registerHWPush makes.
package io.rong.push.platform;

import com.huawei.hms.api.HuaweiApiClient;

public class HMSConnectManager {

    public static HuaweiApiClient huaweiApiClient;
}
