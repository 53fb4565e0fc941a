/*
 * Shows a patient's blood fat, blood glucose or blood pressure history as a line chart, with up to
 * four averages beneath it. The "type" intent extra ("BF", "BG" or "BP") picks which. onCreate
 * sets up the views, the period tabs and the chart, then asks the shared BloodChartMgr for the
 * record sets and the symptom list. Both replies arrive later as API_RECORD_SET_LIST_GET messages:
 * a record reply draws the data and recomputes the averages, and a symptom reply adds symptom
 * sets. The wait dialog opened before the requests closes when the chart calls onChartCompleted or
 * when a reply fails.
 */
package com.health.client.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.components.XAxis;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.BloodChartMgr;
import com.health.client.common.healthrecord.activity.HealthArchivesBaseActivity;
import com.health.client.common.utils.AppManager;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.utils.DoubleUtil;
import com.health.client.common.view.BloodLineChartNew;
import com.health.client.common.view.TitleBar;
import com.health.client.common.view.components.MyMarkerView;
import com.health.core.domain.param.ParamCode;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;

import java.util.List;

/**
 * 血脂、血糖、血压历史折线图及平均值
 *
 */
public class PatientHistoryLineChartNewActivity extends HealthArchivesBaseActivity implements BloodLineChartNew.OnLineChartListener {

