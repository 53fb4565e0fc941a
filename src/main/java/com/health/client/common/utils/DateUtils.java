/*
 * Compares dates either as exact instants or by calendar day, and measures the gap in whole
 * minutes. Day comparison truncates both dates to midnight in the default time zone and then
 * reuses the instant comparison.
 */
package com.health.client.common.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期比较
 */
public class DateUtils {

    /**
     * @return 0 相同，1 date1晚于date2，2 date1早于date2
     */
    public static int compareTime(Date date1, Date date2) {
        int c = date1.compareTo(date2);
        return c == 0 ? 0 : (c > 0 ? 1 : 2);
    }

    /**
     * 按自然日比较
     * @return 0 同一天，1 date1晚于date2，2 date1早于date2
     */
    public static int compareDay(Date date1, Date date2) {
        return compareTime(dayStart(date1), dayStart(date2));
    }

    /**
     * @return date2 - date1 相差的分钟数
     */
    public static long compareDateMin(Date date1, Date date2) {
        // Integer division truncates toward zero, so 90 seconds gives 1 and minus 90 seconds gives
        // -1.
        return (date2.getTime() - date1.getTime()) / (60 * 1000);
    }

    private static Date dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
