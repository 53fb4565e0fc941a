// Stand-in for MPAndroidChart 2.x IDataSet: what charts and renderers read from any data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IDataSet<T extends Entry> {

    String getLabel();

    boolean isVisible();

    void setVisible(boolean visible);

    int getEntryCount();

    T getEntryForIndex(int index);

    /** the entry at this x index, or the one closest to it; null when the set is empty */
    T getEntryForXIndex(int xIndex);

    int getEntryIndex(T e);

    YAxis.AxisDependency getAxisDependency();

    int getColor();

    float getYMin();

    float getYMax();

    void calcMinMax();

    ValueFormatter getValueFormatter();

    float getValueTextSize();

    void setValueTextSize(float size);

    boolean isDrawValuesEnabled();

    void setDrawValues(boolean enabled);
}
