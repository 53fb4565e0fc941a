// Stand-in for MPAndroidChart 2.x DataSet: a labelled list of entries (kept sorted by x index by the caller),
// its y min/max, colour, axis and value-label settings.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    protected List<T> mYVals;
    protected float mYMin;
    protected float mYMax;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private boolean mVisible = true;
    private boolean mDrawValues = true;
    private float mValueTextSize = Utils.convertDpToPixel(9f);
    private ValueFormatter mValueFormatter;

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals != null ? yVals : new ArrayList<T>();
        mLabel = label;
        calcMinMax();
    }

    public List<T> getYVals() {
        return mYVals;
    }

    @Override
    public void calcMinMax() {
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (T e : mYVals) {
            mYMin = Math.min(mYMin, e.getVal());
            mYMax = Math.max(mYMax, e.getVal());
        }
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    @Override
    public int getEntryCount() {
        return mYVals.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mYVals.get(index);
    }

    @Override
    public T getEntryForXIndex(int xIndex) {
        int low = 0, high = mYVals.size() - 1;
        if (high < 0) {
            return null;
        }
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int x = mYVals.get(mid).getXIndex();
            if (x == xIndex) {
                return mYVals.get(mid);
            } else if (x < xIndex) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        // no exact match: low is the first entry right of xIndex, high the last one left of it
        if (low >= mYVals.size()) {
            return mYVals.get(high);
        }
        if (high < 0) {
            return mYVals.get(low);
        }
        T left = mYVals.get(high), right = mYVals.get(low);
        return xIndex - left.getXIndex() <= right.getXIndex() - xIndex ? left : right;
    }

    @Override
    public int getEntryIndex(T e) {
        return mYVals.indexOf(e);
    }

    public void addEntry(T e) {
        mYVals.add(e);
        mYMin = Math.min(mYMin, e.getVal());
        mYMax = Math.max(mYMax, e.getVal());
    }

    public boolean removeEntry(T e) {
        boolean removed = mYVals.remove(e);
        if (removed) {
            calcMinMax();
        }
        return removed;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    /**
     * Only one colour is held here, while the library's data sets keep a colour list and can
     * colour each entry apart.
     */
    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    /** text size of the value labels, in dp */
    @Override
    public void setValueTextSize(float size) {
        mValueTextSize = Utils.convertDpToPixel(size);
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    @Override
    public ValueFormatter getValueFormatter() {
        if (mValueFormatter == null) {
            mValueFormatter = new ValueFormatter() {
                private final DecimalFormat mFormat = new DecimalFormat("0.#");

                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                                ViewPortHandler viewPortHandler) {
                    return mFormat.format(value);
                }
            };
        }
        return mValueFormatter;
    }
}
