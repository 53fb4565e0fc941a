package com.health.client.common.view.components;

import android.content.Context;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Line renderer for a single record line (BloodLineChartSingle): plain lines, and which entries are on screen,
 * for touch look-ups.
 */
public class ExternLineChartRendererSingle extends LineChartRenderer {

    public ExternLineChartRendererSingle(Context context, LineDataProvider chart, ChartAnimator animator,
                                         ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /** [first, last] entry index of the set that is plotted now (last may be the entry count) */
    public int[] getPlottedIndexRange(ILineDataSet dataSet) {
        return getVisibleRange(dataSet);
    }
}
