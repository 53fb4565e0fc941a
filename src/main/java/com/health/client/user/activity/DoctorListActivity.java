/*
 * Lists doctors with pull-to-refresh and a search header. On creation it reads the cached list for
 * cache type 0 from the DoctorMgr held by the PTEngine singleton. An empty cache starts a request
 * and otherwise fills the list at once. Request results arrive as a "/doctor/show" message, which
 * resets mState to 0 and refreshes the list on success. Refresh and load-more act only while
 * mState is 0. A RESULT_OK from search or selection closes this screen with RESULT_OK.
 */
package com.health.client.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.BaseItem;
import com.health.client.common.view.RefreshableView;
import com.health.client.common.view.TitleBar;
import com.health.client.user.DoctorListBaseActivity;
import com.health.client.user.R;
import com.health.client.user.engine.DoctorMgr;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.doctor.DoctorInfo;

import java.util.List;

public class DoctorListActivity extends DoctorListBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_list);
        initViews();

        DoctorMgr doctorMgr = PTEngine.singleton().getDoctorMgr();
        List<DoctorInfo> list = doctorMgr.getDoctorList(getCacheType());
        // A null or empty cache shows state 1 and asks DoctorMgr for the list. Otherwise the
        // cached entries are shown right away with state 0.
        if (list == null || list.isEmpty()) {
            setState(1, false, true);
            doctorMgr.requestDoctorList();
        } else {
            updateList();
            setState(0, false, false);
        }
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_search_doctor);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                back();
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setDivider(new ColorDrawable(Color.parseColor("#c8c7cc")));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.search_doctor_list_divider_height));
        mListView.setHeaderDividersEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(parent, view, position, id);
            }
        });

        // Both flags default to false and are stored in fields of the base class.
        isMoreDoctor = getIntent().getBooleanExtra("data", false);
        isFromSelect = getIntent().getBooleanExtra("is_from_select", false);

        setupHead();
    }


    private void setupHead() {
        // The header is inflated without a parent. Its search view opens SearchDoctorActivity with
        // request code 203, which onActivityResult handles.
        View head = LayoutInflater.from(this).inflate(R.layout.doctor_list_head, null);
        View searchView = head.findViewById(R.id.view_search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(DoctorListActivity.this, SearchDoctorActivity.class);
                startActivityForResult(intent, 203);
            }
        });
        // Adding a header shifts ListView positions by one, so positions reaching onListItemClick
        // include the header row.
        mListView.addHeaderView(head);
    }

    @Override
    protected int getCacheType() {
        return 0;
    }


    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/doctor/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The state goes back to 0 before the result is checked, so refresh works again
                // even after a failed request.
                setState(0, false, false);
                if (isMsgOK(msg)) {
                    updateList();
                }
            }
        });
    }


    private void back() {
        finish();
    }


    @Override
    public void onDoRefresh(RefreshableView view) {
        // Refresh runs only from state 0, which keeps a second request from starting while one is
        // in progress. It then switches to state 2 and requests the list again.
        if (mState == 0) {
            setState(2, true, false);
            PTEngine.singleton().getDoctorMgr().requestDoctorList();
        }
    }


    private void onMore() {
        if (mState == 0) {
            setState(3, false, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // The list is scrolled to the bottom when the first visible item plus the visible count
        // equals the total. Load-more then needs state 0 and a non-null last item whose type is 1.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (mState == 0) {
                List<BaseItem> data = mItems;
                if (data != null && data.size() > 0) {
                    BaseItem item = data.get(data.size() - 1);
                    if (item != null) {
                        if (item.type == 1) {
                            onMore();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A RESULT_OK for request code 201 or 203 is passed up to the caller and this screen
            // closes. Other codes and results are ignored.
            if (requestCode == 201 || requestCode == 203) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
