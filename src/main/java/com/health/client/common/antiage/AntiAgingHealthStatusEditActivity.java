/*
 * Shows and edits a health-status summary for one anti-aging plan menu. The list comes from the
 * anti-aging manager's tree data: each item's JSON content is parsed into archive entries. It is
 * drawn once from whatever the manager already holds, then again when the node-data message
 * answers the request sent in initData. A footer text field holds the summary; saving sends it
 * through the manager, and the summary-update message reports the outcome, may broadcast a
 * process-state change, and closes the screen. Edits set a flag that makes back navigation ask
 * before discarding them.
 */
package com.health.client.common.antiage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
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
import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.utils.SharedPreferencesUtil;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.antiAging.AntiAgingItem;
import com.health.core.domain.antiAging.AntiAgingSummary;
import com.health.core.domain.antiAging.AntiAgingTree;
import com.health.core.domain.archives.ArchivesInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AntiAgingHealthStatusEditActivity extends BaseListActivity {
    private static final String TAG = "HealthStatusEdit";
    public final static int TYPE_TITLE = 0; // title
    public final static int TYPE_CONTENT = 1; // content
    public final static int TYPE_NO_DATA = 2; // no data ,list null;
    private Adapter mAdapter;
    /**
     * Set by the text watcher on any edit after setup; both back paths check it to decide between
     * a confirmation dialog and an immediate finish.
     */
    private boolean infoChange = false;
    private AntiAgeMgr mAntiAgeMgr;
    private String mHealthSummary;
    private AntiAgingInfo mAntiAging_info;
    EditText mEtInputAffect;

    String mPatientId = "";
    String mPlanId = "";
    String mMenuId = "";
    private boolean isFromIM = false;

    /**
     * Shared by both discard dialogs: only the positive button finishes the activity, while the
     * negative button leaves the dialog's default dismissal and keeps the user on the screen.
     */
    private DialogInterface.OnClickListener listenerBack = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    finish();

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_aging_health_status_edit);

        initView();
        initData();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listView);
        // The stored patient id comes first; the intent's plan info below replaces it only when
        // this or the plan id is empty.
        mPatientId = SharedPreferencesUtil.getString(this, "patient_id", "patient_id", "");

        Intent extra = getIntent();
        boolean isShowFoot = extra.getBooleanExtra("isShowFoot", true);
        isFromIM = extra.getBooleanExtra("isfromIM", false);
        mMenuId = extra.getStringExtra("extra_menu_id");
        mPlanId = extra.getStringExtra("extra_plan_id");
        mHealthSummary = extra.getStringExtra("health_Summary");
        mAntiAging_info = (AntiAgingInfo) extra.getSerializableExtra("AntiAging_Info");
        // When either id is missing, both are taken from the passed plan info, so a non-empty
        // stored patient id is replaced too.
        if (mAntiAging_info != null && (TextUtils.isEmpty(mPatientId) || TextUtils.isEmpty(mPlanId))) {
            mPatientId = mAntiAging_info.getUserId();
            mPlanId = mAntiAging_info.getId();
        }
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TextView tvSave = (TextView) titleBar.setRightTool(2);
        tvSave.setText("");
        // The footer field is inflated even when it is not added to the list, so later code can
        // always read and set mEtInputAffect without a null check.
        View bottomView = LayoutInflater.from(this).inflate(R.layout.input_doctor_suggest_item, null);
        mEtInputAffect = (EditText) bottomView.findViewById(R.id.et_affect_content);
        if (isShowFoot) {
            mListView.addFooterView(bottomView);
            tvSave.setText(R.string.save);
        }
        // An empty or absent summary extra shows the none placeholder string, which is then what a
        // save would submit unless the user edits it.
        if (!TextUtils.isEmpty(mHealthSummary)) {
            mEtInputAffect.setText(mHealthSummary);
        } else {
            mEtInputAffect.setText(getString(R.string.str_none));
        }
        // Opened from IM, the field cannot take focus and the save label is blanked, so the screen
        // only displays the summary.
        if (isFromIM) {
            mEtInputAffect.setFocusable(false);
            mEtInputAffect.setFocusableInTouchMode(false);
            tvSave.setText("");
        } else {
            mEtInputAffect.setFocusableInTouchMode(true);
            mEtInputAffect.setFocusable(true);
            mEtInputAffect.requestFocus();
        }
        // The watcher is attached after the initial setText calls, so filling in the starting text
        // does not mark the content as changed.
        mEtInputAffect.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // 判断病历描述内容是否有更改
                infoChange = true;
            }
        });

        titleBar.setTitle(R.string.str_health_condition);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                if (infoChange) {
                    AlertDialog backDialog = new AlertDialog.Builder(
                            AntiAgingHealthStatusEditActivity.this).create();
                    backDialog.setMessage("\r\n内容已更改,是否放弃\r\n");
                    backDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.confirm), listenerBack);
                    backDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.cancel), listenerBack);
                    backDialog.show();
                } else {
                    finish();
                }
            }
        });

        // One summary object is created here and refilled on each save click, so repeated clicks
        // resend the same instance with the latest text.
        final AntiAgingSummary agingSummary = new AntiAgingSummary();
        tvSave.setPadding(10, 20, 20, 10);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = mEtInputAffect.getText().toString();
                // Only a fully empty field is rejected; whitespace-only text passes this check and
                // is saved.
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(AntiAgingHealthStatusEditActivity.this, "输入内容为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                agingSummary.setMenuId(mMenuId);
                agingSummary.setPlanId(mPlanId);
                agingSummary.setSummary(s);
                // The save is asynchronous: the result is handled by the
                // API_ANTI_AGING_PLAN_SUMMARY_UPDATE receiver, which closes the screen. RESULT_OK
                // is set before that reply arrives.
                BaseEngine.singleton().getAntiAgeMgr().updateAntiAgingProgram(agingSummary);
                setResult(RESULT_OK);
            }
        });
    }


    private void initData() {
        mAntiAgeMgr = BaseEngine.singleton().getAntiAgeMgr();

        // Cached tree data is shown at once if present, and fresh node data is requested
        // regardless; its reply triggers updateList through the registered receiver.
        AntiAgingTree antiAgingTreeData = mAntiAgeMgr.getAntiAgingTreeData();
        if (antiAgingTreeData != null) {
            updateList();
        }
        mAntiAgeMgr.requestAntiAgingProgramNodeData(mPlanId, mMenuId, mPatientId);
    }

    /**
     * Expects the manager to hold tree data. Each item's content is a JSON array of archive
     * entries, and these are flattened into one title-type row per entry, numbered in order. For
     * example, items holding 2 and 3 entries give rows indexed 0 to 4.
     */
    private void updateList() {
        List<BaseItem> items = new ArrayList<BaseItem>();
        AntiAgeMgr antiAgeMgr = (AntiAgeMgr) BaseEngine.singleton().getAntiAgeMgr();
        AntiAgingTree antiAgingTreeData = antiAgeMgr.getAntiAgingTreeData();
        List<AntiAgingItem> antiAgingItemList = antiAgingTreeData.getItemList();
        List<ArchivesInfo> archivesInfoList = new ArrayList<>();
        Type type = new TypeToken<ArrayList<ArchivesInfo>>() {
        }.getType();
        if (antiAgingItemList != null && antiAgingItemList.size() > 0) {
            for (int i = 0; i < antiAgingItemList.size(); i++) {
                AntiAgingItem antiAgingItem = antiAgingItemList.get(i);
                // A content that parses to null is skipped, so items without entries add no rows.
                List<ArchivesInfo> itemInfoList = new Gson().fromJson(antiAgingItem.getContent(), type);
                if (itemInfoList != null) {
                    archivesInfoList.addAll(itemInfoList);
                }
            }
        }
        if (archivesInfoList != null && archivesInfoList.size() > 0) {
            for (int i = 0; i < archivesInfoList.size(); i++) {
                ArchivesInfo archivesInfo = archivesInfoList.get(i);
                DiseaseStatusListItem diseaseStatusItem = new DiseaseStatusListItem(archivesInfo, TYPE_TITLE, i);
                items.add(diseaseStatusItem);
            }
        }

        // The adapter reads mItems directly, so replacing the list and then notifying is enough to
        // refresh an existing adapter.
        mItems = items;
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View view, int itemType, String imageId, int viewType, Bitmap bitmap) {


    }

    @Override
    protected void onAvatarLoaded(View view, int itemType, String userId, Bitmap bm) {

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
            // Out-of-range positions or a null list give null, and getView then returns a null
            // view for that position.
            return mItems != null && position >= 0 && position < mItems.size() ? mItems
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;

        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * Returns each row's own type code, taken from its item rather than computed here.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            BaseItem item = (BaseItem) getItem(position);

            if (item != null) {
                // A new view is inflated only for title and no-data rows; any recycled view is
                // reused as it is, without checking its layout.
                if (convertView == null) {
                    if (item.type == TYPE_TITLE) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.item_layout, parent, false);
                    } else if (item.type == TYPE_NO_DATA) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_no_data, parent, false);
                    }
                } else {
                    view = convertView;
                }

                // Title rows are bound by casting the row view to DiseaseStatusListItemView, so
                // item_layout must inflate that class at its root.
                if (item.type == TYPE_TITLE) {
                    DiseaseStatusListItem mPatientItem = (DiseaseStatusListItem) item;
                    final DiseaseStatusListItemView mDiseaseStatusListItemView = (DiseaseStatusListItemView) view;
                    mDiseaseStatusListItemView.setInfo(mPatientItem);
                }
            }
            return view;
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // Reply to the node-data request: success rebuilds the list from the manager's refreshed
        // tree, while failure only shows a tip.
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_NODE_DATA_SHOW, new BaseMsgLooper.OnMsgListener() {

            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {

                    updateList();
                } else {

                    BaseConstant.showTipInfo(AntiAgingHealthStatusEditActivity.this, "");
                }
            }
        });
        // Reply to a summary save. The activity finishes after success or failure, so a failed
        // save also closes the screen after the toast.
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_SUMMARY_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errorCode = msg.getData().getString("error_code", null);
                if (isMsgOK(msg)) {
                    BaseConstant.showTipInfo(AntiAgingHealthStatusEditActivity.this,
                            R.string.save_success);
                    // Only when the client type is 1 and plan info was passed is the plan's status
                    // checked, and it must be a decimal integer string. Statuses 2, 3 and 4
                    // inclusive trigger a broadcast with state code "2"; for example, status 3
                    // broadcasts and status 5 does not.
                    if (BaseConfig.APP_CLIENT_TYPE == 1 && mAntiAging_info != null) {
                        int status = Integer.parseInt(mAntiAging_info.getStatus());
                        if (status >= 2 && status <= 4) {
                            sendMessage(mAntiAging_info, "2");
                        }
                    }
                } else {
                    Log.d("HealthStatusEdit", String.valueOf(errorCode));
                    Toast.makeText(AntiAgingHealthStatusEditActivity.this, "保存不成功", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }

    /**
     * Broadcasts the plan info with the given state code under a fixed action, for any receiver
     * registered for that action.
     */
    private void sendMessage(AntiAgingInfo antiAgingInfo, String procecssStateCodeEdit) {
        Intent intent = new Intent();
        intent.setAction("action.anti_aging_process_doctor");
        intent.putExtra("data", antiAgingInfo);
        intent.putExtra("process_state_code", procecssStateCodeEdit);
        sendBroadcast(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of the back key acts, so holding the key does not open several
        // dialogs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getRepeatCount() == 0)) {
            if (infoChange) {
                AlertDialog backdialog = new AlertDialog.Builder(this)
                        .create();
                backdialog.setMessage("\r\n内容已更改,是否放弃\r\n");
                backdialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getResources().getString(R.string.confirm),
                        listenerBack);
                backdialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getResources().getString(R.string.cancel),
                        listenerBack);
                backdialog.show();
            } else {
                finish();
            }
        }
        // Every key event is reported as handled, including keys other than back, so none reach
        // the default handling.
        return true;
    }


}
