// Stand-in for MPAndroidChart 2.x ViewPortHandler: the chart's size, the content rect inside its offsets, and the
// touch matrix (zoom / scroll) kept within the content, allowing a drag past the edges of dragOffsetX.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {

    protected final Matrix mMatrixTouch = new Matrix();
    protected final RectF mContentRect = new RectF();
    protected float mChartWidth;
    protected float mChartHeight;
    private float mDragOffsetX;

    public void setChartDimens(float width, float height) {
        float left = offsetLeft(), top = offsetTop(), right = offsetRight(), bottom = offsetBottom();
        mChartWidth = width;
        mChartHeight = height;
        restrainViewPort(left, top, right, bottom);
    }

    public boolean hasChartDimens() {
        return mChartWidth > 0 && mChartHeight > 0;
    }

    public void restrainViewPort(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, mChartWidth - right, mChartHeight - bottom);
    }

    public float offsetLeft() {
        return mContentRect.left;
    }

    public float offsetRight() {
        return mChartWidth - mContentRect.right;
    }

    public float offsetTop() {
        return mContentRect.top;
    }

    public float offsetBottom() {
        return mChartHeight - mContentRect.bottom;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    public boolean isInBoundsX(float x) {
        return x >= mContentRect.left - 1 && x <= mContentRect.right + 1;
    }

    public Matrix getMatrixTouch() {
        return mMatrixTouch;
    }

    public float getScaleX() {
        float[] v = new float[9];
        mMatrixTouch.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** how far (in dp) the content may be dragged past its left and right edges */
    public void setDragOffsetX(float offset) {
        mDragOffsetX = Utils.convertDpToPixel(offset);
    }

    /** takes the new touch matrix, keeps it within the content (zoom not below 1) and redraws the chart */
    public void refresh(Matrix newMatrix, View chart) {
        float[] v = new float[9];
        newMatrix.getValues(v);
        float sx = Math.max(1f, v[Matrix.MSCALE_X]);
        float sy = Math.max(1f, v[Matrix.MSCALE_Y]);
        v[Matrix.MSCALE_X] = sx;
        v[Matrix.MSCALE_Y] = sy;
        v[Matrix.MTRANS_X] = Math.min(mDragOffsetX, Math.max(v[Matrix.MTRANS_X], -contentWidth() * (sx - 1) - mDragOffsetX));
        v[Matrix.MTRANS_Y] = Math.min(0f, Math.max(v[Matrix.MTRANS_Y], -contentHeight() * (sy - 1)));
        mMatrixTouch.setValues(v);
        chart.postInvalidate();
    }
}
