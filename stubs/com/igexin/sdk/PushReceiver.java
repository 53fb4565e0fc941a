// Stand-in for the Getui push SDK's PushReceiver: the SDK's own receiver of system events that keeps its service
// alive. There is no Getui service on this side, so it has nothing to do; the app only switches it on and off.
package com.igexin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
