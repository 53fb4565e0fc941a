// Stand-in for MPAndroidChart 2.x IRadarDataSet: the look the radar chart reads.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IRadarDataSet extends IDataSet<Entry> {

    float getLineWidth();

    int getFillAlpha();

    boolean isDrawFilledEnabled();
}
