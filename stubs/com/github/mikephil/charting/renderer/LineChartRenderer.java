// Stand-in for MPAndroidChart 2.x LineChartRenderer: draws the visible part of each visible line data set straight
// onto the chart's canvas - lines (drawLinear / drawCubic), point circles (drawExtras), value labels (drawValues)
// and highlight cross lines (drawHighlighted).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Collections;
import java.util.List;

public class LineChartRenderer {

    protected final LineDataProvider mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
    }

    protected List<ILineDataSet> dataSets() {
        LineData data = mChart.getLineData();
        return data == null ? Collections.<ILineDataSet>emptyList() : data.getDataSets();
    }

    public void drawData(Canvas c) {
        for (ILineDataSet set : dataSets()) {
            // Filled areas under a line (isDrawFilledEnabled) are never drawn in this stub, unlike
            // the library, which fills below sets that enable it.
            if (set.isVisible() && set.getEntryCount() > 0 && set.getLineWidth() > 0) {
                mRenderPaint.setColor(set.getColor());
                mRenderPaint.setStrokeWidth(set.getLineWidth());
                if (set.isDrawCubicEnabled()) {
                    drawCubic(c, set);
                } else {
                    drawLinear(c, set);
                }
            }
        }
    }

    /** the pixel position of an entry */
    protected float[] toPixel(ILineDataSet set, Entry e) {
        float[] p = {e.getXIndex(), e.getVal() * mAnimator.getPhaseY()};
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
        return p;
    }

    /** straight lines between neighbouring entries */
    protected void drawLinear(Canvas c, ILineDataSet set) {
        int[] range = getVisibleRange(set);
        int last = Math.min(range[1], set.getEntryCount() - 1);
        Transformer t = mChart.getTransformer(set.getAxisDependency());
        float phaseY = mAnimator.getPhaseY();
        float[] pts = new float[4];
        for (int j = range[0]; j < last; j++) {
            Entry e1 = set.getEntryForIndex(j), e2 = set.getEntryForIndex(j + 1);
            pts[0] = e1.getXIndex();
            pts[1] = e1.getVal() * phaseY;
            pts[2] = e2.getXIndex();
            pts[3] = e2.getVal() * phaseY;
            t.pointValuesToPixel(pts);
            c.drawLine(pts[0], pts[1], pts[2], pts[3], mRenderPaint);
        }
    }

    /** a smooth path through the entries, bending at the middle between neighbours */
    protected void drawCubic(Canvas c, ILineDataSet set) {
        int[] range = getVisibleRange(set);
        int last = Math.min(range[1], set.getEntryCount() - 1);
        Path path = new Path();
        float[] prev = toPixel(set, set.getEntryForIndex(range[0]));
        path.moveTo(prev[0], prev[1]);
        for (int j = range[0] + 1; j <= last; j++) {
            float[] cur = toPixel(set, set.getEntryForIndex(j));
            float midX = (prev[0] + cur[0]) / 2;
            path.cubicTo(midX, prev[1], midX, cur[1], cur[0], cur[1]);
            prev = cur;
        }
        c.drawPath(path, mRenderPaint);
    }

    /** circles on the points of sets with a circle radius */
    public void drawExtras(Canvas c) {
        for (ILineDataSet set : dataSets()) {
            if (!set.isVisible() || set.getEntryCount() == 0 || set.getCircleRadius() <= 0) {
                continue;
            }
            int[] range = getVisibleRange(set);
            float radius = set.getCircleRadius();
            for (int j = range[0]; j <= Math.min(range[1], set.getEntryCount() - 1); j++) {
                float[] p = toPixel(set, set.getEntryForIndex(j));
                if (!mViewPortHandler.isInBoundsX(p[0])) {
                    continue;
                }
                mCirclePaint.setColor(set.getCircleColor());
                c.drawCircle(p[0], p[1], radius, mCirclePaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mCirclePaint.setColor(Color.WHITE);
                    c.drawCircle(p[0], p[1], radius / 2, mCirclePaint);
                }
            }
        }
    }

    /** each value's text above its point, in the set's colour */
    public void drawValues(Canvas c) {
        // Text takes the line colour (getColor) rather than the set's value text colour, and
        // values are drawn at any zoom without the library's check against the chart's maximum
        // visible value count.
        List<ILineDataSet> sets = dataSets();
        for (int i = 0; i < sets.size(); i++) {
            ILineDataSet set = sets.get(i);
            if (!set.isVisible() || !set.isDrawValuesEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            mValuePaint.setColor(set.getColor());
            mValuePaint.setTextSize(set.getValueTextSize());
            float lift = set.getCircleRadius() + Utils.convertDpToPixel(4f);
            int[] range = getVisibleRange(set);
            for (int j = range[0]; j <= Math.min(range[1], set.getEntryCount() - 1); j++) {
                Entry e = set.getEntryForIndex(j);
                float[] p = toPixel(set, e);
                if (!mViewPortHandler.isInBoundsX(p[0])) {
                    continue;
                }
                String text = set.getValueFormatter().getFormattedValue(e.getVal(), e, i, mViewPortHandler);
                c.drawText(text, p[0], p[1] - lift, mValuePaint);
            }
        }
    }

    /** a vertical and a horizontal line through each highlighted entry, in its set's highlight colour */
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        // Both cross lines are always drawn at a fixed 1dp width, while the library uses the set's
        // highlight line width and its switches for the vertical and horizontal indicators.
        LineData data = mChart.getLineData();
        for (Highlight h : indices) {
            ILineDataSet set = data == null || h == null ? null : data.getDataSetByIndex(h.getDataSetIndex());
            Entry e = set == null || !set.isVisible() ? null : set.getEntryForXIndex(h.getXIndex());
            if (e == null || e.getXIndex() != h.getXIndex()) {
                continue;
            }
            float[] p = toPixel(set, e);
            mHighlightPaint.setColor(set.getHighLightColor());
            c.drawLine(p[0], mViewPortHandler.contentTop(), p[0], mViewPortHandler.contentBottom(), mHighlightPaint);
            c.drawLine(mViewPortHandler.contentLeft(), p[1], mViewPortHandler.contentRight(), p[1], mHighlightPaint);
        }
    }

    /** this stand-in draws straight onto the view's canvas and keeps no bitmap, so there is nothing to release */
    public void releaseBitmap() {
    }

    /**
     * [first, last] entry indices to draw: from the entry just before the lowest visible x index to the one just
     * after the highest (last may equal the entry count).
     */
    protected int[] getVisibleRange(ILineDataSet set) {
        Entry from = set.getEntryForXIndex(mChart.getLowestVisibleXIndex());
        Entry to = set.getEntryForXIndex(mChart.getHighestVisibleXIndex());
        int min = Math.max(set.getEntryIndex(from) - 1, 0);
        int max = Math.min(set.getEntryIndex(to) + 1, set.getEntryCount());
        return new int[]{min, Math.max(min, max)};
    }
}
