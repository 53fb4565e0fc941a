// Stand-in for MPAndroidChart 2.x XAxis: the x labels (one per x index), how many to skip between drawn labels,
// and where the axis sits.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private List<String> mValues = new ArrayList<String>();
    private int mLabelsToSkip;
    private boolean mLabelsToSkipCustom;
    private int mSpaceBetweenLabels = 4;
    private boolean mAvoidFirstLastClipping;
    private XAxisPosition mPosition = XAxisPosition.TOP;

    public List<String> getValues() {
        return mValues;
    }

    public void setValues(List<String> values) {
        mValues = values;
    }

    /** draw only every (skip + 1)th label; once set, the chart no longer picks the skip itself */
    public void setLabelsToSkip(int count) {
        mLabelsToSkip = Math.max(0, count);
        mLabelsToSkipCustom = true;
    }

    public int getLabelsToSkip() {
        return mLabelsToSkip;
    }

    public boolean isLabelsToSkipCustom() {
        return mLabelsToSkipCustom;
    }

    /** room (in characters) kept free between labels when the chart picks the skip itself */
    public void setSpaceBetweenLabels(int characters) {
        mSpaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return mSpaceBetweenLabels;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return mAvoidFirstLastClipping;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
