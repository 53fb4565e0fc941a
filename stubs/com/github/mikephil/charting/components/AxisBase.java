// Stand-in for MPAndroidChart 2.x AxisBase: grid lines, labels and axis line of an axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.utils.Utils;

public abstract class AxisBase extends ComponentBase {

    private boolean mDrawGridLines = true;
    private boolean mDrawLabels = true;
    private int mGridColor = Color.rgb(220, 220, 220);
    private int mAxisLineColor = Color.GRAY;
    private DashPathEffect mGridDashPathEffect;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    /** dashed grid lines; lengths in dp */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{
                Utils.convertDpToPixel(lineLength), Utils.convertDpToPixel(spaceLength)}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }

    /** this stand-in keeps no limit lines (the app adds none), so there are none to remove */
    public void removeAllLimitLines() {
    }

    /** where limit lines go; this stand-in has none to draw (see removeAllLimitLines) */
    public void setDrawLimitLinesBehindData(boolean behind) {
    }
}
