// Stand-in for RongCloud's HMSReceiver: RongCloud's own Huawei push receiver. It would hand the token to the
// RongCloud server, which is not served here, so it keeps the base receiver's behaviour.
package io.rong.push.platform;

import com.huawei.hms.support.api.push.PushReceiver;

public class HMSReceiver extends PushReceiver {
}
