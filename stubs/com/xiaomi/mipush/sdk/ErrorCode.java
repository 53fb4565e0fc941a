// Stand-in for the Xiaomi push SDK's ErrorCode: result codes of its commands.
package com.xiaomi.mipush.sdk;

public class ErrorCode {
    public static final long SUCCESS = 0L;
}
