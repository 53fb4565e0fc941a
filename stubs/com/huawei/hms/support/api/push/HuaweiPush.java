// Stand-in for Huawei HMS's HuaweiPush: getToken hands out this app's push token, made once and kept in memory, to the
// app's PushReceiver (action com.huawei.android.push.intent.REGISTRATION), as HMS does.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.nio.charset.Charset;
import java.util.UUID;

public class HuaweiPush {

    public static final String PUSH_API = "HuaweiPush.API";

    private static String sToken;

    private static synchronized String token() {
        if (sToken == null) {
            // A random UUID made on the device; real HMS gets the token from its servers.
            sToken = UUID.randomUUID().toString().replace("-", "");
        }
        return sToken;
    }

    public static class HuaweiPushApi {

        public static PendingResult<TokenResult> getToken(final HuaweiApiClient client) {
            return new PendingResult<TokenResult>() {
                @Override
                public TokenResult await() {
                    Context context = client.getContext();
                    context.sendBroadcast(new Intent(PushReceiver.ACTION_REGISTRATION).setPackage(context.getPackageName())
                            .putExtra(PushReceiver.EXTRA_TOKEN, token().getBytes(Charset.forName("UTF-8"))));
                    return new TokenResult();
                }
            };
        }
    }
}
