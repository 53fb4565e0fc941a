/*
 * Shows the history line chart and the average of one indicator, whose code arrives as the "id"
 * intent extra. The title is that code's Chinese name and is also passed to the chart as its mode.
 * onCreate requests the records by code, and the API_RECORD_SHOW reply draws them and fills in the
 * average from getRecordChart. The wait dialog closes on an error reply or when the chart calls
 * onChartCompleted.
 */
package com.health.client.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.XAxis;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.HealthArchivesMgr;
import com.health.client.common.healthrecord.activity.HealthArchivesBaseActivity;
import com.health.client.common.healthrecord.view.BloodLineChartSingle;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.utils.DoubleUtil;
import com.health.client.common.view.TitleBar;
import com.health.client.common.view.components.MyMarkerView;
import com.health.core.domain.param.ParamCode;
import com.health.core.domain.record.Record;

import java.util.List;

/**
 * 单项指标折线图
 *
 */
public class PatientHistoryLineChartSingleActivity extends HealthArchivesBaseActivity implements BloodLineChartSingle.OnLineChartListener {

    TextView mTvAv1Value;
    TextView mTvAv1Name;
    BloodLineChartSingle mChart;

    private HealthArchivesMgr mStandardFileMgr;
    private String id = "";
    String type;
    String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_linechart_single);
        // Must run first because it sets id and title, which share, initChart and the request
        // below all use.
        initViews();
        share(6, title, id);
        initChart();
        showWaitDialog();
        // Answered asynchronously through the API_RECORD_SHOW receiver registered in
        // onRegisterMsgReceiver.
        BaseEngine.singleton().getBloodChartNewMgr().requestRecordShowByCode(id);
    }

    /**
     * 初始化视图控件
     */
    public void initViews() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        id = intent.getStringExtra("id");
        title = getAvName("", id);
        this.titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                PatientHistoryLineChartSingleActivity.this.finish();
            }
        });
        mChart = (BloodLineChartSingle) findViewById(R.id.linechart);
        mChart.setOnLineChartListener(this);
        mTvAv1Name = (TextView) findViewById(R.id.tv_av1_name);
        mTvAv1Value = (TextView) findViewById(R.id.tv_av1_value);
    }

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
        // The mode is the indicator's display name, so a code with no ParamCode gives an empty
        // mode string.
        mChart.setMode(title);
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver(CommonAPI.API_RECORD_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // A successful reply adds the data and recomputes the average; an error reply only
                // closes the wait dialog.
                if (isMsgOK(msg)) {
                    mChart.addData();
                    setAverage();
                } else if (isMsgError(msg)) {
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
     * Averages the nonzero results to one decimal place. For example, 7.0, 0 and 8.0 give 15.0
     * over 2, shown as 7.5. With no nonzero results the value text is left unchanged; the label is
     * always set to the title.
     */
    private void setAverage() {
        int count1 = 0;
        double total1 = 0;
        String avName1 = "";
        List<Record> list = BaseEngine.singleton().getBloodChartNewMgr().getRecordChart();
        if (list != null && list.size() > 0) {
            for (int j = 0; j < list.size(); j++) {
                Record record = list.get(j);
                double val = Double.parseDouble(record.getResult());
                // 值为0的记录不参与平均
                if (val == 0) {
                    continue;
                }
                total1 = DoubleUtil.add(total1, val);
                count1++;
            }
        }
        if (count1 > 0) {
            double av1Value = DoubleUtil.round(total1 / count1, 1);
            mTvAv1Value.setText(av1Value + "");
        }
        if (avName1 != null) {
            mTvAv1Name.setText(title);
        }
    }

    /**
     * Looks the code up only while avName is empty and returns its Chinese name, or the empty
     * input when no ParamCode matches.
     */
    private String getAvName(String avName, String code) {
        if ("".equals(avName)) {
            ParamCode pc = BaseEngine.singleton().getParamCodeMgr().getExamInfo(code);
            if (pc != null) {
                avName = pc.getChineseName();
            }
        }
        return avName;
    }
}
