// Stand-in for MPAndroidChart 2.x Utils: dp/pixel conversion and text measuring.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class Utils {

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Uses the system density with no init step, whereas the library, before Utils.init, returns
     * dp unchanged.
     */
    public static float convertDpToPixel(float dp) {
        return dp * density();
    }

    public static float convertPixelsToDp(float px) {
        return px / density();
    }

    public static FSize calcTextSize(Paint paint, String text) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return new FSize(r.width(), r.height());
    }

    public static float calcTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }
}
