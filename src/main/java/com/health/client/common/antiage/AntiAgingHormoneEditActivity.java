/*
 * Shows hormone test records from the anti-aging manager as a list with two records per row, and
 * lets the user edit and save a text summary for one plan menu. On create it reads the patient,
 * plan and menu ids from preferences and the launching intent. It shows any tree the manager
 * already holds, then requests fresh node data; the reply message rebuilds the list. Saving sends
 * an AntiAgingSummary through the manager, and the update reply shows a tip or an error before
 * finishing. A text watcher sets infoChange so that leaving asks before dropping edits.
 */
package com.health.client.common.antiage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.RecordDataItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.utils.SharedPreferencesUtil;
import com.health.client.common.view.MainListInfoItemView;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.antiAging.AntiAgingItem;
import com.health.core.domain.antiAging.AntiAgingSummary;
import com.health.core.domain.antiAging.AntiAgingTree;
import com.health.core.domain.record.Record;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 荷尔蒙编辑页面
 */
public class AntiAgingHormoneEditActivity extends BaseListActivity {

    private final static String TAG = "AntiAgingHormone";

    /**
     * 记录
     */
    public static final int TYPE_LIST_RECORD = 0;

    /**
     * Created lazily by updateList the first time data arrives; later rebuilds only call
     * notifyDataSetChanged on it.
     */
    public Adapter mAdapter;

    private AntiAgingInfo mAntiAgingInfo;

    private AntiAgeMgr mAntiAgeMgr;

    private String mPatientId;

    private RecyclerView mRecyclerView;

    private EditText mEtInputAffect;

    /**
     * Comes from the "extra_plan_id" extra, or from mAntiAgingInfo's id when that extra is empty.
     */
    private String mPlanId;
    private String mMenuId;

    /**
     * When true the editor is made unfocusable and the save label is blanked, so the screen acts
     * as read-only.
     */
    private boolean isFromIM = false;

    /**
     * Set only by afterTextChanged and never cleared; it decides whether back asks for
     * confirmation.
     */
    private boolean infoChange;

