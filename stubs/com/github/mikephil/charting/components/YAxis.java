// Stand-in for MPAndroidChart 2.x YAxis: the value range of a left or right axis (data range with 10% room, or
// the range set by the app) and the evenly spread label values over it.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.DefaultYAxisValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mAxisDependency;
    private boolean mStartAtZero = true;
    private float mCustomAxisMin = Float.NaN;
    private float mCustomAxisMax = Float.NaN;
    private float mAxisMinimum;
    private float mAxisMaximum;
    private int mLabelCount = 6;
    private boolean mShowOnlyMinMax;
    private YAxisValueFormatter mValueFormatter;
    private float[] mEntries = new float[0];

    public YAxis(AxisDependency axis) {
        mAxisDependency = axis;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public void setAxisMaxValue(float max) {
        mCustomAxisMax = max;
        mAxisMaximum = max;
    }

    public void setAxisMinValue(float min) {
        mCustomAxisMin = min;
        mAxisMinimum = min;
    }

    public float getAxisMinValue() {
        return mAxisMinimum;
    }

    public float getAxisMaxValue() {
        return mAxisMaximum;
    }

    public float getAxisRange() {
        return Math.abs(mAxisMaximum - mAxisMinimum);
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public YAxisValueFormatter getValueFormatter() {
        if (mValueFormatter == null) {
            mValueFormatter = new DefaultYAxisValueFormatter(1);
        }
        return mValueFormatter;
    }

    public void setShowOnlyMinMax(boolean enabled) {
        mShowOnlyMinMax = enabled;
    }

    /** number of labels; they are always spread evenly from minimum to maximum, which is what force asks */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, count);
    }

    /** sets minimum/maximum from the data's y range (unless the app set them) and the label values */
    public void calcMinMax(float dataMin, float dataMax) {
        if (mStartAtZero) {
            dataMin = Math.min(0f, dataMin);
            dataMax = Math.max(0f, dataMax);
        }
        float range = dataMax - dataMin;
        if (range == 0) {
            dataMax += 1f;
            if (!mStartAtZero) {
                dataMin -= 1f;
            }
            range = dataMax - dataMin;
        }
        mAxisMinimum = !Float.isNaN(mCustomAxisMin) ? mCustomAxisMin
                : (mStartAtZero && dataMin == 0 ? 0 : dataMin - range * 0.1f);
        mAxisMaximum = !Float.isNaN(mCustomAxisMax) ? mCustomAxisMax : dataMax + range * 0.1f;
        int count = mShowOnlyMinMax ? 2 : mLabelCount;
        mEntries = new float[count];
        for (int i = 0; i < count; i++) {
            mEntries[i] = mAxisMinimum + (mAxisMaximum - mAxisMinimum) * i / (count - 1);
        }
    }

    public float[] getEntries() {
        return mEntries;
    }

    public String getFormattedLabel(int index) {
        return getValueFormatter().getFormattedValue(mEntries[index], this);
    }
}
