/*
 * Formats an epoch-millisecond time as "year.month.day hour:minute" text in the device's default
 * time zone.
 */
package com.health.client.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 输入校验与格式化
 */
public class ValidateUtils {

    /**
     * 把选中的时间转为输入框使用的格式
     */
    public static String checkedTime(long time) {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(time));
    }
}
