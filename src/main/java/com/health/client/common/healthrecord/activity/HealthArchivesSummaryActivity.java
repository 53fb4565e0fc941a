/*
 * Shows a single text block for an archive section. The intent's "data" extra supplies the title
 * and its "value" extra is displayed at once. A request for the newest archives info then follows,
 * and its reply swaps in the health summary when one exists.
 */
package com.health.client.common.healthrecord.activity;

import android.content.Intent;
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
import com.health.core.domain.archives.ArchivesInfo;

public class HealthArchivesSummaryActivity extends HealthArchivesBaseActivity {

    private TextView mtvValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_info);

        initViews();
        share(3, archivesTitle, "");

        // The reply is handled in onRegisterMsgReceiver; until it arrives, the intent-supplied
        // text is what the user sees.
        BaseEngine.singleton().getHealthArchivesMgr().requestHealthArchivesInfoNewst();
    }

    private void initViews() {
        Intent intent = getIntent();
        archivesTitle = intent.getStringExtra("data");
        String value = intent.getStringExtra("value");

        // title

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(archivesTitle);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        mtvValue = (TextView) findViewById(R.id.tv_value);
        mtvValue.setText(value);
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver(CommonAPI.API_HEALTH_ARCHIVES_INFO_NEWEST_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {

                if (BaseActivity.isMsgOK(msg)) {
                    setInfo();
                } else if (BaseActivity.isMsgError(msg)) {
                    BaseConstant.showError(HealthArchivesSummaryActivity.this, msg);
                }
            }
        });
    }

    private void setInfo() {
        ArchivesInfo archivesInfo = BaseEngine.singleton().getHealthArchivesMgr().getArchivesInfo();
        // A missing or empty summary keeps the intent-supplied text instead of clearing it.
        if (archivesInfo != null && !TextUtils.isEmpty(archivesInfo.getHealthSummary())) {
            mtvValue.setText(archivesInfo.getHealthSummary());
        }

    }

}
