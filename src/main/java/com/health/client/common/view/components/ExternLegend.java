package com.health.client.common.view.components;

import com.github.mikephil.charting.components.Legend;

import java.util.List;

/**
 * Legend of the blood charts: besides labels and colours it keeps the point-circle radius of every data set,
 * which ExternLegendRender draws on the line form.
 */
public class ExternLegend extends Legend {

    private float[] mRadius = new float[0];

    public float[] getRadius() {
        return mRadius;
    }

    public void setComputedRadius(List<Float> radius) {
        mRadius = new float[radius.size()];
        for (int i = 0; i < mRadius.length; i++) {
            mRadius[i] = radius.get(i);
        }
    }
}
