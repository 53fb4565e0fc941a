// Stand-in for the Xiaomi push SDK's XMPushService: the push connection service. Not served here;
// the app only switches it on and off.
package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XMPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
