// Stand-in for MPAndroidChart 2.x LegendRenderer: takes labels and colours from the data sets and draws one
// form + label per labelled set in a row above (centred) or below (from the left) the chart.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class LegendRenderer {

    protected final ViewPortHandler mViewPortHandler;
    protected Legend mLegend;
    protected final Paint mLegendLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLegendFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LegendRenderer(ViewPortHandler viewPortHandler, Legend legend) {
        mViewPortHandler = viewPortHandler;
        mLegend = legend;
        mLegendLabelPaint.setTextSize(legend.getTextSize());
        mLegendFormPaint.setStrokeWidth(Utils.convertDpToPixel(2f));
    }

    /**
     * Each data set gives exactly one label and its single colour (getColor) here, whereas the
     * library's computeLegend also splits multi-colour, stacked bar and pie sets into several
     * legend entries.
     */
    public void computeLegend(ChartData<?> data) {
        if (!mLegend.isLegendCustom()) {
            List<String> labels = new ArrayList<String>();
            List<Integer> colors = new ArrayList<Integer>();
            for (int i = 0; i < data.getDataSetCount(); i++) {
                IDataSet<?> set = data.getDataSetByIndex(i);
                labels.add(set.getLabel());
                colors.add(set.getColor());
            }
            mLegend.setComputedLabels(labels);
            mLegend.setComputedColors(colors);
        }
        mLegendLabelPaint.setTextSize(mLegend.getTextSize());
        mLegendLabelPaint.setColor(mLegend.getTextColor());
    }

    /** height of the legend row including its offsets */
    public float getLegendHeight() {
        float form = mLegend.getForm() == Legend.LegendForm.LINE ? 0 : mLegend.getFormSize();
        return Math.max(form, Utils.calcTextHeight(mLegendLabelPaint)) + mLegend.getYOffset() * 2;
    }

    /**
     * Only ABOVE_CHART_CENTER gets its own layout here, and every other position draws one
     * unwrapped row at the bottom, whereas the library lays out each LegendPosition separately and
     * can wrap entries.
     */
    public void renderLegend(Canvas c) {
        if (!mLegend.isEnabled()) {
            return;
        }
        String[] labels = mLegend.getLabels();
        float formSize = mLegend.getFormSize();
        float space = mLegend.getFormToTextSpace();
        boolean above = mLegend.getPosition() == Legend.LegendPosition.ABOVE_CHART_CENTER;
        boolean rtl = mLegend.getDirection() == Legend.LegendDirection.RIGHT_TO_LEFT;
        float rowHeight = getLegendHeight();
        float formY = above ? rowHeight / 2 : mViewPortHandler.getChartHeight() - rowHeight / 2;
        float labelY = formY + Utils.calcTextHeight(mLegendLabelPaint) / 2 - mLegendLabelPaint.descent();

        float total = 0;
        for (String label : labels) {
            if (label != null && label.length() > 0) {
                total += formSize + space + mLegendLabelPaint.measureText(label) + mLegend.getXEntrySpace();
            }
        }
        // centred: left-to-right rows are centred, right-to-left rows grow leftwards from the centre
        float x = above ? mViewPortHandler.getChartWidth() / 2 - (rtl ? 0 : total / 2)
                : (rtl ? mViewPortHandler.contentRight() : mViewPortHandler.contentLeft());
        for (int i = 0; i < labels.length; i++) {
            // An entry with a null or empty label is skipped entirely, form included, whereas the
            // library still draws the form of an entry whose label is null.
            if (labels[i] == null || labels[i].length() == 0) {
                continue;
            }
            float width = formSize + space + mLegendLabelPaint.measureText(labels[i]);
            float start = rtl ? x - width : x;
            drawForm(c, start, formY, i, mLegend);
            drawLabel(c, start + formSize + space, labelY, labels[i]);
            x = rtl ? start - mLegend.getXEntrySpace() : start + width + mLegend.getXEntrySpace();
        }
    }

    /** the form of entry index, starting at x and centred on y */
    protected void drawForm(Canvas c, float x, float y, int index, Legend legend) {
        mLegendFormPaint.setColor(legend.getColors()[index]);
        float size = legend.getFormSize();
        switch (legend.getForm()) {
            case CIRCLE:
                mLegendFormPaint.setStyle(Paint.Style.FILL);
                c.drawCircle(x + size / 2, y, size / 2, mLegendFormPaint);
                break;
            case SQUARE:
                mLegendFormPaint.setStyle(Paint.Style.FILL);
                c.drawRect(x, y - size / 2, x + size, y + size / 2, mLegendFormPaint);
                break;
            case LINE:
                mLegendFormPaint.setStyle(Paint.Style.STROKE);
                c.drawLine(x, y, x + size, y, mLegendFormPaint);
                mLegendFormPaint.setStyle(Paint.Style.FILL);
                break;
        }
    }

    /** the label text with its baseline at y */
    protected void drawLabel(Canvas c, float x, float y, String label) {
        c.drawText(label, x, y, mLegendLabelPaint);
    }
}
