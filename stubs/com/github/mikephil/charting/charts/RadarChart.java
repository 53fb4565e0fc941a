// Stand-in for MPAndroidChart 2.x RadarChart: a View drawing a web (one spoke per x label, one ring per y-axis
// label) and each radar data set as a polygon, optionally filled; one finger turns it when rotation is enabled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.Utils;

public class RadarChart extends Chart<RadarData> {

    // no field initialisers here: init() runs from Chart's constructor, before they would
    private YAxis mYAxis;
    private float mWebLineWidth;
    private float mInnerWebLineWidth;
    private int mWebColor;
    private int mWebColorInner;
    private int mWebAlpha;
    private boolean mRotateEnabled;
    private float mRotationAngle;
    private float mTouchStartAngle;
    private Paint mWebPaint;
    private Paint mDataPaint;
    private Paint mLabelPaint;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mYAxis = new YAxis(YAxis.AxisDependency.LEFT);
        mWebLineWidth = Utils.convertDpToPixel(1.5f);
        mInnerWebLineWidth = Utils.convertDpToPixel(0.75f);
        mWebColor = Color.rgb(122, 122, 122);
        mWebColorInner = Color.rgb(122, 122, 122);
        mWebAlpha = 150;
        mRotateEnabled = true;
        mRotationAngle = 270f;
        mWebPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWebPaint.setStyle(Paint.Style.STROKE);
        mDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mData.notifyDataChanged();
        calcMinMax();
        if (mXAxis.getValues().size() != mData.getXValCount()) {
            mXAxis.setValues(mData.getXVals());
        }
        mLegendRenderer.computeLegend(mData);
    }

    @Override
    protected void calcMinMax() {
        mXChartMin = 0;
        mXChartMax = mData.getXValCount() - 1;
        mDeltaX = Math.abs(mXChartMax - mXChartMin);
        mYAxis.calcMinMax(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
    }

    private float radius() {
        float labels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? mXAxis.getTextSize() * 2 : 0;
        return Math.max(0f, Math.min(getWidth(), getHeight()) / 2f - labels - Utils.convertDpToPixel(5f));
    }

    /** pixel position of value on the spoke of xIndex */
    private float[] position(int xIndex, float value, float radius) {
        double angle = Math.toRadians(mRotationAngle + 360f * xIndex / Math.max(1, mData.getXValCount()));
        float r = (value - mYAxis.getAxisMinValue()) / Math.max(mYAxis.getAxisRange(), 1e-6f) * radius;
        return new float[]{getWidth() / 2f + r * (float) Math.cos(angle), getHeight() / 2f + r * (float) Math.sin(angle)};
    }

    @Override
    protected float[] getMarkerPosition(Entry e, Highlight highlight) {
        return position(e.getXIndex(), e.getVal() * mAnimator.getPhaseY(), radius());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getXValCount() == 0) {
            return;
        }
        int count = mData.getXValCount();
        float radius = radius(), cx = getWidth() / 2f, cy = getHeight() / 2f;
        // web: spokes, then a ring for every y label above the centre
        mWebPaint.setStrokeWidth(mWebLineWidth);
        mWebPaint.setColor(mWebColor);
        mWebPaint.setAlpha(mWebAlpha);
        for (int i = 0; i < count; i++) {
            float[] p = position(i, mYAxis.getAxisMaxValue(), radius);
            canvas.drawLine(cx, cy, p[0], p[1], mWebPaint);
        }
        mWebPaint.setStrokeWidth(mInnerWebLineWidth);
        mWebPaint.setColor(mWebColorInner);
        mWebPaint.setAlpha(mWebAlpha);
        float[] levels = mYAxis.getEntries();
        for (int l = 1; l < levels.length; l++) {
            Path ring = new Path();
            for (int i = 0; i < count; i++) {
                float[] p = position(i, levels[l], radius);
                if (i == 0) {
                    ring.moveTo(p[0], p[1]);
                } else {
                    ring.lineTo(p[0], p[1]);
                }
            }
            ring.close();
            canvas.drawPath(ring, mWebPaint);
        }
        // data sets
        for (IRadarDataSet set : mData.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() == 0) {
                continue;
            }
            Path path = new Path();
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float[] p = position(e.getXIndex(), e.getVal() * mAnimator.getPhaseY(), radius);
                if (j == 0) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            path.close();
            if (set.isDrawFilledEnabled()) {
                mDataPaint.setStyle(Paint.Style.FILL);
                // The fill takes the data set's line colour here, while the library's radar data
                // sets have a fill colour of their own.
                mDataPaint.setColor(set.getColor());
                mDataPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(path, mDataPaint);
            }
            mDataPaint.setStyle(Paint.Style.STROKE);
            mDataPaint.setColor(set.getColor());
            mDataPaint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, mDataPaint);
            if (set.isDrawValuesEnabled()) {
                mLabelPaint.setColor(set.getColor());
                mLabelPaint.setTextSize(set.getValueTextSize());
                for (int j = 0; j < set.getEntryCount(); j++) {
                    Entry e = set.getEntryForIndex(j);
                    float[] p = position(e.getXIndex(), e.getVal() * mAnimator.getPhaseY(), radius);
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getVal(), e, 0, mViewPortHandler),
                            p[0], p[1], mLabelPaint);
                }
            }
        }
        // x labels just outside the spokes
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mLabelPaint.setColor(mXAxis.getTextColor());
            mLabelPaint.setTextSize(mXAxis.getTextSize());
            float outer = radius + mXAxis.getTextSize();
            for (int i = 0; i < count && i < mXAxis.getValues().size(); i++) {
                float[] p = position(i, mYAxis.getAxisMaxValue(), outer);
                canvas.drawText(mXAxis.getValues().get(i), p[0], p[1] + mXAxis.getTextSize() / 3, mLabelPaint);
            }
        }
        mLegendRenderer.renderLegend(canvas);
        // Highlighted values get only markers here; the library also draws highlight lines for
        // them.
        drawMarkers(canvas);
        drawDescription(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch here only turns the chart, with no fling after release and no highlighting on tap,
        // unlike the library's radar chart, whose touch listener keeps it spinning and highlights
        // the tapped value.
        if (!mRotateEnabled || !mTouchEnabled) {
            return super.onTouchEvent(event);
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchStartAngle = angle - mRotationAngle;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mRotationAngle = angle - mTouchStartAngle;
            invalidate();
        }
        return true;
    }

    public YAxis getYAxis() {
        return mYAxis;
    }

    /** width of the spokes in dp */
    public void setWebLineWidth(float width) {
        mWebLineWidth = Utils.convertDpToPixel(width);
    }

    /** width of the rings in dp */
    public void setWebLineWidthInner(float width) {
        mInnerWebLineWidth = Utils.convertDpToPixel(width);
    }

    public void setWebColor(int color) {
        mWebColor = color;
    }

    public void setWebColorInner(int color) {
        mWebColorInner = color;
    }

    /** alpha (0-255) of the whole web */
    public void setWebAlpha(int alpha) {
        mWebAlpha = alpha;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }
}
