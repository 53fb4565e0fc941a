// Stand-in for the Getui push SDK's PushService: the long-lived push connection service. Not served here;
// the app only switches it on and off.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
