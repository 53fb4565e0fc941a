package com.health.client.common.view.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Line renderer of the record charts (BloodLineChartBasic, and through subclasses New and Whr): besides the lines it
 * draws the icons flagged on ExternEntry points - symptom above (ICON_UP) or below (ICON_DOWN) the point, advice two
 * rows above it (ICON_UP2) - and remembers the x range drawn last. The charts hit-test the icons with the same rects.
 */
public class ExternLineChartRendererBasic extends ExternLineChartRendererSingle {

    private static final int COLOR_SYMPTOM = Color.parseColor("#ff9d3f");
    private static final int COLOR_ADVICE = Color.parseColor("#56c7d9");

    private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mIconWidth;
    private float mIconOffset;
    private int mMinX;
    private int mMaxX;

    public ExternLineChartRendererBasic(Context context, LineDataProvider chart, ChartAnimator animator,
                                        ViewPortHandler viewPortHandler) {
        super(context, chart, animator, viewPortHandler);
        mIconPaint.setTextAlign(Paint.Align.CENTER);
        mIconPaint.setFakeBoldText(true);
    }

    /** icon size in dp */
    public void setIconWidth(float width) {
        mIconWidth = Utils.convertDpToPixel(width);
    }

    public float getIconWidth() {
        return mIconWidth;
    }

    /** gap between a point and its icon, in dp */
    public void setIconOffset(float offset) {
        mIconOffset = Utils.convertDpToPixel(offset);
    }

    public float getIconOffset() {
        return mIconOffset;
    }

    /** lowest x index on screen at the last drawing */
    public int getMinX() {
        return mMinX;
    }

    /** highest x index on screen at the last drawing */
    public int getMaxX() {
        return mMaxX;
    }

    @Override
    public void drawData(Canvas c) {
        mMinX = mChart.getLowestVisibleXIndex();
        mMaxX = mChart.getHighestVisibleXIndex();
        super.drawData(c);
    }

    /** rect of the icon of the entry at xIndex; mode ICON_UP, ICON_DOWN or (otherwise) the advice row */
    public RectF getIconRectForXIndex(ILineDataSet dataSet, int xIndex, int mode) {
        return iconRect(dataSet, dataSet.getEntryForXIndex(xIndex), mode);
    }

    private RectF iconRect(ILineDataSet dataSet, Entry e, int mode) {
        float[] p = toPixel(dataSet, e);
        float top;
        if (mode == ExternEntry.ICON_UP) {
            top = p[1] - mIconWidth - mIconOffset;
        } else if (mode == ExternEntry.ICON_DOWN) {
            top = p[1] + mIconOffset;
        } else {
            top = p[1] - (mIconWidth + mIconOffset) * 2;
        }
        float left = p[0] - mIconWidth / 2;
        return new RectF(left, top, left + mIconWidth, top + mIconWidth);
    }

    @Override
    public void drawExtras(Canvas c) {
        super.drawExtras(c);
        for (ILineDataSet set : dataSets()) {
            if (!set.isVisible() || set.getEntryCount() == 0) {
                continue;
            }
            int[] range = getPlottedIndexRange(set);
            for (int i = range[0]; i <= Math.min(range[1], set.getEntryCount() - 1); i++) {
                Entry e = set.getEntryForIndex(i);
                int flags = e instanceof ExternEntry ? ((ExternEntry) e).getIconFlagMode() : 0;
                if ((flags & ExternEntry.ICON_UP) != 0) {
                    drawIcon(c, iconRect(set, e, ExternEntry.ICON_UP), COLOR_SYMPTOM, "!");
                }
                if ((flags & ExternEntry.ICON_DOWN) != 0) {
                    drawIcon(c, iconRect(set, e, ExternEntry.ICON_DOWN), COLOR_SYMPTOM, "!");
                }
                if ((flags & ExternEntry.ICON_UP2) != 0) {
                    drawIcon(c, iconRect(set, e, ExternEntry.ICON_UP2), COLOR_ADVICE, "i");
                }
            }
        }
    }

    /** a round badge with a white sign, only when it is within the content */
    private void drawIcon(Canvas c, RectF rect, int color, String sign) {
        if (!mViewPortHandler.isInBoundsX(rect.centerX())) {
            return;
        }
        mIconPaint.setColor(color);
        c.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, mIconPaint);
        mIconPaint.setColor(Color.WHITE);
        mIconPaint.setTextSize(rect.height() * 0.7f);
        c.drawText(sign, rect.centerX(), rect.centerY() - (mIconPaint.ascent() + mIconPaint.descent()) / 2, mIconPaint);
    }
}