    private LinearLayout mLineChartView;
    BloodChartMgr bloodChartNewMgr;
    BloodLineChartNew mChart;
    TextView mTvAv1Value;
    TextView mTvAv1Name;
    TextView mTvAv2Value;
    TextView mTvAv2Name;
    TextView mTvAv3Value;
    TextView mTvAv3Name;
    TextView mTvAv4Value;
    TextView mTvAv4Name;
    /**
     * Record kind read in initViews, and every later step branches on it. A value other than "BF",
     * "BG" or "BP" skips every branch, which leaves the title empty and mChart.init uncalled.
     */
    String type = "";
    String title = "";
    private Context mContext;
    private RadioGroup mRadioGroupTabs;
    private RadioButton mTabDialy;
    private RadioButton mTabWeekly;
    private RadioButton mTabYearly;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_linechartnew);
        // initViews must run first because it sets type and title, which share uses, and finds the
        // chart and text views that the later steps touch.
        initViews();
        share(6, title, type);
        // initTabs also fetches bloodChartNewMgr, which initDefaultData uses, so these two calls
        // must keep this order.
        initTabs();
        initChart();//初始化折线图
        // This only sends the requests; the chart fills in once the replies reach the receiver
        // registered in onRegisterMsgReceiver.
        initDefaultData();//加载折线图数据
    }

    /**
     * 初始化视图控件
     */
    public void initViews() {
        type = getIntent().getStringExtra("type");
        mContext = this;
        this.titleBar = (TitleBar) findViewById(R.id.title_bar);
        if (type.equals("BF")) {
            title = getString(R.string.blood_fat_linechart);
        } else if (type.equals("BG")) {
            title = getString(R.string.blood_glucose_linechart);
        } else if (type.equals("BP")) {
            title = getString(R.string.blood_pressure_linechart);
        }
        titleBar.setTitle(title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                // Back closes this screen through AppManager by class rather than through finish.
                AppManager.getInstance().finishActivity(PatientHistoryLineChartNewActivity.class);
            }
        });
        mLineChartView = (LinearLayout) findViewById(R.id.ll_line_chart);
        mChart = (BloodLineChartNew) findViewById(R.id.linechart);
        mTvAv1Name = (TextView) findViewById(R.id.tv_av1_name);
        mTvAv2Name = (TextView) findViewById(R.id.tv_av2_name);
        mTvAv3Name = (TextView) findViewById(R.id.tv_av3_name);
        mTvAv4Name = (TextView) findViewById(R.id.tv_av4_name);
        mTvAv1Value = (TextView) findViewById(R.id.tv_av1_value);
        mTvAv2Value = (TextView) findViewById(R.id.tv_av2_value);
        mTvAv3Value = (TextView) findViewById(R.id.tv_av3_value);
        mTvAv4Value = (TextView) findViewById(R.id.tv_av4_value);
    }

    /**
     * 初始化时间选择标签
     */
    private void initTabs() {
        mLineChartView.setVisibility(View.VISIBLE);
        bloodChartNewMgr = BaseEngine.singleton().getBloodChartNewMgr();
        mRadioGroupTabs = (RadioGroup) findViewById(R.id.tab);
        mTabDialy = (RadioButton) findViewById(R.id.btn_daily);
        mTabWeekly = (RadioButton) findViewById(R.id.btn_weekly);
        mTabYearly = (RadioButton) findViewById(R.id.btn_yearly);
        // On each change all three labels go back to the main_bg color and only the checked one
        // turns white. The daily tab sets chart mode 2, weekly sets 0 and yearly sets 3, and
        // invalidate redraws the chart.
        mRadioGroupTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mTabDialy.setTextColor(getResources().getColor(R.color.main_bg));
                mTabWeekly.setTextColor(getResources().getColor(R.color.main_bg));
                mTabYearly.setTextColor(getResources().getColor(R.color.main_bg));
                if (checkedId == R.id.btn_daily) {
                    mChart.setMode(2);
                    mChart.invalidate();
                    mTabDialy.setTextColor(Color.parseColor("#ffffff"));
                } else if (checkedId == R.id.btn_weekly) {
                    mChart.setMode(0);
                    mChart.invalidate();
                    mTabWeekly.setTextColor(Color.parseColor("#ffffff"));
                } else if (checkedId == R.id.btn_yearly) {
                    mChart.setMode(3);
                    mChart.invalidate();
                    mTabYearly.setTextColor(Color.parseColor("#ffffff"));
                }
            }

        });
        // If weekly was not already checked, this fires the listener above, so the chart starts in
        // mode 0 with the weekly label highlighted.
        mTabWeekly.setChecked(true);
    }

    /**
     * 加载折线图数据
     */
    private void initDefaultData() {
        // Hidden again by onChartCompleted, or by an error reply in the message receiver.
        showWaitDialog();
        mChart.setOnLineChartListener(this);
        // Blood fat has no daily tab, so weekly becomes the first tab and takes the left-edge
        // background. Glucose and pressure keep all three tabs with weekly in the middle. Each
        // type passes its own value to mChart.init.
        if (type.equals("BF")) {
            mTabDialy.setVisibility(View.GONE);
            mTabWeekly.setBackgroundResource(R.drawable.linechart_tab_left_selector);
            mChart.init(0);
        } else if (type.equals("BG")) {
            mTabDialy.setVisibility(View.VISIBLE);
            mTabWeekly.setBackgroundResource(R.drawable.linechart_tab_middle_selector);
            mChart.init(1);
        } else if (type.equals("BP")) {
            mTabDialy.setVisibility(View.VISIBLE);
            mTabWeekly.setBackgroundResource(R.drawable.linechart_tab_middle_selector);
            mChart.init(2);
        }
        // Two separate requests whose replies share one API id; the receiver tells them apart by
        // the "type" string in the message data.
        bloodChartNewMgr.getRecordSetList(type);
        bloodChartNewMgr.getSymptomList();
    }

    /**
     * Tapping or dragging highlights a point and shows the marker view. Dragging and horizontal
     * pinch scaling are on but vertical scaling is off, the x axis sits at the bottom, and only
     * the left y axis is drawn.
     */
    private void initChart() {
        mChart.setHighlightPerTapEnabled(true);// 是否可以点击，点击时显示高亮(交互按钮)
        mChart.setHighlightPerDragEnabled(true);// 拖拽时是否显示高亮
        mChart.setDescription("");// 设置表的描述
        mChart.setNoDataTextDescription("There is no data for the chart.");// 如果没有数据的时候提示字符
        mChart.setDrawGridBackground(true);// 是否绘画背景

        mChart.setTouchEnabled(true);// 设置是否可以触摸
        mChart.setDragEnabled(true);
        mChart.setScaleXEnabled(true);// 是否能拖拽缩放
        mChart.setScaleYEnabled(false);
        mChart.setPinchZoom(true);

        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);

        mChart.setMarkerView(mv);
        mChart.setDrawMarkerViews(true);

        XAxis xAxis = mChart.getXAxis();
        xAxis.enableGridDashedLine(10f, 10f, 0f);//设置分割线
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);// 设置X轴的位置
        xAxis.setAvoidFirstLastClipping(false);

        // 右边的y轴不显示
        mChart.getAxisRight().setEnabled(false);
    }

    @Override
    public void onRegisterMsgReceiver() {
        // Both requests from initDefaultData are answered here. A reply whose "type" is "Symptom"
        // adds the symptom record sets, but only when that list is non-empty. Any other successful
        // reply adds the record data and then refreshes the averages. An error reply closes the
        // wait dialog and shows the error.
        registerMsgReceiver(CommonAPI.API_RECORD_SET_LIST_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    if (msg.getData().getString("type").equals("Symptom")) {
                        List<RecordSet> recordSetList = BaseEngine.singleton()
                                .getBloodChartNewMgr().getRecordSymptomDatas();
                        if (recordSetList != null && recordSetList.size() > 0) {
                            mChart.addSymptomData(recordSetList);
                        }
                    } else {
                        mChart.addData();
                        setAverage();
                    }
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showError(PatientHistoryLineChartNewActivity.this, msg);
                }
            }
        });
    }

    @Override
    public void onChartCompleted() {
        hideWaitDialog();
    }

    /**
     * Sums the results from getDupRecordDatas into four slots, each with its own total and count.
     * Zero results are skipped, each listed code feeds one slot, and other codes are ignored.
     * Example: slot 1 results 5.2, 0 and 6.4 give a total of 11.6 over a count of 2, shown as 5.8.
     */
    private void setAverage() {
        int count1 = 0;
        int count2 = 0;
        int count3 = 0;
        int count4 = 0;
        double total1 = 0;
        double total2 = 0;
        double total3 = 0;
        double total4 = 0;
        String avName1 = "";
        String avName2 = "";
        String avName3 = "";
        String avName4 = "";
        List<RecordSet> list = BaseEngine.singleton().getBloodChartNewMgr().getDupRecordDatas();
        // With no record sets nothing is written, so the earlier averages and labels stay on
        // screen.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                RecordSet recordSet = list.get(i);
                for (int j = 0; j < recordSet.getList().size(); j++) {
                    Record record = (Record) recordSet.getList().get(j);
                    double val = Double.parseDouble(record.getResult());
                    // 值为0的记录不参与平均
                    if (val == 0) {
                        continue;
                    }
                    // Several codes share a slot. Slot 1 takes 11010602005, 11010601007 and
                    // 1090101011, and slot 2 takes 11010602004, 11010601001 and 1090101010. Slots
                    // 3 and 4 take one code each.
                    if (record.getCode().equals("11010602005")) {
                        total1 = DoubleUtil.add(total1, val);
                        count1++;
                        avName1 = setAvName(avName1, record.getCode());
                    } else if (record.getCode().equals("11010602004")) {
                        total2 = DoubleUtil.add(total2, val);
                        count2++;
                        avName2 = setAvName(avName2, record.getCode());
                    } else if (record.getCode().equals("11010602001")) {
                        total3 = DoubleUtil.add(total3, val);
                        count3++;
                        avName3 = setAvName(avName3, record.getCode());
                    } else if (record.getCode().equals("11010602002")) {
                        total4 = DoubleUtil.add(total4, val);
                        count4++;
                        avName4 = setAvName(avName4, record.getCode());
                    } else if (record.getCode().equals("11010601007")) {
                        total1 = DoubleUtil.add(total1, val);
                        count1++;
                        avName1 = setAvName(avName1, record.getCode());
                    } else if (record.getCode().equals("11010601001")) {
                        total2 = DoubleUtil.add(total2, val);
                        count2++;
                        avName2 = setAvName(avName2, record.getCode());
                    } else if (record.getCode().equals("1090101011")) {
                        total1 = DoubleUtil.add(total1, val);
                        count1++;
                        avName1 = setAvName(avName1, record.getCode());
                    } else if (record.getCode().equals("1090101010")) {
                        total2 = DoubleUtil.add(total2, val);
                        count2++;
                        avName2 = setAvName(avName2, record.getCode());
                    }
                }
            }
            // A slot with no nonzero results keeps its old value text, and this check also avoids
            // dividing by zero. DoubleUtil.round keeps one decimal place.
            if (count1 > 0) {
                double av1Value = DoubleUtil.round(total1 / count1, 1);
                mTvAv1Value.setText(av1Value + "");

            }
            if (count2 > 0) {
                double av2Value = DoubleUtil.round(total2 / count2, 1);
                mTvAv2Value.setText(av2Value + "");
            }
            if (count3 > 0) {
                double av3Value = DoubleUtil.round(total3 / count3, 1);
                mTvAv3Value.setText(av3Value + "");
            }
            if (count4 > 0) {
                double av4Value = DoubleUtil.round(total4 / count4, 1);
                mTvAv4Value.setText(av4Value + "");
            }
            // Labels are always written, so a slot that matched no code gets an empty label.
            mTvAv1Name.setText(avName1);
            mTvAv2Name.setText(avName2);
            mTvAv3Name.setText(avName3);
            mTvAv4Name.setText(avName4);
        }
    }

    /**
     * Returns the label unchanged once it is non-empty, so the first code found names the slot.
     * Otherwise it uses the code's English abbreviation from the ParamCode manager. If no
     * ParamCode is found the label stays empty, and the next record in that slot tries again.
     */
    private String setAvName(String avName, String code) {
        if ("".equals(avName)) {
            ParamCode pc = BaseEngine.singleton().getParamCodeMgr().getExamInfo(code);
            if (pc != null) {
                avName = pc.getEnglishAbbr();
            }
        }
        return avName;
    }
}
