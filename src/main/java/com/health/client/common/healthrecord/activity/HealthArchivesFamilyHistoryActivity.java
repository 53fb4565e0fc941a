/*
 * Lists the family-history entries of the health archive. onCreate builds the inherited list
 * views, draws any list the shared HealthArchivesMgr already holds, then requests fresh data. The
 * API_HEALTH_ARCHIVES_FAMILY_HISTORY_INFO_GET reply either rebuilds the list from the manager or
 * shows the error to the user.
 */
package com.health.client.common.healthrecord.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.HealthArchivesMgr;
import com.health.client.common.healthrecord.item.HistoryOfFamilyItem;
import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.archives.FamilyHistoryInfo;

import java.util.ArrayList;
import java.util.List;

public class HealthArchivesFamilyHistoryActivity extends HealthArchivesBaseListActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        share(3, getString(R.string.str_family_history), "");
        HealthArchivesMgr standardFileMgr = BaseEngine.singleton().getHealthArchivesMgr();
        // Drawing the held list first keeps earlier results on screen while the request below is
        // in flight.
        if (standardFileMgr.getFamilyHistoryInfoList()!= null) {
            updateList();
        }
        BaseEngine.singleton().getHealthArchivesMgr().requestHealthArchivesFamilyHistoryInfo();
    }

    public void initViews() {
        initCommonViews();
        titleBar.setTitle(R.string.str_family_history);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver(CommonAPI.API_HEALTH_ARCHIVES_FAMILY_HISTORY_INFO_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Any other message state falls through with no effect.
                if (BaseActivity.isMsgOK(msg)) {
                    updateList();
                } else if (BaseActivity.isMsgError(msg)) {
                    BaseConstant.showError(HealthArchivesFamilyHistoryActivity.this, msg);
                }
            }
        });
    }

    /**
     * Builds one HistoryOfFamilyItem per entry into a new list assigned to mItems, so null or
     * empty data gives zero rows. The first call creates and attaches the adapter, and later calls
     * only notify it of changed data.
     */
    public void updateList() {
        List<FamilyHistoryInfo> list = BaseEngine.singleton().getHealthArchivesMgr().getFamilyHistoryInfoList();
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (list != null && list.size() > 0) {
            for (FamilyHistoryInfo info : list) {
                items.add(new HistoryOfFamilyItem(info,1));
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
}
