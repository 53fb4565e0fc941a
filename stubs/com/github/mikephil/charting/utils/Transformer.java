// Stand-in for MPAndroidChart 2.x Transformer: turns (x index, y value) into pixels and back, through the
// value-to-content matrix, the touch matrix of the ViewPortHandler and the content offset.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;

public class Transformer {

    protected final Matrix mMatrixValueToPx = new Matrix();
    protected final Matrix mMatrixOffset = new Matrix();
    protected final ViewPortHandler mViewPortHandler;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** maps x [xChartMin, xChartMin + deltaX] and y [yChartMin, yChartMin + deltaY] onto the content rect */
    public void prepareMatrix(float xChartMin, float deltaX, float yChartMin, float deltaY) {
        // A zero or negative span counts as 1 here; the library divides by it unchanged.
        float sx = mViewPortHandler.contentWidth() / (deltaX > 0 ? deltaX : 1f);
        float sy = mViewPortHandler.contentHeight() / (deltaY > 0 ? deltaY : 1f);
        mMatrixValueToPx.setTranslate(-xChartMin, -yChartMin);
        mMatrixValueToPx.postScale(sx, -sy);
        mMatrixValueToPx.postTranslate(0, mViewPortHandler.contentHeight());
        mMatrixOffset.setTranslate(mViewPortHandler.offsetLeft(), mViewPortHandler.offsetTop());
    }

    public void pointValuesToPixel(float[] pts) {
        mMatrixValueToPx.mapPoints(pts);
        mViewPortHandler.getMatrixTouch().mapPoints(pts);
        mMatrixOffset.mapPoints(pts);
    }

    public void pixelsToValue(float[] pixels) {
        Matrix inv = new Matrix();
        mMatrixOffset.invert(inv);
        inv.mapPoints(pixels);
        mViewPortHandler.getMatrixTouch().invert(inv);
        inv.mapPoints(pixels);
        mMatrixValueToPx.invert(inv);
        inv.mapPoints(pixels);
    }
}
