package com.health.client.user;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * For screens that host Activities through LocalActivityManager (My Health's tabs): on Robolectric's SDK 35 its
 * SDK-sandbox check needs a system context. Use with {@code @Config(shadows = NoSdkSandbox.class)}.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandbox {
    /**
     * Every intent counts as an ordinary one, so the check never needs the system context that
     * Robolectric lacks.
     */
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
