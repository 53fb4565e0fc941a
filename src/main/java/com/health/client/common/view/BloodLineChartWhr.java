/*
 * Draws a daily line chart of waist, hip and waist-to-hip ratio records, with pan, zoom,
 * tap-to-highlight and legend toggling on top of the charting library's bar/line base chart.
 * addData fetches record sets on a worker thread and posts them to the UI handler. There
 * addWHRDataRun2 uses genWHRVals2 and getXVals to build a gap-free day axis, entries and axis
 * bounds. The first batch creates the LineData and later batches are prepended. mDateList, xVals
 * and the data sets share one x index per day, and the last two data sets are helper lines, not
 * records. Touch callbacks fill the icon highlight arrays that drawMarkers reads.
 */
package com.health.client.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultYAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.view.components.ExternEntry;
import com.health.client.common.view.components.ExternLegend;
import com.health.client.common.view.components.ExternLegendRender;
import com.health.client.common.view.components.ExternLineChartRendererWhr;
import com.health.client.common.view.components.MyMarkerView;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 腰臀比折线图表
 *
 */
public class BloodLineChartWhr extends BarLineChartBase<LineData> implements LineDataProvider, OnChartGestureListener {

    /**
     * Callback run at the end of every refreshData, after the viewport has been placed;
     * refreshData calls it without a null check, so a listener must be set before the first data
     * load.
     */
    public interface OnLineChartListener {
        void onChartCompleted();
    }

    /**
     * Parses record happen-times; the formats below only produce axis labels and the year shown as
     * the description.
     */
    final SimpleDateFormat SERVER_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    final SimpleDateFormat YEAR_DATE_SDF = new SimpleDateFormat("yyyy/MM/dd");
    final SimpleDateFormat CHART_HOUR_SDF = new SimpleDateFormat("HH:mm");
    final SimpleDateFormat YEAR_SDF = new SimpleDateFormat("yyyy年");
    final SimpleDateFormat DATE_SDF = new SimpleDateFormat("MM/dd");
    /**
     * Legend form size; addWHRDataRun2 also scales it by 1.8 in dp to work out the legend's
     * horizontal offset.
     */
    public final float mFormSize = 32;
    /**
     * Values for mMode; day and week modes keep a remembered scroll position, while year mode
     * shows the long date labels with a computed label skip.
     */
    public static final int MODE_WEEK = 0;
    public static final int MODE_MONTH = 1;
    public static final int MODE_DAY = 2;
    public static final int MODE_YEAR = 3;
    /**
     * Values for mType; AddDataThread only loads data when the type is TYPE_WHR.
     */
    public static final int TYPE_BF = 0;
    public static final int TYPE_BG = 1;
    public static final int TYPE_BP = 2;
    public static final int TYPE_BMI = 3;
    public static final int TYPE_WHR = 4;
    /**
     * Applied to every canvas in onDraw so that lines, circles and icons are drawn with
     * anti-aliasing and bitmap filtering.
     */
    private final PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Widest hour gap, inclusive, that isCalSame4Hour still treats as the same slot.
     */
    public static final int DELTA_HOUR = 4;
    /**
     * Base for the year-mode label skip in setMode and in onChartScale when the chart is zoomed
     * far out.
     */
    public static final int YEAR_CHART_LINE = 5;
    /**
     * 数据源类型，0-周，1-月，2-日，3-年
     */
    protected int mMode = 0;
    /**
     * Number of days added by the latest batch; refreshData compares it with mDateList's size to
     * tell the first load from a later, prepended one.
     */
    protected int mLoadedSize = 0;
    /**
     * 高亮图标集合
     */
    private Highlight[] mIconHighlight;
    /**
     * Three slots, like mIconHighlight; hightLight2 fills only slot 0, for an advice icon drawn
     * above a point.
     */
    private Highlight[] mAdviceHighlight;
    /**
     * 存储已经加载到表格上的数据
     * 注意，一定是按时间从小到大的顺序
     */
    List<Date> mDateList = new ArrayList<>();
    /**
     * X轴数据集合
     */
    ArrayList<String> xVals = new ArrayList<>();
    /**
     * Same days as xVals, in the same order, but in full year/month/day form; setMode and
     * onChartScale swap between the two label lists.
     */
    ArrayList<String> yearXVals = new ArrayList<>();
    /**
     * Sorts record sets by happen-time, oldest first, which the day walk in genWHRVals2 depends
     * on.
     */
    protected Comparator mRecordComparator = new Comparator<RecordSet>() {

        @Override
        public int compare(RecordSet lhs, RecordSet rhs) {
            Calendar cal = getServerCal(lhs.getHappenTime());
            long lTime = cal.getTimeInMillis();
            long rTiem = getServerCal(rhs.getHappenTime()).getTimeInMillis();
            long delta = lTime - rTiem;
            // Comparing the sign of the long difference avoids the overflow an int cast would hit
            // on gaps longer than about 24.8 days (2^31 ms).
            return delta > 0 ? 1 : (delta < 0 ? -1 : 0);
        }
    };
    /**
     * Defaults to TYPE_BMI, so addData loads nothing until init(TYPE_WHR) has been called.
     */
    private int mType = TYPE_BMI;
    private OnLineChartListener mOnLineChartListener;
    /**
     * Left and right axis bounds; genWHRVals2 seeds them to 50..120 and 0.5..2 and widens them to
     * fit the loaded values.
     */
    private float mMaxY;
    private float mMinY;
    private float mRightMaxY;
    private float mRightMixY;
    /**
     * Last maximum visible x index recorded by onChartTranslate for each mode; setMode and
     * refreshData scroll back to it so that it sits 3 days in from the left edge.
     */
    private int mMoveDataIndexWeek;
    private int mMoveDataIndexDay;

    /**
     * 已显示数据中提示图标点对应的数据集中下标
     * 换言之：图标在当前数据集中
     */
    private int mIconDataSetIndex;
    /**
     * 图标所在数据集的下标
     */
    private int mIconDataSetIndexNew;

    /**
     * 建议数据集的下标
     */
    private int mAdviceDataSetIndex;
    /**
     * 最新记录的X轴下标
     */
    private int mLastDataIndex;
    /**
     * Overlay view that drawMarkers adds to the chart's parent and places over the marker for
     * record points.
     */
    public MarkerClickView mView;
    /**
     * Handler() binds to the Looper of the thread that builds the view, so the runnables posted by
     * AddDataThread and attachExternData run there.
     */
    private final Handler mHandler;

    /**
     * Each constructor creates the handler after super() returns; the library runs init() from
     * super(), so init must not post to mHandler.
     */
    public BloodLineChartWhr(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHandler = new Handler();
    }

    public BloodLineChartWhr(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler();
    }

