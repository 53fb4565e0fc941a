/*
 * Draws a horizontally scrollable line chart of dated health records, one x position per calendar
 * day, with one series on the left axis and one on a red right axis. addData fetches record sets
 * on a worker thread and posts addWHRDataRun to the main thread. That method sorts the records,
 * calls genWHRVals, which uses getXVals to build the day range, fills the entry lists and labels,
 * and prepends the days to mDateList. It then either creates a four-set LineData or prepends into
 * the existing sets. refreshData sets the zoom, scrolls to a remembered day and notifies the
 * OnLineChartListener. The gesture callbacks handle icon and legend taps, keep the year
 * description and scroll targets current on drag, and switch label density on zoom.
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
import com.health.client.common.view.components.ExternLineChartRendererBasic;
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

public class BloodLineChartBasic extends BarLineChartBase<LineData> implements LineDataProvider, OnChartGestureListener {

    /**
     * One "MM/dd" label per generated day; yearXVals holds the matching "yyyy/MM/dd" labels.
     * genWHRVals replaces both on every batch, and setMode and onChartScale install one of them on
     * the x-axis.
     */
    ArrayList<String> xVals = new ArrayList<String>();
    ArrayList<String> yearXVals = new ArrayList<String>();

    /**
     * The mode picks the label list and skip in setMode, the line width in getDataSet, and which
     * remembered scroll index is restored.
     */
    public static final int MODE_WEEK = 0;
    // 以天为单位查看
    public static final int MODE_DAY = 2;
    public static final int MODE_MONTH = 1;
    public static final int MODE_YEAR = 3;

    public static final int YEAR_CHART_LINE = 5;
    /**
     * TYPE_BF and TYPE_BG are also used as data-set indexes 0 and 1 for mIconDataSetIndex.
     * TYPE_BMI is both the default load type that AddDataThread acts on and index 3, the icon set,
     * passed to setIconDataSetIndexNew.
     */
    public static final int TYPE_BF = 0;
    public static final int TYPE_BG = 1;
    public static final int TYPE_BP = 2;
    public static final int TYPE_BMI = 3;
    public static final int TYPE_WHR = 4;

    // 相隔几个小时算做一个数据
    public static final int DELTA_HOUR = 4;

    public final float mFormSize = 32f;

    private int mType = TYPE_BMI;
    /**
     * genWHRVals resets these on every batch to 100/30 for the left axis and 35/15 for the right.
     * Only the left pair is widened by plotted values before both pairs are written to the axes.
     */
    private float mMaxY, mMinY, mRightMaxY, mRightMinY;
    /**
     * Index of the series drawn with a circle hole; it is also the data-set index stored in every
     * icon Highlight.
     */
    private int mIconDataSetIndex;
    /**
     * Three slots filled by hightLight: slot 1 for a hit on the icon above a point and slot 2 for
     * a hit on the icon below. drawMarkers also reads slot 0, and null means nothing is selected.
     */
    private Highlight mIconHighlight[];
    private int mAdviceDataSetIndex;
    /**
     * Filled only in slot 0 by hightLight2 when an advice icon (flag bit 4) is hit, and null
     * otherwise.
     */
    private Highlight mAdviceHighlight[];

    /**
     * Bound to the looper of the thread that constructed the view, so work posted from
     * AddDataThread or attachExternData runs on that thread.
     */
    private final Handler mHandler;
    final SimpleDateFormat SERVER_SDF = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    final SimpleDateFormat YEAR_DATE_SDF = new SimpleDateFormat(
            "yyyy/MM/dd");
    final SimpleDateFormat CHART_HOUR_SDF = new SimpleDateFormat(
            "HH:mm");
    final SimpleDateFormat YEAR_SDF = new SimpleDateFormat(
            "yyyy年");
    final SimpleDateFormat DATE_SDF = new SimpleDateFormat(
            "MM/dd");
    public MarkerClickView mView;
    /**
     * Applied to the canvas in onDraw so lines and bitmaps are drawn anti-aliased and filtered.
     */
    private final PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected int mMode = MODE_WEEK;
    /**
     * Number of days produced by the latest batch. refreshData compares it with mDateList to tell
     * the first load from a prepend.
     */
    protected int mLoadedSize = 0;
    /**
     * Orders record sets oldest first by parsed happen time. Returning the sign of the long
     * difference avoids the overflow that casting the millisecond difference to int could cause.
     */
    protected Comparator mRecordComparator = new Comparator<RecordSet>() {
        @Override
        public int compare(RecordSet lhs, RecordSet rhs) {
            Calendar cal = getServerCal(lhs.getHappenTime());
            long lTime = cal.getTimeInMillis();
            long rTiem = getServerCal(rhs.getHappenTime()).getTimeInMillis();
            long delta = lTime - rTiem;
            return delta > 0 ? 1 : (delta < 0 ? -1 : 0);
        }
    };
    /**
     * Every day currently on the chart, oldest first, so a date's list index equals its x index.
     * Older batches are inserted at the front.
     */
    List<Date> mDateList = new ArrayList<Date>();
    /**
     * x index of the newest weight entry. setLastDataIndex also copies it into both per-mode
     * scroll targets.
     */
    private int mLastDataIndex;
    private int mIconDataSetIndexNew;
    /**
     * Right-most plotted x index remembered per mode by onChartTranslate. Views are scrolled so
     * their left edge sits three positions before it.
     */
    private int mMoveDataIndexDay;
    private int mMoveDataIndexWeek;

    private OnLineChartListener mOnLineChartListener;

    public int getMode() {
        return mMode;
    }

    /**
     * Switching mode drops any icon selection, installs the label list for the mode, restyles the
     * data series, resets the zoom matrix and scrolls back to the remembered position for day or
     * week mode.
     */
    public void setMode(int mode) {
        mMode = mode;
        mIconHighlight = null;
        LineData data = getData();
        int s = 1;
        if (mMode == MODE_DAY) {
            XAxis xAxis = getXAxis();
            xAxis.setLabelsToSkip(0);
            if (!xAxis.getValues().equals(xVals)) {
                xAxis.setValues(xVals);
            }
        } else if (mMode == MODE_WEEK) {
            XAxis xAxis = getXAxis();
            if (!xAxis.getValues().equals(xVals)) {
                xAxis.setValues(xVals);
            }
            xAxis.setLabelsToSkip(0);// change at here for X axis len
            s = 1;
        } else if (mMode == MODE_YEAR) {
            XAxis xAxis = getXAxis();
            if (!xAxis.getValues().equals(yearXVals)) {
                xAxis.setValues(yearXVals);
            }
            // Year mode draws one label per s days. With 120 x values skip is 24, which becomes 24
            // - 0 - 1 = 23, so every 24th label is drawn and s is 24. With 20 values skip is 4,
            // which falls back to 5 and s = 6.
            int skip = getXValCount() / 5;
            if (skip > 5) {
                skip = skip - skip % 6 - 1;
                s = skip + 1;
            } else {
                skip = 5;
                s = 6;
            }
            xAxis.setLabelsToSkip(skip);// change at here for X axis len
        }

        if (data != null) {
            List<ILineDataSet> dataSets = data.getDataSets();
            // size-2为建议的set
            for (int i = 0; i < dataSets.size() - 2; i++) {
                LineDataSet dataSet = (LineDataSet) dataSets.get(i);
                dataSet.setCircleRadius(0);
                if (i == mIconDataSetIndex) {
                    dataSet.setLineWidth(1.2f);
                    dataSet.setCircleRadius(2f);
                    dataSet.setDrawCircleHole(true);
                } else {
                    dataSet.setLineWidth(1.2f);
                    dataSet.setCircleRadius(2f);
                    dataSet.setDrawCircleHole(false);
                }
            }
        }
        ((BarLineChartTouchListener) mChartTouchListener).stopDeceleration();
        mViewPortHandler.getMatrixTouch().reset();
        // About six days fill the screen: 60 days give a 10x horizontal zoom. s differs from 1
        // only in year mode, where the scale is not applied and the reset matrix shows the whole
        // range.
        float scale = (float) (mDateList.size() / 6f / s);
        if (mMode != BloodLineChartBasic.MODE_YEAR) {
            mViewPortHandler.getMatrixTouch().setScale(scale, 1f);
        }
        int maxXIndex = 0;
        if (getLineData() != null) {
            List<ILineDataSet> lineDataSets = getLineData().getDataSets();
            for (int i = 0; i < lineDataSets.size() - 2; i++) {
                LineDataSet lineDataSet = (LineDataSet) lineDataSets.get(i);
                if (lineDataSet.getYVals().size() > 0) {
                    int xIndex = lineDataSet.getEntryForIndex(lineDataSet.getYVals().size() - 1).getXIndex();
                    if (xIndex > maxXIndex) {
                        maxXIndex = xIndex;
                    }
                }
            }
        }
        int i = (maxXIndex + 1);
        // moveViewToX sets the left edge, so with roughly six days visible the remembered day ends
        // up in the right half of the view. Year and month modes keep the reset position.
        if (mMode == MODE_DAY) {
            moveViewToX(mMoveDataIndexDay - 3);
        } else if (mMode == MODE_WEEK) {
            moveViewToX(mMoveDataIndexWeek - 3);
        }
        invalidate();
    }

    /**
     * Each constructor adds only the Handler, created on the constructing thread after the
     * superclass has been set up.
     */
    public BloodLineChartBasic(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        mHandler = new Handler();
    }

    public BloodLineChartBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler();
    }

    public BloodLineChartBasic(Context context) {
        super(context);
        mHandler = new Handler();
    }

    /**
     * Replaces the library renderer and legend with the extended versions that draw icons and
     * report touchable legend areas. The 16px icon width and offset set here are the values
     * hightLight and hightLight2 use for hit testing.
     */
    @Override
    protected void init() {
        super.init();
        setOnChartGestureListener(this);
        mRenderer = new ExternLineChartRendererBasic(getContext(), this, mAnimator, mViewPortHandler);
        ((ExternLineChartRendererBasic) mRenderer).setIconWidth(16f);
        ((ExternLineChartRendererBasic) mRenderer).setIconOffset(16f);
        mLegend = new ExternLegend();
        getLegend().setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);
        getLegend().setFormSize(32f);
        getLegend().setXEntrySpace(10f);
        mLegendRenderer = new ExternLegendRender(mViewPortHandler, mLegend);

        mDescPaint.setTextAlign(Paint.Align.LEFT);
        // Lets the content be dragged past its edges by a seventh of the screen width; the pixel
        // value is converted because the handler takes dp.
        mViewPortHandler.setDragOffsetX(Utils.convertPixelsToDp(getResources().getDisplayMetrics().widthPixels / 7));
        setGridBackgroundColor(Color.WHITE);
        // Overlay view that drawMarkers attaches to the parent above the record marker, and hides
        // when there is no marker.
        mView = new MarkerClickView(getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        super.onDraw(canvas);
    }

    /**
     * Draws the description, which onChartTranslate sets to the year in view, 10px inside the
     * bottom-left corner of the content area.
     */
    @Override
    protected void drawDescription(Canvas c) {
        if (!mDescription.equals("")) {
            c.drawText(mDescription, mViewPortHandler.offsetLeft() + 10f,
                    getHeight() - mViewPortHandler.offsetBottom() - 10f,
                    mDescPaint);
        }
    }

    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        // With a single day the x range is 0, and forcing it to 1 keeps the transformer from
        // scaling by a zero-width range.
        if (mDeltaX == 0 && mData.getYValCount() > 0) {
            mDeltaX = 1;
        }
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void onDetachedFromWindow() {
        // releases the bitmap in the renderer to avoid oom error
        if (mRenderer != null && mRenderer instanceof LineChartRenderer) {
            ((LineChartRenderer) mRenderer).releaseBitmap();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Runs one of two paths. If an icon was tapped, the marker shows that entry's icon text at the
     * icon. Otherwise it shows the archives title of the highlighted record above its point and
     * positions mView over it. With markers disabled or nothing highlighted, the overlay is
     * hidden.
     */
    @Override
    protected void drawMarkers(Canvas canvas) {
        if (mMarkerView == null || !mDrawMarkerViews || !valuesToHighlight()) {
            mView.setVisibility(View.GONE);
            return;
        }
        if (mIconHighlight != null) {
            ILineDataSet dataSet = null;
            if (mIconHighlight != null) {
                dataSet = getIconLineDataSet();
            } else {
                dataSet = getAdviceLineDataSet();
            }
            Entry up = null;
            Entry down = null;
            Entry e;
            Highlight[] mHighlights;
            if (mIconHighlight != null) {
                mHighlights = mIconHighlight;
            } else {
                mHighlights = mAdviceHighlight;
            }
            String description;
            // The first non-null slot decides the text: slot 0 uses getUpDescription2, slot 1
            // getUpDescription and slot 2 getDownDescription. If all are empty, nothing is drawn.
            if (mHighlights[0] != null) {
                e = dataSet.getEntryForXIndex(mHighlights[0].getXIndex());
                description = ((ExternEntry) e).getUpDescription2();
            } else if (mHighlights[1] != null) {
                e = up = dataSet.getEntryForXIndex(mHighlights[1].getXIndex());
                description = ((ExternEntry) e).getUpDescription();
            } else if (mHighlights[2] != null) {
                e = down = dataSet.getEntryForXIndex(mHighlights[2].getXIndex());
                description = ((ExternEntry) e).getDownDescription();
            } else {
                return;
            }
            MyMarkerView markerView = (MyMarkerView) mMarkerView;
            markerView.refreshContent(description);

            markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            // Mode 1 asks the renderer for the upper icon's rect, mode 2 for the lower one, and 4
            // (slot 0) for the advice icon. The marker is anchored at the top centre of that rect.
            int mode = 4;
            if (up != null) {
                mode = 1;
            } else if (down != null) {
                mode = 2;
            }
            RectF upRect = ((ExternLineChartRendererBasic) mRenderer).getIconRectForXIndex(dataSet, e.getXIndex(), mode);
            float[] pos = new float[2];
            pos[0] = upRect.left + ((ExternLineChartRendererBasic) mRenderer).getIconWidth() / 2;
            pos[1] = upRect.top;

            // The pointer side follows the anchor's position against a 20dp band around the
            // centre. On a 1080px view at density 3 the band is 480..600px: an anchor at 300 gets
            // mode 1, 540 gets 0 and 800 gets 2.
            if (pos[0] < (getWidth() / 2) - Utils.convertDpToPixel(20)) {
                ((MyMarkerView) mMarkerView).setTriMode(1);
            } else if ((getWidth() / 2) - Utils.convertDpToPixel(20) <= pos[0] && pos[0] <= (getWidth() / 2) + Utils.convertDpToPixel(20)) {
                ((MyMarkerView) mMarkerView).setTriMode(0);
            } else {
                ((MyMarkerView) mMarkerView).setTriMode(2);
            }

            markerView.draw(canvas, pos[0], pos[1]);
            return;
        }

        // The entry's data must be a Record with a non-empty archives id; entries without one show
        // no marker.
        Entry e = mData.getEntryForHighlight(mIndicesToHighlight[0]);
        Record record = (Record) e.getData();
        if (record == null || TextUtils.isEmpty(record.getArchivesId())) {
            return;
        }
        String description = record.getArchivesTitle();
        Highlight highlight = mIndicesToHighlight[0];
        int x = highlight.getXIndex();
        int dataSetIndex = highlight.getDataSetIndex();
        // Matches the library rule of drawing markers only for x indexes inside the data range and
        // the part already revealed by the x animation.
        if (x <= mDeltaX && x <= mDeltaX * mAnimator.getPhaseX()) {
            float[] pos = getMarkerPosition(e, highlight);

            MyMarkerView markerView = (MyMarkerView) mMarkerView;
            markerView.refreshContent(description);

            // create a specific MeasureSpec for the marker content, in this
            // case we just use UNSPECIFIED as we won't measure the content of
            // the marker
            markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            markerView.layout(0, 0, markerView.getMeasuredWidth(),
                    markerView.getMeasuredHeight());
            if (pos[0] < (getWidth() / 2) - Utils.convertDpToPixel(20)) {
                ((MyMarkerView) mMarkerView).setTriMode(1);
            } else if ((getWidth() / 2) - Utils.convertDpToPixel(20) <= pos[0] && pos[0] <= (getWidth() / 2) + Utils.convertDpToPixel(20)) {
                ((MyMarkerView) mMarkerView).setTriMode(0);
            } else {
                ((MyMarkerView) mMarkerView).setTriMode(2);
            }

            // The marker is drawn 10dp above the point. Removing and re-adding mView makes it the
            // parent's last child so it sits on top, and the removal is needed because a view
            // cannot be added while it still has a parent.
            markerView.draw(canvas, pos[0], pos[1] - Utils.convertDpToPixel(10));
            ((ViewGroup) getParent()).removeView(mView);
            ((ViewGroup) getParent()).addView(mView);
            mView.setVisibility(View.VISIBLE);
            mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The parent's layout params must be FrameLayout params. The overlay takes the
            // marker's size and is aligned like the pointer: left edge at the point, centred on
            // it, or right edge at it.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();
            params.height = markerView.getMeasuredHeight();
            params.width = markerView.getWidth();
            params.leftMargin = (int) (pos[0]) - markerView.getMeasuredWidth() / 2;
            params.topMargin = (int) pos[1] - markerView.getMeasuredHeight();

            if (pos[0] < (getWidth() / 2) - Utils.convertDpToPixel(20)) {
                params.leftMargin = (int) pos[0];
            } else if ((getWidth() / 2) - Utils.convertDpToPixel(20) <= pos[0] && pos[0] <= (getWidth() / 2) + Utils.convertDpToPixel(20)) {
                params.leftMargin = (int) (pos[0]) - markerView.getMeasuredWidth() / 2;
            } else {
                params.leftMargin = (int) (pos[0]) - markerView.getMeasuredWidth();
            }
        }
    }

    /**
     * The library stores the data first so that refreshData can read it through getLineData.
     */
    @Override
    public void setData(LineData data) {
        super.setData(data);
        refreshData(data);

    }

    /**
     * Zoom is the day count divided by six, so 30 days give 5x. The icon series gets a hole, and
     * the last two sets get zero width and radius so that only the icons the renderer draws for
     * them show. Every highlight line is made transparent.
     */
    public void refreshData(LineData data) {
        int s = 1;
        float scale = (float) (data.getXVals().size() / 6f / s);
        mViewPortHandler.getMatrixTouch().setScale(scale, 1f);

        LineData lineData = getLineData();
        if (lineData != null) {
            for (int i = 0; i < lineData.getDataSets().size(); i++) {
                LineDataSet lineDataSet = (LineDataSet) lineData.getDataSetByIndex(i);
                lineDataSet.setCircleRadius(0);
                lineDataSet.setHighLightColor(android.graphics.Color.TRANSPARENT);
                if (i == mIconDataSetIndex) {
                    lineDataSet.setLineWidth(1.2f);
                    lineDataSet.setCircleRadius(2f);
                    lineDataSet.setDrawCircleHole(true);
                } else {
                    if (i == lineData.getDataSets().size() - 2) {
                        lineDataSet.setLineWidth(0f);
                        lineDataSet.setCircleRadius(0f);
                        lineDataSet.setDrawCircleHole(false);
                    } else if (i == lineData.getDataSets().size() - 1) {
                        lineDataSet.setLineWidth(0f);
                        lineDataSet.setCircleRadius(0f);
                        lineDataSet.setDrawCircleHole(false);
                    } else {
                        lineDataSet.setLineWidth(1.2f);
                        lineDataSet.setCircleRadius(2f);
                        lineDataSet.setDrawCircleHole(false);
                    }
                }
            }
        }
        // On the first load mDateList and mLoadedSize are equal (30 - 30 = 0). After a prepend the
        // difference is the number of older days, which takes the second branch; that branch also
        // stops any fling before scrolling.
        if ((mDateList.size() - mLoadedSize) <= 1) {
            int maxXIndex = 0;
            List<ILineDataSet> lineDataSets = data.getDataSets();
            for (int i = 0; i < lineDataSets.size() - 2; i++) {
                LineDataSet lineDataSet = (LineDataSet) lineDataSets.get(i);
                if (lineDataSet.getYVals().size() > 0) {
                    int xIndex = lineDataSet.getEntryForIndex(lineDataSet.getYVals().size() - 1).getXIndex();
                    if (xIndex > maxXIndex) {
                        maxXIndex = xIndex;
                    }
                }
            }

            int i = (maxXIndex + 1);
            if (mMode == MODE_DAY) {
                moveViewToX(mMoveDataIndexDay - 3);
            } else if (mMode == MODE_WEEK) {
                moveViewToX(mMoveDataIndexWeek - 3);
            }
        } else {
            ((BarLineChartTouchListener) mChartTouchListener).stopDeceleration();
            float[] matrix = new float[9];
            mViewPortHandler.getMatrixTouch().getValues(matrix);
            if (mMode == MODE_DAY) {
                moveViewToX(mMoveDataIndexDay - 3);
            } else if (mMode == MODE_WEEK) {
                moveViewToX(mMoveDataIndexWeek - 3);
            }
        }
        // The listener is called without a null check, so it has to be set before any data is set.
        mOnLineChartListener.onChartCompleted();

        // Posting defers the recalculation and redraw until after the current message. It also
        // re-enables the view.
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
     * Uses mIconDataSetIndexNew, the icon set index, rather than mIconDataSetIndex, and returns
     * null for a negative index.
     */
    public ILineDataSet getIconLineDataSet() {
        int dataSetIndex = getIconDataSetIndexNew();
        return dataSetIndex >= 0 ? (ILineDataSet) mData.getDataSetByIndex(dataSetIndex) : null;
    }

    public ILineDataSet getAdviceLineDataSet() {
        int dataSetIndex = getAdviceDataSetIndex();
        return dataSetIndex >= 0 ? (ILineDataSet) mData.getDataSetByIndex(dataSetIndex) : null;
    }

    public int getIconDataSetIndex() {
        return mIconDataSetIndex;
    }

    /**
     * Changes which series gets the circle hole on the next restyle and which index goes into icon
     * Highlights.
     */
    public void setIconDataSetIndex(int iconDataSetIndex) {
        mIconDataSetIndex = iconDataSetIndex;
    }

    public int getIconDataSetIndexNew() {
        return mIconDataSetIndexNew;
    }

    public void setIconDataSetIndexNew(int iconDataSetIndex) {
        mIconDataSetIndexNew = iconDataSetIndex;
    }

    public int getAdviceDataSetIndex() {
        return mAdviceDataSetIndex;
    }

    public void setAdviceDataSetIndex(int dataSetIndex) {
        mAdviceDataSetIndex = dataSetIndex;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<Date> getDateList() {
        return mDateList;
    }

    public void init(int type) {
        mType = type;
    }

    public int getLastDataIndex() {
        return mLastDataIndex;
    }

    /**
     * Also resets both per-mode scroll targets, so the next setMode or refreshData scrolls to this
     * index.
     */
    public void setLastDataIndex(int mLastDataIndex) {
        this.mLastDataIndex = mLastDataIndex;

        mMoveDataIndexDay = mLastDataIndex;
        mMoveDataIndexWeek = mLastDataIndex;
    }

    /**
     * Runs on the handler thread. It walks mDateList and attachedList in step by day; both must be
     * in ascending time order. For each day with a record it adds an entry carrying the mode flag
     * to the last data set. The y value is taken from lists[lineindex]: its first value before
     * lists[0] starts, the exact or interpolated value inside it, and its last value after it.
     */
    protected void attachExternData(final List<? extends Record> attachedList, final int mode, final List<Entry>[] lists) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int xindex = 0;
                int lineindex = getIconDataSetIndex();
                int symptomIndex = 0;
                int bfIndex = 0;
                double yvalue = 0.0f;
                // The walk ends when either list runs out, and records whose time cannot be parsed
                // are skipped.
                while (xindex < mDateList.size() && symptomIndex < attachedList.size()) {
                    Calendar xcal = Calendar.getInstance();
                    xcal.setTime(mDateList.get(xindex));

                    Calendar scal = getServerCal(attachedList.get(symptomIndex).getHappenTime());
                    if (scal == null) {
                        symptomIndex++;
                        continue;
                    }
                    if (isCalSameRegion(xcal, scal)) {
                        if (lists[0] != null && lists[0].size() > 0) {
                            if (xindex < lists[0].get(0).getXIndex()) {
                                if (getData() != null) {
                                    LineDataSet set1 = (LineDataSet) getData()
                                            .getDataSetByIndex(lists.length - 1);
                                    yvalue = lists[lineindex].get(0).getVal();
                                    addEntry(set1, xindex, yvalue, mode, attachedList, symptomIndex);
                                }
                            } else if (xindex <= lists[0].get(lists[0].size() - 1).getXIndex()) {
                                // the search position is kept across matched records
                                for (; bfIndex < lists[0].size(); bfIndex++) {
                                    ExternEntry bgentry = (ExternEntry) lists[lineindex].get(bfIndex);

                                    ExternEntry nextEntry = null;
                                    if (bfIndex < lists[0].size() - 1) {
                                        nextEntry = (ExternEntry) lists[lineindex].get(bfIndex + 1);
                                    }

                                    if (xindex == bgentry.getXIndex()) {
                                        yvalue = bgentry.getVal();
                                        if (getData() != null) {
                                            LineDataSet set1 = (LineDataSet) getData()
                                                    .getDataSetByIndex(lists.length - 1);
                                            addEntry(set1, xindex, yvalue, mode, attachedList, symptomIndex);
                                        }
                                        break;
                                    } else if (xindex > bgentry.getXIndex()
                                            && nextEntry != null
                                            && xindex < nextEntry.getXIndex()) {
                                        // interpolate between the neighbouring entries
                                        double k = (nextEntry.getVal() - bgentry.getVal())
                                                / (nextEntry.getXIndex() - bgentry.getXIndex());
                                        yvalue = (xindex - bgentry.getXIndex()) * k + bgentry.getVal();
                                        if (getData() != null) {
                                            LineDataSet set1 = (LineDataSet) getData()
                                                    .getDataSetByIndex(lists.length - 1);
                                            addEntry(set1, xindex, yvalue, mode, attachedList, symptomIndex);
                                        }
                                        break;
                                    }
                                }
                            } else {
                                if (getData() != null) {
                                    LineDataSet set1 = (LineDataSet) getData().getDataSetByIndex(lists.length - 1);
                                    yvalue = lists[lineindex].get(lists[0].size() - 1).getVal();
                                    addEntry(set1, xindex, yvalue, mode, attachedList, symptomIndex);
                                }
                            }
                        }
                        symptomIndex++;
                        xindex++;
                    } else if (xcal.after(scal)) {
                        symptomIndex++;
                    } else if (xcal.before(scal)) {
                        xindex++;
                    }
                }
                notifyDataSetChanged();
                invalidate();
            }
        });
    }

    private int indexDif(Calendar calen, Calendar newCalen) {
        long l = newCalen.getTimeInMillis() - calen.getTimeInMillis();
        int indexDif = new Long(l / 24 / 3600 / 1000).intValue();
        return indexDif;
    }

    /**
     * getEntryForXIndex returns the closest entry when there is no exact match. On an exact match
     * only the mode is added to that entry's flags. Otherwise a new entry is appended and the
     * entries that belong after it are moved to the end. Inserting x 4 into [1,3,5] appends to
     * [1,3,5,4], then moves 5 to give [1,3,4,5].
     */
    public void addEntry(LineDataSet set, int xIndex, double yvalue, int mode, List<? extends Record> attachedList, int symptomIndex) {
        ExternEntry entry = (ExternEntry) set.getEntryForXIndex(xIndex);
        if (entry != null) {
            Log.i("getEntryForXIndex", "xindex:" + entry.getXIndex() + "--" + entry.getVal());
            if (entry.getXIndex() == xIndex) {
                entry.addIconFlagMode(mode);
            } else {
                int index = set.getEntryIndex(entry);
                int count = set.getEntryCount();
                if (entry.getXIndex() < xIndex) {
                    index += 1;
                }
                entry = new ExternEntry(yvalue, xIndex).setIconFlagMode(mode);
                set.addEntry(entry);
                // move the entries after the new one to the end to keep x order
                for (int i = 1; i <= count - index; i++) {
                    ExternEntry oldEntry = (ExternEntry) set.getEntryForIndex(index);
                    set.removeEntry(oldEntry);
                    set.addEntry(oldEntry);
                }
            }
        } else {
            entry = new ExternEntry(yvalue, xIndex).setIconFlagMode(mode);
            set.addEntry(entry);
        }
    }

    /**
     * Runs on the main thread with one batch of record sets. genWHRVals builds the entries and
     * labels, the advice set gets one entry per new day at the left axis minimum so it lies along
     * the bottom edge, and the data is either created or prepended.
     */
    public void addWHRDataRun(List<RecordSet> list) {
        ArrayList<Entry> weightVals = new ArrayList<Entry>();
        ArrayList<Entry> bmiVals = new ArrayList<Entry>();
        ArrayList<Entry> adviceVals = new ArrayList<Entry>();
        ArrayList<Entry> iconVals = new ArrayList<Entry>();
        ArrayList<String> xVals = genWHRVals(mMode, list, weightVals, bmiVals);
        mLoadedSize = xVals.size();
        YAxis leftAxis = getAxisLeft();
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawLimitLinesBehindData(true);

        YAxis rightAxis = getAxisRight();
        rightAxis.setTextColor(Color.RED);
        rightAxis.setStartAtZero(false);
        // 只保留一位小数位
        YAxisValueFormatter f = new DefaultYAxisValueFormatter(1);
        rightAxis.setValueFormatter(f);
        rightAxis.setEnabled(true);
        rightAxis.setDrawGridLines(false);
        rightAxis.setShowOnlyMinMax(true);
        rightAxis.setShowOnlyMinMax(true);

        for (int i = 0; i < xVals.size(); i++) {
            ExternEntry entry = new ExternEntry(leftAxis.getAxisMinValue(), i)
                    .setIconFlagMode(0);
            adviceVals.add(entry);
        }

        LineDataSet weightSet = getDataSet(list, "体重", Color.parseColor("#ff56c7d9"),
                weightVals);

        LineDataSet bmiSet = getDataSet(list, "BMI", Color.parseColor("#fa7567"),
                bmiVals);

        LineDataSet iconSet = getDataSet(list, "", Color.parseColor("#ffffff"),
                iconVals);
        bmiSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

        List[] lists = {weightVals, bmiVals, adviceVals, iconVals};
        // Scrolling targets the newest weight entry; if this batch has none, the previous target
        // is kept.
        if (weightVals.size() != 0) {
            setLastDataIndex(weightVals.get(weightVals.size() - 1).getXIndex());
        }
        // The first load creates the sets in a fixed order: weight (0, left axis), BMI (1, right
        // axis), advice (2) and icon (3). setMode, refreshData and getIconLineDataSet rely on that
        // order.
        if (getLineData() == null) {
            LineDataSet adviceSet = getDataSet(list, "", leftAxis.getAxisLineColor(),
                    adviceVals);
            adviceSet.setCircleRadius(0f);
            iconSet.setCircleRadius(0f);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(weightSet);
            dataSets.add(bmiSet);
            dataSets.add(adviceSet);
            dataSets.add(iconSet);
            setAdviceDataSetIndex(dataSets.size() - 2);
            LineData data = new LineData(xVals, dataSets);
            setData(data);
            int dataSize = data.getDataSetCount() - 2;
            // The legend is shifted by half the width of the two visible entries at 57.6dp each.
            float oneForm = Utils.convertDpToPixel(57.6f);
            ((ExternLegendRender) mLegendRenderer).setOffsetX(dataSize * oneForm / 2);
            mLegend.setForm(Legend.LegendForm.LINE);
        } else {
            // Later batches are older days. Their labels go in front, and existing entries are
            // shifted right by the batch size before the new entries are inserted at the front.
            // With 30 old days and 20 new ones, old x 0..29 become 20..49, and inserting first
            // would shift the new entries too.
            LineData lineData = getLineData();
            List<String> oriXVals = lineData.getXVals();
            oriXVals.addAll(0, xVals);
            List<ILineDataSet> lineDataSets = lineData.getDataSets();

            // shift the existing entries behind the prepended days
            for (int s : new int[]{0, 1, 3}) {
                for (int i = 0; i < ((LineDataSet) lineDataSets.get(s)).getYVals().size(); i++) {
                    Entry e = ((LineDataSet) lineDataSets.get(s)).getYVals().get(i);
                    e.setXIndex(e.getXIndex() + xVals.size());
                }
            }
            for (int i = 0; i < ((LineDataSet) lineDataSets.get(2)).getYVals().size(); i++) {
                Entry e = ((LineDataSet) lineDataSets.get(2)).getYVals().get(i);
                e.setXIndex(e.getXIndex() + xVals.size());

                // Advice entries are moved to the current axis minimum because genWHRVals may have
                // lowered it.
                e.setVal(leftAxis.getAxisMinValue());
            }

            ((LineDataSet) lineDataSets.get(0)).getYVals().addAll(0, weightVals);
            ((LineDataSet) lineDataSets.get(1)).getYVals().addAll(0, bmiVals);
            ((LineDataSet) lineDataSets.get(2)).getYVals().addAll(0, adviceVals);
            ((LineDataSet) lineDataSets.get(3)).getYVals().addAll(0, iconVals);
            notifyDataSetChanged();
            refreshData(lineData);
        }
        postInvalidate();
    }

    /**
     * Walks the generated days and the sorted record sets together. Every day gets a label, and
     * the first record set on each day adds entries at that day's x index. It stops at a day
     * already in mDateList, and the loop after it labels any remaining days. Returns null if a
     * happen time cannot be parsed.
     */
    protected ArrayList<String> genWHRVals(int mMode2,
                                           List<RecordSet> recordlist, ArrayList<Entry> weightVals,
                                           ArrayList<Entry> bmiVals) {
        Collections.sort(recordlist, mRecordComparator);
        String dayString;
        try {
            ArrayList<Date> xVals = getXVals(recordlist);
            this.xVals = new ArrayList<String>();
            this.yearXVals = new ArrayList<String>();
            double max = 0d, min = 10000;
            mMaxY = 100f;// 纵坐标
            mMinY = 30f;
            mRightMaxY = 35f;
            mRightMinY = 15f;
            int xIndex = 0;
            int bfIndex = 0;
            // The label count always equals xIndex, so the loop after this one continues labelling
            // exactly where this one stopped.
            while (xIndex < xVals.size() && bfIndex < recordlist.size()) {
                RecordSet recordSet = recordlist.get(bfIndex);
                Calendar serverCal = getServerCal(recordSet.getHappenTime());
                Date date = xVals.get(xIndex);
                if (mDateList.contains(date)) {
                    break;
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                if (isCalSameRegion(cal, serverCal)) {
                    dayString = DATE_SDF.format(cal.getTime());
                    this.xVals.add(dayString);
                    dayString = YEAR_DATE_SDF.format(cal.getTime());
                    this.yearXVals.add(dayString);
                } else if (cal.after(serverCal)) {
                    bfIndex++;
                    continue;
                } else if (cal.before(serverCal)) {
                    dayString = DATE_SDF.format(cal.getTime());
                    this.xVals.add(dayString);
                    dayString = YEAR_DATE_SDF.format(cal.getTime());
                    this.yearXVals.add(dayString);
                    xIndex++;
                    continue;
                }

                List<Record> list = recordSet.getList();

                for (Record record : list) {
                    // Positive results with this code go to the weight series and can widen the
                    // left axis range. max starts at 0 and is shared with the BMI series, so
                    // mIconDataSetIndex ends up naming the series that set the highest value.
                    if (record.getCode().equals("1090101002")) {
                        double bgData = Double.parseDouble(record.getResult());
                        if (bgData > mMaxY) {
                            mMaxY = (float) bgData;
                        } else if (bgData < mMinY) {
                            mMinY = (float) bgData;
                        }
                        if (bgData > 0) {
                            Entry e = new ExternEntry(bgData, xIndex, record).setIconFlagMode(0);
                            weightVals.add(e);
                            if (bgData < min) {
                                min = bgData;
                            }
                            if (bgData > max) {
                                max = bgData;
                                setIconDataSetIndex(TYPE_BF);
                            }
                        }
                    }
                    // Positive results with this code go to the right-axis series. They compete
                    // for max but leave the axis range unchanged.
                    if (record.getCode().equals("1090101003")) {
                        double bgData = Double.parseDouble(record.getResult());
                        if (bgData > 0) {
                            Entry e = new ExternEntry(bgData, xIndex, record).setIconFlagMode(0);
                            bmiVals.add(e);
                            if (bgData < min) {
                                min = bgData;
                            }
                            if (bgData > max) {
                                max = bgData;
                                setIconDataSetIndex(TYPE_BG);
                            }
                        }
                    }
                }
                setIconDataSetIndexNew(TYPE_BMI);
                xIndex++;
                bfIndex++;
            }
            for (int i = this.xVals.size(); i < xVals.size(); i++) {
                Date date = xVals.get(i);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                dayString = DATE_SDF.format(cal.getTime());
                this.xVals.add(dayString);
                dayString = YEAR_DATE_SDF.format(cal.getTime());
                this.yearXVals.add(dayString);
            }
            YAxis axisLeft = getAxisLeft();
            axisLeft.removeAllLimitLines();
            axisLeft.setAxisMaxValue(mMaxY);
            axisLeft.setAxisMinValue(mMinY);
            YAxis axisRight = getAxisRight();
            axisRight.removeAllLimitLines();
            axisRight.setAxisMaxValue(mRightMaxY);
            axisRight.setAxisMinValue(mRightMinY);

            // The days are inserted before the existing ones, keeping mDateList oldest first for
            // the next batch.
            mDateList.addAll(0, xVals);
            return this.xVals;
        } catch (ParseException e) {
        }
        return null;
    }

    /**
     * Lines are 2.1 wide with 3px circles in day and week mode, and 1.2 with 2px otherwise. The
     * formatter returns empty text so no value labels are drawn.
     */
    protected LineDataSet getDataSet(List data, String title,
                                     int color, ArrayList<Entry> list) {
        LineDataSet set1 = new LineDataSet(list, title);
        set1.disableDashedLine();
        set1.setColor(color);
        set1.setCircleColor(color);
        set1.setLineWidth(mMode != MODE_MONTH && mMode != MODE_YEAR ? 2.1f : 1.2f);
        set1.setCircleRadius(mMode != MODE_MONTH && mMode != MODE_YEAR ? 3f : 2f);
        set1.setDrawCircleHole(false);
        set1.setDrawCubic(false);
        ValueFormatter f = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry,
                                            int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        };
        set1.setValueFormatter(f);
        return set1;
    }

    /**
     * The list must be sorted by time. The first batch runs from midnight of the day before the
     * earliest record to midnight of the day after the latest; three consecutive record days give
     * five dates. Later batches run from the earliest record's midnight up to and including the
     * current first date.
     */
    protected ArrayList<Date> getXVals(List list)
            throws ParseException {
        Calendar mCalendarBegin = Calendar.getInstance();
        Calendar mCalendarEnd = Calendar.getInstance();
        Date begintime = new Date();
        Date endtime = new Date();

        if (list != null && list.size() > 0) {
            List<RecordSet> dataList = list;
            begintime = SERVER_SDF.parse(dataList
                    .get(0).getHappenTime());
            endtime = SERVER_SDF.parse(dataList
                    .get(dataList.size() - 1).getHappenTime());
        }

        if (mDateList.size() == 0) {
            mCalendarBegin.setTime(begintime);
            mCalendarBegin.add(Calendar.DAY_OF_YEAR, -1);
            mCalendarBegin.set(Calendar.HOUR_OF_DAY, 0);
            mCalendarBegin.set(Calendar.MINUTE, 0);
            mCalendarBegin.set(Calendar.SECOND, 0);
            mCalendarEnd.setTime(endtime);
            mCalendarEnd.add(Calendar.DAY_OF_YEAR, 1);
            mCalendarEnd.set(Calendar.HOUR_OF_DAY, 0);
            mCalendarEnd.set(Calendar.MINUTE, 0);
            mCalendarEnd.set(Calendar.SECOND, 0);
        } else {
            Date lastDate = mDateList.get(0);
            mCalendarBegin.setTime(begintime);
            mCalendarBegin.set(Calendar.HOUR_OF_DAY, 0);
            mCalendarBegin.set(Calendar.MINUTE, 0);
            mCalendarBegin.set(Calendar.SECOND, 0);
            mCalendarEnd.setTime(lastDate);
        }

        ArrayList<Date> xValsBloodDate = new ArrayList<Date>();

        // The last date is added after the loop, so when both ends fall on midnight the end date
        // itself is included.
        while (mCalendarBegin.before(mCalendarEnd)) {
            xValsBloodDate.add(mCalendarBegin.getTime());
            mCalendarBegin.add(Calendar.DAY_OF_YEAR, 1);
        }
        xValsBloodDate.add(mCalendarBegin.getTime());
        return xValsBloodDate;
    }

    /**
     * Returns null instead of throwing when the time string is missing or does not parse.
     */
    protected Calendar getServerCal(String happenTime) {
        Calendar serverCal = null;
        try {
            serverCal = Calendar.getInstance();
            Date serverTime = SERVER_SDF.parse(happenTime);
            serverCal.setTime(serverTime);
        } catch (Exception e) {
            serverCal = null;
        }
        return serverCal;
    }

    /**
     * Records and chart days count as the same region when they share a calendar day; a null on
     * either side never matches.
     */
    protected boolean isCalSameRegion(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            return false;
        }
        return isCalSameDay(cal1, cal2);
    }

    /**
     * Compares year, month and day-of-month in each calendar's own time zone, ignoring the time of
     * day.
     */
    protected boolean isCalSameDay(Calendar cal1, Calendar cal2) {
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2
                .get(Calendar.YEAR);
        boolean isSameMonth = isSameYear
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2
                .get(Calendar.DAY_OF_MONTH);
        return isSameDate;
    }

    protected boolean isCalSame4Hour(Calendar cal1, Calendar cal2) {
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2
                .get(Calendar.YEAR);
        boolean isSameMonth = isSameYear
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2
                .get(Calendar.DAY_OF_MONTH);
        int deltaHour = cal2.get(Calendar.HOUR_OF_DAY)
                - cal1.get(Calendar.HOUR_OF_DAY);
        isSameYear = isSameDate && (deltaHour >= 0 && deltaHour <= DELTA_HOUR);
        return isSameYear;
    }

    /**
     * Tests the icon series for the upper and lower icons and the advice series for advice icons,
     * updating each highlight field separately.
     */
    public void highLightIconByTouch(float touchX, float touchY) {
        ILineDataSet dataSet;
        dataSet = getIconLineDataSet();
        hightLight(touchX, touchY, dataSet);

        dataSet = getAdviceLineDataSet();
        hightLight2(touchX, touchY, dataSet);
    }

    /**
     * Only entries in the renderer's plotted range are tested, and the first hit wins; no hit
     * clears mIconHighlight. Each icon box is enlarged to twice its width around the same centre.
     * With width 16, offset 16 and a point at (100,200), the upper box 92,168..108,184 becomes
     * 84,160..116,192.
     */
    private void hightLight(float touchX, float touchY, ILineDataSet dataSet) {
        Transformer trans = getTransformer(dataSet.getAxisDependency());

        float phaseY = getAnimator().getPhaseY();
        int entryCount = dataSet.getEntryCount();

        float iconWidth = ((ExternLineChartRendererBasic) mRenderer).getIconWidth();
        float iconOffset = ((ExternLineChartRendererBasic) mRenderer).getIconOffset();
        int[] range = ((ExternLineChartRendererBasic) mRenderer).getPlottedIndexRange(dataSet);
        int minx = range[0];
        int size = range[1];
        if (size - minx >= 1) {
            // Clamps the plotted range to the last existing entry.
            int count = Math.min(size, entryCount - 1);
            for (int dataIndex = minx; dataIndex <= count; dataIndex++) {
                // get the entry
                ExternEntry cur = (ExternEntry) dataSet
                        .getEntryForIndex(dataIndex);
                if (cur == null) {
                    continue;
                }
                float x = cur.getXIndex();
                float y = cur.getVal() * phaseY;

                float[] values = {
                        x, y
                };
                RectF iconDest = new RectF();
                trans.pointValuesToPixel(values);
                if ((cur.getIconFlagMode() & 1) != 0) {
                    iconDest.left = values[0] - iconWidth / 2;
                    iconDest.top = values[1] - iconWidth - iconOffset;
                    iconDest.right = iconDest.left + iconWidth;
                    iconDest.bottom = iconDest.top + iconWidth;
                    iconDest.left -= iconWidth / 2;
                    iconDest.top -= iconWidth / 2;
                    iconDest.right = iconDest.left + 2 * iconWidth;
                    iconDest.bottom = iconDest.top + 2 * iconWidth;
                    if (iconDest.contains(touchX, touchY)) {
                        mIconHighlight = new Highlight[]{
                                null, new Highlight(cur.getXIndex(), getIconDataSetIndex()), null
                        };
                        return;
                    }
                }
                if ((cur.getIconFlagMode() & 2) != 0) {
                    values[0] = cur.getXIndex();
                    values[1] = cur.getVal() * phaseY;
                    trans.pointValuesToPixel(values);

                    iconDest.left = values[0] - iconWidth / 2;
                    iconDest.top = values[1] + iconOffset;
                    iconDest.right = iconDest.left + iconWidth;
                    iconDest.bottom = iconDest.top + iconWidth;
                    iconDest.left -= iconWidth / 2;
                    iconDest.top -= iconWidth / 2;
                    iconDest.right = iconDest.left + 2 * iconWidth;
                    iconDest.bottom = iconDest.top + 2 * iconWidth;
                    if (iconDest.contains(touchX, touchY)) {
                        mIconHighlight = new Highlight[]{
                                null, null, new Highlight(cur.getXIndex(), getIconDataSetIndex())
                        };
                        return;
                    }
                }
            }
        }
        mIconHighlight = null;
    }

    /**
     * Same hit test for advice icons (flag bit 4), which sit (width + offset) * 2 above the point,
     * 64px with the 16px defaults. No hit clears mAdviceHighlight.
     */
    private void hightLight2(float touchX, float touchY, ILineDataSet dataSet) {
        Transformer trans = getTransformer(dataSet.getAxisDependency());

        float phaseY = getAnimator().getPhaseY();
        int entryCount = dataSet.getEntryCount();

        float iconWidth = ((ExternLineChartRendererBasic) mRenderer).getIconWidth();
        float iconOffset = ((ExternLineChartRendererBasic) mRenderer).getIconOffset();
        int[] range = ((ExternLineChartRendererBasic) mRenderer).getPlottedIndexRange(dataSet);
        int minx = range[0];
        int size = range[1];
        if (size - minx >= 1) {
            int count = Math.min(size, entryCount - 1);
            for (int dataIndex = minx; dataIndex <= count; dataIndex++) {
                // get the entry
                ExternEntry cur = (ExternEntry) dataSet
                        .getEntryForIndex(dataIndex);
                if (cur == null) {
                    continue;
                }
                float x = cur.getXIndex();
                float y = cur.getVal() * phaseY;

                float[] values = {
                        x, y
                };
                RectF iconDest = new RectF();
                trans.pointValuesToPixel(values);
                if ((cur.getIconFlagMode() & 4) != 0) {
                    iconDest.left = values[0] - iconWidth / 2;
                    iconDest.top = values[1] - ((iconWidth + iconOffset) * 2);
                    iconDest.right = iconDest.left + iconWidth;
                    iconDest.bottom = iconDest.top + iconWidth;
                    iconDest.left -= iconWidth / 2;
                    iconDest.top -= iconWidth / 2;
                    iconDest.right = iconDest.left + 2 * iconWidth;
                    iconDest.bottom = iconDest.top + 2 * iconWidth;
                    if (iconDest.contains(touchX, touchY)) {
                        mAdviceHighlight = new Highlight[]{
                                new Highlight(cur.getXIndex(), getIconDataSetIndex()), null, null
                        };
                        return;
                    }
                }
            }
        }
        mAdviceHighlight = null;
    }

    /**
     * Toggles the visibility of the first data set whose legend area, looked up by label, contains
     * the tap.
     */
    public void tapLegend(float touchX, float touchY) {
        LineData lineData = getLineData();

        for (int i = 0; i < lineData.getDataSetCount(); i++) {
            ILineDataSet dataSet = lineData.getDataSetByIndex(i);
            String label = dataSet.getLabel();

            RectF bounds = ((ExternLegendRender) mLegendRenderer).getTouchableRectByLabel(label);

            if (bounds.contains(touchX, touchY)) {
                boolean lineVisible = dataSet.isVisible();
                dataSet.setVisible(!lineVisible);
                break;
            }
        }
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Any gesture other than a single tap, such as a drag or pinch, clears both value and icon
        // highlights so that popups disappear.
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP) {
            highlightValues(null);
            highLightIconByTouch(0f, 0f);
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
        float touchX = me.getX();
        float touchY = me.getY();
        // Reacts only on finger-up, first checking icons and then the legend.
        if (me.getAction() == MotionEvent.ACTION_UP) {
            highLightIconByTouch(touchX, touchY);

            tapLegend(touchX, touchY);
        }
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX,
                             float velocityY) {

    }

    /**
     * Label density follows the visible span. Above 150 days year labels are used with the
     * year-mode skip: 400 values give 80 - 2 - 1 = 77, so every 78th label is drawn. Above 25
     * every 11th label is drawn, above 12 every 6th, and otherwise all of them.
     */
    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        int visibleCount = this.getHighestVisibleXIndex()
                - this.getLowestVisibleXIndex();
        XAxis xAxis = getXAxis();
        if (visibleCount > 150) {
            int skip = getXValCount() / 5;
            skip = skip - skip % 6 - 1;
            xAxis.setLabelsToSkip(skip);
            if (!xAxis.getValues().equals(yearXVals)) {
                xAxis.setValues(yearXVals);
            }
        } else if (visibleCount > 25) {
            xAxis.setLabelsToSkip(10);
            if (!xAxis.getValues().equals(xVals)) {
                xAxis.setValues(xVals);
            }
        } else if (visibleCount > 12) {
            xAxis.setLabelsToSkip(5);
            if (!xAxis.getValues().equals(xVals)) {
                xAxis.setValues(xVals);
            }
        } else {
            xAxis.setLabelsToSkip(0);
            if (!xAxis.getValues().equals(xVals)) {
                xAxis.setValues(xVals);
            }
        }
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        // The date just after the renderer's left-most plotted index, clamped to the list, gives
        // the year shown as the description. The view is redrawn only when that year changes.
        int index = ((ExternLineChartRendererBasic) getRenderer()).getMinX()+1;
        if(mDateList!=null&&index>=getDateList().size()){
            index = getDateList().size()-1;
        }
        if(index<0){
            index = 0;
        }
        Date date = getDateList().get(index);
        String description = YEAR_SDF.format(date);
        if(!getDescription().equals(description)){
            setDescription(description);
            postInvalidate();
        }
        // The right-most plotted index is saved for the current mode so that setMode and
        // refreshData can scroll back to it.
        if(mMode == MODE_DAY){
            mMoveDataIndexDay = ((ExternLineChartRendererBasic) getRenderer()).getMaxX();
        }else if (mMode == MODE_WEEK){
            mMoveDataIndexWeek = ((ExternLineChartRendererBasic) getRenderer()).getMaxX();
        }
    }

    /**
     * Reading the records runs off the main thread, and the chart update is posted back through
     * mHandler. Only TYPE_BMI, the default type or one set with init(int), loads anything.
     */
    public void addData() {
        AddDataThread addDataThread = new AddDataThread(mType);
        addDataThread.start();
    }

    /**
     * The type is fixed at construction, so a later init(int) does not affect a running thread.
     */
    class AddDataThread extends Thread {
        private int type;

        public AddDataThread(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            switch (type) {
                case TYPE_BMI:
                    final List<RecordSet> list = BaseEngine.singleton().getBloodChartNewMgr().getDupRecordSetDatas();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addWHRDataRun(list);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    public void setOnLineChartListener(OnLineChartListener onLineChartListener) {
        mOnLineChartListener = onLineChartListener;
    }

    /**
     * Called at the end of every refreshData, before the posted redraw runs.
     */
    public interface OnLineChartListener {
        void onChartCompleted();
    }

}
