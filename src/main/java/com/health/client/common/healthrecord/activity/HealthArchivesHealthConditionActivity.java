/*
 * Shows four text fields of the archive's present-history record: basic disease, gynecopathy,
 * operation history and trauma history. onCreate inflates the layout, binds the title bar and the
 * four value views, then asks the shared HealthArchivesMgr for the record. Unlike the list
 * screens, it draws nothing until the API_HEALTH_ARCHIVES_PRESENT_HISTORY_GET reply arrives. On
 * that reply, setInfo reads the record the manager holds, and an error reply is shown to the user
 * instead.
 */
package com.health.client.common.healthrecord.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.archives.PresentHistoryInfo;

public class HealthArchivesHealthConditionActivity extends HealthArchivesBaseActivity {

    /**
     * Value views bound once in initViews and written only by setInfo.
     */
    private TextView mBasicDisease;
    private TextView mGynopathy;
    private TextView mOperationHistory;
    private TextView mTraumaHistory;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_archives_health_condition);
        initViews();
        share(3, getString(R.string.str_health_condition), "");
        BaseEngine.singleton().getHealthArchivesMgr().requestHealthCondition();
    }

    public void initViews() {
        // Assigns the inherited titleBar field from this layout, so setContentView must run before
        // initViews.
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_health_condition);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        mBasicDisease = (TextView) findViewById(R.id.tv_basic_disease_value);
        mGynopathy = (TextView) findViewById(R.id.tv_gynopathy_value);
        mOperationHistory = (TextView) findViewById(R.id.tv_operation_history_value);
        mTraumaHistory = (TextView) findViewById(R.id.tv_trauma_history_value);
    }

    private void setInfo() {
        // Reads the record from the manager rather than from the message, so it shows whatever
        // record the manager holds when the message is handled.
        PresentHistoryInfo info = BaseEngine.singleton().getHealthArchivesMgr().getHealthCondition();
        // A null record leaves every view as it was. Otherwise each field is set, and a null or
        // empty value is written as empty text so an earlier value does not linger.
        if (info != null) {
            if (!TextUtils.isEmpty(info.getDisease())) {
                mBasicDisease.setText(info.getDisease());
            }else {
                mBasicDisease.setText("");
            }
            if (!TextUtils.isEmpty(info.getGynecopathy())) {
                mGynopathy.setText(info.getGynecopathy());
            }else {
                mGynopathy.setText("");
            }
            if (!TextUtils.isEmpty(info.getOperationHistory())) {
                mOperationHistory.setText(info.getOperationHistory());
            }else {
                mOperationHistory.setText("");
            }
            if (!TextUtils.isEmpty(info.getTraumaHistory())) {
                mTraumaHistory.setText(info.getTraumaHistory());
            }else {
                mTraumaHistory.setText("");
            }
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver(CommonAPI.API_HEALTH_ARCHIVES_PRESENT_HISTORY_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // A message that is neither OK nor an error changes nothing on screen.
                if (BaseActivity.isMsgOK(msg)) {
                    setInfo();
                } else if (BaseActivity.isMsgError(msg)) {
                    BaseConstant.showError(HealthArchivesHealthConditionActivity.this, msg);
                }
            }
        });
    }

}
