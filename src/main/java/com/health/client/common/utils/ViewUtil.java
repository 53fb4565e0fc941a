/*
 * Static layout helpers: dp and pixel conversion using the screen density, margin setting on a
 * view, and measuring the pixel width of text drawn at a given sp size.
 */
package com.health.client.common.utils;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 尺寸换算与布局辅助
 */
public class ViewUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values. For
        // example, 3dp at density 1.5 gives 4.5 + 0.5 = 5, where plain truncation would give 4.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static void setMargins(View v, int left, int top, int right, int bottom) {
        // Only views whose layout params support margins are changed; other views are left as they
        // are and are not laid out again.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }

    /**
     * 文字以textSize(sp)绘制时的宽度(px)
     */
    public static float getTextWidth(Context context, String text, int textSize) {
        Paint paint = new Paint();
        // The sp size is scaled by both the density and the user's font scale before the text is
        // measured.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                context.getResources().getDisplayMetrics()));
        return paint.measureText(text);
    }
}
