/*
 * Lists the special services of the cached anti-aging tree node and sends the list to the
 * anti-aging manager on save. onCreate runs initView, which resolves the patient, plan and menu
 * ids and wires the title bar, before initData requests fresh node data. Each node-data message
 * runs updateList. updateList decodes every tree item's JSON content into service records and
 * turns each record into one row of the shared mItems list. Row views receive mServiceInfoList and
 * can replace it through onItemClick. The save button appends every row's record to that list and
 * passes it to the manager.
 */
package com.health.client.common.antiage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.utils.SharedPreferencesUtil;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.antiAging.AntiAgingItem;
import com.health.core.domain.antiAging.AntiAgingServiceInfo;
import com.health.core.domain.antiAging.AntiAgingSummary;
import com.health.core.domain.antiAging.AntiAgingTree;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AntiAgingSpecialServiceEditActivity extends BaseListActivity implements SpecialServiceListItemListItemView.OnItemClickListener {
    /**
     * getItemViewType returns these values, and they must stay below the count of 2 that
     * getViewTypeCount reports.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_NO_DATA = 1;

    private AntiAgeMgr mAntiAgeMgr;
    private Adapter mAdapter;
    private AntiAgingInfo mAntiAging_info;
    private boolean infoChange = false;//信息是否有更改，如果有更改，返回前需确认
    private static final String TAG = "AntiAgingSpecialService";
    /**
     * The edit field, preference ids and summary are package-visible. The ids start as empty
     * strings so the isEmpty checks in initView never see null.
     */
    EditText mEtInputAffect;
    String mPatientId = "";
    String mPlanId = "";
    String mMenuId = "";
    private String mHealthSummary;
    /**
     * A fresh empty list is created in initData. onItemClick may replace it, the save click
     * appends to it, and getView hands it to every row.
     */
    List<AntiAgingServiceInfo> mServiceInfoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_aging_special_service_edit);
        initView();
        initData();
    }

    private void initData() {
        mServiceInfoList = new ArrayList<>();
        mAntiAgeMgr = BaseEngine.singleton().getAntiAgeMgr();
        AntiAgingTree antiAgingTree = mAntiAgeMgr.getAntiAgingTreeData();
        // Tree data cached from an earlier request is listed at once. The request below refreshes
        // it through the node-data receiver.
        if (antiAgingTree != null) {
            updateList();
        }
        mAntiAgeMgr.requestAntiAgingProgramNodeData(mPlanId, mMenuId, mPatientId);
    }

    /**
     * 更新列表
     */
    private void updateList() {
        List<BaseItem> itemList = new ArrayList<>();

        AntiAgeMgr antiAgeMgr = BaseEngine.singleton().getAntiAgeMgr();
        AntiAgingTree antiAgingTreeData = antiAgeMgr.getAntiAgingTreeData();
        List<AntiAgingItem> itemList1 = antiAgingTreeData.getItemList();
        List<AntiAgingServiceInfo> serviceInfoList = new ArrayList<>();
        // The TypeToken keeps the generic ArrayList<AntiAgingServiceInfo> type, so Gson builds
        // typed elements instead of maps.
        Type type = new TypeToken<ArrayList<AntiAgingServiceInfo>>() {
        }.getType();
        if (itemList1 != null && itemList1.size() > 0) {
            for (int i = 0; i < itemList1.size(); i++) {
                AntiAgingItem agingItem = itemList1.get(i);
                // Each item's content is parsed as a JSON array. Null or empty content makes Gson
                // return null and is skipped. Malformed JSON throws from Gson and is not caught
                // here.
                List<AntiAgingServiceInfo> infos = new Gson().fromJson(agingItem.getContent(), type);
                if (infos != null) {
                    // Records from all items are merged in order. For example, items holding 2 and
                    // 3 entries give 5 records.
                    serviceInfoList.addAll(infos);
                }
            }
        }
        if (serviceInfoList != null && serviceInfoList.size() > 0) {
            for (int j = 0; j < serviceInfoList.size(); j++) {
                AntiAgingServiceInfo antiAgingServiceInfo = serviceInfoList.get(j);
                // Each record becomes a row of type 0 (TYPE_TITLE). This method builds no
                // TYPE_NO_DATA rows.
                SpecialServiceListItem item = new SpecialServiceListItem(antiAgingServiceInfo, 0);
                itemList.add(item);
            }
        }

        // Replaces the list that BaseListActivity and the inner Adapter share. The adapter is
        // attached once and then only notified.
        mItems = itemList;

        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(List<AntiAgingServiceInfo> serviceInfoList) {
        // The row view supplies the list to use. The next save appends to this list and sends it.
        mServiceInfoList = serviceInfoList;
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }


    private void initView() {
        mPatientId = SharedPreferencesUtil.getString(this, "patient_id", "patient_id", "");
        mPlanId = SharedPreferencesUtil.getString(this, "plan_id", "plan_id", "");

        Intent intent = getIntent();
        mMenuId = intent.getStringExtra("antiAgingTreeId");
        mHealthSummary = intent.getStringExtra("healthSummary");
        mAntiAging_info = (AntiAgingInfo) intent.getSerializableExtra("AntiAging_Info");//特需服务
        // Both ids are taken from the extra together when either stored preference id is empty.
        if(mAntiAging_info != null) {
            if ((mPatientId.isEmpty()) || (mPlanId.isEmpty())) {
                mPatientId = mAntiAging_info.getUserId();
                mPlanId = mAntiAging_info.getId();
            }
        }

        mListView = (ListView) findViewById(R.id.listView);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_special_service);
        titleBar.setLeftTool(1);

        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                // When infoChange is set, leaving requires confirmation through listenerBack.
                // Otherwise the screen closes directly.
                if (infoChange) {
                    AlertDialog backDialog = new AlertDialog.Builder(AntiAgingSpecialServiceEditActivity.this).create();
                    backDialog.setMessage("\r\n内容已更改,是否放弃\r\n");
                    backDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm), listenerBack);
                    backDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), listenerBack);
                    backDialog.show();
                } else {
                    finish();
                }
            }
        });

        AntiAgingSummary antiAgingSummary = new AntiAgingSummary();

        //加载保存按钮
        TextView tvSave = (TextView) titleBar.setRightTool(2);
        tvSave.setText(R.string.save);
        tvSave.setPadding(10, 20, 20, 10);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row's record is appended to whatever mServiceInfoList already holds. The
                // list sent is therefore its earlier entries followed by one entry per row.
                for (int i = 0; i < mItems.size(); i++) {
                    SpecialServiceListItem item = (SpecialServiceListItem) mItems.get(i);
                    AntiAgingServiceInfo antiAgingServiceInfo = item.mAntiAgingServiceInfo;
                    mServiceInfoList.add(antiAgingServiceInfo);
                }
                // The result is not awaited. The API_ANTI_AGING_PLAN_SERVICE_UPDATE receiver
                // handles the server reply.
                BaseEngine.singleton().getAntiAgeMgr()
                        .updateAntiAgingProgramService(mServiceInfoList);
                // RESULT_OK reports to a caller that started this screen for a result that a save
                // was sent.
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();

        // 抗衰节点数据
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_NODE_DATA_SHOW,
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        // On success the rows are rebuilt from the refreshed tree. On failure a
                        // tip with empty text is shown.
                        if (isMsgOK(msg)) {
                            updateList();
                        } else {
                            BaseConstant.showTipInfo(AntiAgingSpecialServiceEditActivity.this, "");
                        }
                    }
                });

        //响应保存
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_SERVICE_UPDATE,
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        // Defaults to null, which String.valueOf logs as "null" when the update
                        // fails.
                        String error_code = msg.getData().getString(
                                "error_code", null);
                        if (isMsgOK(msg)) {
                            BaseConstant.showTipInfo(AntiAgingSpecialServiceEditActivity.this, R.string.save_success);
                        } else {
                            Log.d(TAG, String.valueOf(error_code));
                        }
                    }
                });

    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View container, int type, String imageUrl,
                                 int count, final Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View container, int type,
                                  String avatarSavedPath, Bitmap avatarBmp) {

    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    class Adapter extends BaseAdapter {
        private Context mContext;

        public Adapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // An index out of range, or a null list, yields null instead of throwing.
            return mItems != null && position >= 0 && position < mItems.size() ? mItems
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            // The value is the row's stored type, which updateList always sets to TYPE_TITLE.
            return item.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            BaseItem item = (BaseItem) getItem(position);
            if (item != null) {
                // A layout is inflated only when no recycled view is offered, and each row type
                // has its own layout.
                if (convertView == null) {
                    if (item.type == TYPE_TITLE) {
                        v = LayoutInflater.from(mContext).inflate(
                                R.layout.item_special_service_name, parent, false);
                    } else if (item.type == TYPE_NO_DATA) {
                        v = LayoutInflater.from(mContext).inflate(
                                R.layout.list_item_no_data, parent, false);
                    }
                } else {
                    v = convertView;
                }

                // The cast needs the root of the service-name layout to be a
                // SpecialServiceListItemListItemView. Each row gets its item and the shared
                // service list.
                if (item.type == TYPE_TITLE) {
                    SpecialServiceListItem serviceListItem = (SpecialServiceListItem) item;
                    ((SpecialServiceListItemListItemView) v)
                            .setInfo(serviceListItem, mServiceInfoList);
                }
            }
            return v;

        }
    }

    private DialogInterface.OnClickListener listenerBack;
}
