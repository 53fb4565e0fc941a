/*
 * Hub for the user's doctors. It shows the health manager's name from the doctor manager's cached
 * info, asks for fresh info on create, and redraws when a successful /doctor/assistant/get message
 * arrives. Taps open the manager's details, message history, expert team or consultation list.
 */
package com.health.client.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.Constant;
import com.health.core.domain.doctor.DoctorInfo;

/**
 * 我的医生: 我的健康管家、我的专家团队、我的咨询
 */
public class MyExpertActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the manager name; showManager sets it at creation and again after each successful
     * update.
     */
    private TextView mTvManagerName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_expert);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.core_my_expert_title);
        titleBar.setLeftTool(TitleBar.TOOL_BACK);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        mTvManagerName = (TextView) findViewById(R.id.tv_expert_manager_name);
        findViewById(R.id.view_expert_manager).setOnClickListener(this);
        findViewById(R.id.view_expert_history).setOnClickListener(this);
        findViewById(R.id.view_expert_team).setOnClickListener(this);
        findViewById(R.id.view_expert_consult).setOnClickListener(this);

        // Shows whatever is cached, possibly nothing, before the request goes out, so the name
        // updates only when the reply message arrives.
        showManager();
        PTEngine.singleton().getDoctorMgr().requestDoctorInfo();
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/doctor/assistant/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Failed replies are ignored, so the name keeps its previous value.
                if (isMsgOK(msg)) {
                    showManager();
                }
            }
        });
    }

    private void showManager() {
        DoctorInfo info = PTEngine.singleton().getDoctorMgr().getDoctorInfo();
        // A missing info object and a null name both show an empty string.
        mTvManagerName.setText(info != null && info.getName() != null ? info.getName() : "");
    }

    @Override
    public void onClick(View v) {
        // Each of the four rows has its own id; no other view registers this listener.
        int id = v.getId();
        if (id == R.id.view_expert_manager) {
            DoctorInfo info = PTEngine.singleton().getDoctorMgr().getDoctorInfo();
            // With no cached manager a tip is shown and no screen opens.
            if (info == null) {
                Constant.showTipInfo(this, R.string.core_no_health_manager);
                return;
            }
            Intent intent = new Intent(this, DoctorInfoActivity.class);
            // The cached DoctorInfo is handed to the detail screen under the key data.
            intent.putExtra("data", info);
            startActivity(intent);
        } else if (id == R.id.view_expert_history) {
            startActivity(new Intent(this, HistoryMessageActivity.class));
        } else if (id == R.id.view_expert_team) {
            startActivity(new Intent(this, MyProficientTeamActivity.class));
        } else if (id == R.id.view_expert_consult) {
            startActivity(new Intent(this, HistoryConversationListActivity.class));
        }
    }
}
