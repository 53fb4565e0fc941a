// Stand-in for MPAndroidChart 2.x BarLineChartBase: a chart View with an x axis, left and right y axes and a line
// renderer (set by the subclass). onDraw lays out the offsets, draws grid, axes and labels, then lets the renderer
// draw data, highlights, extras and values, then legend, markers and description. Drag / pinch move the view port.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    // no field initialisers here: init() runs from Chart's constructor, before they would
    protected LineChartRenderer mRenderer;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected Paint mGridBackgroundPaint;
    protected Paint mAxisLinePaint;
    protected Paint mGridPaint;
    protected Paint mAxisLabelPaint;
    protected boolean mDrawGridBackground;
    protected boolean mDragEnabled;
    protected boolean mScaleXEnabled;
    protected boolean mScaleYEnabled;
    protected boolean mPinchZoomEnabled;
    protected boolean mHighlightPerDragEnabled;
    private boolean mHasPendingMove;
    private float mPendingMoveX;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mChartTouchListener = new BarLineChartTouchListener(this, mViewPortHandler.getMatrixTouch());
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mAxisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDrawGridBackground = true;
        mDragEnabled = true;
        mScaleXEnabled = true;
        mScaleYEnabled = true;
        mHighlightPerDragEnabled = true;
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mData.notifyDataChanged();
        calcMinMax();
        // the axis shows the data's x labels unless the app gave it another list of the same length
        if (mXAxis.getValues().size() != mData.getXValCount()) {
            mXAxis.setValues(mData.getXVals());
        }
        mLegendRenderer.computeLegend(mData);
        calculateOffsets();
    }

    @Override
    protected void calcMinMax() {
        mXChartMin = 0;
        mXChartMax = mData.getXValCount() - 1;
        mDeltaX = Math.abs(mXChartMax - mXChartMin);
        mAxisLeft.calcMinMax(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calcMinMax(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    /** room for axis labels, x labels and legend around the content, and the matrices for it */
    protected void calculateOffsets() {
        float min = Utils.convertDpToPixel(10f);
        float left = min, top = min, right = min, bottom = min;
        if (labelsShown(mAxisLeft)) {
            left += maxLabelWidth(mAxisLeft) + mAxisLeft.getXOffset();
        }
        if (labelsShown(mAxisRight)) {
            right += maxLabelWidth(mAxisRight) + mAxisRight.getXOffset();
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
            float h = Utils.calcTextHeight(mAxisLabelPaint) + mXAxis.getYOffset();
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += h;
            } else {
                top += h;
            }
        }
        // This stub adds the legend height to the top only for ABOVE_CHART_CENTER and to the
        // bottom for every other position; the library widens the right or left offset for legends
        // beside the chart, adds to the top for the other above-chart positions and reserves no
        // room for legends drawn inside the chart.
        if (mLegend.isEnabled()) {
            if (mLegend.getPosition() == Legend.LegendPosition.ABOVE_CHART_CENTER) {
                top += mLegendRenderer.getLegendHeight();
            } else {
                bottom += mLegendRenderer.getLegendHeight();
            }
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        mLeftAxisTransformer.prepareMatrix(mXChartMin, mDeltaX, mAxisLeft.getAxisMinValue(), mAxisLeft.getAxisRange());
        mRightAxisTransformer.prepareMatrix(mXChartMin, mDeltaX, mAxisRight.getAxisMinValue(), mAxisRight.getAxisRange());
    }

    private boolean labelsShown(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float maxLabelWidth(YAxis axis) {
        mAxisLabelPaint.setTextSize(axis.getTextSize());
        float max = 0;
        for (int i = 0; i < axis.getEntries().length; i++) {
            max = Math.max(max, mAxisLabelPaint.measureText(axis.getFormattedLabel(i)));
        }
        return max;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateOffsets();
        if (mHasPendingMove) {
            mHasPendingMove = false;
            moveViewToX(mPendingMoveX);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        calculateOffsets();
        RectF content = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) {
            canvas.drawRect(content, mGridBackgroundPaint);
        }
        // Axis lines, grid lines and labels are drawn here before the data, so data can cover
        // labels; the library draws the axis labels after the data. This stub also draws no chart
        // border and no limit lines.
        drawXAxis(canvas);
        drawYAxis(canvas, mAxisLeft, mLeftAxisTransformer, true);
        drawYAxis(canvas, mAxisRight, mRightAxisTransformer, false);
        if (mRenderer != null) {
            int save = canvas.save();
            canvas.clipRect(content);
            mRenderer.drawData(canvas);
            if (valuesToHighlight()) {
                mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
            }
            canvas.restoreToCount(save);
            mRenderer.drawExtras(canvas);
            mRenderer.drawValues(canvas);
        }
        mLegendRenderer.renderLegend(canvas);
        drawMarkers(canvas);
        drawDescription(canvas);
    }

    private void drawGridLine(Canvas c, float x1, float y1, float x2, float y2, int color,
                              PathEffect effect) {
        mGridPaint.setColor(color);
        mGridPaint.setPathEffect(effect);
        Path p = new Path();
        p.moveTo(x1, y1);
        p.lineTo(x2, y2);
        c.drawPath(p, mGridPaint);
    }

    private void drawXAxis(Canvas c) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        RectF r = mViewPortHandler.getContentRect();
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        c.drawLine(r.left, top ? r.top : r.bottom, r.right, top ? r.top : r.bottom, mAxisLinePaint);

        List<String> values = mXAxis.getValues();
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        int step = xLabelSkip(values) + 1;
        float textY = top ? r.top - mXAxis.getYOffset() - mAxisLabelPaint.descent()
                : r.bottom + mXAxis.getYOffset() - mAxisLabelPaint.ascent();
        int from = getLowestVisibleXIndex();
        float[] pts = new float[2];
        // labels sit on multiples of the step so they stay put while scrolling
        for (int i = (from + step - 1) / step * step; i <= getHighestVisibleXIndex(); i += step) {
            pts[0] = i;
            pts[1] = 0;
            mLeftAxisTransformer.pointValuesToPixel(pts);
            if (mXAxis.isDrawGridLinesEnabled()) {
                drawGridLine(c, pts[0], r.top, pts[0], r.bottom, mXAxis.getGridColor(), mXAxis.getGridDashPathEffect());
            }
            if (mXAxis.isDrawLabelsEnabled() && i < values.size()) {
                float x = pts[0];
                // This stub clamps every label into the view width; the library shifts only the
                // first and the last label.
                if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                    float half = mAxisLabelPaint.measureText(values.get(i)) / 2;
                    x = Math.max(half, Math.min(getWidth() - half, x));
                }
                c.drawText(values.get(i), x, textY, mAxisLabelPaint);
            }
        }
    }

    /** the app's skip, or enough to keep spaceBetweenLabels characters between labels */
    private int xLabelSkip(List<String> values) {
        if (mXAxis.isLabelsToSkipCustom() || values.isEmpty()) {
            return mXAxis.getLabelsToSkip();
        }
        float labelWidth = mAxisLabelPaint.measureText(values.get(0))
                + mXAxis.getSpaceBetweenLabels() * mAxisLabelPaint.measureText("h");
        float perIndex = mViewPortHandler.contentWidth() * mViewPortHandler.getScaleX() / Math.max(mDeltaX, 1f);
        return perIndex <= 0 ? 0 : Math.max(0, (int) Math.ceil(labelWidth / perIndex) - 1);
    }

    private void drawYAxis(Canvas c, YAxis axis, Transformer t, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF r = mViewPortHandler.getContentRect();
        float x = left ? r.left : r.right;
        mAxisLinePaint.setColor(axis.getAxisLineColor());
        c.drawLine(x, r.top, x, r.bottom, mAxisLinePaint);
        mAxisLabelPaint.setTextSize(axis.getTextSize());
        mAxisLabelPaint.setColor(axis.getTextColor());
        mAxisLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = left ? x - axis.getXOffset() : x + axis.getXOffset();
        float[] entries = axis.getEntries();
        float[] pts = new float[2];
        for (int i = 0; i < entries.length; i++) {
            pts[0] = 0;
            pts[1] = entries[i];
            t.pointValuesToPixel(pts);
            if (axis.isDrawGridLinesEnabled()) {
                drawGridLine(c, r.left, pts[1], r.right, pts[1], axis.getGridColor(), axis.getGridDashPathEffect());
            }
            if (axis.isDrawLabelsEnabled()) {
                c.drawText(axis.getFormattedLabel(i), textX, pts[1] - (mAxisLabelPaint.ascent() + mAxisLabelPaint.descent()) / 2,
                        mAxisLabelPaint);
            }
        }
    }

    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    public int getLowestVisibleXIndex() {
        float[] pts = {mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom()};
        mLeftAxisTransformer.pixelsToValue(pts);
        return pts[0] <= 0 ? 0 : (int) Math.ceil(pts[0] - 0.001f);
    }

    public int getHighestVisibleXIndex() {
        float[] pts = {mViewPortHandler.contentRight(), mViewPortHandler.contentBottom()};
        mLeftAxisTransformer.pixelsToValue(pts);
        return Math.max(0, Math.min(getXValCount() - 1, (int) Math.floor(pts[0] + 0.001f)));
    }

    /** scrolls so that this x index is at the left edge of the content (once the chart has a size) */
    public void moveViewToX(float xIndex) {
        // The library posts the move to run later on the view's thread, queuing it until the chart
        // has a size; this stub moves at once when dimensions are known, and otherwise keeps only
        // the last requested index for onSizeChanged.
        if (!mViewPortHandler.hasChartDimens()) {
            mPendingMoveX = xIndex;
            mHasPendingMove = true;
            return;
        }
        calculateOffsets();
        float[] pts = {xIndex, 0};
        mLeftAxisTransformer.pointValuesToPixel(pts);
        Matrix m = new Matrix(mViewPortHandler.getMatrixTouch());
        m.postTranslate(mViewPortHandler.contentLeft() - pts[0], 0);
        mViewPortHandler.refresh(m, this);
    }

    /** the highlight for a touch: the entry at the touched x index whose point is closest to the touch */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        float[] pts = {x, y};
        mLeftAxisTransformer.pixelsToValue(pts);
        int xIndex = Math.round(pts[0]);
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            Entry e = set.isVisible() ? set.getEntryForXIndex(xIndex) : null;
            if (e == null || e.getXIndex() != xIndex) {
                continue;
            }
            float[] p = {xIndex, e.getVal() * mAnimator.getPhaseY()};
            getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
            if (Math.abs(p[1] - y) < bestDist) {
                bestDist = Math.abs(p[1] - y);
                best = new Highlight(xIndex, i);
            }
        }
        return best;
    }

    @Override
    protected float[] getMarkerPosition(Entry e, Highlight highlight) {
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(highlight.getDataSetIndex());
        float[] pts = {e.getXIndex(), e.getVal() * mAnimator.getPhaseY()};
        getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
        return pts;
    }

    public LineChartRenderer getRenderer() {
        return mRenderer;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    /** both axes zoom together with two fingers (otherwise each follows the fingers' spread along it) */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    /** dragging highlights values when the chart itself cannot be dragged */
    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return mHighlightPerDragEnabled;
    }
}