    /**
     * Summary text passed in by the caller; it prefills the editor.
     */
    String mHormoneSummary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_aging_hormone_edit);
        initView();
        initData();
    }

    /**
     * Shows any tree the manager already holds, then always requests node data; when the
     * API_ANTI_AGING_PLAN_NODE_DATA_SHOW reply succeeds, updateList runs again with the new tree.
     */
    private void initData() {
        mAntiAgeMgr = BaseEngine.singleton().getAntiAgeMgr();
        AntiAgingTree antiAgingTree = null;
        antiAgingTree = mAntiAgeMgr.getAntiAgingTreeData();
        if (antiAgingTree != null) {
            updateList();
        }
        mAntiAgeMgr.requestAntiAgingProgramNodeData(mPlanId, mMenuId, mPatientId);
    }

    /**
     * Needs a non-null tree from the manager, since getItemList is called on it directly. Each
     * call builds a fresh list and replaces mItems, so rows never pile up across refreshes.
     */
    private void updateList() {
        List<BaseItem> items = new ArrayList<>();
        AntiAgeMgr antiAgeMgr = BaseEngine.singleton().getAntiAgeMgr();
        AntiAgingTree antiAgingTree = antiAgeMgr.getAntiAgingTreeData();
        List<AntiAgingItem> antiAgingItems = antiAgingTree.getItemList();
        setRecordListData(items,antiAgingItems);
        mItems = items;

        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Both branches pass false, false, so the empty view stays hidden whether or not there are
        // rows.
        if (mItems == null || mItems.size() <= 0) {
            setEmptyVisible(false, false);
        } else {
            setEmptyVisible(false, false);
        }
    }

    private void initView() {

        // Default patient id from preferences; it can be replaced below by the id carried in
        // mAntiAgingInfo.
        mPatientId = SharedPreferencesUtil.getString(this, "patient_id", "patient_id", "");

        mListView = (ListView) findViewById(R.id.list);
        Intent intentFromAntiHome = getIntent();
        mHormoneSummary =  intentFromAntiHome.getStringExtra("health_Summary");
        mPlanId = intentFromAntiHome.getStringExtra("extra_plan_id");
        mMenuId = intentFromAntiHome.getStringExtra("extra_menu_id");
        isFromIM = intentFromAntiHome.getBooleanExtra("isfromIM", false);
        mAntiAgingInfo = (AntiAgingInfo) intentFromAntiHome.getSerializableExtra("AntiAging_Info");
        // Only when no plan id extra was given do both the patient id and the plan id come from
        // the passed info.
        if (mAntiAgingInfo != null && TextUtils.isEmpty(mPlanId)) {
            mPatientId = mAntiAgingInfo.getUserId();
            mPlanId = mAntiAgingInfo.getId();
        }
        mEtInputAffect = (EditText) findViewById(R.id.et_affect_content);
        // The cursor goes to the end of the prefilled summary; with no summary the editor shows
        // the str_none text instead.
        if (!TextUtils.isEmpty(mHormoneSummary)) {
            mEtInputAffect.setText(mHormoneSummary);
            mEtInputAffect.setSelection(mHormoneSummary.length());
        }
        else
            mEtInputAffect.setText(getString(R.string.str_none));
        final TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.str_hormone_data));
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                // Same confirm-or-finish rule as onKeyDown, so the title-bar back and the hardware
                // back behave alike.
                if (infoChange) {
                    AlertDialog backDialog = new AlertDialog.Builder(AntiAgingHormoneEditActivity.this).create();
                    backDialog.setMessage("\r\n内容已更改,是否放弃\r\n");
                    backDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm), listenerBack);
                    backDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), listenerBack);
                    backDialog.show();
                } else
                    finish();
            }
        });
        // One summary object is captured by the save listener and refilled on each click.
        final AntiAgingSummary agingSummary = new AntiAgingSummary();

        TextView tvSave = (TextView) titleBar.setRightTool(2);
        tvSave.setText(R.string.save);
        tvSave.setPadding(10, 20, 20, 10);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String affectContent = mEtInputAffect.getText().toString();

                if (!TextUtils.isEmpty(affectContent)) {
                    agingSummary.setMenuId(mMenuId);
                    agingSummary.setPlanId(mPlanId);
                    agingSummary.setSummary(affectContent);
                    BaseEngine.singleton().getAntiAgeMgr().updateAntiAgingProgram(agingSummary);
                    // The result is set before the server replies; the activity is finished later
                    // by the summary-update handler.
                    setResult(RESULT_OK);
                } else
                    Toast.makeText(AntiAgingHormoneEditActivity.this, "输入内容为空", Toast.LENGTH_SHORT).show();
            }
        });
        if (isFromIM) {
            mEtInputAffect.setFocusable(false);
            mEtInputAffect.setFocusableInTouchMode(false);
            tvSave.setText("");
        } else {
            mEtInputAffect.setFocusableInTouchMode(true);
            mEtInputAffect.setFocusable(true);
            mEtInputAffect.requestFocus();
        }
        // Added after the initial setText calls, so prefilling the editor does not count as a
        // change.
        mEtInputAffect.addTextChangedListener(new TextWatcher() {

            @Override

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                infoChange = true;
            }

        });
    }

    /**
     * 设置item循环数据
     *
     * @param items
     */
    private void setRecordListData(List<BaseItem> items, List<AntiAgingItem> antiAgingItems) {
        // Keeps only items whose type is List and whose content type is Record, and parses each
        // one's JSON content into a Record list. Records are paired into rows: five records give
        // rows (0,1), (2,3) and (4, null).
        RecordDataItem infoItem = null;
        for (int k = 0; k < antiAgingItems.size(); k++) {
            AntiAgingItem item = antiAgingItems.get(k);
            if (item.getType().equals(BaseConstant.TYPE_ITEM.List.name()) && item.getContentType().equals(BaseConstant.TYPE_ITEM.Record.name())){
                String content = item.getContent();
                if (!TextUtils.isEmpty(content)) {
                    Type type = new TypeToken<List<Record>>() {}.getType();
                    List<Record> records = new Gson().fromJson(content, type);
                    // two records per row
                    for (int i = 0; i < records.size(); i++) {
                        Record recordLeft = records.get(i);
                        Record recordRight = null;
                        // This extra increment, together with the loop's own i++, moves i two
                        // places per row; a lone last record gets a null right side.
                        i++;
                        if (i < records.size()) {
                            recordRight = records.get(i);
                        }
                        infoItem = new RecordDataItem(null, recordLeft, recordRight, TYPE_LIST_RECORD);
                        items.add(infoItem);
                    }
                }
            }
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();

        // Reply to the node-data request made in initData; the list is rebuilt only on success.
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_NODE_DATA_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (BaseActivity.isMsgOK(msg)) {
                    updateList();
                }
            }
        });
        // Reply to the save; the activity finishes in both the success and the failure case.
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_SUMMARY_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errCode = msg.getData().getString("error_code", null);
                if (BaseActivity.isMsgOK(msg)) {
                    BaseConstant.showTipInfo(AntiAgingHormoneEditActivity.this, R.string.save_success);
                    // Only on client type 1 with a passed info: the status string is parsed as an
                    // int, and a status from 2 to 4 inclusive, such as "3", sends the broadcast
                    // with state "2".
                    if (BaseConfig.APP_CLIENT_TYPE == 1 && mAntiAgingInfo != null) {
                        int statusCode = Integer.parseInt(mAntiAgingInfo.getStatus());
                        if (statusCode >= 2 && statusCode <= 4) {
                            sendMessage(mAntiAgingInfo, "2");
                        }
                    }

                } else {
                    Log.d(TAG, String.valueOf(errCode));
                    Toast.makeText(AntiAgingHormoneEditActivity.this, "保存不成功", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });

    }

    /**
     * Broadcasts the info and a process state code under the "action.anti_aging_process_doctor"
     * action to any registered receiver.
     */
    private void sendMessage(AntiAgingInfo mAntiAgingInfo, String process_state_code) {
        Intent intent = new Intent();
        intent.setAction("action.anti_aging_process_doctor");
        intent.putExtra("data", mAntiAgingInfo);
        intent.putExtra("process_state_code", process_state_code);
        sendBroadcast(intent);
    }

    /**
     * Shared by both back dialogs: only the positive button finishes, while negative just lets the
     * dialog close.
     */
    private DialogInterface.OnClickListener listenerBack = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    break;
            }
        }
    };

    /**
     * Acts only on the first back key-down (repeat count 0). It returns true for every key, so no
     * key event reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (infoChange) {
                AlertDialog backdialog = new AlertDialog.Builder(this).create();
                backdialog.setMessage("\r\n内容已更改,是否放弃\r\n");
                backdialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), listenerBack);
                backdialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), listenerBack);
                backdialog.show();
            } else
                finish();

        }
        return true;
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View view, int type, String key, int index,
                                 Bitmap bmp) {

    }

    @Override
    protected void onAvatarLoaded(View view, int type, String key, Bitmap bmp) {

    }

    /**
     * Reads the outer activity's mItems directly, so it reflects whatever updateList last stored
     * there.
     */
    class Adapter extends BaseAdapter {

        private Context mContext;

        public Adapter(Context context) {
            mContext = context;
        }

        // To count the number of items
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        // To get the element of each item
        @Override
        public Object getItem(int position) {
            return mItems == null || position < 0 || position >= mItems.size() ? null
                    : mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows built here always use TYPE_LIST_RECORD (0); getViewTypeCount reports 2, so types 0
         * and 1 are the valid range.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }

        @Override
        public int getViewTypeCount() {
            return 1 + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A position with no item returns the recycled view unchanged.
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return convertView;
            }

            // A view is inflated only when none is recycled; the cast below depends on
            // main_list_info_item_anti having a MainListInfoItemView as its root.
            if (convertView == null) {
                switch (item.type) {
                    case TYPE_LIST_RECORD:
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.main_list_info_item_anti, parent, false);
                        break;

                    default:
                        break;
                }
            }

            switch (item.type) {
                case TYPE_LIST_RECORD:
                    RecordDataItem recordDataItem = (RecordDataItem) item;
                    MainListInfoItemView infoItemView = (MainListInfoItemView) convertView;
                    infoItemView.setInfo(recordDataItem);
                    break;

                default:
                    break;
            }

            return convertView;
        }
    }
}
