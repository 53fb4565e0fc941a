/*
 * Shows the user's health archive summary and a circular completion bar from HealthArchivesMgr's
 * cached ArchivesInfo. It then requests the newest archive and redraws when the
 * API_HEALTH_ARCHIVES_INFO_NEWEST_GET reply succeeds. init binds the views before setInfo runs,
 * because setInfo writes to them. Tapping the summary row opens HealthArchivesTitleActivity with
 * the displayed text, and onResume replays the bar animation.
 */
package com.health.client.user.myHealth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.HealthArchivesMgr;
import com.health.client.common.healthrecord.activity.HealthArchivesTitleActivity;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.view.CirclePercentBar;
import com.health.client.user.R;
import com.health.core.domain.archives.ArchivesInfo;

/**
 * 【用户端】标准健康档案
 */
public class HealthArchivesActivity extends BaseActivity implements View.OnClickListener {

    private PieChart mPieChart;
    private TextView mTvProgressText;
    private TextView mTvHealthDataValue;
    private CirclePercentBar circlePercentBar;
    private RelativeLayout mRlHealthData;

    /**
     * Last completion degree read from the archive, kept so onResume can animate the bar again; it
     * stays 0 until setInfo reads an archive.
     */
    private float mCompleteDegree;
    private float perfectDegree;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.standard_file_data);
    }

    public void init() {
        initViews();
        HealthArchivesMgr standardFileMgr = BaseEngine.singleton().getHealthArchivesMgr();
        // The cached archive is drawn first so the screen is filled before the newest request
        // returns.
        if (standardFileMgr.getArchivesInfo() != null) {
            setInfo();
        }

        standardFileMgr.requestHealthArchivesInfoNewst();

    }

    private void initViews() {
        mRlHealthData = (RelativeLayout) findViewById(R.id.rl_health_data);
        mTvProgressText = (TextView) findViewById(R.id.tv_progress_text);
        mTvHealthDataValue = (TextView) findViewById(R.id.tv_health_data_value);
        circlePercentBar = (CirclePercentBar) findViewById(R.id.circle_bar);
        mRlHealthData.setOnClickListener(this);
    }

    private void setInfo() {
        ArchivesInfo archivesInfo = BaseEngine.singleton().getHealthArchivesMgr().getArchivesInfo();
        if (archivesInfo != null) {
            if (mTvHealthDataValue != null) {
                // A non-empty summary is shown at text size 12; an empty or missing summary falls
                // back to a placeholder string at size 14.
                if (!TextUtils.isEmpty(archivesInfo.getHealthSummary())) {
                    mTvHealthDataValue.setText(archivesInfo.getHealthSummary());
                    mTvHealthDataValue.setTextSize(12);
                } else {
                    mTvHealthDataValue.setText(R.string.str_no_health_result);
                    mTvHealthDataValue.setTextSize(14);
                }
            }
            mCompleteDegree = archivesInfo.getCompleteDegree();
            // The bar is animated only for a positive degree, so a degree of 0 leaves it as it
            // was.
            if (mCompleteDegree > 0 && circlePercentBar !=null) {
                circlePercentBar.setPercentData(mCompleteDegree, new DecelerateInterpolator());
            }
            // The cast truncates, so any degree from 100.0 up to just below 101 clears the
            // progress text, while 99.9 does not.
            if ((int) mCompleteDegree == 100) {
                mTvProgressText.setText("");
            }
        } else {
            if (mTvHealthDataValue != null) {
                mTvHealthDataValue.setText(R.string.str_no_health_result);
                mTvHealthDataValue.setTextSize(14);
            }
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver(CommonAPI.API_HEALTH_ARCHIVES_INFO_NEWEST_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    setInfo();
                } else {
                    if (isMsgError(msg)) {
                        BaseConstant.showError(HealthArchivesActivity.this, msg);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_health_data:
                Intent intent = new Intent(HealthArchivesActivity.this, HealthArchivesTitleActivity.class);
                // Passes the label's current text, which is the placeholder string when no summary
                // exists.
                intent.putExtra("value", mTvHealthDataValue.getText().toString());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays the animation with the stored degree, which is 0 if no archive has been read
        // yet.
        if (circlePercentBar != null){
            circlePercentBar.setPercentData(mCompleteDegree,new DecelerateInterpolator());
        }

    }
}
