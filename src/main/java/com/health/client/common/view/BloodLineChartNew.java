/*
 * Plots blood-lipid, blood-glucose or blood-pressure record sets as lines over a time axis cut
 * into 4-hour slots. Every data list ends with two helper lines: an advice line and a symptom-icon
 * line. addData posts a job that fetches record sets from the engine's chart manager and runs the
 * add*DataRun method for the type chosen with init(int). That method's gen*Vals sorts the records,
 * builds slot dates with getXVals, places entries on slot indices and prepends the dates to
 * mDateList; the first load creates the chart data, and each later load prepends older slots and
 * shifts every existing entry right. Symptom record sets become icon entries through
 * attachExternData, and touch callbacks hit-test those icons, toggle series from the legend, show
 * the year as description and store the scroll position that setMode and refreshData return to.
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
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.components.ExternEntry;
import com.health.client.common.view.components.ExternLegend;
import com.health.client.common.view.components.ExternLegendRender;
import com.health.client.common.view.components.ExternLineChartRendererNew;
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
 * Line chart on the chart library's bar/line base that is also its own gesture listener,
 * registered in init, so taps, drags and pinches come back to the callbacks at the end of the
 * class.
 */
public class BloodLineChartNew extends BarLineChartBase<LineData> implements
		LineDataProvider, OnChartGestureListener
{
	/**
	 * Told when a load finishes: refreshData calls it after restyling and scrolling, and each
	 * add*DataRun calls it directly when getXVals can't parse a time.
	 */
	public interface OnLineChartListener
	{
		public void onChartCompleted();
	}

	public static final int TYPE_BF = 0;// 血脂
	public static final int TYPE_BG = 1;// 血糖
	public static final int TYPE_BP = 2;// 血压

	/**
	 * Display modes. setMode has label branches for day, week and year, while month keeps the
	 * current labels; MODE_DAY is the starting mode.
	 */
	public static final int MODE_WEEK = 0;
	public static final int MODE_MONTH = 1;
	public static final int MODE_DAY = 2;
	public static final int MODE_YEAR = 3;
	
	/**
	 * Legend form size passed to the legend in init.
	 */
	public final float mFormSize = 32;

	/**
	 * Result of the last tap on the symptom-icon line: slot 1 holds a highlight for an icon above
	 * the line, slot 2 one below it, and drawMarkers reads slot 0 first. Null means no icon was
	 * hit, and setMode clears it.
	 */
	private Highlight[] mIconHighlight;
	/**
	 * Result of the last tap on the advice line; hightLight2 puts its highlight in slot 0, and
	 * null means no advice icon was hit.
	 */
	private Highlight[] mAdviceHighlight;
	/**
	 * Index of the value line that held the largest reading in the last gen*Vals pass. It picks
	 * the line whose values symptom icons take and the line that refreshData draws thicker with
	 * hollow circles.
	 */
	private int mIconDataSetIndex;
	/**
	 * Index of the data set carrying symptom icons, the last in the list: gen*Vals sets 5 for
	 * lipids and 3 for glucose and pressure.
	 */
	private int mIconDataSetIndexNew;
	/**
	 * Index of the advice line, second-to-last because each add*DataRun sets it to the list size
	 * minus 2.
	 */
	private int mAdviceDataSetIndex;
	
	/**
	 * Axis bounds that gen*Vals reset to per-type defaults and replace when a reading falls
	 * outside them. The left pair bounds the left axis, the right pair the glucose chart's right
	 * axis.
	 */
	private float mMaxY;
	private float mMinY;
	private float mRightMaxY;
	private float mRightMinY;
	
	/**
	 * Applied to each canvas in onDraw so lines and icon bitmaps are drawn with anti-aliasing and
	 * bitmap filtering.
	 */
	private final PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(
			0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	
	protected int mMode = MODE_DAY;
	/**
	 * Number of slots the latest load added; refreshData compares it with mDateList's size to tell
	 * the first load (difference 0) from a load that prepended older slots.
	 */
	protected int mLoadedSize = 0;
	
	/**
	 * Handler on the thread that built the view; loads, symptom placement and the post-load
	 * refresh are all queued on it.
	 */
	private final Handler mHandler;

	/**
	 * Divisor for year-mode label spacing: the slot count divided by this gives the base number of
	 * labels to skip.
	 */
	public static final int YEAR_CHART_LINE = 5;

	/**
	 * Orders record sets by happen time, earliest first. It returns the sign of the long
	 * millisecond difference instead of casting the difference to int, which would overflow for
	 * gaps of about 25 days or more.
	 */
	protected Comparator mRecordComparator = new Comparator<RecordSet>()
	{
		@Override
		public int compare(RecordSet lhs, RecordSet rhs)
		{
			Calendar cal = getServerCal(lhs.getHappenTime());
			long lTime = cal.getTimeInMillis();
			long rTiem = getServerCal(rhs.getHappenTime())
					.getTimeInMillis();
			long delta = lTime - rTiem;
			return delta > 0 ? 1 : (delta < 0 ? -1 : 0);
		}
	};

	/**
	 * Overlay view that drawMarkers sizes and places over a record tip and adds to the parent; it
	 * is set to GONE whenever no marker is drawn.
	 */
	public MarkerClickView mView;

	/**
	 * Start time of every slot, oldest first, with list index equal to entry x index; gen*Vals
	 * prepends each new batch so indices keep matching the shifted entries.
	 */
	List<Date> mDateList = new ArrayList<Date>();
	/**
	 * Parses the happen-time strings of records and symptoms.
	 */
	final SimpleDateFormat SERVER_SDF = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * YEAR_DATE_SDF formats year-mode axis labels, CHART_HOUR_SDF non-midnight slots on the hourly
	 * charts, YEAR_SDF the description set while dragging, and DATE_SDF day labels.
	 */
	final SimpleDateFormat YEAR_DATE_SDF = new SimpleDateFormat("yyyy/MM/dd");
	final SimpleDateFormat CHART_HOUR_SDF = new SimpleDateFormat("HH:mm");
	final SimpleDateFormat YEAR_SDF = new SimpleDateFormat("yyyy年");
	final SimpleDateFormat DATE_SDF = new SimpleDateFormat("MM/dd");
	
	/**
	 * Axis labels of the latest gen*Vals pass, one per slot; gen*Vals replaces both lists, and
	 * setMode and onChartScale switch the axis between them.
	 */
	ArrayList<String> xVals = new ArrayList<String>();
	ArrayList<String> yearXVals = new ArrayList<String>();
	/**
	 * Symptom record sets waiting for the next load; add*DataRun places them and clears this
	 * field.
	 */
	List<RecordSet> mSymptomList = new ArrayList<RecordSet>();
	/**
	 * Which kind of records addData loads, set by init(int).
	 */
	private int mType = TYPE_BF;
	/**
	 * X index of the last reading on the type's lead line (TC, FBG or SBP) after the latest load.
	 */
	private int mLastDataIndex;
	/**
	 * Scroll positions remembered per mode: onChartTranslate stores the highest plotted index
	 * here, and setMode and refreshData scroll back to three slots before it.
	 */
	private int mMoveDataIndexWeek;
	private int mMoveDataIndexDay;
	private OnLineChartListener mOnLineChartListener;

	/**
	 * Each constructor creates the handler on the calling thread, so the view has to be built on a
	 * thread with a looper, normally the UI thread.
	 */
	public BloodLineChartNew(Context context)
	{
		super(context);
		mHandler = new Handler();
	}

	public BloodLineChartNew(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mHandler = new Handler();
	}

	public BloodLineChartNew(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mHandler = new Handler();
	}

	public int getMode()
	{
		return mMode;
	}

	/**
	 * Switches display mode: picks the label list and spacing, restyles the value lines, stops any
	 * fling, resets zoom and drag, then zooms and scrolls for the new mode. Resetting the touch
	 * matrix first keeps the old zoom from multiplying into the new one.
	 */
	public void setMode(int mode)
	{
		this.mMode = mode;
		mIconHighlight = null;
		LineData data = getData();
		XAxis xAxis = getXAxis();
		// s is how many slots one sixth of the screen covers, so about 6 × s slots fill the width.
		// With 120 slots, day mode zooms by 120 / 6 = 20 and shows 6 slots (one day); week mode
		// zooms by 20 / 6 ≈ 3.33 and shows 36 slots (six days).
		int s = 1;
		if(mMode == MODE_DAY)
		{
			xAxis.setLabelsToSkip(0);
			if (!xAxis.getValues().equals(xVals))
			{
				xAxis.setValues(xVals);
			}
		} else if (mMode == MODE_WEEK)
		{
			if (!xAxis.getValues().equals(xVals))
			{
				xAxis.setValues(xVals);
			}
			// One label per six slots is one per day, since a day has six 4-hour slots.
			xAxis.setLabelsToSkip(5);
			s = 6;
		} else if (mMode == MODE_YEAR)
		{
			if (!xAxis.getValues().equals(yearXVals))
			{
				xAxis.setValues(yearXVals);
			}
			// With 300 slots the quotient is 60, and 60 − 60 % 6 − 1 = 59 labels skipped, so one
			// label every 60 slots, or 10 days. Below 30 slots the quotient is at most 5 and
			// spacing falls back to one label per day.
			int skip = getXValCount() / YEAR_CHART_LINE;
			if (skip > YEAR_CHART_LINE)
			{
				skip = skip - skip % 6 - 1;
				s = skip + 1;
			} else
			{
				skip = YEAR_CHART_LINE;
				s = 6;
			}
			xAxis.setLabelsToSkip(skip);
		}
		// Styles every value line except the two helper lines at the end: thin line with small
		// circles, hollow only on the line holding the largest reading.
		if (data != null)
		{
			List<ILineDataSet> dataSets = data.getDataSets();
			for (int i = 0; i < dataSets.size() - 2; i++)
			{
				LineDataSet dataSet = (LineDataSet) dataSets.get(i);
				dataSet.setCircleRadius(0);
				if (i == mIconDataSetIndex)
				{
					dataSet.setLineWidth(1.2f);
					dataSet.setCircleRadius(2);
					dataSet.setDrawCircleHole(true);
				} else
				{
					dataSet.setLineWidth(1.2f);
					dataSet.setCircleRadius(2);
					dataSet.setDrawCircleHole(false);
				}
			}
		}
		
		((BarLineChartTouchListener) mChartTouchListener).stopDeceleration();
		mViewPortHandler.getMatrixTouch().reset();
		// Zoom is based on the whole date history; year mode keeps the reset scale of 1, so every
		// slot is on screen.
		float scale = (mDateList.size() / 6F) / s;
		if(mMode != MODE_YEAR)
		{
			mViewPortHandler.getMatrixTouch().setScale(scale, 1f);
		}
		int maxXIndex = 0;
		if (getLineData() != null)
		{
			List<ILineDataSet> lineDataSets = getLineData().getDataSets();
			for (int i = 0; i < lineDataSets.size() - 2; i++)
			{
				LineDataSet lineDataSet = (LineDataSet) lineDataSets.get(i);
				if (lineDataSet.getYVals().size() > 0)
				{
					int xIndex = lineDataSet.getEntryForIndex(
							lineDataSet.getYVals().size() - 1).getXIndex();
					if (xIndex > maxXIndex)
					{
						maxXIndex = xIndex;
					}
				}
			}
		}
		int i = maxXIndex + 1;
		// Day and week scroll to three slots before the position stored for that mode; month and
		// year keep the reset view.
		if(mMode == MODE_DAY)
		{
			moveViewToX(mMoveDataIndexDay - 3);
		}else if(mMode == MODE_WEEK)
		{
			moveViewToX(mMoveDataIndexWeek - 3);
		}
		invalidate();
	}

	@Override
	protected void init()
	{
		super.init();
		setOnChartGestureListener(this);
		mRenderer = new ExternLineChartRendererNew(getContext(), this,
				mAnimator, mViewPortHandler);
		((ExternLineChartRendererNew) mRenderer)
				.setIconWidth(16);
		((ExternLineChartRendererNew) mRenderer)
				.setIconOffset(16);
		mLegend = new ExternLegend();
		getLegend().setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);
		getLegend().setFormSize(mFormSize);
		getLegend().setXEntrySpace(10);
		mLegendRenderer = new ExternLegendRender(mViewPortHandler, mLegend);
		mLegend.setForm(Legend.LegendForm.LINE);
		mDescPaint.setTextAlign(Paint.Align.LEFT);
		// Lets a drag run past the content edge by a seventh of the screen width, converted to dp.
		mViewPortHandler.setDragOffsetX(Utils
				.convertPixelsToDp(getResources().getDisplayMetrics().widthPixels / 7));
		setGridBackgroundColor(Color.WHITE);
		// Created once here and reused by drawMarkers for every record tip.
		mView = new MarkerClickView(getContext());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Set before the base drawing so it covers every layer drawn onto this canvas.
		canvas.setDrawFilter(mPaintFlagsDrawFilter);
		super.onDraw(canvas);
	}

	@Override
	protected void drawDescription(Canvas c)
	{
		// An empty description draws nothing; otherwise the text sits 10 px inside the bottom-left
		// corner of the content area.
		if (mDescription.equals(""))
			return;
		c.drawText(mDescription, 10 + mViewPortHandler.offsetLeft(), getHeight()
				- mViewPortHandler.offsetBottom() - 10, mDescPaint);
	}
	
	@Override
	protected void calcMinMax()
	{
		// With data present, a zero x range becomes 1, so a chart whose readings all sit on one x
		// index still has a nonzero span for scaling and for the xIndex ≤ mDeltaX test in
		// drawMarkers.
		super.calcMinMax();
		if (mDeltaX == 0f && mData.getYValCount() > 0)
			mDeltaX = 1f;
	}

	@Override
	public LineData getLineData()
	{
		return mData;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Frees the line renderer's cached bitmap when the view leaves the window.
		if (mRenderer != null
				&& mRenderer instanceof LineChartRenderer)
		{
			((LineChartRenderer) mRenderer).releaseBitmap();
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void drawMarkers(Canvas canvas)
	{
		// if there is no marker view or drawing marker is disabled
		if (mMarkerView == null || !mDrawMarkerViews
				|| !valuesToHighlight())
		{
			mView.setVisibility(View.GONE);
			return;
		}

		String description = "";
		Entry e = null;
		Entry up = null;
		Entry down = null;
		ILineDataSet dataSet = null;

		// Icon path: the text comes from the tapped entry on the icon line, its upper or lower
		// description chosen by slot, and the tip points at the icon rectangle the renderer
		// reports for that slot and mode.
		if (mIconHighlight != null)
		{
			if(mIconHighlight != null)
			{
				dataSet = getIconLineDataSet();
			} else
			{
				dataSet = getAdviceLineDataSet();
			}
			if (mIconHighlight[0] != null)
			{
				e = dataSet.getEntryForXIndex(mIconHighlight[0].getXIndex());
				description = ((ExternEntry) e).getUpDescription2();
			} else if (mIconHighlight[1] != null)
			{
				up = dataSet.getEntryForXIndex(mIconHighlight[1].getXIndex());
				e = up;
				description = ((ExternEntry) e).getUpDescription();
			} else if (mIconHighlight[2] != null)
			{
				down = dataSet.getEntryForXIndex(mIconHighlight[2].getXIndex());
				e = down;
				description = ((ExternEntry) e).getDownDescription();
			} else
			{
				return;
			}
			((MyMarkerView) mMarkerView).refreshContent(description);

			// The marker is measured and laid out at its natural size so it has bounds before it
			// is drawn onto the canvas.
			mMarkerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(),
					mMarkerView.getMeasuredHeight());

			// icon position: 4 = advice, 1 = above the line, 2 = below the line
			int mode = 4;
			if (up != null)
			{
				mode = 1;
			} else if (down != null)
			{
				mode = 2;
			}
			RectF upRect = ((ExternLineChartRendererNew) mRenderer)
					.getIconRectForXIndex(dataSet, e.getXIndex(), mode);

			// The tip anchors at the icon's top edge, horizontally centred.
			float[] pos = new float[] {
					upRect.left
							+ ((ExternLineChartRendererNew) mRenderer)
									.getIconWidth() / 2, upRect.top };

			// Arrow mode depends on the anchor against the view's middle: more than 20 dp left
			// gives 1, within 20 dp either way 0, otherwise 2. At density 3 on a 1080 px view, 20
			// dp is 60 px, so anchors at 400, 500 and 700 px give modes 1, 0 and 2.
			if (pos[0] < getWidth() / 2
					- Utils.convertDpToPixel(20))
			{
				((MyMarkerView) mMarkerView)
						.setTriMode(1);
			} else if ((getWidth() / 2
					- Utils.convertDpToPixel(20) <= pos[0] && pos[0] <= getWidth() / 2
					+ Utils.convertDpToPixel(20)))
			{
				((MyMarkerView) mMarkerView)
						.setTriMode(0);
			} else
			{
				((MyMarkerView) mMarkerView)
						.setTriMode(2);
			}

			mMarkerView.draw(canvas, pos[0], pos[1]);
		} else
		{
			// Record path: the tip shows the archive title of the record stored on the highlighted
			// entry, and nothing is drawn when the record or its archive id is missing.
			Entry entry = mData.getEntryForHighlight(mIndicesToHighlight[0]);
			Record record = (Record)entry.getData();
			if(record != null && !TextUtils.isEmpty(record.getArchivesId()))
			{
				description = record.getArchivesTitle();
				
				Highlight highlight = mIndicesToHighlight[0];
				
				int xIndex = highlight.getXIndex();
				float[] pos;
				highlight.getDataSetIndex();
				// Draws only when the x index is inside the x range and inside the part the x
				// animation has revealed so far.
				if (xIndex <= mDeltaX && xIndex <= mDeltaX * mAnimator.getPhaseX())
				{
					pos = getMarkerPosition(entry, highlight);
					((MyMarkerView) mMarkerView).refreshContent(description);

					mMarkerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
									MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(),
							mMarkerView.getMeasuredHeight());

					if (pos[0] < getWidth() / 2
							- Utils.convertDpToPixel(20))
					{
						((MyMarkerView) mMarkerView)
								.setTriMode(1);
					} else if ((getWidth() / 2
							- Utils.convertDpToPixel(20) <= pos[0] && pos[0] <= getWidth() / 2
							+ Utils.convertDpToPixel(20)))
					{
						((MyMarkerView) mMarkerView)
								.setTriMode(0);
					} else
					{
						((MyMarkerView) mMarkerView)
								.setTriMode(2);
					}

					// The marker is drawn 10 dp above the point.
					mMarkerView.draw(canvas, pos[0], pos[1]
							- Utils.convertDpToPixel(10));

					((ViewGroup) getParent()).removeView(mView);
					((ViewGroup) getParent()).addView(mView);
					mView.setVisibility(View.VISIBLE);
					
					mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();
					
					// The overlay takes the marker's size and sits above the point; the left
					// margin then follows the arrow mode, starting at the point, centred on it, or
					// ending at it, so the overlay covers the marker.
					params.height = mMarkerView.getMeasuredHeight();
					params.width = mMarkerView.getWidth();
					params.leftMargin = (int) pos[0] - mMarkerView.getMeasuredWidth() / 2;
					params.topMargin = (int) pos[1] - mMarkerView.getMeasuredHeight();
					
					if (pos[0] < getWidth() / 2
							- Utils.convertDpToPixel(20))
					{
						params.leftMargin = (int) pos[0];
					} else if ((getWidth() / 2
							- Utils.convertDpToPixel(20) <= pos[0] && pos[0] <= getWidth() / 2
							+ Utils.convertDpToPixel(20)))
					{
						params.leftMargin = (int) pos[0] - mMarkerView.getMeasuredWidth() / 2;
					} else
					{
						params.leftMargin = (int) pos[0] - mMarkerView.getMeasuredWidth();
					}
					
				}
			
			}
		}
	}

	@Override
	public void setData(LineData data)
	{
		super.setData(data);
		refreshData(data);
	}
	
	/**
	 * Restyles every line, zooms to the label count and scrolls to the stored position, then calls
	 * the listener and queues a recompute and redraw. It runs from setData and after a later load
	 * prepends slots.
	 */
	public void refreshData(LineData data)
	{
		int s = 1;
		if(mMode == MODE_WEEK)
		{
			s = 6;
		}
		// Same zoom rule as setMode, but from the data's own label count: 13 slots in day mode
		// give 13 / 6 ≈ 2.17.
		float scale = (data.getXVals().size() / 6F) / s;
		if(mMode != MODE_YEAR)
		{
			mViewPortHandler.getMatrixTouch().setScale(scale, 1f);
		}
		LineData lineData = getLineData();
		if(lineData != null)
		{
			for (int i = 0; i < lineData.getDataSets().size(); i++)
			{
				LineDataSet lineDataSet = (LineDataSet) lineData
						.getDataSetByIndex(i);
				lineDataSet.setCircleRadius(0);
				lineDataSet.setHighLightColor(0);
				// In day and week modes the line with the largest reading gets a thicker line and
				// larger hollow circles.
				if (i == mIconDataSetIndex)
				{
					if (mMode == MODE_DAY || mMode == MODE_WEEK)
					{
						lineDataSet.setLineWidth(2.1f);
						lineDataSet.setCircleRadius(3.8f);
					} else if (mMode == MODE_MONTH || mMode == MODE_YEAR)
					{
						lineDataSet.setLineWidth(1.2f);
						lineDataSet.setCircleRadius(2);
					}
					lineDataSet.setDrawCircleHole(true);
				} else if(i == lineData.getDataSets().size() - 2)
				{
					lineDataSet.setLineWidth(0f);
					lineDataSet.setCircleRadius(0);
					lineDataSet.setDrawCircleHole(false);
				} else if(i == lineData.getDataSets().size() - 1)
				{
					lineDataSet.setLineWidth(0f);
					lineDataSet.setCircleRadius(0);
					lineDataSet.setDrawCircleHole(false);
				} else
				{
					lineDataSet.setLineWidth(1.2f);
					if (mMode == MODE_DAY || mMode == MODE_WEEK)
					{
						lineDataSet.setCircleRadius(3);
					} else if (mMode == MODE_MONTH || mMode == MODE_YEAR
							|| lineDataSet.getLabel().equals(""))
					{
						lineDataSet.setCircleRadius(2);
					}
					lineDataSet.setDrawCircleHole(false);
				}
			}
		}

		// A difference of 0 means this load built all of mDateList, the first load; more means
		// older slots were prepended. Both paths scroll to three slots before the stored position,
		// and the second stops any fling first so it can't move the view after the jump.
		if ((mDateList.size() - mLoadedSize) <= 1)
		{
			int maxXIndex = 0;
			List<ILineDataSet> lineDataSets = data.getDataSets();
			for (int i = 0; i < lineDataSets.size() - 2; i++)
			{
				LineDataSet lineDataSet = (LineDataSet) lineDataSets.get(i);
				if (lineDataSet.getYVals().size() > 0)
				{
					int xIndex = lineDataSet.getEntryForIndex(
							lineDataSet.getYVals().size() - 1).getXIndex();
					if (xIndex > maxXIndex)
					{
						maxXIndex = xIndex;
					}
				}
			}
			int i = maxXIndex + 1;
			if(mMode == MODE_DAY)
			{
				moveViewToX(mMoveDataIndexDay - 3);
			}else if(mMode == MODE_WEEK)
			{
				moveViewToX(mMoveDataIndexWeek - 3);
			}
		} else
		{
			((BarLineChartTouchListener) mChartTouchListener).stopDeceleration();
			float[] matrix = new float[9];
			mViewPortHandler.getMatrixTouch().getValues(matrix);
			if(mMode == MODE_DAY)
			{
				moveViewToX(mMoveDataIndexDay - 3);
			}else if(mMode == MODE_WEEK)
			{
				moveViewToX(mMoveDataIndexWeek - 3);
			} 
		}
		// Called without a null check, so a listener has to be set before data arrives.
		mOnLineChartListener.onChartCompleted();
		// Re-enables touch and recomputes the data after the current UI work, so the redraw uses
		// bounds that include the new entries.
		mHandler.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				setEnabled(true);
				notifyDataSetChanged();
				invalidate();
			}
		});
	}

	/**
	 * Returns the data set at mIconDataSetIndexNew, or null for a negative index.
	 */
	public ILineDataSet getIconLineDataSet()
	{
		int index = getIconDataSetIndexNew();
		if (index >= 0)
		{
			return mData.getDataSetByIndex(index);
		} else
		{
			return null;
		}
	}

	/**
	 * Returns the data set at mAdviceDataSetIndex, or null for a negative index.
	 */
	public ILineDataSet getAdviceLineDataSet()
	{
		int index = getAdviceDataSetIndex();
		if (index >= 0)
		{
			return mData.getDataSetByIndex(index);
		} else
		{
			return null;
		}
	}

	public int getIconDataSetIndex()
	{
		return mIconDataSetIndex;
	}

	public void setIconDataSetIndex(int iconDataSetIndex)
	{
		this.mIconDataSetIndex = iconDataSetIndex;
	}
	
	public int getIconDataSetIndexNew()
	{
		return mIconDataSetIndexNew;
	}
	
	public void setIconDataSetIndexNew(int iconDataSetIndex)
	{
		this.mIconDataSetIndexNew = iconDataSetIndex;
	}

	public int getAdviceDataSetIndex()
	{
		return mAdviceDataSetIndex;
	}

	public void setAdviceDataSetIndex(int adviceDataSetIndex)
	{
		this.mAdviceDataSetIndex = adviceDataSetIndex;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public List<Date> getDateList()
	{
		return mDateList;
	}
	
	/**
	 * Chooses which record type addData loads (TYPE_BF, TYPE_BG or TYPE_BP); unlike init() it
	 * changes nothing else.
	 */
	public void init(int mode)
	{
		mType = mode;
	}
	
	public int getLastDataIndex()
	{
		return mLastDataIndex;
	}

	/**
	 * Also resets both stored scroll positions, so the next refresh in day or week mode scrolls to
	 * three slots before this index.
	 */
	public void setLastDataIndex(int lastDataIndex)
	{
		this.mLastDataIndex = lastDataIndex;
		mMoveDataIndexDay = lastDataIndex;
		mMoveDataIndexWeek = lastDataIndex;
	}
	
	/**
	 * Sorts symptoms by time and, if the chart already has data, places them on the icon line with
	 * icon mode 1 (above the line) and clears the field. Without data the sorted list waits for
	 * the next add*DataRun; a null list clears any pending symptoms.
	 */
	public void addSymptomData(List<RecordSet> symptomList)
	{
		mSymptomList = symptomList;
		if (mSymptomList != null)
		{
			Collections.sort(mSymptomList, mRecordComparator);
		}
		if(mSymptomList != null && mSymptomList.size() > 0 && getData() != null)
		{
			LineData data = getData();
			List<ILineDataSet> dataSets = data.getDataSets();
			// One entry list per data set in chart order, so the last list and the last data set
			// are both the icon line.
			List<Entry>[] lists = new List[dataSets.size()];
			for (int i = 0; i < dataSets.size(); i++)
			{
				lists[i] = ((LineDataSet) dataSets.get(i)).getYVals();
			}
			attachExternData(mSymptomList, 1, lists );
			mSymptomList = null;
		}
	}
	
	/**
	 * Walks slots and time-sorted symptoms together on the handler and gives each symptom that
	 * lands in a slot an icon entry on the chart's last data set. Its y value comes from the line
	 * at mIconDataSetIndex: that line's first value before it starts, its last value after it
	 * ends, and in between the value at the slot or one interpolated between neighbours.
	 */
	protected void attachExternData(final List<RecordSet> attachedList, final int mode, final List<Entry>[] lists)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// position in the icon line, kept across symptoms since both are sorted by time
				int bfIndex = 0;
				int xIndex = 0;
				int symptomIndex = 0;
				// lists has to follow data-set order so this index names the same line here as in
				// the chart.
				int lineindex = getIconDataSetIndex();
				while (xIndex < mDateList.size()
						&& symptomIndex < attachedList.size())
				{
					Calendar xCal = Calendar.getInstance();
					xCal.setTime(mDateList.get(xIndex));
					Calendar recordCal = getServerCal(attachedList.get(symptomIndex)
							.getHappenTime());
					if (recordCal == null)
					{
						// invalid record
						symptomIndex++;
						continue;
					}
					if (isCalSameRegion(xCal, recordCal))
					{
						// A symptom is placed only when the chosen line has entries; otherwise it
						// is passed over but the slot still advances.
						if (lists[lineindex] != null && lists[lineindex].size() > 0)
						{
							if (xIndex < lists[lineindex].get(0).getXIndex())
							{
								if (getData() != null)
								{
									LineDataSet set1 = (LineDataSet) ((LineData) getData())
											.getDataSetByIndex(lists.length - 1);
									double yvalue = lists[lineindex].get(0).getVal();
									addEntry(set1, xIndex, yvalue, mode, attachedList, symptomIndex);
								}
							} else if (xIndex <= lists[lineindex].get(lists[lineindex].size() - 1)
									.getXIndex())
							{
								for (; bfIndex < lists[lineindex].size(); bfIndex++)
								{
									ExternEntry entryLeft = (ExternEntry) lists[lineindex].get(bfIndex);
									ExternEntry entryRight = null;
									if (bfIndex < lists[lineindex].size() - 1)
									{
										entryRight = (ExternEntry) lists[lineindex].get(bfIndex + 1);
									}
									if (xIndex == entryLeft.getXIndex())
									{
										double yvalue = entryLeft.getVal();
										if (getData() != null)
										{
											LineDataSet set1 = (LineDataSet) ((LineData) getData())
													.getDataSetByIndex(lists.length - 1);
											addEntry(set1, xIndex, yvalue, mode, attachedList, symptomIndex);
										}
										break;
									} else if (xIndex > entryLeft.getXIndex()
											&& entryRight != null && xIndex < entryRight.getXIndex())
									{
										// interpolate between the neighbouring points
										double K = (entryRight.getVal() - entryLeft.getVal())
												/ (entryRight.getXIndex() - entryLeft
														.getXIndex());
										// With neighbours at slot 10 value 5.0 and slot 14 value
										// 7.0, a symptom at slot 12 gets K = 0.5 and y = 2 × 0.5 +
										// 5.0 = 6.0.
										double yvalue = (xIndex - entryLeft.getXIndex()) * K
												+ entryLeft.getVal();
										if (getData() != null)
										{
											LineDataSet set1 = (LineDataSet) ((LineData) getData())
													.getDataSetByIndex(lists.length - 1);
											addEntry(set1, xIndex, yvalue, mode, attachedList, symptomIndex);
										}
										break;
									}
								}
							} else
							{
								if (getData() != null)
								{
									LineDataSet set1 = (LineDataSet) ((LineData) getData())
											.getDataSetByIndex(lists.length - 1);
									double yvalue = lists[lineindex].get(
											lists[lineindex].size() - 1).getVal();
									addEntry(set1, xIndex, yvalue, mode, attachedList, symptomIndex);
								}
							}
						}
						// After a match both indices move, so a second symptom in the same window
						// is compared against the next slot.
						symptomIndex++;
						xIndex++;
					} else
					{
						// A slot later than the symptom drops the symptom; an earlier slot moves
						// the walk to the next slot.
						if (xCal.after(recordCal))
						{
							symptomIndex++;
						} else if (xCal.before(recordCal))
						{
							xIndex++;
						}
					}
				}
				// Recomputed after the icons are added so bounds and drawing include them.
				notifyDataSetChanged();
				invalidate();
			}
		});
	}
	
	private int indexDif(Calendar cal1, Calendar cal2)
	{
		// Truncates toward zero: 9 hours apart gives 2, and cal2 earlier than cal1 gives zero or a
		// negative count.
		int indexDif = 0;
		long l = cal2.getTimeInMillis()-cal1.getTimeInMillis();
		// number of 4-hour steps between the two times
		Long aa =new Long(l/14400000L);
		indexDif = aa.intValue();
		return indexDif;
	}
	
	/** Moves each line's entries but the advice line's on by {@code count} slots, each line by its own count. */
	private void shiftEntries(List<ILineDataSet> lineDataSets, int count)
	{
		for (int j = 0; j < lineDataSets.size(); j++)
		{
			// The advice line is skipped because each add*DataRun shifts it on its own and resets
			// its values to the axis minimum.
			if (j != getAdviceDataSetIndex())
			{
				for (Entry entry : ((LineDataSet) lineDataSets.get(j)).getYVals())
				{
					entry.setXIndex(entry.getXIndex() + count);
				}
			}
		}
	}

	/**
	 * A label for each of {@code count} slots from {@code from} that a gen*Vals skips, as the entries count them;
	 * hourly: the hour, but the date at each day's first slot.
	 */
	private void addSlotLabels(List<Date> dateList, int from, int count, boolean hourly)
	{
		// Stops at the end of dateList, so a step count running past the last slot adds no extra
		// labels. Slots start at midnight and a day has six, so k % 6 == 0 marks each midnight.
		for (int k = from; k < from + count && k < dateList.size(); k++)
		{
			Date time = dateList.get(k);
			xVals.add(hourly && k % 6 != 0 ? CHART_HOUR_SDF.format(time) : DATE_SDF.format(time));
			yearXVals.add(YEAR_DATE_SDF.format(time));
		}
	}

	/**
	 * Puts one symptom icon of the given mode at xIndex in set while keeping entries ordered by x
	 * index, then attaches the symptom text from attachedList at bfIndex.
	 */
	public void addEntry(LineDataSet set, int xIndex, double yvalue, int mode, List<RecordSet> attachedList, int bfIndex)
	{
		ExternEntry entry = (ExternEntry) set.getEntryForXIndex(xIndex);
		if(entry != null)
		{
			Log.i("getEntryForXIndex", "xindex:" + entry.getXIndex() + "--" + entry.getVal());
			if(entry.getXIndex() == xIndex)
			{
				// An entry already at this slot only gains the new mode in its icon flags.
				entry.addIconFlagMode(mode);
			} else
			{
				// The new entry is appended, then the entries that belong after it are moved one
				// by one to the end. With slots 2, 5, 9 and a new entry at 6 whose nearest entry
				// is at 5, index becomes 2, the list reads 2, 5, 9, 6, and moving the one entry at
				// index 2 to the end gives 2, 5, 6, 9.
				int index = set.getEntryIndex(entry);
				int count = set.getEntryCount();
				if(entry.getXIndex() < xIndex)
				{
					index++;
				}
				entry = new ExternEntry(yvalue, xIndex);
				entry.setIconFlagMode(mode);
				set.addEntry(entry);
				for (int i = 1; i <= count - index; i++)
				{
					ExternEntry oldEntry = (ExternEntry) set.getEntryForIndex(index);
					set.removeEntry(oldEntry);
					set.addEntry(oldEntry);
				}
			}
		} else
		{
			// An empty set takes the new entry as is.
			entry = new ExternEntry(yvalue, xIndex);
			entry.setIconFlagMode(mode);
			set.addEntry(entry);
		}
		// The tip text is the symptom's record results joined by getSymptomString.
		if(attachedList.get(bfIndex) instanceof RecordSet)
		{
			RecordSet recordSet = (RecordSet) attachedList.get(bfIndex);
			entry.setUpDescript(getSymptomString(recordSet));
		}
	}
	
	/**
	 * Builds the lipid chart from record sets: HDL, LDL, TG and TC lines, then the advice and icon
	 * lines. The first load creates the chart data; later loads prepend new slots and entries to
	 * the existing lines.
	 */
	public void addBFDataRun(List<RecordSet> list)
	{
		ArrayList<Entry> hdlVals = new ArrayList<Entry>();
		ArrayList<Entry> ldlVals = new ArrayList<Entry>();
		ArrayList<Entry> tgVals = new ArrayList<Entry>();
		ArrayList<Entry> tcVals = new ArrayList<Entry>();
		ArrayList<Entry> adviceVals = new ArrayList<Entry>();
		ArrayList<Entry> iconVals = new ArrayList<Entry>();

		ArrayList<String> xVals = genBFVals(mMode, list, hdlVals, ldlVals, tgVals, tcVals);
		if (xVals == null)
		{
			// a time that can't be read: its tip is shown, the chart stays as it was
			mOnLineChartListener.onChartCompleted();
			return;
		}
		mLoadedSize = xVals.size();

		YAxis leftAxis = getAxisLeft();
		leftAxis.setStartAtZero(false);
		leftAxis.setDrawLimitLinesBehindData(true);

		// The advice line gets one entry per new slot, all at the left axis minimum with no icon
		// flags.
		ExternEntry entry = null;
		for (int i = 0; i < xVals.size(); i++)
		{
			entry = new ExternEntry(leftAxis.getAxisMinValue(), i)
					.setIconFlagMode(0);
			adviceVals.add(entry);
		}

		LineDataSet tcSet = getDataSet(list, "TC", Color.parseColor("#4cc7d7"),
				tcVals);
		LineDataSet tgSet = getDataSet(list, "TG", Color.parseColor("#20dc5d"),
				tgVals);
		LineDataSet ldlSet = getDataSet(list, "LDL",
				Color.parseColor("#f86867"), ldlVals);
		LineDataSet hdlSet = getDataSet(list, "HDL",
				Color.parseColor("#23af3e"), hdlVals);
		LineDataSet iconSet = getDataSet(list, "",
				Color.parseColor("#ffffff"), iconVals);

		// The placement walk is posted, so it runs after this method has built or extended the
		// chart data and puts its icons in the chart's last data set.
		if (mSymptomList != null && mSymptomList.size() > 0)
		{
			attachExternData(mSymptomList,
					1, new List[]{hdlVals, ldlVals, tgVals, tcVals, adviceVals, iconVals});
			mSymptomList = null;
		}

		// The TC line's last reading becomes the scroll target.
		if (tcVals.size() != 0)
		{
			setLastDataIndex(tcVals.get(tcVals.size() - 1)
					.getXIndex());
		}

		if (getLineData() == null)
		{
			LineDataSet adviceSet = getDataSet(list, "",
					leftAxis.getAxisLineColor(), adviceVals);
			adviceSet.setCircleRadius(0);
			iconSet.setCircleRadius(0);
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(hdlSet);
			dataSets.add(ldlSet);
			dataSets.add(tgSet);
			dataSets.add(tcSet);
			dataSets.add(adviceSet);
			dataSets.add(iconSet);
			// Advice line index 4, the second-to-last of six.
			setAdviceDataSetIndex(dataSets.size() - 2);
			LineData data = new LineData(xVals, dataSets);
			setData(data);

			// The legend offset is half the width of the value-line items at 57.6 dp each: four
			// lines give 4 × 57.6 / 2 = 115.2 dp, in pixels.
			int dataSize = data.getDataSetCount();
			dataSize -= 2;
			float oneForm = Utils.convertDpToPixel(57.6f);
			((ExternLegendRender) mLegendRenderer).setOffsetX((dataSize * oneForm) / 2);
			mLegend.setForm(Legend.LegendForm.LINE);
		} else
		{
			// Later load: the new slots are older than every current one, so labels and entries go
			// to the front and every existing entry moves right by the new slot count.
			LineData lineData = getLineData();
			List<String> oriXVals = lineData.getXVals();
			oriXVals.addAll(0, xVals);
			List<ILineDataSet> lineDataSets = lineData.getDataSets();
			shiftEntries(lineDataSets, xVals.size()); // the advice line is moved below
			// The advice line is shifted here and its values reset to the axis minimum, which
			// genBFVals may have just changed.
			for (int i = 0; i < ((LineDataSet) lineDataSets.get(4)).getYVals().size(); i++)
			{
				Entry entry4 = ((LineDataSet) lineDataSets.get(4)).getYVals().get(i);
				entry4.setXIndex(entry4.getXIndex() + xVals.size());
				entry4.setVal(leftAxis.getAxisMinValue());
			}
			((LineDataSet) lineDataSets.get(0)).getYVals().addAll(0, hdlVals);
			((LineDataSet) lineDataSets.get(1)).getYVals().addAll(0, ldlVals);
			((LineDataSet) lineDataSets.get(2)).getYVals().addAll(0, tgVals);
			((LineDataSet) lineDataSets.get(3)).getYVals().addAll(0, tcVals);
			((LineDataSet) lineDataSets.get(4)).getYVals().addAll(0, adviceVals);
			((LineDataSet) lineDataSets.get(5)).getYVals().addAll(0, iconVals);
			notifyDataSetChanged();
			refreshData(lineData);
		}
		postInvalidate();
	}
	
	/**
	 * Sorts the record sets, builds slots with getXVals and walks slots and records together. A
	 * record inside a slot's window adds a date label and entries at that slot, a slot later than
	 * the record drops it, and a slot earlier jumps ahead by whole 4-hour steps. It stops at the
	 * first slot already in mDateList, labels the rest, bounds the left axis to 0..mMaxY, and
	 * returns the labels, or null after a tip when getXVals can't parse a time.
	 */
	protected ArrayList<String> genBFVals(int mode, List<RecordSet> recordSetlist,
			ArrayList<Entry> hdlVals, ArrayList<Entry> ldlVals,
			ArrayList<Entry> tgVals, ArrayList<Entry> tcVals)
	{

		Collections.sort(recordSetlist, mRecordComparator);
		try
		{
			ArrayList<Date> dateList = getXVals(recordSetlist);
			xVals = new ArrayList<String>();
			yearXVals = new ArrayList<String>();
			double val;
			double min = 10000;

			int bfIndex = 0;
			double max = 0;
			// The axis top is 8 unless a TC reading above 8 replaces it.
			mMaxY = 8;
			int xIndex = 0;
			ExternEntry entry = null;
			String dayString = "";

			Calendar recordTime;
			Calendar xTime;

			while (xIndex < dateList.size()
					&& bfIndex < recordSetlist.size())
			{
				RecordSet recordSet = recordSetlist.get(bfIndex);
				recordTime = getServerCal(recordSet.getHappenTime());
				Date time = dateList.get(xIndex);
				// A slot already in mDateList is where the previous load's range begins, so the
				// walk stops there.
				if (mDateList.contains(time))
				{
					break;
				}
				xTime = Calendar.getInstance();
				xTime.setTime(time);
				// A slot at 16:00 takes records from 16:00 through 20:59 the same day, because
				// isCalSame4Hour allows hour differences 0 to 4.
				if (isCalSameRegion(xTime, recordTime))
				{
					dayString = DATE_SDF.format(xTime.getTime());
					xVals.add(dayString);
					yearXVals.add(YEAR_DATE_SDF.format(xTime.getTime()));
				} else
				{
					if (xTime.after(recordTime))
					{
						bfIndex++;
						continue;
					} else if (xTime.before(recordTime))
					{
						// From a 00:00 slot to a record at 09:30 the gap is 9.5 hours, so two
						// slots are labelled and skipped and the walk lands on 08:00, whose window
						// holds the record.
						int indexDif = indexDif(xTime,recordTime);
						addSlotLabels(dateList, xIndex, indexDif, false);
						xIndex = xIndex +indexDif;
						continue;
					}
				}
				// Every record in the set is checked against all four codes; a positive result
				// adds an entry at this slot to that code's line and updates min, max and
				// mIconDataSetIndex.
				List<Record> records = recordSet.getList();
				for (Record record : records)
				{
					if (record.getCode().equals("11010602005"))
					{
						val = Double.parseDouble(record.getResult());
						if (val > 0)
						{
							entry = new ExternEntry(val, xIndex,record)
									.setIconFlagMode(0);
							ldlVals.add(entry);
							if (val < min)
							{
								min = val;
							}

							if (val > max)
							{
								max = val;
								setIconDataSetIndex(1);
							}
						}
					}
					if (record.getCode().equals("11010602004"))
					{
						val = Double.parseDouble(record.getResult());
						if (val > 0)
						{
							entry = new ExternEntry(val, xIndex,record)
									.setIconFlagMode(0);
							hdlVals.add(entry);
							if (val < min)
							{
								min = val;
							}
							if (val > max)
							{
								max = val;
								setIconDataSetIndex(0);
							}
						}
					}
					if (record.getCode().equals("11010602002"))
					{
						val = Double.parseDouble(record.getResult());
						if (val > 0)
						{
							entry = new ExternEntry(val,xIndex,record)
									.setIconFlagMode(0);
							tgVals.add(entry);
							if (val < min)
							{
								min = val;
							}
							if (val > max)
							{
								max = val;
								setIconDataSetIndex(2);
							}
						}
					}
					if (record.getCode().equals("11010602001"))
					{
						val = Double.parseDouble(record.getResult());
						if (val > 0)
						{

							if(val > 8)
							{
								mMaxY = (float) val;
							}
							entry = new ExternEntry(val, xIndex,record)
									.setIconFlagMode(0);
							tcVals.add(entry);
							if (val < min)
							{
								min = val;
							}
							if (val > max)
							{
								max = val;
								setIconDataSetIndex(3);
							}
						}
					}
				}
				// The icon line is data set 5 in this chart.
				setIconDataSetIndexNew(5);
				xIndex++;
				bfIndex++;
			}

			// Slots from the current label count to the end of dateList get date labels once the
			// walk ends, whether records ran out or a loaded slot was reached.
			for (int j = xVals.size(); j < dateList.size(); j++)
			{
				Date time = dateList.get(j);
				xTime = Calendar.getInstance();
				xTime.setTime(time);
				dayString = DATE_SDF.format(xTime.getTime());
				xVals.add(dayString);
				yearXVals.add(YEAR_DATE_SDF.format(xTime.getTime()));
			}

			YAxis leftAxis = getAxisLeft();
			leftAxis.removeAllLimitLines();
			leftAxis.setAxisMaxValue(mMaxY);
			leftAxis.setAxisMinValue(0);
			
			// Prepended so the new, older slots come first and list indices line up with the
			// shifted entries.
			mDateList.addAll(0, dateList);
			return xVals;
		} catch (ParseException e)
		{
			// The tip shows the exception text, and null tells the caller to stop.
			BaseConstant.showTipInfo(getContext(), e.toString());
		}
		return null;
	}
	
	/**
	 * Glucose version: an FBG line on the left axis, an HBA1C line on a right axis labelled with
	 * one decimal, then advice and icon lines, with the same first-load and later-load paths as
	 * the lipid chart.
	 */
	public void addBGDataRun(List<RecordSet> list)
	{
		ArrayList<Entry> rbgVals = new ArrayList<Entry>();
		ArrayList<Entry> hba1cVals = new ArrayList<Entry>();
		ArrayList<Entry> adviceVals = new ArrayList<Entry>();
		ArrayList<Entry> iconVals = new ArrayList<Entry>();

		ArrayList<String> xVals = genBGVals(mMode, list, rbgVals, hba1cVals);
		if (xVals == null)
		{
			// a time that can't be read: its tip is shown, the chart stays as it was
			mOnLineChartListener.onChartCompleted();
			return;
		}
		mLoadedSize = xVals.size();

		YAxis leftAxis = getAxisLeft();
		leftAxis.setStartAtZero(false);
		leftAxis.setDrawLimitLinesBehindData(true);
		// Each axis's text colour matches its own line, so the two scales read apart.
		leftAxis.setTextColor(Color.parseColor("#23af3e"));

		YAxis rightAxis = getAxisRight();
		rightAxis.setTextColor(Color.parseColor("#f86867"));
		rightAxis.setStartAtZero(false);
		YAxisValueFormatter f = new DefaultYAxisValueFormatter(1);
		rightAxis.setValueFormatter(f);
		rightAxis.setEnabled(true);
		rightAxis.setDrawGridLines(false);
		getAxisRight().setEnabled(true);

		ExternEntry entry = null;
		for (int i = 0; i < xVals.size(); i++)
		{
			entry = new ExternEntry(leftAxis.getAxisMinValue(), i)
					.setIconFlagMode(0);
			adviceVals.add(entry);
		}

		LineDataSet rbgSet = getDataSet(list, "FBG",
				Color.parseColor("#23af3e"), rbgVals);
		LineDataSet hba1cSet = getDataSet(list, "HBA1C",
				Color.parseColor("#f86867"), hba1cVals);
		LineDataSet iconSet = getDataSet(list, "",
				Color.parseColor("#ffffff"), iconVals);

		// Plotted against the right axis bounds that genBGVals sets.
		hba1cSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

		if (mSymptomList != null && mSymptomList.size() > 0)
		{
			attachExternData(mSymptomList,
					1, new List[]{rbgVals, hba1cVals, adviceVals, iconVals});
			mSymptomList = null;
		}

		// The FBG line's last reading becomes the scroll target.
		if (rbgVals.size() != 0)
		{
			setLastDataIndex(rbgVals.get(rbgVals.size() - 1)
					.getXIndex());
		}

		if (getLineData() == null)
		{
			LineDataSet adviceSet = getDataSet(list, "",
					leftAxis.getAxisLineColor(), adviceVals);
			adviceSet.setCircleRadius(0);
			iconSet.setCircleRadius(0);
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(rbgSet);
			dataSets.add(hba1cSet);
			dataSets.add(adviceSet);
			dataSets.add(iconSet);
			setAdviceDataSetIndex(dataSets.size() - 2);
			LineData data = new LineData(xVals, dataSets);
			setData(data);

			// Two value lines give a legend offset of 2 × 57.6 / 2 = 57.6 dp.
			int dataSize = data.getDataSetCount() - 2;
			float oneForm = Utils.convertDpToPixel(57.6f);
			((ExternLegendRender) mLegendRenderer).setOffsetX((dataSize * oneForm) / 2);
			mLegend.setForm(Legend.LegendForm.LINE);
		} else
		{
			LineData lineData = getLineData();
			List<String> oriXVals = lineData.getXVals();
			oriXVals.addAll(0, xVals);
			List<ILineDataSet> lineDataSets = lineData.getDataSets();
			shiftEntries(lineDataSets, xVals.size()); // the advice line is moved below
			// The advice line is index 2 here; shiftEntries skipped it.
			for (int i = 0; i < ((LineDataSet) lineDataSets.get(2))
					.getYVals().size(); i++)
			{
				Entry entry4 = ((LineDataSet) lineDataSets.get(2))
						.getYVals().get(i);
				entry4.setXIndex(entry4.getXIndex() + xVals.size());
				entry4.setVal(leftAxis.getAxisMinValue());
			}
			((LineDataSet) lineDataSets.get(0)).getYVals().addAll(0, rbgVals);
			((LineDataSet) lineDataSets.get(1)).getYVals().addAll(0, hba1cVals);
			((LineDataSet) lineDataSets.get(2)).getYVals().addAll(0, adviceVals);
			((LineDataSet) lineDataSets.get(3)).getYVals().addAll(0, iconVals);
			notifyDataSetChanged();
			refreshData(lineData);
		}
		postInvalidate();
	}
	
	/**
	 * Same walk as genBFVals, but labels show the date at each midnight slot and the hour at the
	 * others. It fills an FBG line on the left axis and an HBA1C line on the right; left bounds
	 * start at 2..20 and right at 2..15, each replaced by a reading outside it.
	 */
	public ArrayList<String> genBGVals(int mode, List<RecordSet> recordlist,
			ArrayList<Entry> rbgVals, ArrayList<Entry> hba1cVals)
	{

		Collections.sort(recordlist, mRecordComparator);
		try
		{
			ArrayList<Date> dateList = getXVals(recordlist);
			xVals = new ArrayList<String>();
			yearXVals = new ArrayList<String>();
			double val;
			double min = 10000;

			int bfIndex = 0;
			double max = 0;
			mMaxY = 20;
			mMinY = 2;
			mRightMaxY = 15;
			mRightMinY = 2;
			int xIndex = 0;
			ExternEntry entry = null;
			String dayString = "";

			Calendar recordTime;
			Calendar xTime;

			while (xIndex < dateList.size()
					&& bfIndex < recordlist.size())
			{
				RecordSet recordSet = recordlist.get(bfIndex);
				recordTime = getServerCal(recordSet.getHappenTime());
				Date time = dateList.get(xIndex);
				if (mDateList.contains(time))
				{
					break;
				}
				xTime = Calendar.getInstance();
				xTime.setTime(time);
				if (isCalSameRegion(xTime, recordTime))
				{
					// xIndex % 6 == 0 is a midnight slot, because slots start at midnight and a
					// day has six.
					if (xIndex % 6 == 0)
					{
						dayString = DATE_SDF.format(xTime.getTime());
					} else
					{
						dayString = CHART_HOUR_SDF.format(xTime.getTime());
					}
					xVals.add(dayString);
					yearXVals.add(YEAR_DATE_SDF.format(xTime.getTime()));
				} else
				{
					if (xTime.after(recordTime))
					{
						bfIndex++;
						continue;
					} else if (xTime.before(recordTime))
					{
						int indexDif = indexDif(xTime, recordTime);
						addSlotLabels(dateList, xIndex, indexDif, true);
						xIndex = xIndex + indexDif;
						continue;
					}
				}
				List<Record> records = recordSet.getList();
				for (Record record : records)
				{
					// FBG readings are added whatever their value.
					if (record.getCode().equals("11010601001"))
					{
						{
							val = Double.parseDouble(record.getResult());
							if(val > 20)
							{
								mMaxY = (float) val;
							} else if(val < 2)
							{
								mMinY = (float) val;
							}
							entry = new ExternEntry(val, xIndex,record)
									.setIconFlagMode(0);
							rbgVals.add(entry);
							if (val < min)
							{
								min = val;

							}
							if (val > max)
							{
								max = val;
								setIconDataSetIndex(0);
							}
						}
					}
					if (record.getCode().equals("11010601007"))
					{
						{
							val = Double.parseDouble(record.getResult());
							// HBA1C entries are added only for positive values, while min and max
							// track every value read.
							if (val > 0)
							{
								if(val > 15)
								{
									mRightMaxY = (float) (val);
								} else
									if(val < 2)
									{
										mRightMinY = (float) (val);
									}
								entry = new ExternEntry(val,xIndex,record)
										.setIconFlagMode(0);
								hba1cVals.add(entry);
							}
							if (val < min)
							{
								min = val;
							}
							if (val > max)
							{
								max = val;
								setIconDataSetIndex(1);
							}
						}
					}
				}
				// The icon line is data set 3 in this chart.
				setIconDataSetIndexNew(3);
				xIndex++;
				bfIndex++;
			}

			for (int j = xVals.size(); j < dateList.size(); j++)
			{
				Date time = dateList.get(j);
				xTime = Calendar.getInstance();
				xTime.setTime(time);
				if (j % 6 == 0)
				{
					dayString = DATE_SDF.format(xTime.getTime());
				} else
				{
					dayString = CHART_HOUR_SDF.format(xTime.getTime());
				}
				xVals.add(dayString);
				yearXVals.add(YEAR_DATE_SDF.format(xTime.getTime()));
			}

			YAxis leftAxis = getAxisLeft();
			leftAxis.removeAllLimitLines();
			leftAxis.setAxisMinValue(mMinY);
			leftAxis.setAxisMaxValue(mMaxY);
			YAxis rightAxis = getAxisRight();
			rightAxis.setAxisMinValue(mRightMinY);
			rightAxis.setAxisMaxValue(mRightMaxY);
			
			mDateList.addAll(0, dateList);
			return xVals;
		} catch (ParseException e)
		{
			BaseConstant.showTipInfo(getContext(), e.toString());
		}
		return null;
	}
	
	/**
	 * Pressure version: SBP and DBP lines on the left axis, then advice and icon lines, with the
	 * same first-load and later-load paths.
	 */
	public void addBPDataRun(List<RecordSet> list)
	{
		ArrayList<Entry> sbpVals = new ArrayList<Entry>();
		ArrayList<Entry> dbpVals = new ArrayList<Entry>();
		ArrayList<Entry> adviceVals = new ArrayList<Entry>();
		ArrayList<Entry> iconVals = new ArrayList<Entry>();

		ArrayList<String> xVals = genBPVals(mMode, list, sbpVals, dbpVals);
		if (xVals == null)
		{
			// a time that can't be read: its tip is shown, the chart stays as it was
			mOnLineChartListener.onChartCompleted();
			return;
		}
		mLoadedSize = xVals.size();

		YAxis leftAxis = getAxisLeft();
		leftAxis.setStartAtZero(false);
		leftAxis.setDrawLimitLinesBehindData(true);

		ExternEntry entry = null;
		for (int i = 0; i < xVals.size(); i++)
		{
			entry = new ExternEntry(leftAxis.getAxisMinValue(), i)
					.setIconFlagMode(0);
			adviceVals.add(entry);
		}

		LineDataSet sbpSet = getDataSet(list, "SBP",
				Color.parseColor("#23af3e"), sbpVals);
		LineDataSet dbpSet = getDataSet(list, "DBP",
				Color.parseColor("#f86867"), dbpVals);
		LineDataSet iconSet = getDataSet(list, "",
				Color.parseColor("#ffffff"), iconVals);

		if (mSymptomList != null && mSymptomList.size() > 0)
		{
			attachExternData(mSymptomList,
					1, new List[]{sbpVals, dbpVals, adviceVals, iconVals});
			mSymptomList = null;
		}

		// The SBP line's last reading becomes the scroll target.
		if (sbpVals.size() != 0)
		{
			setLastDataIndex(sbpVals.get(sbpVals.size() - 1)
					.getXIndex());
		}

		if (getLineData() == null)
		{
			LineDataSet adviceSet = getDataSet(list, "",
					leftAxis.getAxisLineColor(), adviceVals);
			adviceSet.setCircleRadius(0);
			iconSet.setCircleRadius(0);
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(sbpSet);
			dataSets.add(dbpSet);
			dataSets.add(adviceSet);
			dataSets.add(iconSet);
			setAdviceDataSetIndex(dataSets.size() - 2);
			LineData data = new LineData(xVals, dataSets);
			setData(data);

			int dataSize = data.getDataSetCount() - 2;
			float oneForm = Utils.convertDpToPixel(57.6f);
			((ExternLegendRender) mLegendRenderer).setOffsetX((dataSize * oneForm) / 2);
			mLegend.setForm(Legend.LegendForm.LINE);
		} else
		{
			LineData lineData = getLineData();
			List<String> oriXVals = lineData.getXVals();
			oriXVals.addAll(0, xVals);
			List<ILineDataSet> lineDataSets = lineData.getDataSets();
			shiftEntries(lineDataSets, xVals.size()); // the advice line is moved below
			for (int i = 0; i < ((LineDataSet) lineDataSets.get(2))
					.getYVals().size(); i++)
			{
				Entry entry4 = ((LineDataSet) lineDataSets.get(2))
						.getYVals().get(i);
				entry4.setXIndex(entry4.getXIndex() + xVals.size());
				entry4.setVal(leftAxis.getAxisMinValue());
			}
			((LineDataSet) lineDataSets.get(0)).getYVals().addAll(0, sbpVals);
			((LineDataSet) lineDataSets.get(1)).getYVals().addAll(0, dbpVals);
			((LineDataSet) lineDataSets.get(2)).getYVals().addAll(0, adviceVals);
			notifyDataSetChanged();
			refreshData(lineData);
		}
		postInvalidate();
	}
	
	/**
	 * Same walk and labels as genBGVals, filling SBP and DBP lines that share the left axis, whose
	 * bounds start at 40..180 and are replaced by any reading of either line outside them.
	 */
	protected ArrayList<String> genBPVals(int mode, List<RecordSet> recordlist,
			ArrayList<Entry> sbpVals, ArrayList<Entry> dbpVals)
	{

		Collections.sort(recordlist, mRecordComparator);
		try
		{
			ArrayList<Date> dateList = getXVals(recordlist);
			xVals = new ArrayList<String>();
			yearXVals = new ArrayList<String>();
			double val;
			double min = 10000;

			int bfIndex = 0;
			double max = 0;
			mMaxY = 180;
			mMinY = 40;
			int xIndex = 0;
			ExternEntry entry = null;
			String dayString = "";

			Calendar recordTime;
			Calendar xTime;

			while (xIndex < dateList.size()
					&& bfIndex < recordlist.size())
			{
				RecordSet recordSet = recordlist.get(bfIndex);
				recordTime = getServerCal(recordSet.getHappenTime());
				Date time = dateList.get(xIndex);
				if (mDateList.contains(time))
				{
					break;
				}
				xTime = Calendar.getInstance();
				xTime.setTime(time);
				if (isCalSameRegion(xTime, recordTime))
				{
					if (xIndex % 6 == 0)
					{
						dayString = DATE_SDF.format(xTime.getTime());
					} else
					{
						dayString = CHART_HOUR_SDF.format(xTime.getTime());
					}
					xVals.add(dayString);
					yearXVals.add(YEAR_DATE_SDF.format(xTime.getTime()));
				} else
				{
					if (xTime.after(recordTime))
					{
						bfIndex++;
						continue;
					} else if (xTime.before(recordTime))
					{
						int indexDif = indexDif(xTime, recordTime);
						addSlotLabels(dateList, xIndex, indexDif, true);
						xIndex = xIndex + indexDif;
						continue;
					}
				}
				List<Record> records = recordSet.getList();
				for (Record record : records)
				{
					if (record.getCode().equals("1090101011"))
					{
						{
							val = Double.parseDouble(record.getResult());
							if(val > 180)
							{
								mMaxY = (float) val;
							} else if(val < 40)
							{
								mMinY = (float) val;
							}
							entry = new ExternEntry(val, xIndex,record)
									.setIconFlagMode(0);
							sbpVals.add(entry);
							if (val < min)
							{
								min = val;

							}
							if (val > max)
							{
								max = val;
								setIconDataSetIndex(0);
							}
						}
					}
					if (record.getCode().equals("1090101010"))
					{
						{
							val = Double.parseDouble(record.getResult());
							if(val > 180)
							{
								mMaxY = (float) val;
							} else if(val < 40)
							{
								mMinY = (float) val;
							}
							entry = new ExternEntry(val, xIndex,record)
									.setIconFlagMode(0);
							dbpVals.add(entry);
							if (val < min)
							{
								min = val;
							}
							if (val > max)
							{
								max = val;
								setIconDataSetIndex(1);
							}
						}
					}
				}
				setIconDataSetIndexNew(3);
				xIndex++;
				bfIndex++;
			}

			for (int j = xVals.size(); j < dateList.size(); j++)
			{
				Date time = dateList.get(j);
				xTime = Calendar.getInstance();
				xTime.setTime(time);
				if (j % 6 == 0)
				{
					dayString = DATE_SDF.format(xTime.getTime());
				} else
				{
					dayString = CHART_HOUR_SDF.format(xTime.getTime());
				}
				xVals.add(dayString);
				yearXVals.add(YEAR_DATE_SDF.format(xTime.getTime()));
			}

			YAxis leftAxis = getAxisLeft();
			leftAxis.removeAllLimitLines();
			leftAxis.setAxisMaxValue(mMaxY);
			leftAxis.setAxisMinValue(mMinY);
			
			mDateList.addAll(0, dateList);
			return xVals;
		} catch (ParseException e)
		{
			BaseConstant.showTipInfo(getContext(), e.toString());
		}
		return null;
	}
	
	/**
	 * Creates a straight, solid line in the given colour with matching circles: width 2.1 and
	 * radius 3 outside month and year modes, 1.2 and 2 in them.
	 */
	protected LineDataSet getDataSet(List list, String name, int color,
			ArrayList<Entry> yVals)
	{

		LineDataSet set = new LineDataSet(yVals, name);
		set.disableDashedLine();
		set.setColor(color);
		set.setCircleColor(color);
		if (mMode != MODE_MONTH && mMode != MODE_YEAR)
		{
			set.setLineWidth(2.1f);
			set.setCircleRadius(3);
		} else
		{
			set.setLineWidth(1.2f);
			set.setCircleRadius(2);
		}
		set.setDrawCircleHole(false);
		set.setDrawCubic(false);

		// Returns an empty string for every point, so no value numbers are drawn on the lines.
		ValueFormatter f = new ValueFormatter()
		{

			@Override
			public String getFormattedValue(float value, Entry entry,
					int dataSetIndex, ViewPortHandler viewPortHandler)
			{
				return "";
			}
		};
		set.setValueFormatter(f);
		return set;
	}
	
	/**
	 * Returns slot start times 4 hours apart. On the first load they run from midnight of the day
	 * before the earliest record or symptom to midnight of the day after the latest; later they
	 * run from midnight of the earliest new record's day up to and including the first slot
	 * already loaded. Records on a single day give 48 hours, 12 steps and 13 slots.
	 */
	protected ArrayList<Date> getXVals(List list) throws ParseException
	{
		Calendar calFirst = Calendar.getInstance();
		Calendar calLast = Calendar.getInstance();
		Date begintime = new Date();
		Date endtime = new Date();
		// Callers sort the list first, so the first and last record sets are the earliest and
		// latest; with no records both ends are the current time.
		if (list != null && list.size() > 0)
		{
			List<RecordSet> recordList = (List<RecordSet>) list;
			begintime = SERVER_SDF
					.parse(recordList.get(0).getHappenTime());
			endtime = SERVER_SDF.parse(recordList
			.get(recordList.size() - 1).getHappenTime());
			
			// Symptoms held by the chart manager widen the range so their icons also have slots.
			List<RecordSet> symptomList = BaseEngine.singleton().getBloodChartNewMgr().getRecordSymptomDatas();
			
			if(symptomList != null && symptomList.size() > 0)
			{
				Date symptomBeginTime = SERVER_SDF.parse(symptomList.get(0).getHappenTime());
				Date symptomEndTime = SERVER_SDF.parse(symptomList.get(symptomList.size() - 1).getHappenTime());
				if(symptomBeginTime.before(begintime))
				{
					begintime = symptomBeginTime;
				}
				if(symptomEndTime.after(endtime))
				{
					endtime = symptomEndTime;
				}
			}
		}
		if (mDateList.size() == 0)
		{
			calFirst.setTime(begintime);
			calFirst.add(Calendar.DAY_OF_YEAR, -1);
			calFirst.set(Calendar.HOUR_OF_DAY, 0);
			calFirst.set(Calendar.MINUTE, 0);
			calFirst.set(Calendar.SECOND, 0);
			calLast.setTime(endtime);
			calLast.add(Calendar.DAY_OF_YEAR, 1);
			calLast.set(Calendar.HOUR_OF_DAY, 0);
			calLast.set(Calendar.MINUTE, 0);
			calLast.set(Calendar.SECOND, 0);
		} else
		{
			Date lastDate = mDateList.get(0);
			calFirst.setTime(begintime);
			calFirst.set(Calendar.HOUR_OF_DAY, 0);
			calFirst.set(Calendar.MINUTE, 0);
			calFirst.set(Calendar.SECOND, 0);
			calLast.setTime(lastDate);
		}
		ArrayList<Date> dateList = new ArrayList<Date>();
		while (calFirst.before(calLast))
		{
			dateList.add(calFirst.getTime());
			calFirst.add(Calendar.HOUR, 4);
		}
		// The end point is added after the loop, so the list always ends with it.
		dateList.add(calFirst.getTime());
		return dateList;
	}
	
	/**
	 * Parses a server time string; on failure it shows the message as a tip and returns null,
	 * which isCalSameRegion treats as no match.
	 */
	protected Calendar getServerCal(String dateString)
	{
		Calendar instance;
		try
		{
			instance = Calendar.getInstance();
			Date date = SERVER_SDF.parse(dateString);
			instance.setTime(date);
		} catch (Exception e)
		{
			e.printStackTrace();
			BaseConstant.showTipInfo(getContext(), e.getMessage());
			instance = null;
		}
		return instance;
	}
	
	/**
	 * Joins the results of a symptom set's records with the "、" separator and drops the last
	 * separator; a null record list gives a fixed default text and an empty one an empty string.
	 */
	protected String getSymptomString(RecordSet recordSet)
	{
		List list = recordSet.getList();
		if(list == null)
		{
			return "恶心呕吐、头晕、头疼";
		}
		String ret = "";
		for (int i = 0; i < list.size(); i++)
		{
			Record symptom = (Record) list.get(i);
			ret += symptom.getResult() + "、";
		}
		if (ret.length() > 0)
		{
			ret = ret.substring(0, ret.length() - 1);
		}
		return ret;
	}
	
	/**
	 * A null on either side never matches; all record types use the same 4-hour test.
	 */
	protected boolean isCalSameRegion(Calendar cal1, Calendar cal2)
	{
		if (cal1 == null || cal2 == null)
		{
			return false;
		}
		return mType == TYPE_BF ? isCalSame4Hour(cal1, cal2)
				: isCalSame4Hour(cal1, cal2);
	}

	/**
	 * True when both fall on the same calendar date and cal2's hour minus cal1's hour is 0 to
	 * DELTA_HOUR. A 16:00 slot matches times from 16:00 to 20:59; 23:00 against 01:00 of the next
	 * day fails on the date.
	 */
	protected boolean isCalSame4Hour(Calendar cal1, Calendar cal2)
	{
		boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
		boolean isSameMonth = isSameYear
				&& cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
		boolean isSameDate = isSameMonth
				&& cal1.get(Calendar.DAY_OF_MONTH) == cal2
						.get(Calendar.DAY_OF_MONTH);
		int deltaHour = cal2.get(Calendar.HOUR_OF_DAY)
				- cal1.get(Calendar.HOUR_OF_DAY);
		return isSameDate && deltaHour >= 0
				&& deltaHour <= DELTA_HOUR;
	}
	
	/**
	 * Inclusive upper bound on the hour difference in isCalSame4Hour.
	 */
	public static final int DELTA_HOUR = 4;
	
	/**
	 * Hit-tests a touch point against the icon line's icons above and below the line, then against
	 * the advice line's icons; each test stores its own highlight or null.
	 */
	public void highLightIconByTouch(float x, float y)
	{
		ILineDataSet dataSet = getIconLineDataSet();
		hightLight(x, y, dataSet);
		dataSet = getAdviceLineDataSet();
		hightLight2(x, y, dataSet);
	}

	/**
	 * Checks only the entries the renderer reports as plotted, testing each one flagged above or
	 * below. With icon width 16 and offset 16, the box is 32 px square centred 24 px above the
	 * point, or 24 px below it.
	 */
	private void hightLight(float x, float y, ILineDataSet dataSet)
	{
		Transformer trans = getTransformer(dataSet.getAxisDependency());
		float phaseY = getAnimator().getPhaseY();
		int entryCount = dataSet.getEntryCount();
		float iconWidth = ((ExternLineChartRendererNew) mRenderer)
				.getIconWidth();
		float iconOffset = ((ExternLineChartRendererNew) mRenderer)
				.getIconOffset();
		
		int[] range = ((ExternLineChartRendererNew) mRenderer)
				.getPlottedIndexRange(dataSet);
		int minx = range[0];
		int size = range[1];
		
		// Needs at least two plotted indices.
		if ((size - minx) >= 1)
		{
			for (int dataIndex = minx; dataIndex <= Math.min(size,
					entryCount - 1); dataIndex++)
			{
				ExternEntry cur = (ExternEntry) dataSet
						.getEntryForIndex(dataIndex);
				if (cur == null)
				{
					continue;
				}
				float cx = cur.getXIndex();
				// Y is scaled by the animation phase so the boxes follow the line while it
				// animates in.
				float cy = cur.getVal()* phaseY;
				float[] values = new float[] { cx, cy };
				RectF iconDest = new RectF();
				trans.pointValuesToPixel(values);
				// icon above the line
				if ((cur.getIconFlagMode() & 1) != 0)
				{
					iconDest.left = values[0] - iconWidth / 2;
					iconDest.top = values[1] - iconWidth - iconOffset;
					iconDest.right = iconDest.left + iconWidth;
					iconDest.bottom = iconDest.top + iconWidth;
					// The box grows by half a width on every side, doubling it around the same
					// centre so taps slightly off the icon still count.
					iconDest.left -= iconWidth / 2;
					iconDest.top -= iconWidth / 2;
					iconDest.right = iconDest.left + iconWidth * 2;
					iconDest.bottom = iconDest.top + iconWidth * 2;
					if (iconDest.contains(x, y))
					{
						// Slot 1 marks an icon above the line, with mIconDataSetIndex as the
						// highlight's data-set index.
						mIconHighlight = new Highlight[] { null,
								new Highlight(cur.getXIndex(), getIconDataSetIndex()),
								null };
						return;
					}
				}
				// icon below the line
				if ((cur.getIconFlagMode() & 2) != 0)
				{
					// The pixel position is recomputed because values was converted in place
					// above.
					values[0] = cur.getXIndex();
					values[1] = cur.getVal() * phaseY;
					trans.pointValuesToPixel(values);
					iconDest.left = values[0] - iconWidth / 2;
					iconDest.top = values[1] + iconOffset;
					iconDest.right = iconDest.left + iconWidth;
					iconDest.bottom = iconDest.top + iconWidth;
					iconDest.left -= iconWidth / 2;
					iconDest.top -= iconWidth / 2;
					iconDest.right = iconDest.left + iconWidth * 2;
					iconDest.bottom = iconDest.top + iconWidth * 2;
					if (iconDest.contains(x, y))
					{
						mIconHighlight = new Highlight[] { null, null,
								new Highlight(cur.getXIndex(), getIconDataSetIndex()) };
						return;
					}
				}
			}
		}
		// No hit clears the previous result.
		mIconHighlight = null;
	}

	/**
	 * Same hit test for advice icons (flag 4), which sit higher: with the default sizes the box
	 * centre is 2 × (16 + 16) − 8 = 56 px above the point.
	 */
	private void hightLight2(float x, float y, ILineDataSet dataSet)
	{
		Transformer trans = getTransformer(dataSet.getAxisDependency());
		float phaseY = getAnimator().getPhaseY();
		int entryCount = dataSet.getEntryCount();
		float iconWidth = ((ExternLineChartRendererNew) mRenderer)
				.getIconWidth();
		float iconOffset = ((ExternLineChartRendererNew) mRenderer)
				.getIconOffset();
		
		int[] range = ((ExternLineChartRendererNew) mRenderer)
				.getPlottedIndexRange(dataSet);
		int minx = range[0];
		int size = range[1];
		
		if ((size - minx) >= 1)
		{
			for (int dataIndex = minx; dataIndex <= Math.min(size,
					entryCount - 1); dataIndex++)
			{
				ExternEntry cur = (ExternEntry) dataSet
						.getEntryForIndex(dataIndex);
				if (cur == null)
				{
					continue;
				}
				float cx = cur.getXIndex();
				float cy = cur.getVal()* phaseY;
				float[] values = new float[] { cx, cy };
				RectF iconDest = new RectF();
				trans.pointValuesToPixel(values);
				// advice icon
				if ((cur.getIconFlagMode() & 4) != 0)
				{
					iconDest.left = values[0] - iconWidth / 2;
					iconDest.top = values[1] - (iconWidth + iconOffset) * 2;
					iconDest.right = iconDest.left + iconWidth;
					iconDest.bottom = iconDest.top + iconWidth;
					iconDest.left -= iconWidth / 2;
					iconDest.top -= iconWidth / 2;
					iconDest.right = iconDest.left + iconWidth * 2;
					iconDest.bottom = iconDest.top + iconWidth * 2;
					if (iconDest.contains(x, y))
					{
						mAdviceHighlight = new Highlight[] {
								new Highlight(cur.getXIndex(), getIconDataSetIndex()),
								null, null };
						return;
					}
				}
			}
		}
		mAdviceHighlight = null;
	}
	
	/**
	 * Toggles the visibility of the first data set whose legend region, looked up by label in the
	 * legend renderer, contains the point; sets sharing a label resolve to the first in order.
	 */
	public void tapLegend(float x, float y)
	{
		LineData lineData = getLineData();
		for (int i = 0; i < lineData.getDataSetCount(); i++)
		{
			ILineDataSet set = lineData.getDataSetByIndex(i);
			String label = set.getLabel();

			RectF region = ((ExternLegendRender) mLegendRenderer).getTouchableRectByLabel(label);
			if (region.contains(x, y))
			{
				set.setVisible(!set.isVisible());
				break;
			}
		}
	}
	
	@Override
	public void onChartGestureStart(MotionEvent me,
			ChartTouchListener.ChartGesture lastPerformedGesture)
	{
	}
	
	@Override
	public void onChartLongPressed(MotionEvent me)
	{

	}

	@Override
	public void onChartDoubleTapped(MotionEvent me)
	{
	}

	@Override
	public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX,
			float velocityY)
	{

	}

	/**
	 * Picks labels and spacing from the number of visible slots: above 1500 the year labels spaced
	 * as in setMode, above 300 one label per 120 slots (20 days), above 60 one per 30 slots (5
	 * days), above 10 one per 6 slots (a day), otherwise every slot.
	 */
	@Override
	public void onChartScale(MotionEvent me, float scaleX, float scaleY)
	{
		int visibleCount = getHighestVisibleXIndex()
				- getLowestVisibleXIndex();
		
		XAxis xAxis = getXAxis();
		Log.e("visibleCount", visibleCount + "");
		if(visibleCount > 1500)
		{
			int skip = getXValCount() / YEAR_CHART_LINE;
			skip = skip - skip % 6 - 1;
			xAxis.setLabelsToSkip(skip);
			if (!xAxis.getValues().equals(yearXVals))
			{
				xAxis.setValues(yearXVals);
			}
		} else if(visibleCount > 300)
		{
			xAxis.setLabelsToSkip(119);
			if (!xAxis.getValues().equals(xVals))
			{
				xAxis.setValues(xVals);
			}
		} else if(visibleCount > 60)
		{
			xAxis.setLabelsToSkip(29);
			if (!xAxis.getValues().equals(xVals))
			{
				xAxis.setValues(xVals);
			}
		} else if(visibleCount > 10)
		{
			xAxis.setLabelsToSkip(5);
			if (!xAxis.getValues().equals(xVals))
			{
				xAxis.setValues(xVals);
			}
		} else
		{
			xAxis.setLabelsToSkip(0);
			if (!xAxis.getValues().equals(xVals))
			{
				xAxis.setValues(xVals);
			}
		}
	}

	/**
	 * Any gesture but a single tap clears value highlights and reruns the icon hit tests at (0,
	 * 0), so icon highlights clear unless an icon box covers that corner.
	 */
	@Override
	public void onChartGestureEnd(MotionEvent me,
			ChartTouchListener.ChartGesture lastPerformedGesture)
	{
		if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
		{
			this.highlightValues(null);
			highLightIconByTouch(0, 0);
		}
	}

	@Override
	public void onChartSingleTapped(MotionEvent me)
	{
		float x = me.getX();
		float y = me.getY();
		// Only the ACTION_UP event of a tap hit-tests icons and legend, so each tap is handled
		// once.
		if (me.getAction() == MotionEvent.ACTION_UP)
		{
			highLightIconByTouch(x, y);
			tapLegend(x, y);
		}
	}

	/**
	 * While dragging, shows the year of the slot just after the renderer's lowest plotted index,
	 * clamped into mDateList, and redraws only when the text changes. It also stores the
	 * renderer's highest plotted index as the current mode's scroll position.
	 */
	@Override
	public void onChartTranslate(MotionEvent me, float dX, float dY)
	{
		int minX = ((ExternLineChartRendererNew) getRenderer()).getMinX();
		int mix = minX + 1;
		if (mDateList != null && mix >= getDateList().size())
		{
			mix = getDateList().size() - 1;
		}
		if (mix < 0)
		{
			mix = 0;
		}

		Date date = getDateList().get(mix);
		String yearString = YEAR_SDF.format(date);
		String description = yearString;

		if (!getDescription().equals(description))
		{
			setDescription(description);
			postInvalidate();
		}
		
		if(mMode == MODE_DAY)
		{
			mMoveDataIndexDay = ((ExternLineChartRendererNew) getRenderer()).getMaxX();
		}else if(mMode == MODE_WEEK)
		{
			mMoveDataIndexWeek = ((ExternLineChartRendererNew) getRenderer()).getMaxX();
		}
		
	}
	
	/**
	 * AddDataThread is used only as a Runnable and never started, so its run() executes on the
	 * handler's thread.
	 */
	public void addData()
	{
		AddDataThread addDataThread = new AddDataThread(mType);
		mHandler.post(addDataThread); // on the UI thread: add*DataRun sets the chart's data and view port
	}

	/**
	 * Job that loads one record type; the type is captured when the job is made, so a later
	 * init(int) can't change a job already queued.
	 */
	class AddDataThread extends Thread
	{
		private int type;

		public AddDataThread(int mType)
		{
			type = mType;
		}

		@Override
		public void run()
		{
			// Each type takes the same record list from the chart manager and hands it to its own
			// builder.
			if (type == TYPE_BF)
			{
				addBFDataRun(BaseEngine.singleton().getBloodChartNewMgr()
						.getDupRecordSetDatas());
			}else if(type == TYPE_BG)
			{
				addBGDataRun(BaseEngine.singleton().getBloodChartNewMgr()
						.getDupRecordSetDatas());
			}else if(type == TYPE_BP)
			{
				addBPDataRun(BaseEngine.singleton().getBloodChartNewMgr()
						.getDupRecordSetDatas());
			}
		}
	}

	/**
	 * Has to be called before the first load, since refreshData and the parse-failure paths call
	 * the listener without a null check.
	 */
	public void setOnLineChartListener(OnLineChartListener listener)
	{
		mOnLineChartListener = listener;
	}
}
