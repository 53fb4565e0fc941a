/*
 * Registers the device with one push service chosen from the phone brand and reports which one was
 * chosen. The other two services are disabled first, so only the chosen one stays enabled. Also
 * holds a step-service hook that builds a model-to-brand table and always reports success.
 */
package com.health.client.user.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.health.client.user.engine.Config;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.push.PushUtils;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.push.RongPushClient;
import io.rong.push.platform.HMSConnectManager;

import java.util.HashMap;

public class DeviceUtil {

    /**
     * Context handed to PushUtils and to every push SDK call.
     */
    private Context mContext;

    public DeviceUtil(Context context){
        this.mContext = context;
    }

    /**
     * 2: getui
     * 3: xiaomi
     * 4: HuaWei
     * @return
     */
    public int registerPush() {
        // Brand matching: "Xiaomi" ignores case and "Huawei" ignores case, but "honor" must match
        // exactly. A brand of "HONOR" therefore falls through to the Getui branch and returns 2.
        int result = 2;

        PushUtils pushUtils = new PushUtils(mContext);
        Config config = PTEngine.singleton().getConfig();

        if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
            pushUtils.disableGetuiPush();
            pushUtils.disableHuaweiPush();
            pushUtils.enableXiaomiPush();
            MiPushClient.registerPush(mContext,"YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            RongPushClient.registerMiPush(mContext,"YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            // The Xiaomi registration id is stored in the config right after registering; the
            // Huawei branch stores no client id.
            config.setPushClientId(MiPushClient.getRegId(mContext));
            result = 3;
        }else if (Build.BRAND.equalsIgnoreCase("Huawei") || Build.BRAND.equals("honor")) {
            pushUtils.disableGetuiPush();
            pushUtils.disableXiaomiPush();
            pushUtils.enableHuaweiPush();
            //连接华为HMS
            new HuaweiApiClient.Builder(mContext)
                    .addApi(HuaweiPush.PUSH_API) //指定需要使用的Openapi
                    .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected() {
                            //当Api连接成功时，调用该方法
                            new Thread() {
                                @Override
                                public void run() {
                                    // The token is requested through the client held by
                                    // HMSConnectManager, not the one built here. await blocks
                                    // until the request finishes, so it runs on its own thread and
                                    // keeps the callback thread free.
                                    PendingResult<TokenResult> tokenResult =
                                            HuaweiPush.HuaweiPushApi.getToken(HMSConnectManager.huaweiApiClient);
                                    tokenResult.await();
                                }
                            }.start();
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            //当前api中断连接时调用此方法
                        }
                    })
                    .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            //当前Api连接失败时调用此方法
                        }
                    }).build();
            // The RongPushClient Huawei registration is made right away and does not wait for the
            // connection callback.
            RongPushClient.registerHWPush(mContext);
            result = 4;
        } else {
            pushUtils.disableXiaomiPush();
            pushUtils.disableHuaweiPush();
            pushUtils.enableGetuiPush();
            // Getui is initialised before its client id is read and stored in the config.
            PushManager pushManager = PushManager.getInstance();
            pushManager.initialize(mContext);
            config.setPushClientId(pushManager.getClientid(mContext));
            result = 2;
        }
        return result;
    }

    /**
     * Always returns true; the brand map is built and discarded.
     */
    public boolean registerStepService() {
        boolean result = true;
        modelBrandMap();

        return result;
    }

    private HashMap<String, String> modelBrandMap() {

        // Maps a device model code to its brand; it holds one entry.
        HashMap<String, String> brandMap = new HashMap<String, String>();
        brandMap.put("SM-G935V", "Samsung");
        return brandMap;
    }
}
