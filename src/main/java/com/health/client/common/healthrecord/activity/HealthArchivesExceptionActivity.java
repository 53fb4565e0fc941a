/*
 * Shows the abnormal-history entries of the health archive as a scrolling list. On creation it
 * builds the inherited list views and may draw from the shared HealthArchivesMgr before asking the
 * manager for fresh data. The reply arrives as an API_HEALTH_ARCHIVES_ABNORMAL_HISTORY_SHOW
 * message: success rebuilds the list from the manager, and an error is shown to the user. A
 * RESULT_OK with request code 10000 notifies the adapter again.
 */
package com.health.client.common.healthrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.HealthArchivesMgr;
import com.health.client.common.healthrecord.item.HistoryOfExceptionArchivesItem;
import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.archives.ArchivesInfo;

import java.util.ArrayList;
import java.util.List;

public class HealthArchivesExceptionActivity extends HealthArchivesBaseListActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        share(3, getString(R.string.str_exception),
                "");
        HealthArchivesMgr standardFileMgr = BaseEngine.singleton()
                .getHealthArchivesMgr();
        if (standardFileMgr.getFamilyHistoryInfoList() != null) {
            updateList();
        }
        // The request goes out after any early draw, and its answer comes back through the
        // receiver registered in onRegisterMsgReceiver.
        BaseEngine.singleton().getHealthArchivesMgr().requestHealthArchivesAbnormalHistoryShow("");
    }

    public void initViews() {
        initCommonViews();
        titleBar.setTitle(R.string.str_exception);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver(CommonAPI.API_HEALTH_ARCHIVES_ABNORMAL_HISTORY_SHOW,
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        // A message that is neither OK nor an error is ignored.
                        if (BaseActivity.isMsgOK(msg)) {
                            updateList();
                        } else if (BaseActivity.isMsgError(msg)) {
                            BaseConstant.showError(
                                    HealthArchivesExceptionActivity.this, msg);
                        }
                    }
                });
    }

    /**
     * Replaces mItems with a new list holding one HistoryOfExceptionArchivesItem per manager
     * entry, so a null or empty manager list gives zero rows rather than an exception. The adapter
     * is created and attached on the first call only, and later calls just notify it. For example,
     * an early draw followed by the reply attaches the adapter once and notifies it once.
     */
    public void updateList() {
        List<ArchivesInfo> list = BaseEngine.singleton().getHealthArchivesMgr()
                .getExceptionArchivesList();
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (list != null && list.size() > 0) {
            for (ArchivesInfo info : list) {
                items.add(new HistoryOfExceptionArchivesItem(info, 2));
            }
        }
        mItems = items;

        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 10000, the code the edit screen uses when it reopens
        // this list, reaches the adapter. Any other result is ignored.
        if (resultCode == RESULT_OK && requestCode == 10000) {
            if (mAdapter == null) {
                mAdapter = new Adapter(this);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
