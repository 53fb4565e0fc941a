/*
 * Shows and edits one menses node of an anti-aging plan: a list of record rows and HTML rows, plus
 * an optional footer where a summary is typed and saved. initView reads the intent and preferences
 * into the id fields and wires the title bar, and it must run before initData, which uses those
 * ids. initData draws any tree data the shared AntiAgeMgr already holds, then asks it for fresh
 * node data. Replies come back as looper messages: node data redraws the list, and a summary
 * update closes the screen on success. infoChange records edits so that Back can ask before
 * discarding them.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.health.core.domain.antiAging.AntiAgingSummary;
import com.health.core.domain.antiAging.AntiAgingTree;

import java.util.ArrayList;
import java.util.List;

public class AntiAgingMensesEditActivity extends BaseListActivity {
    /**
     * Tag for the log line written when a summary save fails.
     */
    private static final String TAG = "MensesEditActivity";
    private String mPatientId;
    private String mPlanId;
    private String mMenuId;
    private String mHealthSummary;

    /**
     * Plan info passed in the intent; used only to fill in the patient and plan ids when they are
     * missing.
     */
    private AntiAgingInfo mAntiAging_info;


    private EditText mEtInputAffect;

    private AntiAgeMgr mAntiAgeMgr;



    /**
     * Constant names are matched exactly, by name(), against AntiAgingItem.getType(), so a type
     * string must read exactly "URI" or "List" for its row to appear.
     */
    enum TYPE_ITEM {
        URI,
        List
    }

    private Adapter mAdapter;

    /**
     * TYPE_HTML and TYPE_RECORD also serve as adapter view types, so they must stay within 0 to
     * getViewTypeCount() - 1, which is 0 to 1.
     */
    public static final int TYPE_HTML = 0;
    public static final int TYPE_RECORD = 1;
    /**
     * Set by the text watcher on any edit and never cleared; read by the back handler.
     */
    private boolean infoChange;
    /**
     * Shared by both dialog buttons, but only the positive (confirm) button finishes; the negative
     * button does nothing beyond closing the dialog.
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
     * Whether the summary footer and the save label are shown; the intent default is true.
     */
    boolean isShowFoot;
    private boolean isFromIM = false;

    /**
     * No local cache and no image or avatar handling here; the list rows draw themselves through
     * setInfo.
     */
    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected void onImageLoaded(View convertView, int type, String uri, int where, Bitmap bmp) {
    }

    @Override
    protected void onAvatarLoaded(View convertView, int type, String uri, Bitmap bmp) {
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_aging_menses_edit);
        initView();
        initData();
    }

    /**
     * The cached tree is drawn only if present, because updateList reads it without a null check;
     * the request is sent either way, and its reply is handled by the
     * API_ANTI_AGING_PLAN_NODE_DATA_SHOW receiver.
     */
    private void initData() {
        mAntiAgeMgr = BaseEngine.singleton().getAntiAgeMgr();
        AntiAgingTree antiAgingTreeData = mAntiAgeMgr.getAntiAgingTreeData();
        if (antiAgingTreeData != null) {
            updateList();
        }

        mAntiAgeMgr.requestAntiAgingProgramNodeData(mPlanId, mMenuId, mPatientId);
    }

    /**
     * Items whose type is neither List nor URI, and null items, are skipped, so every row's type
     * is 0 or 1. The adapter reads mItems on each call, so swapping the list and calling
     * notifyDataSetChanged is enough after the first build.
     */
    private void updateList() {
        List<BaseItem> items = new ArrayList<BaseItem>();
        AntiAgeMgr antiAgeMgr = BaseEngine.singleton().getAntiAgeMgr();
        AntiAgingTree antiAgingTreeData = antiAgeMgr.getAntiAgingTreeData();
        List<AntiAgingItem> antiAgingTreeItemList = antiAgingTreeData.getItemList();
        if (antiAgingTreeItemList != null && antiAgingTreeItemList.size() > 0) {
            for (int i = 0; i < antiAgingTreeItemList.size(); i++) {
                AntiAgingItem antiAgingItem = antiAgingTreeItemList.get(i);
                if (antiAgingItem != null) {
                    if (antiAgingItem.getType().equals(TYPE_ITEM.List.name())) {
                        MensesListItem mensesListItem = new MensesListItem(antiAgingItem, TYPE_RECORD);
                        items.add(mensesListItem);
                    } else if (antiAgingItem.getType().equals(TYPE_ITEM.URI.name())) {
                        MensesListItem mensesListItem = new MensesListItem(antiAgingItem, TYPE_HTML);
                        items.add(mensesListItem);
                    }
                }
            }

        }
        mItems = items;
        if (mAdapter == null) {
            mAdapter = new Adapter(AntiAgingMensesEditActivity.this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fallback: if either the stored patient id (default "") or the intent plan id is empty, both
     * are replaced from mAntiAging_info. With a stored patient "p1" and no plan extra, for
     * example, the patient becomes the info's user id and the plan becomes the info's id.
     */
    private void initView() {
        mPatientId = SharedPreferencesUtil.getString(AntiAgingMensesEditActivity.this, "patient_id", "patient_id", "");
        mListView = (ListView) findViewById(R.id.listView);
        Intent intent = getIntent();
        mPlanId = intent.getStringExtra("extra_plan_id");
        mMenuId = intent.getStringExtra("extra_menu_id");
        mHealthSummary = intent.getStringExtra("health_Summary");
        isShowFoot = intent.getBooleanExtra("isShowFoot", true);
        isFromIM = intent.getBooleanExtra("isfromIM", false);
        mAntiAging_info = (AntiAgingInfo) intent.getSerializableExtra("AntiAging_Info");
        if (mAntiAging_info != null && (TextUtils.isEmpty(mPatientId) || TextUtils.isEmpty(mPlanId))) {
            mPatientId = mAntiAging_info.getUserId();
            mPlanId = mAntiAging_info.getId();
        }
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TextView tvSave = (TextView) titleBar.setRightTool(2);
        // The save label starts blank and gets its text only when the footer is shown; opening
        // from IM clears it again below.
        tvSave.setText("");
        View bottomView = LayoutInflater.from(this).inflate(R.layout.input_doctor_suggest_item, null);
        mEtInputAffect = (EditText) bottomView.findViewById(R.id.et_affect_content);
        if (isShowFoot) {

            mListView.addFooterView(bottomView);

            tvSave.setText(R.string.save);
        }
        // With no summary passed in, the field is prefilled with the str_none text, so saving
        // without editing submits that text.
        if (!TextUtils.isEmpty(mHealthSummary)) {
            mEtInputAffect.setText(mHealthSummary);
        } else {
            mEtInputAffect.setText(AntiAgingMensesEditActivity.this.getString(R.string.str_none));
        }

        // Opened from IM, the summary is view-only: the field takes no focus and the save label is
        // cleared.
        if (isFromIM) {
            mEtInputAffect.setFocusable(false);
            mEtInputAffect.setFocusableInTouchMode(false);
            tvSave.setText("");
        } else {
            mEtInputAffect.setFocusableInTouchMode(true);
            mEtInputAffect.setFocusable(true);
            mEtInputAffect.requestFocus();
        }


        titleBar.setTitle(getString(R.string.str_menses));
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                if (infoChange) {
                    AlertDialog backDialog = new AlertDialog.Builder(AntiAgingMensesEditActivity.this).create();
                    backDialog.setMessage("\r\n内容已更改,是否放弃\r\n");
                    backDialog.setButton(DialogInterface.BUTTON_POSITIVE, AntiAgingMensesEditActivity.this.getString(R.string.confirm), listenerBack);
                    backDialog.setButton(DialogInterface.BUTTON_NEGATIVE, AntiAgingMensesEditActivity.this.getString(R.string.cancel), listenerBack);
                    backDialog.show();
                } else {
                    finish();
                }
            }
        });

        // One summary object is reused across clicks; each click overwrites its menu id, plan id
        // and text before sending.
        final AntiAgingSummary antiAgingSummary = new AntiAgingSummary();
        tvSave.setPadding(10, 20, 20, 10);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String affectContent = mEtInputAffect.getText().toString();
                // Empty text only shows a toast, and no request is sent; the result of a save
                // arrives at the API_ANTI_AGING_PLAN_SUMMARY_UPDATE receiver.
                if (TextUtils.isEmpty(affectContent)) {
                    Toast.makeText(AntiAgingMensesEditActivity.this, "输入内容为空", Toast.LENGTH_SHORT).show();
                } else {
                    antiAgingSummary.setMenuId(mMenuId);
                    antiAgingSummary.setPlanId(mPlanId);
                    antiAgingSummary.setSummary(affectContent);
                    BaseEngine.singleton().getAntiAgeMgr().updateAntiAgingProgram(antiAgingSummary);

                }
            }
        });

        // The watcher is added after the field is prefilled, so the initial setText does not mark
        // the content as changed.
        mEtInputAffect.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                infoChange = true;
            }
        });
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // A successful reply redraws from the manager's tree data; a failure shows an empty tip
        // and leaves the current rows in place.
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_NODE_DATA_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    updateList();
                } else {
                    BaseConstant.showTipInfo(AntiAgingMensesEditActivity.this, "");
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_SUMMARY_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // error_code is only logged; it shows as "null" when the reply has none.
                String errorCode = msg.getData().getString("error_code", null);
                if (isMsgOK(msg)) {
                    BaseConstant.showTipInfo(AntiAgingMensesEditActivity.this, R.string.save_success);
                    // RESULT_OK lets the caller know the summary was saved before this screen
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Log.d(TAG, String.valueOf(errorCode));
                    BaseConstant.showError(AntiAgingMensesEditActivity.this, msg);
                }
            }
        });
    }

    /**
     * Adapter over the activity's mItems. The footer is added to the ListView, not to this
     * adapter, so these positions cover only the menses rows.
     */
    class Adapter extends BaseAdapter {
        private Context mContext;

        public Adapter(Context context) {
            mContext = context;
        }

        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two layouts, HTML and record; the ListView hands back a recycled convertView only
            // for the same type, which keeps the casts in getView matching.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            // The row's type (0 or 1) is its view type.
            return item.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            BaseItem item = (BaseItem) getItem(position);
            if (item != null) {
                // A new row is inflated only when no recycled view is given; otherwise the
                // recycled one is rebound with the current item.
                if (convertView == null) {
                    if (item.type == TYPE_HTML) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.item_html_layout, parent, false);
                    } else if (item.type == TYPE_RECORD) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.item_list_menses, parent, false);
                    }
                } else {
                    view = convertView;
                }

                MensesListItem mensesListItem = (MensesListItem) item;
                if (item.type == TYPE_HTML) {
                    // This cast needs the root of item_html_layout to be a MensesListHtmlItemView,
                    // just as item_list_menses must be a MensesListItemView below.
                    MensesListHtmlItemView mensesListHtmlItemView = (MensesListHtmlItemView) view;
                    mensesListHtmlItemView.setInfo(mensesListItem);
                } else if (item.type == TYPE_RECORD) {
                    MensesListItemView mensesListItemView = (MensesListItemView) view;
                    mensesListItemView.setInfo(mensesListItem);
                }

            }
            // Null only when the position has no item.
            return view;
        }
    }
}
