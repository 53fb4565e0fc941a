/*
 * Shows a patient's BMI and WHR history as two line charts behind a two-tab radio group, along
 * with per-code averages of the recorded values. onCreate's order matters: initViews reads the
 * "type" extra that share and the data request use, and initTabs fetches the chart manager before
 * initDefaultData asks it for record sets. The reply comes back as an API_RECORD_SET_LIST_GET
 * message, which fills the height label, adds the BMI chart data and computes averages from the
 * manager's duplicated record sets. The wait dialog opened at load time closes on an error message
 * or when a chart reports completion through onChartCompleted.
 */
package com.health.client.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.BloodChartMgr;
import com.health.client.common.healthrecord.activity.HealthArchivesBaseActivity;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.utils.DoubleUtil;
import com.health.client.common.view.BloodLineChartBasic;
import com.health.client.common.view.BloodLineChartWhr;
import com.health.client.common.view.TitleBar;
import com.health.client.common.view.components.MyMarkerView;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.param.ParamCode;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;

import java.util.List;

public class PatientHistoryLineChartBasicActivity extends HealthArchivesBaseActivity
		implements BloodLineChartBasic.OnLineChartListener,
		BloodLineChartWhr.OnLineChartListener {
	BloodLineChartBasic mChart;
	BloodLineChartWhr whrChart;
	private RadioGroup mRadioGroupTabs;
	/**
	 * Name/value label pairs that setAverage fills. Each pair belongs to one record code there:
	 * three for av1 to av3 and two for av11 and av12.
	 */
	TextView mTvAv1Name;
	TextView mTvAv2Name;
	TextView mTvAv3Name;
	TextView mTvAv1Value;
	TextView mTvAv2Value;
	TextView mTvAv3Value;
	TextView mTvAv11Name;
	TextView mTvAv12Name;
	TextView mTvAv11Value;
	TextView mTvAv12Value;
	String type;
	private Context mContext;
	private BloodChartMgr bloodChartNewMgr;

	private RadioButton mBtnBmi, mBtnWhr;

	private View mBMIChartContainer, mWHRChartContainer;
	private LinearLayout mLlDescLeft;
	private TextView mTvDescRight;
	private LinearLayout mLlBmiTitleDesc;
	private LinearLayout mLlBmiNumberDesc;
	private TextView mTvTitleWhr;
	private TextView mTvTitleUnit;
	private TextView mTitleDescRight;
	private TextView mTvBmiHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_basic_linechart);
		// Must run first: later steps use the views and the type extra it stores.
		initViews();
		share(6, getString(R.string.blood_bmi_linechart), type);
		initTabs();
		initChart();
		initDefaultData();
	}

	public void initViews() {
		type = getIntent().getStringExtra("type");
		mContext = this;
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.blood_bmi_linechart);
		titleBar.setLeftTool(1);
		titleBar.setOnBackListener(new TitleBar.OnBackListener() {
			@Override
			public void onBack(View v) {
				finish();
			}
		});

		mBMIChartContainer = findViewById(R.id.chart_bmi);
		mWHRChartContainer = findViewById(R.id.chart_whr);

		mChart = (BloodLineChartBasic) findViewById(R.id.linechart_bmi);
		whrChart = (BloodLineChartWhr) findViewById(R.id.linechart_whr);

		mBtnBmi = (RadioButton) findViewById(R.id.btn_bmi);
		mBtnWhr = (RadioButton) findViewById(R.id.btn_whr);

		mTvAv11Name = (TextView) findViewById(R.id.tv_av11_name);
		mTvAv12Name = (TextView) findViewById(R.id.tv_av12_name);
		mTvAv11Value = (TextView) findViewById(R.id.tv_av11_value);
		mTvAv12Value = (TextView) findViewById(R.id.tv_av12_value);
		mTvAv1Name = (TextView) findViewById(R.id.tv_av1_name);
		mTvAv2Name = (TextView) findViewById(R.id.tv_av2_name);
		mTvAv3Name = (TextView) findViewById(R.id.tv_av3_name);
		mTvAv1Value = (TextView) findViewById(R.id.tv_av1_value);
		mTvAv2Value = (TextView) findViewById(R.id.tv_av2_value);
		mTvAv3Value = (TextView) findViewById(R.id.tv_av3_value);

		mLlDescLeft = (LinearLayout) findViewById(R.id.title_desc_left);
		// mTvDescRight and mTitleDescRight are found under the same id, so the BMI and WHR
		// branches write the same label.
		mTvDescRight = (TextView) findViewById(R.id.title_desc_right);
		mLlBmiTitleDesc = (LinearLayout) findViewById(R.id.bmi_title_desc);
		mLlBmiNumberDesc = (LinearLayout) findViewById(R.id.bmi_number_desc);
		mTvTitleWhr = (TextView) findViewById(R.id.tv_title_whr);
		mTvTitleUnit = (TextView) findViewById(R.id.tv_title_unit);
		mTitleDescRight = (TextView) findViewById(R.id.title_desc_right);
		mTvBmiHeight = (TextView) findViewById(R.id.tv_bmi_height);
	}

	private void initTabs() {
		bloodChartNewMgr = BaseEngine.singleton().getBloodChartNewMgr();
		mRadioGroupTabs = (RadioGroup) findViewById(R.id.tab);
		mRadioGroupTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both buttons are reset to the base colour, and only the selected one is then
				// painted white.
				mBtnBmi.setTextColor(getResources().getColor(R.color.main_bg));
				mBtnWhr.setTextColor(getResources().getColor(R.color.main_bg));
				if (checkedId == R.id.btn_bmi) {
					// Re-initialising the BMI chart with mode 0 and invalidating redraws it from
					// the data it already holds.
					mChart.init(3);
					mChart.setMode(0);
					mChart.invalidate();
					mBtnBmi.setTextColor(Color.parseColor("#ffffff"));
					mChart.setVisibility(View.VISIBLE);
					mBMIChartContainer.setVisibility(View.VISIBLE);
					mWHRChartContainer.setVisibility(View.INVISIBLE);
					whrChart.setVisibility(View.INVISIBLE);

					mLlDescLeft.setVisibility(View.VISIBLE);
					mTvTitleWhr.setVisibility(View.VISIBLE);
					mTvTitleWhr.setText("体重(kg)");
					mTitleDescRight.setVisibility(View.VISIBLE);
					mTitleDescRight.setText("BMI");
					mTvTitleUnit.setVisibility(View.GONE);
					mLlBmiTitleDesc.setVisibility(View.VISIBLE);
					mLlBmiNumberDesc.setVisibility(View.VISIBLE);
					mTvBmiHeight.setVisibility(View.VISIBLE);

				} else if (checkedId == R.id.btn_whr) {
					whrChart.init(4);
					whrChart.setMode(0);
					// WHR data is added lazily, the first time its tab is shown while the chart
					// has no line data yet.
					if (whrChart.getLineData() == null)
						whrChart.addData();
					whrChart.invalidate();
					mBtnWhr.setTextColor(Color.parseColor("#ffffff"));
					mWHRChartContainer.setVisibility(View.VISIBLE);
					whrChart.setVisibility(View.VISIBLE);
					mBMIChartContainer.setVisibility(View.GONE);
					mChart.setVisibility(View.INVISIBLE);

					mTvTitleWhr.setVisibility(View.VISIBLE);
					mTvDescRight.setVisibility(View.VISIBLE);
					mTvTitleWhr.setText("腰围&臀围");
					mTvDescRight.setText("WHR");
					mTvTitleUnit.setVisibility(View.VISIBLE);

					mLlBmiTitleDesc.setVisibility(View.GONE);
					mLlBmiNumberDesc.setVisibility(View.GONE);
					mTvBmiHeight.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Checking the BMI button fires the listener above, so the screen opens in the BMI layout.
		mBtnBmi.setChecked(true);
	}

	private void initDefaultData() {
		// The dialog stays up until a chart calls onChartCompleted or the request fails.
		showWaitDialog();
		mChart.setOnLineChartListener(this);
		mChart.init(3);
		whrChart.setOnLineChartListener(this);// 腰臀围
		mBtnBmi.setVisibility(View.VISIBLE);
		whrChart.init(4);
		// Asynchronous: the result arrives through the message registered in
		// onRegisterMsgReceiver.
		bloodChartNewMgr.getRecordSetList(type);
	}

	/**
	 * Both charts get the same setup: highlight on tap and drag, no description, grid background,
	 * drag with horizontal scaling only, pinch zoom, a marker view, a dashed bottom x axis and no
	 * right axis.
	 */
	private void initChart() {
		// no description text
		mChart.setHighlightPerTapEnabled(true);
		mChart.setHighlightPerDragEnabled(true);
		mChart.setDescription("");
		mChart.setNoDataTextDescription("There is no data   the chart.");

		// enable touch gestures
		mChart.setDrawGridBackground(true);
		mChart.setTouchEnabled(true);

		// enable scaling and dragging
		mChart.setDragEnabled(true);
		mChart.setScaleXEnabled(true);
		mChart.setScaleYEnabled(false);

		// if disabled, scaling can be done on x- and y-axis separately
		mChart.setPinchZoom(true);
		MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
		// set the marker to the chart
		mChart.setMarkerView(mv);

		mChart.setDrawMarkerViews(true);

		XAxis xAxis = mChart.getXAxis();
		xAxis.enableGridDashedLine(10f, 10f, 0f);

		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setAvoidFirstLastClipping(false);
		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setEnabled(false);
		mChart.setMode(0);
		// Same configuration as the BMI chart, applied to the WHR chart.
		whrChart.setHighlightPerTapEnabled(true);
		whrChart.setHighlightPerDragEnabled(true);
		whrChart.setDescription("");
		whrChart.setNoDataTextDescription("There is no data for the chart.");

		// enable touch gestures
		whrChart.setDrawGridBackground(true);
		whrChart.setTouchEnabled(true);

		// enable scaling and dragging
		whrChart.setDragEnabled(true);
		whrChart.setScaleXEnabled(true);
		whrChart.setScaleYEnabled(false);

		// if disabled, scaling can be done on x- and y-axis separately
		whrChart.setPinchZoom(true);
		MyMarkerView whr = new MyMarkerView(this, R.layout.custom_marker_view);
		// set the marker to the chart
		whrChart.setMarkerView(whr);

		whrChart.setDrawMarkerViews(true);

		XAxis xAxis2 = whrChart.getXAxis();
		xAxis2.enableGridDashedLine(10f, 10f, 0f);

		xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis2.setAvoidFirstLastClipping(false);

		YAxis rightAxis2 = whrChart.getAxisRight();
		rightAxis2.setEnabled(false);
		whrChart.setMode(0);
	}

	@Override
	public void onRegisterMsgReceiver() {
		registerMsgReceiver(CommonAPI.API_RECORD_SET_LIST_GET, new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				if (BaseActivity.isMsgOK(msg)) {
					// Only the first record set is checked for height. If several of its records
					// carry code 1090101001, the last one wins.
					ListRes<RecordSet> res = (ListRes<RecordSet>) msg.obj;
					if (res != null) {
						List<RecordSet> basicList = res.getList();
						if (basicList != null && basicList.size() > 0) {
							RecordSet basic = basicList.get(0);
							String height = "";
							for (Record record : basic.getList()) {
								if (record.getCode().equals("1090101001")) {
									height = record.getResult();
								}
							}
							// An empty height clears the label rather than showing "身高 cm".
							if (!height.equals("")) {
								mTvBmiHeight.setText("身高 " + height + "cm");
							} else {
								mTvBmiHeight.setText("");
							}
						}
					}
					// Runs on any OK message, even when the list is null or empty, so the chart
					// and the averages still refresh.
					mChart.addData();
					setAverage();
				} else if (BaseActivity.isMsgError(msg)) {
					// On success the dialog is not closed here; that waits for the chart's
					// onChartCompleted callback.
					hideWaitDialog();
				}
			}
		});
	}

	@Override
	public void onChartCompleted() {
		hideWaitDialog();
	}

	/**
	 * Averages each of five record codes over all records from getDupRecordDatas. Each result must
	 * parse as a double, and zero values are skipped as if absent. For example, values 20.0, 22.5
	 * and 0 under code 1090101004 give a total of 42.5 over a count of 2, so 21.25 is passed to
	 * DoubleUtil.round with 1.
	 */
	private void setAverage() {
		int count1 = 0;
		int count2 = 0;
		int count3 = 0;
		int count11 = 0;
		int count12 = 0;

		double total1 = 0;
		double total2 = 0;
		double total3 = 0;
		double total11 = 0;
		double total12 = 0;

		double av1Value,
				av2Value,
				av3Value,
				av11Value,
				av12Value;

		String av1Name = "";
		String av2Name = "";
		String av3Name = "";
		String av11Name = "";
		String av12Name = "";
		List<RecordSet> list = BaseEngine.singleton().getBloodChartNewMgr()
				.getDupRecordDatas();
		// With a null or empty list, no label is touched and earlier values stay on screen.
		if (list != null && list.size() > 0) {
			RecordSet recordSet;
			Record record;
			for (int i = 0; i < list.size(); i++) {
				recordSet = list.get(i);
				for (int j = 0; j < recordSet.getList().size(); j++) {
					record = recordSet.getList().get(j);
					double val = Double.parseDouble(record.getResult());
					if (val != 0) {
						if (record.getCode().equals("1090101004")) {
							total1 = DoubleUtil.add(total1, val);
							count1++;
							av1Name = setAvName(av1Name, record.getCode());
						} else if (record.getCode().equals("1090101005")) {
							total2 = DoubleUtil.add(total2, val);
							count2++;
							av2Name = setAvName(av2Name, record.getCode());
						} else if (record.getCode().equals("1090101006")) {
							total3 = DoubleUtil.add(total3, val);
							count3++;
							av3Name = setAvName(av3Name, record.getCode());
						} else if (record.getCode().equals("1090101002")) {
							total11 = DoubleUtil.add(total11, val);
							count11++;
							av11Name = setAvName(av11Name, record.getCode());
						} else if (record.getCode().equals("1090101003")) {
							total12 = DoubleUtil.add(total12, val);
							count12++;
							av12Name = setAvName(av12Name, record.getCode());
						}
					}
				}
			}
			// A value label is only written when its code had at least one non-zero result;
			// otherwise the previous text remains.
			if (count1 > 0) {
				av1Value = DoubleUtil.round(total1 / count1, 1);
				mTvAv1Value.setText(av1Value + "");
			}
			if (count2 > 0) {
				av2Value = DoubleUtil.round(total2 / count2, 1);
				mTvAv2Value.setText(av2Value + "");
			}
			if (count3 > 0) {
				av3Value = DoubleUtil.round(total3 / count3, 1);
				mTvAv3Value.setText(av3Value + "");
			}
			if (count11 > 0) {
				av11Value = DoubleUtil.round(total11 / count11, 1);
				mTvAv11Value.setText(av11Value + "");
			}
			if (count12 > 0) {
				av12Value = DoubleUtil.round(total12 / count12, 1);
				mTvAv12Value.setText(av12Value + "");
			}
			// Name labels are always written, so a code with no matches shows an empty name.
			mTvAv1Name.setText(av1Name);
			mTvAv2Name.setText(av2Name);
			mTvAv3Name.setText(av3Name);
			mTvAv11Name.setText(av11Name);
			mTvAv12Name.setText(av12Name);
		}
	}

	/**
	 * Looks up the English abbreviation only while the name is still empty. After one successful
	 * lookup, later records with the same code reuse it. If the lookup finds nothing, the name
	 * stays empty and the next record with that code tries again.
	 */
	private String setAvName(String avName, String code) {
		if (TextUtils.isEmpty(avName)) {
			ParamCode examInfo = BaseEngine.singleton().getParamCodeMgr()
					.getExamInfo(code);
			if (examInfo != null) {
				avName = examInfo.getEnglishAbbr();
			}
		}
		return avName;
	}
}
