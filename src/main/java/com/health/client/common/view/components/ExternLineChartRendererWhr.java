package com.health.client.common.view.components;

import android.content.Context;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Line renderer of BloodLineChartWhr (waist-hip ratio): the lines and symptom / advice icons of ExternLineChartRendererBasic.
 */
public class ExternLineChartRendererWhr extends ExternLineChartRendererBasic {

    public ExternLineChartRendererWhr(Context context, LineDataProvider chart, ChartAnimator animator,
                                      ViewPortHandler viewPortHandler) {
        super(context, chart, animator, viewPortHandler);
    }
}
