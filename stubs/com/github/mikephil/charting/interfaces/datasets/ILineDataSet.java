// Stand-in for MPAndroidChart 2.x ILineDataSet: the line look the line renderer reads.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {

    float getLineWidth();

    float getCircleRadius();

    int getCircleColor();

    boolean isDrawCircleHoleEnabled();

    boolean isDrawCubicEnabled();

    int getHighLightColor();
}
