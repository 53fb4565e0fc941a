// Stand-in for MPAndroidChart 2.x BarLineChartTouchListener: drag scrolls and two fingers zoom the chart's touch
// matrix; a tap highlights the value under the finger (tapping it again clears it).
package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.highlight.Highlight;

public class BarLineChartTouchListener extends ChartTouchListener {

    private static final int NONE = 0, DRAG_PENDING = 1, DRAG = 2, ZOOM = 3;

    private final BarLineChartBase<?> mBarLineChart;
    private final Matrix mMatrix;
    private final Matrix mSavedMatrix = new Matrix();
    private final float mTouchSlop;
    private int mTouchMode = NONE;
    private float mStartX, mStartY, mStartDistX, mStartDistY, mStartDist;

    public BarLineChartTouchListener(BarLineChartBase<?> chart, Matrix touchMatrix) {
        super(chart);
        mBarLineChart = chart;
        mMatrix = touchMatrix;
        mTouchSlop = ViewConfiguration.get(chart.getContext()).getScaledTouchSlop();
    }

    /** this stand-in scrolls only while the finger moves (no fling momentum), so there is nothing to stop */
    public void stopDeceleration() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastGesture = ChartGesture.NONE;
                if (l != null) {
                    l.onChartGestureStart(event, mLastGesture);
                }
                mSavedMatrix.set(mMatrix);
                mStartX = event.getX();
                mStartY = event.getY();
                mTouchMode = DRAG_PENDING;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2
                        && (mBarLineChart.isScaleXEnabled() || mBarLineChart.isScaleYEnabled())) {
                    mSavedMatrix.set(mMatrix);
                    mStartDistX = Math.abs(event.getX(0) - event.getX(1));
                    mStartDistY = Math.abs(event.getY(0) - event.getY(1));
                    mStartDist = (float) Math.hypot(mStartDistX, mStartDistY);
                    mTouchMode = mStartDist > mTouchSlop ? ZOOM : NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == ZOOM && event.getPointerCount() >= 2) {
                    zoom(event, l);
                } else if (mTouchMode == DRAG_PENDING
                        && Math.hypot(event.getX() - mStartX, event.getY() - mStartY) > mTouchSlop) {
                    mTouchMode = DRAG;
                }
                if (mTouchMode == DRAG) {
                    drag(event, l);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mTouchMode = NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = NONE;
                if (l != null) {
                    l.onChartGestureEnd(event, mLastGesture);
                }
                break;
        }
        return true;
    }

    private void drag(MotionEvent event, OnChartGestureListener l) {
        if (!mBarLineChart.isDragEnabled()) {
            if (mBarLineChart.isHighlightPerDragEnabled()) {
                highlight(mBarLineChart.getHighlightByTouchPoint(event.getX(), event.getY()), false);
            }
            return;
        }
        mLastGesture = ChartGesture.DRAG;
        float dX = event.getX() - mStartX, dY = event.getY() - mStartY;
        Matrix m = new Matrix(mSavedMatrix);
        m.postTranslate(dX, dY);
        mBarLineChart.getViewPortHandler().refresh(m, mBarLineChart);
        if (l != null) {
            l.onChartTranslate(event, dX, dY);
        }
    }

    private void zoom(MotionEvent event, OnChartGestureListener l) {
        float distX = Math.abs(event.getX(0) - event.getX(1));
        float distY = Math.abs(event.getY(0) - event.getY(1));
        float sx, sy;
        if (mBarLineChart.isPinchZoomEnabled()) {
            sx = sy = (float) Math.hypot(distX, distY) / mStartDist;
        } else {
            // Without pinch zoom, each axis scales here by its own finger-distance ratio, unlike
            // the library, which picks at the gesture start the axis the fingers are spread wider
            // along and zooms only that one.
            sx = mStartDistX > mTouchSlop ? distX / mStartDistX : 1f;
            sy = mStartDistY > mTouchSlop ? distY / mStartDistY : 1f;
        }
        sx = mBarLineChart.isScaleXEnabled() ? sx : 1f;
        sy = mBarLineChart.isScaleYEnabled() ? sy : 1f;
        mLastGesture = ChartGesture.PINCH_ZOOM;
        float midX = (event.getX(0) + event.getX(1)) / 2 - mBarLineChart.getViewPortHandler().offsetLeft();
        float midY = (event.getY(0) + event.getY(1)) / 2 - mBarLineChart.getViewPortHandler().offsetTop();
        Matrix m = new Matrix(mSavedMatrix);
        m.postScale(sx, sy, midX, midY);
        mBarLineChart.getViewPortHandler().refresh(m, mBarLineChart);
        if (l != null) {
            l.onChartScale(event, sx, sy);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartSingleTapped(e);
        }
        if (mChart.isHighlightPerTapEnabled()) {
            highlight(mBarLineChart.getHighlightByTouchPoint(e.getX(), e.getY()), true);
        }
        return true;
    }

    private void highlight(Highlight h, boolean toggle) {
        if (mChart.getData() == null || !mChart.getData().isHighlightEnabled()) {
            return;
        }
        Highlight[] current = mChart.getHighlighted();
        Highlight last = current != null && current.length > 0 ? current[0] : null;
        boolean same = h != null && last != null && h.getXIndex() == last.getXIndex()
                && h.getDataSetIndex() == last.getDataSetIndex();
        if (same && !toggle) {
            return;
        }
        mChart.highlightValues(h == null || same ? null : new Highlight[]{h});
    }
}
