// Stand-in for Huawei HMS's PendingResult: a call whose result await() waits for.
package com.huawei.hms.support.api.client;

public abstract class PendingResult<R> {

    public abstract R await();
}
