/*
 * Appends the configured hidden parameters to the request parameter string to form the text to
 * sign; a null on either side counts as empty.
 */
package com.health.client.common.utils;

import com.health.client.common.engine.BaseEngine;

/**
 * 请求签名
 */
public class SignUtil {

    /**
     * 待签名串：排好序的请求参数加上认证时保存的设备指纹
     */
    public static String getUnsignParams(String params) {
        String hideParams = BaseEngine.singleton().getBaseConfig().getHideParams();
        return (params == null ? "" : params) + (hideParams == null ? "" : hideParams);
    }
}