    public BloodLineChartWhr(Context context) {
        super(context);
        mHandler = new Handler();
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Switching mode clears any icon highlight, picks the label list and label skip, restyles the
     * record lines, resets pan and zoom, and scrolls back to the remembered position for the new
     * mode.
     */
    public void setMode(int mode) {
        mMode = mode;
        mIconHighlight = null;

        //改变静态数据的显示方式
        LineData data = getData();
        /**
         * 临时存储X轴间隔的X轴点个数
         */
        int s = 1;
        // Day and week modes show every short label; the list is replaced only when it differs, so
        // repeated calls keep the same axis values.
        if (mMode == MODE_DAY) {
            final XAxis xAxis = getXAxis();
            xAxis.setLabelsToSkip(0);
            if (!xAxis.getValues().equals(xVals))
                xAxis.setValues(xVals);
        } else if (mMode == MODE_WEEK) {
            final XAxis xAxis = getXAxis();
            if (!xAxis.getValues().equals(xVals))
                xAxis.setValues(xVals);
            xAxis.setLabelsToSkip(0);
        } else if (mMode == MODE_YEAR) {
            final XAxis xAxis = getXAxis();
            if (!xAxis.getValues().equals(yearXVals))
                xAxis.setValues(yearXVals);
            // Year mode skips labels so that about YEAR_CHART_LINE of them show; for 100 x values,
            // skip = 20, then 20 - 20 % 6 - 1 = 17 and s = 18; for 30 values skip stays 5 and s =
            // 6.
            int skip = getXValCount() / YEAR_CHART_LINE;

            if (skip > YEAR_CHART_LINE) {
                skip = skip - (skip % (YEAR_CHART_LINE + 1)) - 1;
                s = skip + 1;
            } else {
                skip = YEAR_CHART_LINE;
                s = YEAR_CHART_LINE + 1;
            }
            xAxis.setLabelsToSkip(skip);
        }
        // Only the record lines are restyled; the last two data sets are the helper lines. The
        // line at mIconDataSetIndex gets hollow circles and the others solid ones.
        if (data != null) {
            List<ILineDataSet> dataSets = data.getDataSets();
            //修改原始数据
            for (int i = 0; i < dataSets.size() - 2; i++) {
                LineDataSet dataSet = (LineDataSet) dataSets.get(i);
                dataSet.setCircleRadius(0);//数据圆点隐藏
                if (i == mIconDataSetIndex) {
                    dataSet.setLineWidth(1.2f);
                    dataSet.setCircleRadius(2);
                    dataSet.setDrawCircleHole(true);//数据圆点空心
                } else {
                    dataSet.setLineWidth(1.2f);
                    dataSet.setCircleRadius(2);
                    dataSet.setDrawCircleHole(false);//数据圆点实心
                }
            }
        }

        ((BarLineChartTouchListener) mChartTouchListener).stopDeceleration();
        // Pan and zoom start again from the identity matrix, so the scale and scroll below do not
        // stack on the previous state.
        mViewPortHandler.getMatrixTouch().reset();

        // Outside year mode s is 1, so the zoom shows about 6 days; with 30 days the x scale
        // becomes 5, and 30 / 5 = 6 days fit on the screen.
        final float scale = mDateList.size() / 6f / s;
        if (mMode != MODE_YEAR)
            mViewPortHandler.getMatrixTouch().setScale(scale, 1);


        int l = 0;
        if (getLineData() != null) {
            List<ILineDataSet> lineDataSets = getLineData().getDataSets();
            for (int i = 0; i < lineDataSets.size() - 2; i++) {
                LineDataSet lineDataSet = (LineDataSet) lineDataSets.get(i);
                if (lineDataSet.getYVals().size() > 0) {
                    int xIndex = lineDataSet.getEntryForIndex(lineDataSet.getYVals().size() - 1).getXIndex();
                    if (xIndex > l)
                        l = xIndex;
                }
            }
        }
        final int deltaX = l + 1;
        // Scrolls so that the last maximum visible index of this mode is 3 days in from the left
        // edge; month and year modes keep the reset position.
        if (mMode == MODE_DAY) {
            this.moveViewToX(mMoveDataIndexDay - 3);
        } else if (mMode == MODE_WEEK) {
            this.moveViewToX(mMoveDataIndexWeek - 3);
        }

        invalidate();
    }

    /**
     * Library hook run from the base constructor; it swaps in the icon-aware renderer and the
     * extended legend and legend renderer before any data exists.
     */
    @Override
    protected void init() {
        super.init();

        this.setOnChartGestureListener(this);

        mRenderer = new ExternLineChartRendererWhr(getContext(), this, mAnimator, mViewPortHandler);
        ((ExternLineChartRendererWhr) mRenderer).setIconWidth(16);
        ((ExternLineChartRendererWhr) mRenderer).setIconOffset(16);

        mLegend = new ExternLegend();
        getLegend().setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);
        getLegend().setFormSize(mFormSize);
        getLegend().setXEntrySpace(10);

        mLegendRenderer = new ExternLegendRender(mViewPortHandler, mLegend);

        mDescPaint.setTextAlign(Paint.Align.LEFT);
        // Drag offset of one seventh of the screen width, in dp, so the user can pan a little past
        // the first and last points.
        mViewPortHandler.setDragOffsetX(Utils.convertPixelsToDp(getResources().getDisplayMetrics().widthPixels / 7));
        setGridBackgroundColor(Color.WHITE);

        // Created here rather than on first use so that drawMarkers can always hide it, even
        // before any marker has been shown.
        mView = new MarkerClickView(getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Must be set before super.onDraw so the filter applies to everything the base chart
        // draws.
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        super.onDraw(canvas);
    }

    @Override
    protected void drawDescription(Canvas c) {

        // skip drawing when the description is empty
        if (mDescription.equals(""))
            return;

        // Draws the description, which onChartTranslate sets to the year of the first visible day,
        // 10 px inside the bottom-left corner of the content area.
        c.drawText(mDescription, mViewPortHandler.offsetLeft() + 10, getHeight() - mViewPortHandler.offsetBottom() - 10, mDescPaint);
    }

    @Override
    protected void calcMinMax() {
        super.calcMinMax();

        // With data but a zero x span, for example a single x value, the span is widened to 1 so
        // the x scaling still has a non-zero range.
        if (mDeltaX == 0 && mData.getYValCount() > 0)
            mDeltaX = 1f;

    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    /**
     * Frees the renderer's drawing bitmap when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        // releases the bitmap in the renderer
        if (mRenderer != null && mRenderer instanceof LineChartRenderer) {
            ((LineChartRenderer) mRenderer).releaseBitmap();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawMarkers(Canvas canvas) {
        // Both marker paths need the library to have a highlighted value; otherwise the overlay
        // view is hidden and nothing is drawn.
        if (mMarkerView == null || !mDrawMarkerViews || !valuesToHighlight()) {
            mView.setVisibility(View.GONE);
            return;
        }


        String description = null;

        // Icon path: the hit test stored which icon was tapped, so the marker text and anchor come
        // from the icon data set entry at that x index.
        if (mIconHighlight != null) {
            Entry e = null;
            ILineDataSet lineDataSet;
            if (mIconHighlight != null) {
                lineDataSet = getIconLineDataSet();
            } else {
                lineDataSet = getAdviceLineDataSet();
            }
            ExternEntry upEntry = null, middleEntry = null, downEntry = null;
            Highlight[] highlights = (mIconHighlight != null ? mIconHighlight : mAdviceHighlight);
            // Slot 0 means an advice icon, slot 1 an icon above the point and slot 2 an icon below
            // it; the first non-null slot picks the entry and which description field is shown.
            if (highlights[0] != null) {
                middleEntry = (ExternEntry) lineDataSet.getEntryForXIndex(highlights[0].getXIndex());
                e = middleEntry;
                description = middleEntry.getUpDescription2();
            } else if (highlights[1] != null) {
                upEntry = (ExternEntry) lineDataSet.getEntryForXIndex(highlights[1].getXIndex());
                e = upEntry;
                description = upEntry.getUpDescription();
            } else if (highlights[2] != null) {
                downEntry = (ExternEntry) lineDataSet.getEntryForXIndex(highlights[2].getXIndex());
                e = downEntry;
                description = downEntry.getDownDescription();
            } else
                return;

            ((MyMarkerView) mMarkerView).refreshContent(description);

            mMarkerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());

            //getXIndex是按照datapoint的从0开始的序列号
            int mode = 4;
            // The mode passed to the renderer uses the same flag bits as the hit tests: 1 above
            // the point, 2 below it, 4 the advice icon higher up.
            if (upEntry != null) {
                mode = 1;
            } else if (downEntry != null) {
                mode = 2;
            }
            // The marker is anchored at the horizontal centre of the icon's rectangle and at its
            // top edge.
            final RectF upRect = ((ExternLineChartRendererWhr) mRenderer).getIconRectForXIndex(lineDataSet, e.getXIndex(), mode);

            float[] pos = new float[2];
            pos[0] = upRect.left + ((ExternLineChartRendererWhr) mRenderer).getIconWidth() / 2;
            pos[1] = upRect.top;

            // The marker's pointer side follows the anchor: more than 20 dp left of the view's
            // centre uses mode 1, within 20 dp of it mode 0, further right mode 2.
            if (pos[0] < getWidth() / 2 - Utils.convertDpToPixel(20)) {
                ((MyMarkerView) mMarkerView).setTriMode(1);
            } else if (getWidth() / 2 - Utils.convertDpToPixel(20) <= pos[0] && pos[0] <= getWidth() / 2 + Utils.convertDpToPixel(20)) {
                ((MyMarkerView) mMarkerView).setTriMode(0);
            } else {
                ((MyMarkerView) mMarkerView).setTriMode(2);
            }


            mMarkerView.draw(canvas, pos[0], pos[1]);
        } else {
            // Record path: shown only when the first highlighted entry carries a Record with a
            // non-empty archive id, whose title becomes the marker text.
            final Entry entry = mData.getEntryForHighlight(mIndicesToHighlight[0]);
            final Record record = (Record) entry.getData();
            if (record != null && !TextUtils.isEmpty(record.getArchivesId())) {
                description = record.getArchivesTitle();
                final Highlight highlight = mIndicesToHighlight[0];
                int deltaX = highlight.getXIndex();
                final int pos = highlight.getDataSetIndex();
                // Skips points beyond the x span or not yet revealed by the x animation phase, so
                // a marker never floats over an undrawn part of the line.
                if (deltaX <= mDeltaX && deltaX <= mDeltaX * mAnimator.getPhaseX()) {

                    float[] positionMarker = getMarkerPosition(entry, highlight);
                    ((MyMarkerView) mMarkerView).refreshContent(description);

                    mMarkerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());

                    if (positionMarker[0] < getWidth() / 2 - Utils.convertDpToPixel(20)) {
                        ((MyMarkerView) mMarkerView).setTriMode(1);
                    } else if (getWidth() / 2 - Utils.convertDpToPixel(20) <= positionMarker[0] && positionMarker[0] <= getWidth() / 2 + Utils.convertDpToPixel(20)) {
                        ((MyMarkerView) mMarkerView).setTriMode(0);
                    } else {
                        ((MyMarkerView) mMarkerView).setTriMode(2);
                    }

                    // The marker is drawn 10 dp above the point. The overlay view is then removed
                    // from the parent and added back on every draw, which keeps it as the parent's
                    // last child and so in front of the chart.
                    mMarkerView.draw(canvas, positionMarker[0], positionMarker[1] - Utils.convertDpToPixel(10));
                    //每次都删除后重新添加
                    ((ViewGroup) this.getParent()).removeView(mView);
                    ((ViewGroup) this.getParent()).addView(mView);
                    mView.setVisibility(VISIBLE);


                    mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    // The cast assumes the parent hands out FrameLayout params; the overlay takes
                    // the marker's size and sits with its bottom edge on the point.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mView.getLayoutParams();
                    layoutParams.height = mMarkerView.getMeasuredHeight();
                    layoutParams.width = mMarkerView.getWidth();
                    layoutParams.leftMargin = (int) positionMarker[0] - mMarkerView.getMeasuredWidth() / 2;
                    layoutParams.topMargin = (int) positionMarker[1] - mMarkerView.getMeasuredHeight();

                    // Horizontal placement matches the pointer side: left third starts at the
                    // point, middle third is centred on it, right third ends at it. This replaces
                    // the centred margin set just above.
                    if (positionMarker[0] < getWidth() / 2 - Utils.convertDpToPixel(20)) {
                        layoutParams.leftMargin = (int) positionMarker[0];
                    } else if (getWidth() / 2 - Utils.convertDpToPixel(20) <= positionMarker[0] && positionMarker[0] <= getWidth() / 2 + Utils.convertDpToPixel(20)) {
                        layoutParams.leftMargin = (int) positionMarker[0] - mMarkerView.getMeasuredWidth() / 2;
                    } else {
                        layoutParams.leftMargin = (int) positionMarker[0] - mMarkerView.getMeasuredWidth();
                    }
                }
            }
        }


    }


    /**
     * 本地化数据，刷新折线
     *
     * @param data
     */
    @Override
    public void setData(LineData data) {
        // Every data replacement goes through refreshData, so line styles, zoom and scroll are
        // reapplied to the new data.
        super.setData(data);
        refreshData(data);
    }

    /**
     * Reapplies zoom and per-line styles, places the viewport, tells the listener, then re-enables
     * the view and recalculates on the next message-loop turn.
     */
    public void refreshData(LineData data) {
        /**
         * 临时存储X轴间隔的X轴点个数
         */
        int s = 1;
        // Zoom so that about 6 x values fit on the screen, for example 42 labels give a scale of
        // 7; year mode keeps the reset scale.
        final float scale = data.getXVals().size() / 6f / s;
        if (mMode != MODE_YEAR)
            mViewPortHandler.getMatrixTouch().setScale(scale, 1);

        LineData lineData = getLineData();
        //修改原始数据
        if (lineData != null) {
            // Highlight lines are made transparent on every data set, so taps act through icons
            // and markers instead of crosshairs.
            for (int i = 0; i < lineData.getDataSets().size(); i++) {
                LineDataSet lineDataSet = (LineDataSet) lineData.getDataSetByIndex(i);
                lineDataSet.setCircleRadius(0);//数据圆点隐藏
                lineDataSet.setHighLightColor(Color.TRANSPARENT);
                // The icon line gets hollow circles and a thicker line in day and week modes. The
                // last two data sets, the baseline and the icon carrier, get zero line width and
                // no circles. All other lines use the normal width.
                if (i == mIconDataSetIndex) {
                    if (mMode == MODE_DAY || mMode == MODE_WEEK) {
                        lineDataSet.setLineWidth(2.1f);
                        lineDataSet.setCircleRadius(3.8f);
                    } else if (mMode == MODE_MONTH || mMode == MODE_YEAR) {
                        lineDataSet.setLineWidth(1.2f);
                        lineDataSet.setCircleRadius(2);
                    }
                    lineDataSet.setDrawCircleHole(true);//数据圆点空心
                } else if (i == lineData.getDataSets().size() - 2) {
                    lineDataSet.setLineWidth(0f);
                    lineDataSet.setCircleRadius(0);//数据圆点隐藏
                    lineDataSet.setDrawCircleHole(false);
                } else if (i == lineData.getDataSets().size() - 1) {
                    lineDataSet.setLineWidth(0f);
                    lineDataSet.setCircleRadius(0);//数据圆点隐藏
                    lineDataSet.setDrawCircleHole(false);
                } else {
                    lineDataSet.setLineWidth(1.2f);
                    if (mMode == MODE_DAY || mMode == MODE_WEEK) {
                        lineDataSet.setCircleRadius(3);
                    } else if (mMode == MODE_MONTH || mMode == MODE_YEAR || lineDataSet.getLabel().equals("")) {
                        lineDataSet.setCircleRadius(2);
                    }
                    lineDataSet.setDrawCircleHole(false);//数据圆点实心
                }
            }
        }

        //设置默认显示
        int deltaIndex = mDateList.size() - mLoadedSize;
        // A difference of 0 or 1 between all loaded days and the latest batch marks the first
        // load; a larger gap means days were prepended.
        if (deltaIndex <= 1) {
            int o = 0;

            List<ILineDataSet> lineDataSets = data.getDataSets();
            for (int i = 0; i < lineDataSets.size() - 2; i++) {
                LineDataSet lineDataSet = (LineDataSet) lineDataSets.get(i);
                if (lineDataSet.getYVals().size() > 0) {
                    int xIndex = lineDataSet.getEntryForIndex(lineDataSet.getYVals().size() - 1).getXIndex();
                    if (xIndex > o)
                        o = xIndex;
                }
            }
            final int iconIndex = o + 1;
            if (mMode == MODE_DAY) {
                this.moveViewToX(mMoveDataIndexDay - 3);
            } else if (mMode == MODE_WEEK) {
                this.moveViewToX(mMoveDataIndexWeek - 3);
            }
        } else {
            ((BarLineChartTouchListener) mChartTouchListener).stopDeceleration();
            // The current touch matrix values are read after any fling has been stopped; both
            // branches then scroll to the remembered index of the mode.
            final float[] value = new float[9];
            mViewPortHandler.getMatrixTouch().getValues(value);

            if (mMode == MODE_DAY) {
                this.moveViewToX(mMoveDataIndexDay - 3);
            } else if (mMode == MODE_WEEK) {
                this.moveViewToX(mMoveDataIndexWeek - 3);
            }
        }

        // Runs before the deferred recalculation posted below, so the listener sees the viewport
        // but not yet the final axis state.
        mOnLineChartListener.onChartCompleted();

        // Deferred to the next message-loop turn so the new data sets are recalculated and drawn
        // after setData and the prepend logic have finished.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setEnabled(true);
                notifyDataSetChanged();
                invalidate();
            }
        });
    }

    /**
     * Data set whose entries carry the above/below icon flags; a negative index yields null and
     * the hit test then has no data set to use.
     */
    public ILineDataSet getIconLineDataSet() {
        int index = getIconDataSetIndexNew();
        if (index >= 0) {
            return mData.getDataSetByIndex(index);
        } else {
            return null;
        }
    }

    /**
     * Data set searched for the advice icon flag; addWHRDataRun2 sets its index to the
     * second-to-last data set.
     */
    public ILineDataSet getAdviceLineDataSet() {
        int index = getAdviceDataSetIndex();
        if (index >= 0) {
            return mData.getDataSetByIndex(index);
        } else {
            return null;
        }
    }

    public int getIconDataSetIndex() {
        return mIconDataSetIndex;
    }

    public void setIconDataSetIndex(int iconDataSetIndex) {
        this.mIconDataSetIndex = iconDataSetIndex;
    }

    public int getIconDataSetIndexNew() {
        return mIconDataSetIndexNew;
    }

    public void setIconDataSetIndexNew(int iconDataSetIndexNew) {
        this.mIconDataSetIndexNew = iconDataSetIndexNew;
    }

    public int getAdviceDataSetIndex() {
        return mAdviceDataSetIndex;
    }

    public void setAdviceDataSetIndex(int adviceDataSetIndex) {
        this.mAdviceDataSetIndex = adviceDataSetIndex;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<Date> getDateList() {
        return mDateList;
    }

    /**
     * Sets the data type that addData will fetch; only TYPE_WHR loads anything.
     */
    public void init(int type) {
        this.mType = type;
    }

    public int getLastDataIndex() {
        return mLastDataIndex;
    }

    /**
     * The newest record's x index also becomes the starting scroll target for both day and week
     * modes.
     */
    public void setLastDataIndex(int valueIndex) {
        this.mLastDataIndex = valueIndex;
        this.mMoveDataIndexDay = valueIndex;
        this.mMoveDataIndexWeek = valueIndex;
    }

    /**
     * 将传入的医生建议数据添加到曲线之上
     *
     * @param attachedList
     * @param mode         图标标记类型
     */
    protected void attachExternData(final List<? extends Record> attachedList, final int mode, final List<Entry>[] lists) {

        // Posted to the UI thread. It walks mDateList and attachedList together, both oldest
        // first, and for each record on a loaded day adds or flags an icon point on the last data
        // set of lists, with its y taken from the line at the icon data set index.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The x index of a day equals its position in mDateList, which is why dateShift
                // can be compared straight with entry x indices.
                final int lineindex = getIconDataSetIndex();
                int dateShift = 0;
                int advisorShift = 0;
                //曲线数据点的位置，在多次匹配之间保留
                int entryShift = 0;

                // Two-pointer merge: each step moves at least one cursor forward, so the loop ends
                // after at most the sum of both list sizes.
                while (dateShift < mDateList.size() && advisorShift < attachedList.size()) {


                    final Calendar cal = Calendar.getInstance();
                    cal.setTime(mDateList.get(dateShift));
                    Calendar dataCal = getServerCal(attachedList.get(advisorShift).getHappenTime());
                    // A record whose time cannot be parsed is skipped rather than stopping the
                    // merge.
                    if (dataCal == null) {
                        advisorShift++;
                        continue;
                    }


                    // When lists[0] is empty no point is added, but both cursors still move on to
                    // the next day and record.
                    if (isCalSameRegion(cal, dataCal)) {
                        //恰好为当前区间内的建议内容
                        if (lists[0] != null && lists[0].size() > 0) {
                            // A day before the first data point has nothing to interpolate from,
                            // so it copies the first point's y value.
                            if (dateShift < lists[0].get(0).getXIndex()) {//前边插不进去
                                //日期轴位于帖子之前，则复制最早的一个数值作为点的Y轴
                                if (getData() != null) {
                                    LineDataSet set1 = (LineDataSet) ((LineData) getData()).getDataSetByIndex(lists.length - 1);
                                    double yvalue = lists[lineindex].get(0).getVal();
                                    addEntry(set1, dateShift, yvalue, mode, attachedList, advisorShift);
                                }
                            } else if (dateShift <= lists[0].get(lists[0].size() - 1).getXIndex()) {
                                //日期轴位于帖子之间
                                for (; entryShift < lists[0].size(); entryShift++) {
                                    // entryShift is kept across matches: days only move forward,
                                    // so the search for the surrounding pair resumes where it
                                    // stopped.
                                    ExternEntry current = (ExternEntry) lists[lineindex].get(entryShift);
                                    ExternEntry next = null;
                                    if (entryShift < lists[0].size() - 1) {
                                        next = (ExternEntry) lists[lineindex].get(entryShift + 1);
                                    }

                                    if (dateShift == current.getXIndex()) {
                                        double yvalue = current.getVal();
                                        //插入新的数据点
                                        if (getData() != null) {
                                            LineDataSet set1 = (LineDataSet) ((LineData) getData()).getDataSetByIndex(lists.length - 1);
                                            addEntry(set1, dateShift, yvalue, mode, attachedList, advisorShift);
                                        }
                                        break;
                                    } else if (dateShift > current.getXIndex() && next != null) {
                                        if (dateShift < next.getXIndex()) {
                                            //计算数值
                                            double k = (next.getVal() - current.getVal()) / (next.getXIndex() - current.getXIndex());
                                            // Linear interpolation between the neighbouring
                                            // points: current x=2, y=80 and next x=6, y=88 give k
                                            // = 2, so day 4 gets y = 84.
                                            double yvalue = k * (dateShift - current.getXIndex()) + current.getVal();
                                            //插入新的数据点
                                            if (getData() != null) {
                                                LineDataSet set1 = (LineDataSet) ((LineData) getData()).getDataSetByIndex(lists.length - 1);
                                                addEntry(set1, dateShift, yvalue, mode, attachedList, advisorShift);
                                            }
                                            break;
                                        }
                                    }
                                }
                            } else {
                                //日期轴位于帖子之后
                                if (getData() != null) {
                                    // A day after the last data point reuses the last point's y
                                    // value.
                                    LineDataSet set1 = (LineDataSet) ((LineData) getData()).getDataSetByIndex(lists.length - 1);
                                    double yvalue = lists[lineindex].get(lists[0].size() - 1).getVal();
                                    //插入新的数据点
                                    addEntry(set1, dateShift, yvalue, mode, attachedList, advisorShift);
                                }
                            }
                        }


                        advisorShift++;
                        dateShift++;

                    } else {
                        // A record earlier than the current day has no day on the axis and is
                        // dropped; a later record moves the day cursor forward instead.
                        if (cal.after(dataCal)) {
                            advisorShift++;
                            continue;
                        }

                        if (cal.before(dataCal)) {
                            dateShift++;
                        }
                    }
                }
                // Recalculates and redraws once after all icon points are in place.
                notifyDataSetChanged();
                invalidate();
            }
        });


    }


    /**
     * @param cal1
     * @param cal2
     * @return cal1-cal2相差的天数，cal2越往后 相差天数越大
     */
    private int indexDif(Calendar cal1, Calendar cal2) {
        // Whole days from cal1 to cal2, truncated toward zero: 36 hours later gives 1, and 36
        // hours earlier gives -1.
        long latmp = cal2.getTimeInMillis();
        long earliesttmp = cal1.getTimeInMillis();

        long l = latmp - earliesttmp;
        int indexDif = new Long(l / (24 * 60 * 60 * 1000L)).intValue();

        return indexDif;
    }

    /**
     * Adds an icon flag at xIndex on set. It either ORs the mode bit into an existing point at
     * that index or inserts a new flagged point there while keeping entries sorted by x.
     */
    public void addEntry(LineDataSet set, int xIndex, double yvalue, int mode, List<? extends Record> attachedList, int symptomIndex) {
        // The lookup may return a neighbouring entry rather than one at xIndex exactly, as the
        // equality check below shows; null means the set has no entries.
        final ExternEntry entry = (ExternEntry) set.getEntryForXIndex(xIndex);
        ExternEntry externEntry = null;

        if (entry != null) {
            Log.i("getEntryForXIndex", "xindex:" + entry.getXIndex() + "--" + entry.getVal());
            // Flags combine as bits, so one day can carry more than one icon type.
            if (entry.getXIndex() == xIndex) {
                entry.addIconFlagMode(mode);
            } else {
                //插入数据，并把之后的数据向后移一位
                int i = set.getEntryIndex(entry);
                // The insert position is just after the neighbour when the neighbour lies to the
                // left, otherwise at the neighbour's own position.
                int totalSize = set.getEntryCount();
                if (entry.getXIndex() < xIndex) {
                    i++;
                }

                // New points take the given y so the icon sits on the line; only the mode bit is
                // set.
                externEntry = new ExternEntry(yvalue, xIndex).setIconFlagMode(mode);
                set.addEntry(externEntry);

                //下边改变后边的数据，i~totalsize
                for (int size = 1; size <= totalSize - i; size++) {
                    // Rotation example: entries x=0,2,5 and inserting x=3 next to x=2 gives i=2
                    // and totalSize=3. Appending gives 0,2,5,3; one pass moves 5 to the end,
                    // giving 0,2,3,5.
                    final ExternEntry oldEntry = (ExternEntry) set.getEntryForIndex(i);
                    set.removeEntry(oldEntry);
                    set.addEntry(oldEntry);
                }

            }
        } else {
            // An empty set simply gets the new point.
            externEntry = new ExternEntry(yvalue, xIndex).setIconFlagMode(mode);
            set.addEntry(externEntry);
        }
    }


    /**
     * Turns sorted record sets into chart data. The first call builds all five data sets; later
     * calls, with older records, shift existing x indices right and prepend the new entries so
     * every data set and label list stays aligned by day.
     */
    public void addWHRDataRun2(List<RecordSet> list) {
        ArrayList<Entry> dataWaistSet = new ArrayList<>();
        ArrayList<Entry> dataHipSet = new ArrayList<>();
        ArrayList<Entry> dataWHRSet = new ArrayList<>();
        ArrayList<Entry> dataSpeedSet = new ArrayList<>();
        ArrayList<Entry> dataIconSet = new ArrayList<>();
        // Fills the three record lists, sets axis bounds and prepends the new days to mDateList;
        // it must run before the axes are read below.
        ArrayList<String> xValsTmp = genWHRVals2(mMode, list, dataWaistSet, dataHipSet, dataWHRSet);
        /**
         * 记录新一轮加载到表格上数据的个数
         */
        mLoadedSize = xValsTmp.size();
        //定义坐标展示
        final XAxis xAxis = getXAxis();
        // The left axis shows waist and hip in centimetre-like ranges; the WHR line is moved to
        // the right axis because its values are near 1.
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        final YAxis leftAxis = getAxisLeft();
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawLimitLinesBehindData(true);

        final YAxis rightAxis = getAxisRight();
        rightAxis.setTextColor(Color.parseColor("#fa7567"));
        rightAxis.setStartAtZero(false);

        // Right-axis labels use one decimal place.
        YAxisValueFormatter f = new DefaultYAxisValueFormatter(1);
        rightAxis.setValueFormatter(f);
        rightAxis.setEnabled(true);
        rightAxis.setDrawGridLines(false);
        // One baseline point per new day at the left axis minimum set by genWHRVals2, so the
        // helper line spans every day of the batch.
        for (int i = 0; i < xValsTmp.size(); i++) {
            ExternEntry entry = new ExternEntry(leftAxis.getAxisMinValue(), i).setIconFlagMode(0);
            dataSpeedSet.add(entry);
        }

        // Data set order matters: waist 0, hip 1, WHR 2, baseline 3, icon carrier 4. The prepend
        // branch and setAdviceDataSetIndex rely on these positions.
        LineDataSet waistDataSet = getDataSet(list, "腰围", Color.parseColor("#4a90e2"), dataWaistSet);
        LineDataSet hipDataSet = getDataSet(list, "臀围", Color.parseColor("#b88fdb"), dataHipSet);
        LineDataSet whrDataSet = getDataSet(list, "WHR", Color.parseColor("#fa7567"), dataWHRSet);
        // Built from the list that stays empty here, so it carries only icon points added later.
        LineDataSet speedDataSet = getDataSet(list, "", Color.parseColor("#ffffff"), dataIconSet);

        whrDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        final List[] dataSets = {dataWaistSet, dataHipSet, dataSpeedSet, dataIconSet, dataWHRSet};

        // Without waist points the last data index stays at its previous value.
        if (dataWaistSet.size() != 0) {
            setLastDataIndex(dataWaistSet.get(dataWaistSet.size() - 1).getXIndex());
        }

        // The first batch creates the LineData; setData then runs refreshData.
        if (getLineData() == null) {//第一次添加
            //建议数据折线
            LineDataSet maxSpeedDataSet = getDataSet(list, "", leftAxis.getAxisLineColor(), dataSpeedSet);
            // The baseline and icon-carrier lines draw no circles of their own.
            maxSpeedDataSet.setCircleRadius(0);//去除图标显示
            speedDataSet.setCircleRadius(0);//去除图标显示


            ArrayList<ILineDataSet> listDataSet = new ArrayList<ILineDataSet>();
            listDataSet.add(waistDataSet);
            listDataSet.add(hipDataSet);

            listDataSet.add(whrDataSet);

            listDataSet.add(maxSpeedDataSet);
            listDataSet.add(speedDataSet);
            // With five data sets this makes index 3, the baseline, the data set searched for
            // advice icons.
            setAdviceDataSetIndex(listDataSet.size() - 2);
            final LineData data = new LineData(xValsTmp, listDataSet);
            setData(data);

            /**
             * 参与图例位数的数据源个数，去除两个附加数据
             */
            final int dataSourceCount = data.getDataSetCount() - 2;
            // Only the three record lines appear in the legend; with a form size of 32 each takes
            // 57.6 dp, and the legend is shifted by half of three forms.
            final float oneForm = Utils.convertDpToPixel(mFormSize * 1.8f);
            ((ExternLegendRender) mLegendRenderer).setOffsetX(dataSourceCount * oneForm / 2);

            mLegend.setForm(Legend.LegendForm.LINE);


        } else {//补充数据源到前侧
            // Later batches hold older days, so their labels go in front and every existing x
            // index moves right by the new label count.
            final LineData lineData = getLineData();
            List<String> oriXVals = lineData.getXVals();
            oriXVals.addAll(0, xValsTmp);

            List<ILineDataSet> lineDataSets = lineData.getDataSets();
            // Shifts waist, hip, WHR and the icon carrier; the baseline is handled separately
            // because its y value is reset too.
            for (int k : new int[]{0, 1, 2, 4}) {
                for (Entry entry : ((LineDataSet) lineDataSets.get(k)).getYVals()) {
                    entry.setXIndex(entry.getXIndex() + xValsTmp.size());
                }
            }


            //参考数据前向平移并重置为最小值
            for (int i = 0; i < ((LineDataSet) lineDataSets.get(3)).getYVals().size(); i++) {
                // The baseline is moved to the new left-axis minimum so the whole helper line
                // stays on the lowest grid value after the bounds change.
                Entry entry = ((LineDataSet) lineDataSets.get(3)).getYVals().get(i);
                entry.setXIndex(entry.getXIndex() + xValsTmp.size());
                entry.setVal(leftAxis.getAxisMinValue());
            }

            ((LineDataSet) lineDataSets.get(0)).getYVals().addAll(0, dataWaistSet);
            ((LineDataSet) lineDataSets.get(1)).getYVals().addAll(0, dataHipSet);
            ((LineDataSet) lineDataSets.get(2)).getYVals().addAll(0, dataWHRSet);
            //参考曲线也要补充
            ((LineDataSet) lineDataSets.get(3)).getYVals().addAll(0, dataSpeedSet);

            ((LineDataSet) lineDataSets.get(4)).getYVals().addAll(0, dataIconSet);

            // Recalculates before refreshData so that the viewport math uses the enlarged label
            // list.
            notifyDataSetChanged();
            refreshData(lineData);
        }

        postInvalidate();

    }


    /**
     * Sorts the records, builds the new day range, then walks days and record sets together. It
     * adds one label pair per day and one entry per matching result at that day's index, and
     * widens axis bounds as values come in. The new days are prepended to mDateList.
     */
    protected ArrayList<String> genWHRVals2(int mode, List<RecordSet> recordlist, ArrayList<Entry> waistVals, ArrayList<Entry> hipVals, ArrayList<Entry> whrVals) {
        Calendar recordtime = null;
        Calendar xtime = null;

        //按HappenTime从小到大排序
        Collections.sort(recordlist, mRecordComparator);
        // Only date parse failures are caught and turn into a null return; a non-numeric result
        // throws out of this method.
        try {
            ArrayList<Date> dateList = getXVals(recordlist);

            // Label lists are rebuilt for this batch alone; the prepend branch merges them into
            // the chart's labels.
            xVals = new ArrayList<>();
            yearXVals = new ArrayList<>();
            double minVal = 10000;
            double maxVal = 0;
            // Bounds start from fixed defaults for each batch and only grow to fit values outside
            // them.
            mMaxY = 120;
            mMinY = 50;
            mRightMaxY = 2;
            mRightMixY = 0.5f;

            // i walks days and j walks record sets; a day without records only gets its labels,
            // and the day cursor moves on.
            for (int i = 0, j = 0; i < dateList.size() && j < recordlist.size(); ) {
                RecordSet recordSet = recordlist.get(j);
                recordtime = getServerCal(recordSet.getHappenTime());
                Date d = dateList.get(i);

                //数据已经添加到list之中，不再插入
                if (this.mDateList.contains(d)) {
                    // Reaching a day that is already loaded ends the walk; the fill loop after it
                    // adds the remaining labels.
                    break;
                }

                xtime = Calendar.getInstance();
                xtime.setTime(d);

                // A record set on the current day fills that day's labels and is then read for
                // values at index i.
                if (isCalSameRegion(xtime, recordtime)) {
                    String dayString = DATE_SDF.format(xtime.getTime());
                    xVals.add(dayString);

                    dayString = YEAR_DATE_SDF.format(xtime.getTime());
                    yearXVals.add(dayString);
                } else if (xtime.after(recordtime)) {
                    // A record set older than the current day has no day to go on and is skipped.
                    j++;
                    continue;
                } else if (xtime.before(recordtime)) {
                    // A day before the next record set is an empty day: it gets labels but no
                    // entries.
                    String dayString = DATE_SDF.format(xtime.getTime());
                    xVals.add(dayString);

                    dayString = YEAR_DATE_SDF.format(xtime.getTime());
                    yearXVals.add(dayString);

                    i++;
                    continue;
                }

                double val = 0;
                // Each record's code selects which list receives its value; a set may hold one
                // result of each kind.
                for (Record record : recordSet.getList()) {
                    if (record.getCode().equals("1090101004")) {
                        val = Double.parseDouble(record.getResult());
                        // The else-if means one value widens either the top or the bottom bound,
                        // never both; this holds because the defaults keep min below max.
                        if (val > mMaxY) {
                            mMaxY = (float) val;
                        } else if (val < mMinY) {
                            mMinY = (float) val;
                        }
                        // Results of zero or below still affect the axis bounds but never become
                        // points.
                        if (val > 0) {
                            final Entry entry = new ExternEntry(val, i, record).setIconFlagMode(0);
                            waistVals.add(entry);
                            if (val < minVal) {
                                minVal = val;
                            }
                            if (val > maxVal) {
                                maxVal = val;
                                // The icon data set index follows whichever list supplied the
                                // largest value seen so far across all three lists.
                                setIconDataSetIndex(0);
                            }
                        }
                    }
                    if (record.getCode().equals("1090101005")) {
                        val = Double.parseDouble(record.getResult());
                        if (val > mMaxY) {
                            mMaxY = (float) val;
                        } else if (val < mMinY) {
                            mMinY = (float) val;
                        }
                        if (val > 0) {
                            final Entry entry = new ExternEntry(val, i, record).setIconFlagMode(0);
                            hipVals.add(entry);
                            if (val < minVal) minVal = val;
                            if (val > maxVal) {
                                maxVal = val;
                                setIconDataSetIndex(1);
                            }
                        }

                    }
                    if (record.getCode().equals("1090101006")) {
                        val = Double.parseDouble(record.getResult());
                        if (val > mRightMaxY) {
                            mRightMaxY = (float) val;
                        } else if (val < mRightMixY) {
                            mRightMixY = (float) val;
                        }
                        if (val > 0) {
                            final Entry entry = new ExternEntry(val, i, record).setIconFlagMode(0);
                            whrVals.add(entry);
                            if (val < minVal) minVal = val;
                            if (val > maxVal) {
                                maxVal = val;
                                setIconDataSetIndex(2);//WHR曲线
                            }
                        }
                    }

                }
                // The icon carrier is fixed as data set 3 whenever at least one record set matched
                // a day.
                setIconDataSetIndexNew(3);
                i++;
                j++;
            }

            //补上缺失的添加X，剩余数据之X轴
            for (int i = xVals.size(); i < dateList.size(); i++) {
                final Date d = dateList.get(i);
                xtime = Calendar.getInstance();
                xtime.setTime(d);

                String dayString = null;
                //每六个点显示一个日期标记
                if (i % 6 == 0) {
                    // Days left after the walk get labels too; every sixth index shows the date
                    // and the rest use the hour format, which reads 00:00 because the days start
                    // at midnight.
                    dayString = DATE_SDF.format(xtime.getTime());
                } else {
                    dayString = CHART_HOUR_SDF.format(xtime.getTime());
                }
                xVals.add(dayString);

                dayString = YEAR_DATE_SDF.format(xtime.getTime());
                yearXVals.add(dayString);
            }

            final YAxis leftAxis = getAxisLeft();
            leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines


            // Bounds come from this batch's values only, so the axes may narrow when an older
            // batch is loaded.
            leftAxis.setAxisMaxValue(mMaxY);
            leftAxis.setAxisMinValue(mMinY);

            final YAxis rightAxis = getAxisRight();
            rightAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
            rightAxis.setAxisMaxValue(mRightMaxY);
            rightAxis.setAxisMinValue(mRightMixY);

            if (maxVal - minVal == 0) {
                minVal = 0;
                maxVal = maxVal - minVal;
            }


            // New days are older than every loaded day, so they go at the front, keeping mDateList
            // oldest first.
            mDateList.addAll(0, dateList);


            return xVals;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Builds a styled line for the given entries; day and week modes use thicker lines and bigger
     * circles than month and year.
     */
    protected LineDataSet getDataSet(List recordlist, String label, int color, ArrayList<Entry> yVals1) {
        LineDataSet set1 = new LineDataSet(yVals1, label);
        set1.disableDashedLine();
        set1.setColor(color);
        set1.setCircleColor(color);
        set1.setLineWidth(mMode != MODE_MONTH && mMode != MODE_YEAR ? 2.1f : 1.2f);
        set1.setCircleRadius(mMode != MODE_MONTH && mMode != MODE_YEAR ? 3f : 2f);
        set1.setDrawCircleHole(false);
        set1.setDrawCubic(false);

        // Returns an empty string for every value so no numbers are printed on the points.
        ValueFormatter f = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        };
        set1.setValueFormatter(f);
        return set1;
    }

    /**
     * Returns consecutive midnight dates covering the records; the first load pads one day on each
     * side, and later loads run from the earliest new record up to the first loaded day.
     */
    protected ArrayList<Date> getXVals(List list) throws ParseException {
        Calendar cal = Calendar.getInstance();
        Calendar targetcal = Calendar.getInstance();
        Date e = new Date();
        Date l = new Date();
        List<RecordSet> recordlist = list;
        // An empty or null list leaves both ends at now; the first load then yields yesterday,
        // today and tomorrow, three days in all.
        if (list != null && list.size() > 0) {
            recordlist = list;
            e = SERVER_SDF.parse(recordlist.get(0).getHappenTime());
            l = SERVER_SDF.parse(((RecordSet) recordlist.get(recordlist.size() - 1)).getHappenTime());
        }


        //向前添加一段一天的空数据
        if (this.mDateList.size() == 0) {
            // Example: records on the 3rd at 14:00 and the 5th at 09:00 give a start at the 2nd,
            // 00:00 and an end at the 6th, 00:00, producing the 2nd through the 6th.
            cal.setTime(e);
            cal.add(Calendar.DAY_OF_YEAR, -1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            //多加一天
            targetcal.setTime(l);
            targetcal.add(Calendar.DAY_OF_YEAR, 1);
            targetcal.set(Calendar.HOUR_OF_DAY, 0);
            targetcal.set(Calendar.MINUTE, 0);
            targetcal.set(Calendar.SECOND, 0);
        } else {
            // Later loads end at the first loaded day; its date is added after the loop, and
            // genWHRVals2 stops its walk when it reaches a day already in mDateList.
            Date e2 = mDateList.get(0);

            cal.setTime(e);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            targetcal.setTime(e2);
        }

        ArrayList<Date> list2 = new ArrayList<Date>();
        // The date after the loop is added as well, so the end day itself is always part of the
        // list.
        while (cal.before(targetcal)) {
            list2.add(cal.getTime());
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        list2.add(cal.getTime());

        return list2;
    }

    /**
     * Returns null when the text is null or does not match the server format; callers treat null
     * as no time.
     */
    protected Calendar getServerCal(String dateString) {
        Calendar cal = null;
        try {
            cal = Calendar.getInstance();
            Date date = SERVER_SDF.parse(dateString);
            cal.setTime(date);
        } catch (Exception e) {
            cal = null;
        }

        return cal;
    }

    /**
     * 判断日历数值是否处在同一区间
     *
     * @param cal1
     * @param cal2
     * @return null返回false
     */
    protected boolean isCalSameRegion(Calendar cal1, Calendar cal2) {
        // A null on either side never matches, so records with bad times fall into the
        // before/after branches of the walks.
        if (cal1 == null || cal2 == null) {
            return false;
        }

        return isCalSameDay(cal1, cal2);
    }

    /**
     * Calendar day match by year, month and day of month; the hour is ignored.
     */
    protected boolean isCalSameDay(Calendar one, Calendar two) {
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR) && one.get(Calendar.MONTH) == two.get(Calendar.MONTH)
                && one.get(Calendar.DAY_OF_MONTH) == two.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Same day, with two's hour 0 to DELTA_HOUR hours after one's: 08 and 12 match, 08 and 13 do
     * not, and 12 and 08 do not.
     */
    protected boolean isCalSame4Hour(Calendar one, Calendar two) {
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
                && one.get(Calendar.MONTH) == two.get(Calendar.MONTH) && one.get(Calendar.DAY_OF_MONTH) == two.get(Calendar.DAY_OF_MONTH)
                && two.get(Calendar.HOUR_OF_DAY) - one.get(Calendar.HOUR_OF_DAY) >= 0 && two.get(Calendar.HOUR_OF_DAY) - one.get(Calendar.HOUR_OF_DAY) <= DELTA_HOUR;
    }

    /**
     * Both hit tests run on every tap; each either stores the icon it hit or clears its own
     * highlight array.
     */
    public void highLightIconByTouch(float x, float y) {
        ILineDataSet lineDataSet = getIconLineDataSet();
        hightLight(x, y, lineDataSet);


        lineDataSet = getAdviceLineDataSet();
        hightLight2(x, y, lineDataSet);
    }

    private void hightLight(float x, float y, ILineDataSet lineDataSet) {

        // Tests the touch point against the above and below icons of the icon data set's entries
        // in the plotted range, using value-to-pixel conversion with the y animation phase.
        final Transformer trans = getTransformer(lineDataSet.getAxisDependency());

        final float phaseY = getAnimator().getPhaseY();

        final int entryCount = lineDataSet.getEntryCount();
        final float iconwidth = ((ExternLineChartRendererWhr) mRenderer).getIconWidth();
        final float iconoffset = ((ExternLineChartRendererWhr) mRenderer).getIconOffset();
        // Range of entry indices the renderer reports as on screen; fewer than two means no test,
        // and the highlight is cleared.
        final int[] range = ((ExternLineChartRendererWhr) mRenderer).getPlottedIndexRange(lineDataSet);
        final int minx = range[0], maxx = range[1];
        if (maxx - minx >= 1) {
            final int count = Math.min(maxx, entryCount - 1);
            for (int i = minx; i <= count; i++) {
                final ExternEntry e = (ExternEntry) lineDataSet.getEntryForIndex(i);

                if (e == null) {
                    continue;
                }

                // Pixel position of the data point; the icon boxes are built around it.
                float[] values = new float[]{e.getXIndex(), e.getVal() * phaseY};
                final RectF iconDest = new RectF();

                trans.pointValuesToPixel(values);

                // Flag bit 1: icon above the point. With icon width 16, offset 16 and a point at
                // (100,200), the icon spans 92..108 by 168..184, and the doubled touch box spans
                // 84..116 by 160..192.
                if ((e.getIconFlagMode() & 1) != 0) {
                    //图标位于数据点上方
                    iconDest.left = values[0] - iconwidth / 2;
                    iconDest.top = values[1] - iconwidth - iconoffset;
                    iconDest.right = iconDest.left + iconwidth;
                    iconDest.bottom = iconDest.top + iconwidth;

                    //触摸区域扩大为图标的两倍
                    iconDest.left -= iconwidth / 2;
                    iconDest.top -= iconwidth / 2;
                    iconDest.right = iconDest.left + iconwidth * 2;
                    iconDest.bottom = iconDest.top + iconwidth * 2;

                    // The first entry whose box contains the tap wins, stored in slot 1, with the
                    // data set index from getIconDataSetIndex.
                    if (iconDest.contains(x, y)) {
                        mIconHighlight = new Highlight[]{
                                null,
                                new Highlight(e.getXIndex(), getIconDataSetIndex()),
                                null};
                        return;
                    }
                }

                // Flag bit 2: icon below the point; for the same point the icon spans 216..232
                // vertically and the touch box 208..240, stored in slot 2.
                if ((e.getIconFlagMode() & 2) != 0) {
                    values[0] = e.getXIndex();
                    values[1] = e.getVal() * phaseY;
                    trans.pointValuesToPixel(values);

                    //图标位于数据点下方
                    iconDest.left = values[0] - iconwidth / 2;
                    iconDest.top = values[1] + iconoffset;
                    iconDest.right = iconDest.left + iconwidth;
                    iconDest.bottom = iconDest.top + iconwidth;

                    //触摸区域扩大为图标的两倍
                    iconDest.left -= iconwidth / 2;
                    iconDest.top -= iconwidth / 2;
                    iconDest.right = iconDest.left + iconwidth * 2;
                    iconDest.bottom = iconDest.top + iconwidth * 2;

                    if (iconDest.contains(x, y)) {
                        mIconHighlight = new Highlight[]{
                                null,
                                null,
                                new Highlight(e.getXIndex(), getIconDataSetIndex())
                        };
                        return;
                    }
                }
            }
        }

        // No hit clears the icon highlight, so drawMarkers falls back to the record marker path.
        mIconHighlight = null;
    }

    private void hightLight2(float x, float y, ILineDataSet lineDataSet) {

        // Same test for the advice icon, flag bit 4, on the advice data set; a hit fills slot 0 of
        // mAdviceHighlight.
        final Transformer trans = getTransformer(lineDataSet.getAxisDependency());

        final float phaseY = getAnimator().getPhaseY();

        final int entryCount = lineDataSet.getEntryCount();
        final float iconwidth = ((ExternLineChartRendererWhr) mRenderer).getIconWidth();
        final float iconoffset = ((ExternLineChartRendererWhr) mRenderer).getIconOffset();
        final int[] range = ((ExternLineChartRendererWhr) mRenderer).getPlottedIndexRange(lineDataSet);
        final int minx = range[0], maxx = range[1];
        if (maxx - minx >= 1) {
            final int count = Math.min(maxx, entryCount - 1);
            for (int i = minx; i <= count; i++) {
                final ExternEntry e = (ExternEntry) lineDataSet.getEntryForIndex(i);

                if (e == null) {
                    continue;
                }

                float[] values = new float[]{e.getXIndex(), e.getVal() * phaseY};
                final RectF iconDest = new RectF();

                trans.pointValuesToPixel(values);

                if ((e.getIconFlagMode() & 4) != 0) {
                    //建议图标位于数据点上方两倍距离处
                    iconDest.left = values[0] - iconwidth / 2;
                    // The advice icon sits twice the icon-plus-offset distance above the point:
                    // with 16 and 16 its top is 64 px above the point.
                    iconDest.top = values[1] - (iconwidth + iconoffset) * 2;
                    iconDest.right = iconDest.left + iconwidth;
                    iconDest.bottom = iconDest.top + iconwidth;

                    //触摸区域扩大为图标的两倍
                    iconDest.left -= iconwidth / 2;
                    iconDest.top -= iconwidth / 2;
                    iconDest.right = iconDest.left + iconwidth * 2;
                    iconDest.bottom = iconDest.top + iconwidth * 2;

                    if (iconDest.contains(x, y)) {
                        mAdviceHighlight = new Highlight[]{
                                new Highlight(e.getXIndex(), getIconDataSetIndex()),
                                null,
                                null};
                        return;
                    }
                }
            }
        }

        // No hit clears the advice highlight.
        mAdviceHighlight = null;
    }

    /**
     * 切换点击处图例对应数据集的显示状态
     *
     * @param x
     * @param y
     */
    public void tapLegend(float x, float y) {
        // Toggles the first data set whose legend touch rectangle contains the tap, showing or
        // hiding that line.
        final LineData lineData = getLineData();
        for (int i = 0; i < lineData.getDataSetCount(); i++) {
            final ILineDataSet lineDataSet = lineData.getDataSetByIndex(i);
            final String legendLabel = lineDataSet.getLabel();
            final ExternLegendRender renderer = (ExternLegendRender) mLegendRenderer;
            final RectF rectF = renderer.getTouchableRectByLabel(legendLabel);
            if (rectF.contains(x, y)) {
                boolean isShow = lineDataSet.isVisible();
                lineDataSet.setVisible(!isShow);
                break;
            }
        }
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Any gesture other than a single tap, such as a drag or pinch, clears the value highlight
        // and reruns the icon hit test at the corner (0, 0), which clears both icon highlights
        // unless an icon's touch box covers that point.
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP) {
            highlightValues(null);
            highLightIconByTouch(0, 0);
        }
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        final float x = me.getX(), y = me.getY();
        // Acts only on the up event, testing icons first and then the legend at the same point.
        if (me.getAction() == MotionEvent.ACTION_UP) {
            highLightIconByTouch(x, y);
            tapLegend(x, y);
        }
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        // Picks label density from how many x indices are visible: over 150 switches to year
        // labels, over 25 skips 10, over 12 skips 5, and 12 or fewer shows all of them.
        final int visibleCount = getHighestVisibleXIndex() - getLowestVisibleXIndex();
        final XAxis xAxis = getXAxis();
        Log.e("visibleCount", "" + visibleCount);

        if (visibleCount > 150) {
            // Example: 365 x values give skip = 73, and 73 - 73 % 6 - 1 = 71.
            int skip = getXValCount() / YEAR_CHART_LINE;
            skip = skip - (skip % (YEAR_CHART_LINE + 1)) - 1;
            xAxis.setLabelsToSkip(skip);
            if (!xAxis.getValues().equals(yearXVals))
                xAxis.setValues(yearXVals);
        } else if (visibleCount > 25) {
            xAxis.setLabelsToSkip(10);
            if (!xAxis.getValues().equals(xVals))
                xAxis.setValues(xVals);
        } else if (visibleCount > 12) {
            xAxis.setLabelsToSkip(5);
            if (!xAxis.getValues().equals(xVals))
                xAxis.setValues(xVals);
        } else {
            xAxis.setLabelsToSkip(0);
            if (!xAxis.getValues().equals(xVals))
                xAxis.setValues(xVals);
        }
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        // Sets the description to the year of the day just right of the first plotted index, and
        // records the last plotted index for the current mode.
        int minX = ((ExternLineChartRendererWhr) getRenderer()).getMinX();
        int mix = minX + 1;
        // The index is clamped to the loaded days, so scrolling past either end still names a real
        // day.
        if (mDateList != null && mix >= getDateList().size()) {
            mix = getDateList().size() - 1;
        }


        if (mix < 0) mix = 0;

        Date date = getDateList().get(mix);
        String yearString = YEAR_SDF.format(date);
        String description = yearString;
        // Redraws only when the year changes, not on every pan step.
        if (!getDescription().equals(description)) {
            setDescription(description);
            postInvalidate();
        }
        // Month and year modes keep no scroll position, since setMode and refreshData only restore
        // day and week.
        if (mMode == MODE_DAY) {
            mMoveDataIndexDay = ((ExternLineChartRendererWhr) getRenderer()).getMaxX();
        } else if (mMode == MODE_WEEK) {
            mMoveDataIndexWeek = ((ExternLineChartRendererWhr) getRenderer()).getMaxX();
        }
    }

    public void addData() {
        // Loading runs off the UI thread; the chart is changed only in the runnable posted back to
        // the handler.
        AddDataThread addDataThread = new AddDataThread(mType);
        addDataThread.start();
    }

    /**
     * Worker that copies the type at start, so a later init(int) does not affect a load already
     * running.
     */
    class AddDataThread extends Thread {
        private int type;

        public AddDataThread(int mType) {
            this.type = mType;
        }

        @Override
        public void run() {
            if (type == TYPE_WHR) {
                // Record sets are read on this worker thread, and addWHRDataRun2 is posted to the
                // handler's thread.
                final List<RecordSet> records = BaseEngine.singleton().getBloodChartNewMgr().getDupRecordDatas();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addWHRDataRun2(records);
                    }
                });
            }
        }
    }

    public void setOnLineChartListener(OnLineChartListener mOnLineChartListener) {
        this.mOnLineChartListener = mOnLineChartListener;
    }
}
