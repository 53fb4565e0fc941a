/*
 * Does double arithmetic through BigDecimal.valueOf, which uses each value's shortest decimal
 * string, so binary rounding noise is avoided; for example, add(0.1, 0.2) gives 0.3 instead of
 * 0.30000000000000004.
 */
package com.health.client.common.utils;

import java.math.BigDecimal;

/**
 * 精确的浮点运算
 */
public class DoubleUtil {

    public static double add(double v1, double v2) {
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * 除法，结果保留scale位小数（四舍五入）
     */
    public static double div(double v1, double v2, int scale) {
        // A v2 of zero throws ArithmeticException.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 四舍五入保留scale位小数
     */
    public static double round(double v, int scale) {
        return BigDecimal.valueOf(v).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
