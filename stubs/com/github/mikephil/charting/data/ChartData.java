// Stand-in for MPAndroidChart 2.x ChartData: the x labels and the data sets of a chart, with entry counts and
// y min/max per axis worked out from the sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected List<String> mXVals;
    protected List<T> mDataSets;
    private boolean mHighlightEnabled = true;

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals != null ? xVals : new ArrayList<String>();
        mDataSets = dataSets != null ? dataSets : new ArrayList<T>();
    }

    /** re-reads min/max of every set after their entries were changed directly */
    public void notifyDataChanged() {
        for (T set : mDataSets) {
            set.calcMinMax();
        }
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    /** number of entries over all sets */
    public int getYValCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** smallest y of the sets on this axis (of all sets when none is on it); 0 without entries */
    public float getYMin(YAxis.AxisDependency axis) {
        return minMax(axis, true);
    }

    public float getYMax(YAxis.AxisDependency axis) {
        return minMax(axis, false);
    }

    private float minMax(YAxis.AxisDependency axis, boolean min) {
        for (int pass = 0; pass < 2; pass++) {
            boolean found = false;
            float r = 0;
            for (T set : mDataSets) {
                if (set.getEntryCount() == 0 || (pass == 0 && set.getAxisDependency() != axis)) {
                    continue;
                }
                float v = min ? set.getYMin() : set.getYMax();
                r = !found ? v : (min ? Math.min(r, v) : Math.max(r, v));
                found = true;
            }
            if (found) {
                return r;
            }
        }
        return 0;
    }

    public Entry getEntryForHighlight(Highlight highlight) {
        T set = getDataSetByIndex(highlight.getDataSetIndex());
        return set == null ? null : set.getEntryForXIndex(highlight.getXIndex());
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    /** value label size (dp) of every set */
    public void setValueTextSize(float size) {
        for (T set : mDataSets) {
            set.setValueTextSize(size);
        }
    }

    public void setDrawValues(boolean enabled) {
        for (T set : mDataSets) {
            set.setDrawValues(enabled);
        }
    }
}
