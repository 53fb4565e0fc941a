// Stand-in for MPAndroidChart 2.x RadarDataSet: a data set drawn as an (optionally filled) polygon.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class RadarDataSet extends DataSet<Entry> implements IRadarDataSet {

    private float mLineWidth = Utils.convertDpToPixel(2.5f);
    private int mFillAlpha = 85;
    private boolean mDrawFilled;

    public RadarDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /** outline width in dp */
    public void setLineWidth(float width) {
        // No clamping here, unlike the library, which keeps the width between 0.2 and 10 dp.
        mLineWidth = Utils.convertDpToPixel(width);
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    @Override
    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }
}
