/*
 * Draws a scrollable line chart of blood readings on a time axis split into 4-hour slots, six per
 * day. addData reads records on a worker thread and posts them to the view's Handler; addDataRun
 * turns them, through genVals and getXVals, into slot labels and entries, then either prepends
 * them to the existing data set or builds the first one through setData and refreshData. mDateList
 * keeps every slot start loaded so far, and a later batch stops at the first slot already present.
 * drawMarkers places mView over the highlighted point, and onChartScale thins the axis labels as
 * the user zooms out.
 */
package com.health.client.common.healthrecord.view;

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
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BloodChartMgr;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.MarkerClickView;
import com.health.client.common.view.components.ExternEntry;
import com.health.client.common.view.components.ExternLegend;
import com.health.client.common.view.components.ExternLegendRender;
import com.health.client.common.view.components.ExternLineChartRendererSingle;
import com.health.client.common.view.components.MyMarkerView;
import com.health.core.domain.record.Record;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BloodLineChartSingle extends BarLineChartBase<LineData> implements LineDataProvider, OnChartGestureListener {
    /**
     * Parses record happen times in getServerCal and getXVals, so the pattern must match the
     * strings getHappenTime returns.
     */
    final SimpleDateFormat SERVER_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Full-date label per slot, used as axis values once onChartScale sees more than 1500 visible
     * slots.
     */
    final SimpleDateFormat YEAR_DATE_SDF = new SimpleDateFormat("yyyy/MM/dd");
    final SimpleDateFormat CHART_HOUR_SDF = new SimpleDateFormat("HH:mm");
    final SimpleDateFormat YEAR_SDF = new SimpleDateFormat("yyyy年");
    /**
     * Month/day label per slot; all six slots of one day share it, which is why the label skips in
     * onChartScale are multiples of six minus one.
     */
    final SimpleDateFormat DATE_SDF = new SimpleDateFormat("MM/dd");
    /**
     * Legend form size; addDataRun also uses it for the legend offset, counting one form as 1.5
     * times this value in dp.
     */
    public final float mFormSize = 32f;
    /**
     * Length in hours of one x slot; 24 / 4 gives six slots a day, the 6 used in every scale
     * computation.
     */
    public static final int DELTA_HOUR = 4;
    public static final int YEAR_CHART_LINE = 5;
    /**
     * Y-axis bounds written by genVals: mMaxY restarts at 8 on each batch and only grows, while
     * mMinY starts at 0 and keeps its lowest value across batches.
     */
    private float mMaxY;
    private float mMinY;
    private OnLineChartListener mOnLineChartListener;
    private int mLastDataIndex;
    private final PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Number of labels produced by the latest genVals call; refreshData compares it with the size
     * of mDateList to tell a first load from a later one.
     */
    protected int mLoadedSize = 0;
    /**
     * Overlay view that drawMarkers adds to the chart's parent and lines up with the marker;
     * hidden when nothing is highlighted.
     */
    public MarkerClickView mView;
    /**
     * Created in each constructor on the constructing thread, so AddDataThread and refreshData
     * post their work back to that thread's looper.
     */
    private final Handler mHandler;
    /**
     * Start time of every loaded slot in chart order; earlier batches are inserted at the front,
     * matching the shifted x indices.
     */
    List<Date> mDateList = new ArrayList<>();

    public BloodLineChartSingle(Context context) {
        super(context);
        mHandler = new Handler();
    }

    public BloodLineChartSingle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler();
    }

    public BloodLineChartSingle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHandler = new Handler();
    }

    private int mIconDataSetIndex;// 事件
    private int mAdviceDataSetIndex;// 旁批
    private int mIconDataSetIndexNew;// 事件,新增事件
    /**
     * Slot index that setMode and refreshData scroll to, copied from mLastDataIndex.
     */
    private int mMoveDataIndexDay;
    private int mMoveDataIndexWeek;

    /**
     * Orders records by happen time, oldest first; it returns the sign of the long difference
     * rather than casting it, so gaps beyond int range still compare correctly.
     */
    protected Comparator mRecordComparator = new Comparator<Record>() {
        @Override
        public int compare(Record lhs, Record rhs) {
            Calendar cal = getServerCal(lhs.getHappenTime());
            long lTime = cal.getTimeInMillis();
            long rTiem = getServerCal(rhs.getHappenTime()).getTimeInMillis();
            long delta = lTime - rTiem;
            return delta > 0 ? 1 : delta < 0 ? -1 : 0;
        }
    };
    /**
     * Name given to the data set built on the first load; set through setMode.
     */
    private String title = "";

    /**
     * Resets zoom and labels to the one-day view: every "MM/dd" label of xVals is shown, and the
     * touch matrix is cleared before it is rescaled and scrolled.
     */
    public void setMode(String title) {
        LineData data = getData();
        this.title = title;

        XAxis xAxis = getXAxis();
        int scaleUnit = 1;
        xAxis.setLabelsToSkip(0);
        if (!xAxis.getValues().equals(xVals)) {
            xAxis.setValues(xVals);
        }
        ((BarLineChartTouchListener) mChartTouchListener).stopDeceleration();
        mViewPortHandler.getMatrixTouch().reset();
        // At this scale six slots, one day, fill the width: 60 loaded slots give 60 / 6 = 10.
        float scale = mDateList.size() / 6f / scaleUnit;
        mViewPortHandler.getMatrixTouch().setScale(scale, 1);
        // moveViewToX puts this index at the left edge, so the latest reading shows three slots
        // in, mid-screen in a six-slot view.
        moveViewToX(mMoveDataIndexDay - 3);

        invalidate();
    }

    /**
     * Labels of the latest genVals batch, one per slot; genVals replaces the list each time, and
     * setMode and onChartScale install it as axis values.
     */
    ArrayList<String> xVals = new ArrayList<>();

    /**
     * Full-date labels of the latest genVals batch, in the same slot order as xVals.
     */
    ArrayList<String> yearXVals = new ArrayList<>();

    @Override
    protected void init() {
        super.init();// for set some private's value first

        setOnChartGestureListener(this);
        // The legend renderer is built only after mLegend is replaced, so it draws the
        // ExternLegend rather than the base legend.
        mRenderer = new ExternLineChartRendererSingle(getContext(), this, mAnimator, mViewPortHandler);
        mLegend = new ExternLegend();
        Legend legend = getLegend();
        // 图例位置
        legend.setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);
        // 图例形状大小
        legend.setFormSize(mFormSize);

        // 设置图例之间的空格
        legend.setXEntrySpace(10);
        // 图例渲染
        mLegendRenderer = new ExternLegendRender(mViewPortHandler, mLegend);

        // 图例形状
        mLegend.setForm(Legend.LegendForm.LINE);

        // 调整字体对齐方式
        mDescPaint.setTextAlign(Paint.Align.LEFT);
        // 设置拖动偏移量为屏幕宽度的七分之一
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Lets the content be dragged a seventh of the screen past its ends, converted to dp for
        // setDragOffsetX; on a 1080 px screen that is 154 px.
        int dataWidth = screenWidth / 7;
        mViewPortHandler.setDragOffsetX(Utils.convertPixelsToDp(dataWidth));
        setGridBackgroundColor(Color.WHITE);
        // 标点
        mView = new MarkerClickView(this.getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Turns on antialiasing and bitmap filtering for everything the base class draws on this
        // canvas.
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        super.onDraw(canvas);
    }

    @Override
    protected void drawDescription(Canvas c) {
        // Draws the description at the bottom-left of the content area, 10 px inside both edges,
        // and skips it when empty.
        if (!mDescription.equals("")) {
            c.drawText(mDescription, mViewPortHandler.offsetLeft() + 10, getHeight() - mViewPortHandler.offsetBottom() - 10, mDescPaint);
        }
    }

    @Override
    protected void calcMinMax() {
        super.calcMinMax();

        // With a single x value the base range is 0; forcing 1 keeps a one-slot chart from having
        // a zero x range.
        if (mDeltaX == 0f && mData.getYValCount() > 0)
            mDeltaX = 1f;
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawMarkers(Canvas canvas) {
        // if there is no marker view or drawing marker is disabled
        if (mMarkerView == null || !mDrawMarkerViews || !valuesToHighlight()) {
            // Draws the library marker for the first highlight and mirrors it with mView at the
            // same spot; entries must carry a Record as data.
            mView.setVisibility(View.GONE);
        } else {
            Entry entry = mData.getEntryForHighlight(mIndicesToHighlight[0]);
            Record record = (Record) entry.getData();
            // A record with an empty archives id gets no marker, and mView keeps whatever
            // visibility it had.
            if (TextUtils.isEmpty(record.getArchivesId())) {
                return;
            }
            String description = record.getArchivesTitle();
            Highlight highlight = mIndicesToHighlight[0];
            int xIndex = highlight.getXIndex();

            int dataSetIndex = highlight.getDataSetIndex();
            // only draw when the highlighted index is within bounds
            if (xIndex <= mDeltaX && xIndex <= mDeltaX * mAnimator.getPhaseX()) {
                float[] pos = getMarkerPosition(entry, highlight);
                ((MyMarkerView) mMarkerView).refreshContent(description);
                mMarkerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
                // Chooses the pointer side from where the point sits: left of a 40 dp band around
                // the centre gives mode 1, inside it mode 0, right of it mode 2. Example: width
                // 1080 px at density 3 gives a band from 480 to 600 px, so a point at 300 px gets
                // mode 1.
                if (pos[0] < getWidth() / 2 - Utils.convertDpToPixel(20)) {
                    ((MyMarkerView) mMarkerView).setTriMode(1);
                } else if (getWidth() / 2 - Utils.convertDpToPixel(20) <= pos[0] && pos[0] <= getWidth() / 2 + Utils.convertDpToPixel(20)) {
                    ((MyMarkerView) mMarkerView).setTriMode(0);
                } else {
                    ((MyMarkerView) mMarkerView).setTriMode(2);
                }
                mMarkerView.draw(canvas, pos[0], pos[1] - Utils.convertDpToPixel(10));
                ((ViewGroup) (getParent())).removeView(mView);
                ((ViewGroup) (getParent())).addView(mView);
                mView.setVisibility(View.VISIBLE);
                mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                // The cast needs the parent to be a RelativeLayout; the removal and re-add above
                // put mView last among its siblings so it draws on top of the chart.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mView.getLayoutParams();
                params.height = mMarkerView.getMeasuredHeight();
                params.width = mMarkerView.getWidth();
                params.leftMargin = (int) pos[0] - mMarkerView.getMeasuredWidth() / 2;
                params.topMargin = (int) pos[1] - mMarkerView.getMeasuredHeight();
                // The bottom of mView sits at the point, and its left edge follows the same three
                // cases as the pointer mode: starting at the point, centred on it, or ending at
                // it.
                if (pos[0] < getWidth() / 2 - Utils.convertDpToPixel(20)) {
                    params.leftMargin = (int) pos[0];
                } else if (getWidth() / 2 - Utils.convertDpToPixel(20) <= pos[0] && pos[0] <= getWidth() / 2 + Utils.convertDpToPixel(20)) {
                    params.leftMargin = (int) pos[0] - mMarkerView.getMeasuredWidth() / 2;
                } else {
                    params.leftMargin = (int) pos[0] - mMarkerView.getMeasuredWidth();
                }
            }
        }

    }

    @Override
    public void setData(LineData data) {
        // Every new LineData goes through refreshData, so the listener must be registered before
        // data is set.
        super.setData(data);
        refreshData(data);
    }

    /**
     * Rescales so six slots fill the width, restyles every data set, scrolls to mMoveDataIndexDay
     * minus three and notifies the listener, then posts enabling, notifyDataSetChanged and a
     * redraw to a later Handler turn.
     */
    public void refreshData(LineData data) {
        int scaleUnit = 1;
        float scale = data.getXVals().size() / 6f / scaleUnit;
        mViewPortHandler.getMatrixTouch().setScale(scale, 1);
        LineData lineData = getLineData();
        if (lineData != null) {
            for (int i = 0; i < lineData.getDataSets().size(); i++) {

                LineDataSet lineDataSet = (LineDataSet) lineData.getDataSetByIndex(i);
                lineDataSet.setLineWidth(1.2f);
                lineDataSet.setCircleRadius(2f);
                lineDataSet.setDrawCircleHole(false);

            }
        }
        // More than one date beyond the latest batch means earlier slots were already loaded
        // before this batch.
        if (mDateList.size()- mLoadedSize > 1) {
            ((BarLineChartTouchListener) mChartTouchListener).stopDeceleration();
            float[] matrix = new float[9];
            mViewPortHandler.getMatrixTouch().getValues(matrix);
            moveViewToX(mMoveDataIndexDay-3);

        }else {
            List<ILineDataSet> lineDataSets = data.getDataSets();
            int maxXIndex =0;
            // Looks at every data set except the last two for the largest x index among their
            // final entries.
            for (int i = 0; i < lineDataSets.size()-2; i++) {
                LineDataSet lineDataSet = (LineDataSet) lineDataSets.get(i);
                if(lineDataSet.getYVals().size()>=1){
                    int xIndex = lineDataSet.getEntryForIndex(lineDataSet.getYVals().size() - 1).getXIndex();
                    if(xIndex>maxXIndex){
                        maxXIndex = xIndex;
                    }
                }
            }
            int dataSize = (maxXIndex+1);
            moveViewToX(mMoveDataIndexDay-3);

        }
        // Called without a null check, so setOnLineChartListener must run first.
        mOnLineChartListener.onChartCompleted();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setEnabled(true);
                notifyDataSetChanged();
                invalidate();
            }
        });

    }

    public String getDescription() {
        return mDescription;
    }

    public List<Date> getDateList() {
        return mDateList;
    }



    public int getLastDataIndex() {
        return mLastDataIndex;
    }

    /**
     * Keeps the day and week scroll targets in step with the last data index.
     */
    public void setLastDataIndex(int mLastDataIndex) {
        this.mLastDataIndex = mLastDataIndex;
        this.mMoveDataIndexDay = mLastDataIndex;
        this.mMoveDataIndexWeek = mLastDataIndex;

    }

    /**
     * Counts the whole 4-hour slots from cal1 to cal2, truncated, and is negative when cal2 is
     * earlier. Example: 33.5 hours apart gives 33.5 / 4 = 8.
     */
    private int indexDif(Calendar cal1, Calendar cal2) {
        long l = cal2.getTimeInMillis() - cal1.getTimeInMillis();
        int indexDif;
        indexDif = new Long(l / (DELTA_HOUR * 3600 * 1000)).intValue();
        return indexDif;
    }

    /**
     * Runs on the Handler thread with a batch of records: genVals builds slot labels and entries,
     * then the batch is either prepended to data set 0 or becomes the chart's first data set.
     * Example of prepending: existing entries at 0 to 12 and a 20-slot batch leave the old entries
     * at 20 to 32.
     */
    public void addDataRun(List<Record> list) {

        ArrayList<Entry> vals = new ArrayList<>();

        ArrayList<String> xVals = genVals(list, vals);
        mLoadedSize = xVals.size(); //图表原数据中应对象的 mData.getXValCount()

        YAxis leftAxis = getAxisLeft();
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawLimitLinesBehindData(true);
        if (vals.size() > 0) {
            // The scroll target is the slot of the last new entry; a batch with no entries leaves
            // the previous target.
            setLastDataIndex(vals.get(vals.size() - 1).getXIndex());
        }
        if (getLineData() != null && getLineData().getDataSetCount() > 0) {
            LineDataSet dataSetByIndex = ((LineDataSet) ((LineData) this.getData()).getDataSetByIndex(0));//修改数据的方法
            // the earlier dates go before the loaded ones, which move on by as many
            for (Entry entry : dataSetByIndex.getYVals()) {
                entry.setXIndex(entry.getXIndex() + xVals.size());
            }
            // New entries go to the front of the y values and new labels to the front of the x
            // labels, keeping entry index and label position aligned.
            dataSetByIndex.getYVals().addAll(0, vals);
            getLineData().getXVals().addAll(0, xVals);
            ((LineData) this.getData()).notifyDataChanged();
            // 刷新数据
            this.notifyDataSetChanged();
        } else {
            // First load: a single data set in a fixed colour, named after title.
            LineDataSet set = getDataSet(title, Color.parseColor("#FF6784"), vals);
            List<ILineDataSet> dataSets;
            dataSets = new ArrayList<>();
            dataSets.add(set);
            LineData data = new LineData(xVals, dataSets);
            setData(data);
            ((LineData) getData()).setHighlightEnabled(true);
            int dataSize = data.getDataSetCount();
            // The legend offset is half the width of all forms, each 1.5 times mFormSize in dp;
            // with one data set that is 48 dp, so the offset is 24 dp.
            float oneForm = Utils.convertDpToPixel(mFormSize * 1.5f);
            float legendLeft = dataSize * oneForm;
            ((ExternLegendRender) mLegendRenderer).setOffsetX(legendLeft / 2);
        }

        postInvalidate();
    }

    /**
     * Sorts the given list in place, builds slot dates with getXVals, then walks slots and records
     * together: a matching record becomes an entry at its slot index, an earlier slot makes the
     * walk jump forward with labels for the skipped slots, and a record behind the current slot is
     * dropped. Labels are then padded to the slot count, the y bounds updated and the dates
     * prepended to mDateList.
     */
    protected ArrayList<String> genVals(List<Record> recordlist, ArrayList<Entry> vals) {
        Collections.sort(recordlist, mRecordComparator);
        try {
            ArrayList<Date> dateList = getXVals(recordlist);//日期
            xVals = new ArrayList<>();
            yearXVals = new ArrayList<>();
            // These start values let the first reading replace both; with no readings valMax stays
            // 0 and valMin 10000, so delta is negative and the y-axis is left alone.
            double valMin = 10000, valMax = 0;
            mMaxY = 8.0f;
            int xDate = 0;
            int xTime = 0;
            while (xDate < dateList.size() && xTime < recordlist.size()) {
                Record record = recordlist.get(xTime);
                Calendar cTime = getServerCal(record.getHappenTime());
                Date date = dateList.get(xDate);
                // Stops at the first slot already loaded, so a later batch only adds slots before
                // the existing ones.
                if (mDateList.contains(date)) {
                    break;
                }
                Calendar cDate = Calendar.getInstance();
                cDate.setTime(date);
                // Example: one record at 09:30, with slots starting at midnight the day before.
                // Slot 0 is 33.5 hours earlier, so labels for slots 0 to 7 are added and the walk
                // jumps to slot 8, 08:00 the same day, which matches and gets the entry at x index
                // 8.
                if (isCalSameRegion(cDate, cTime)) {
                    String xval = DATE_SDF.format(cDate.getTime());
                    xVals.add(xval);
                    xval = YEAR_DATE_SDF.format(cDate.getTime());
                    yearXVals.add(xval);
                } else {
                    // The record lies before this slot, for instance a second reading in a slot
                    // already used, so it is dropped and the next record is tried.
                    if (cDate.after(cTime)) {
                        xTime++;
                        continue;
                    } else if (cDate.before(cTime)) {
                        int deIndex = indexDif(cDate, cTime);
                        for (int k = 0; k < deIndex && xDate + k < dateList.size(); k++) {
                            Date skipDate = dateList.get(xDate + k);
                            xVals.add(DATE_SDF.format(skipDate));
                            yearXVals.add(YEAR_DATE_SDF.format(skipDate));
                        }
                        xDate += deIndex;
                        continue;
                    }
                }
                // A result that is not a number throws NumberFormatException, which this method
                // does not catch.
                double val = Double.parseDouble(record.getResult());
                // Only the first matching record of a slot gets an entry; icon flag 0 means
                // neither hit box in hightLight applies to it.
                Entry entry = new ExternEntry(val, xDate, record).setIconFlagMode(0);
                vals.add(entry);
                if (val < valMin) {
                    valMin = val;
                }
                if (val > valMax) {
                    valMax = val;
                }
                xDate++;
                xTime++;
            }
            // 补齐剩余的横坐标标签

            for (int i = xVals.size(); i < dateList.size(); i++) {
                int xIndex = i;
                Date date = dateList.get(xIndex);
                Calendar cDate = Calendar.getInstance();
                cDate.setTime(date);
                String xval = DATE_SDF.format(cDate.getTime());
                xVals.add(xval);
                xval = YEAR_DATE_SDF.format(cDate.getTime());
                yearXVals.add(xval);
            }
            YAxis leftAxis = getAxisLeft();
            // The y range grows by half the spread on each side. Example: readings 6 and 12 give
            // 15 and 3, so mMaxY becomes 15 and mMinY stays 0 unless it is already lower. A single
            // repeated value v is measured from 0, giving v * 1.5 and -v / 2.
            double delta = valMax - valMin;
            if (delta == 0) {// 如果都为一个数
                valMin = 0;
                delta = valMax - valMin;
            }
            if (delta > 0) {
                float max = (float) (valMax + delta / 2);
                float min = (float) (valMin - delta / 2);
                if (mMaxY < max) {

                    mMaxY = max;
                }
                if (mMinY > min) {
                    mMinY = min;
                }
                leftAxis.setAxisMaxValue(mMaxY);
                leftAxis.setAxisMinValue(mMinY);
            }
            // Prepended so mDateList stays in time order when older batches arrive.
            mDateList.addAll(0, dateList);
            return xVals;
        } catch (ParseException e) {
            // On a bad time string the method shows the message and returns null.
            BaseConstant.showTipInfo(getContext(), e.toString());
            return null;
        }

    }

    /**
     * Uses the same styling that refreshData reapplies: line width 1.2, radius 2 circles without
     * holes, and straight segments.
     */
    protected LineDataSet getDataSet(String name, int color, ArrayList<Entry> yVals) {
        LineDataSet set = new LineDataSet(yVals, name);
        set.disableDashedLine();
        set.setColor(color);
        set.setCircleColor(color);
        set.setLineWidth(1.2f);
        set.setCircleRadius(2f);
        set.setDrawCircleHole(false);
        set.setDrawCubic(false);
        set.setValueTextSize(12f);
        return set;
    }

    /**
     * Builds slot start times 4 hours apart. On the first load the range runs from midnight of the
     * day before the first record to midnight of the day after the last; later loads start at
     * midnight of the first record's day and stop at the first loaded date. Records must already
     * be sorted, and with none, or no time on the first, both ends default to the current time.
     */
    protected ArrayList<Date> getXVals(List list) throws ParseException {
        Calendar calFirst = Calendar.getInstance();//默认为系统时钟
        Calendar calLast = Calendar.getInstance();//默认为系统时钟
        Date begintime = new Date();
        Date endtime = new Date();
        if (list != null && list.size() > 0) {
            List<Record> recordList = list;
            if (recordList.get(0).getHappenTime() != null) {
                begintime = SERVER_SDF.parse(recordList.get(0).getHappenTime());
                endtime = (SERVER_SDF.parse(recordList.get(recordList.size() - 1).getHappenTime()));
            }
        }
        if (mDateList.size() == 0) {
            calFirst.setTime(begintime);
            calFirst.add(Calendar.DATE, -1);
            calFirst.set(Calendar.HOUR_OF_DAY, 0);
            calFirst.set(Calendar.MINUTE, 0);
            calFirst.set(Calendar.SECOND, 0);

            //结束时间
            calLast.setTime(endtime);
            calLast.add(Calendar.DATE, 1);
            calLast.set(Calendar.HOUR_OF_DAY, 0);
            calLast.set(Calendar.MINUTE, 0);
            calLast.set(Calendar.SECOND, 0);

        } else {
            //开始时间
            Date firstDate = mDateList.get(0);
            calFirst.setTime(begintime);
            calFirst.set(Calendar.HOUR_OF_DAY, 0);
            calFirst.set(Calendar.MINUTE, 0);
            calFirst.set(Calendar.SECOND, 0);
            calLast.setTime(firstDate);
        }

        //每一次增加的时候  如果起始值超过就过掉
        ArrayList<Date> dateList = new ArrayList<Date>();
        // The loop stops at the first step not before calLast, and the next line adds that step
        // too, so the end point is included. Example: one record gives midnight before to midnight
        // after, 12 slots plus the closing midnight, 13 in all.
        while (calFirst.before(calLast)) {
            dateList.add(calFirst.getTime());
            calFirst.add(Calendar.HOUR_OF_DAY, DELTA_HOUR);//用来获取时间差,
        }
        //收尾
        dateList.add(calFirst.getTime());
        return dateList;
    }

    /**
     * Returns null, after showing the message, when the string does not parse.
     */
    protected Calendar getServerCal(String dateString) {
        Calendar instance;
        try {
            instance = Calendar.getInstance();
            Date date = SERVER_SDF.parse(dateString);
            instance.setTime(date);
        } catch (Exception e) {
            e.printStackTrace();
            BaseConstant.showTipInfo(getContext(), e.getMessage());
            instance = null;
        }
        return instance;
    }

    /**
     * Null calendars, as getServerCal returns on a parse failure, never match.
     */
    protected boolean isCalSameRegion(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            return false;
        }
        return isCalSame4Hour(cal1, cal2);
    }

    /**
     * 是否在某一个区间
     */
    protected boolean isCalSame4Hour(Calendar preCal, Calendar posCal) {
        // True when both fall on the same day and posCal's hour is 0 to 4 hours after preCal's,
        // minutes ignored. Example: slot 00:00 and a reading at 04:45 differ by 4 hours and match,
        // so that reading lands in the 00:00 slot.
        boolean isSameYear = preCal.get(Calendar.YEAR) == posCal.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && preCal.get(Calendar.MONTH) == posCal.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth && preCal.get(Calendar.DAY_OF_MONTH) == posCal.get(Calendar.DAY_OF_MONTH);
        int deltaHour = posCal.get(Calendar.HOUR_OF_DAY) - preCal.get(Calendar.HOUR_OF_DAY);
        return isSameDate && (deltaHour >= 0 && deltaHour <= DELTA_HOUR);
    }


    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }


    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        // Picks the label set and skip count from the number of visible slots; a skip of n shows
        // every (n+1)th label, and multiples of six keep labels on midnight slots. From 11 to 60
        // visible slots there is one label a day, from 61 to 300 one every five days, from 301 to
        // 1500 one every twenty days, and above that full dates.
        int visibleCount = getHighestVisibleXIndex() - getLowestVisibleXIndex();
        XAxis xAxis = getXAxis();
        Log.e("visibleCount", "" + visibleCount);
        if (visibleCount > 1500) {
            // Example: 9100 slots give 1820, rounded down to 1818 to stay on a day boundary, so a
            // skip of 1817 shows a label every 303 days.
            int skip = getXValCount();
            skip /= 5; // 间隔天数
            skip -= skip % 6;// 保证要在一个日期的时候
            skip -= 1;
            xAxis.setLabelsToSkip(skip);
            if (!xAxis.getValues().equals(yearXVals)) {
                xAxis.setValues(yearXVals);
            }
        } else if (visibleCount > 300) {
            xAxis.setLabelsToSkip(DELTA_HOUR * 30 - 1);
            if (!xAxis.getValues().equals(xVals)) {
                xAxis.setValues(xVals);
            }
        } else if (visibleCount > 60) {
            xAxis.setLabelsToSkip(29);
            if (!xAxis.getValues().equals(xVals)) {
                xAxis.setValues(xVals);
            }
        } else if (visibleCount > 10) {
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
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    public void highLightByTouch(float touchX, float touchY) {
        // Tests data set 0 only.
        ILineDataSet dataSet = mData.getDataSetByIndex(0);
        hightLight(touchX, touchY, dataSet);
    }

    /**
     * 单一模式高亮
     *
     * @param touchX
     * @param touchY
     * @param dataSet
     */
    private void hightLight(float touchX, float touchY, ILineDataSet dataSet) {
        // Maps each plotted entry to pixels and builds hit boxes for its icons: bit 1 of the icon
        // flag marks an icon 20 px above the point, bit 2 one 20 px below, and each box is widened
        // to a 40 px square around the icon's centre.
        Transformer trans = getTransformer(dataSet.getAxisDependency());

        float phaseY = getAnimator().getPhaseY();
        ExternEntry cur;
        float x;
        float y;
        float[] values = new float[2];
        int entryCount = dataSet.getEntryCount();
        RectF iconDest;
        float iconWidth = 20f;
        float iconOffset = 20f;

        int[] range = ((ExternLineChartRendererSingle) mRenderer).getPlottedIndexRange(dataSet);// 获得范围
        final int minx = range[0];
        final int size = range[1];
        // Returns when the plotted range covers fewer than two indices; otherwise the upper bound
        // is clamped to the last entry.
        if (size - minx < 1) {
            return;
        }
        final int count = Math.min(size, entryCount - 1);
        for (int dataIndex = minx;
             dataIndex <= count; dataIndex++) {
            cur = (ExternEntry) dataSet.getEntryForIndex(dataIndex);
            if (cur == null) {
                continue;
            }
            x = cur.getXIndex();
            y = cur.getVal() * phaseY;
            values[0] = x;
            values[1] = y;
            iconDest = new RectF();
            trans.pointValuesToPixel(values);// 将数据或者是X/Y值转换显示的数据
            if ((cur.getIconFlagMode() & 1) != 0) {
                // Example for a point at (x, y): the icon spans x-10 to x+10 and y-40 to y-20, and
                // the grown box spans x-20 to x+20 and y-50 to y-10, with the same centre.
                iconDest.left = values[0] - iconWidth / 2f;
                iconDest.top = values[1] - iconWidth - iconOffset;
                iconDest.right = iconDest.left + iconWidth;
                iconDest.bottom = iconDest.top + iconWidth;
                iconDest.left -= iconWidth / 2f;
                iconDest.top -= iconWidth / 2f;
                iconDest.right = iconDest.left + 2f * iconWidth;
                iconDest.bottom = iconDest.top + 2f * iconWidth;
                if (iconDest.contains(touchX, touchY)) {
                    // 触摸区域

                }
            }
            if ((cur.getIconFlagMode() & 2) != 0) {
                // 另一个icon
                values[0] = cur.getXIndex();
                values[1] = cur.getVal() * phaseY;
                trans.pointValuesToPixel(values);
                iconDest.left = values[0] - iconWidth / 2f;
                iconDest.top = values[1] + iconOffset;
                iconDest.right = iconDest.left + iconWidth;
                iconDest.bottom = iconDest.top + iconWidth;
                iconDest.left -= iconWidth / 2f;
                iconDest.top -= iconWidth / 2f;
                iconDest.right = iconDest.left + 2f * iconWidth;
                iconDest.bottom = iconDest.top + 2f * iconWidth;
                if (iconDest.contains(touchX, touchY)) {
                    // 触摸区域

                }
            }
        }

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    /**
     * Fetches on a new thread and hands the result to the Handler thread; each call starts another
     * thread.
     */
    public void addData() {
        AddDataThread addDataThread = new AddDataThread();
        addDataThread.start();
    }

    class AddDataThread extends Thread {
        public AddDataThread() {
        }

        @Override
        public void run() {
            BloodChartMgr bloodChartMgr = BaseEngine.singleton().getBloodChartNewMgr();
            // With records, addDataRun runs on the Handler thread; without them the listener is
            // still told the chart is complete.
            if (bloodChartMgr.getRecordChart() != null && bloodChartMgr.getRecordChart().size() > 0) {
                final List<Record> records = bloodChartMgr.getRecordChart();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addDataRun(records);
                    }
                });
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mOnLineChartListener.onChartCompleted();
                    }
                });
            }

        }
    }

    public void setOnLineChartListener(OnLineChartListener listener) {
        mOnLineChartListener = listener;
    }

    /**
     * onChartCompleted fires after each refreshData and when the manager has no records.
     */
    public interface OnLineChartListener {
        void onChartCompleted();
    }

}
