/*
 * Shows an editable perimenopause symptom plan as a grouped list, with a footer text box for a
 * summary that can be saved back through AntiAgeMgr. onCreate runs initView, which reads the
 * intent extras and wires up the title bar, footer, back and save handlers. It then runs initData,
 * which shows any cached AntiAgingTree and requests fresh node data. The node-data message
 * receiver rebuilds the rows with updateList. A successful save is reported by the summary-update
 * receiver, which sets RESULT_OK and finishes. Tapping a title row copies its expanded flag onto
 * the rows under it, up to the next title.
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

/**
 * mListView, mItems, registerMsgReceiver and isMsgOK are inherited from the base class; this class
 * fills mItems and gives the base's cache, paging and image hooks null, zero or empty results.
 */
public class AntiAgingPerimenopauseEditActivity extends BaseListActivity {

    public static final String ACTION_NAME = "发送广播";

    private final static String TAG = "PerimenopauseActivity";
    /**
     * These row types also serve as adapter view types, so they must stay in the range 0 to 2 to
     * agree with getViewTypeCount returning 3.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_HTML = 1;
    public static final int TYPE_RECORD = 2;

    private Adapter mAdapter;
    private AntiAgeMgr mAntiAgeMgr;
    private String mPlanId;
    private String mMenuId;
    /**
     * List positions of the rows under the most recently tapped title; it stays null until the
     * first tap and is replaced on each tap.
     */
    private List<Integer> positionList;
    /**
     * Last expanded flag reported by a title row; getView copies it only onto rows listed in
     * positionList.
     */
    private boolean isExpertState = true;
    private String mHealthSummary;
    /**
     * When true the footer is read-only and the save label is cleared.
     */
    private boolean isFromIM = false;
    private String mPatientId;
    private AntiAgingInfo mAntiAging_info;
    private EditText mEtInputAffect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_aging_perimenopause);
        initView();
        initData();
    }

    /**
     * Must run after initView, since the request uses the plan, menu and patient ids read there;
     * the cached tree gives an immediate list and the reply to the request rebuilds it.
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
     * Set by any edit in the footer box; the back button asks for confirmation only while this is
     * true.
     */
    private boolean infoChange;

    /**
     * Flattens the tree into rows: each child node gives a title row carrying its index, then its
     * items. URI items with String content become HTML rows and List items with Record content
     * become record rows; all other items are dropped. The tree must not be null, since its
     * sub-list is read without a check.
     */
    private void updateList() {
        List<BaseItem> items = new ArrayList<BaseItem>();
        AntiAgeMgr antiAgeMgr = BaseEngine.singleton().getAntiAgeMgr();
        AntiAgingTree antiAgingTreeData = antiAgeMgr.getAntiAgingTreeData();
        List<AntiAgingTree> antiAgingTreeSubList = antiAgingTreeData.getSubList();
        if (antiAgingTreeSubList != null && antiAgingTreeSubList.size() > 0) {
            for (int i = 0; i < antiAgingTreeSubList.size(); i++) {
                AntiAgingTree antiAgingTree = antiAgingTreeSubList.get(i);
                antiAgingTree.getName();
                PerimenoListItem mensesListItem = new PerimenoListItem(antiAgingTree, TYPE_TITLE, i);
                items.add(mensesListItem);

                List<AntiAgingItem> itemList = antiAgingTree.getItemList();
                if (itemList != null) {
                    for (int j = 0; j < itemList.size(); j++) {
                        AntiAgingItem antiAgingItem = itemList.get(j);

                        if (antiAgingItem != null) {
                            // Matching compares the item's type strings with enum constant names,
                            // so an item whose type and content type do not form one of the two
                            // pairs yields no row.
                            if (antiAgingItem.getType().equals(TYPE_ITEM.URI.name())) {
                                if (antiAgingItem.getContentType().equals(TYPE_ITEM.String.name())) {
                                    PerimenoListItem perimenoListItem = new PerimenoListItem(antiAgingItem, TYPE_HTML);
                                    items.add(perimenoListItem);
                                }
                            } else if (antiAgingItem.getType().equals(TYPE_ITEM.List.name())) {
                                if (antiAgingItem.getContentType().equals(TYPE_ITEM.Record.name())) {
                                    PerimenoListItem perimenoListItem = new PerimenoListItem(antiAgingItem, TYPE_RECORD);
                                    items.add(perimenoListItem);
                                }
                            }
                        }

                    }

                }
            }
        }
        // mItems is replaced, not edited; the adapter is created once and reads mItems live, so
        // later calls only need a data-change notification.
        mItems = items;
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

    }

    private void initView() {
        mListView = (ListView) this.findViewById(R.id.listView);
        final TitleBar titleBar = (TitleBar) this.findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.str_perimenopause_symptom));
        // The right-hand title tool acts as the save button; its label starts blank and is set to
        // save only when the footer is shown.
        TextView tvSave = (TextView) titleBar.setRightTool(2);
        tvSave.setText("");
        // An empty string is the default when no patient id is stored.
        mPatientId = SharedPreferencesUtil.getString(this, "patient_id", "patient_id", "");

        Intent intent = this.getIntent();
        mPlanId = intent.getStringExtra("extra_plan_id");
        mMenuId = intent.getStringExtra("extra_menu_id");
        mHealthSummary = intent.getStringExtra("health_Summary");
        isFromIM = intent.getBooleanExtra("isfromIM", false);
        mAntiAging_info = (AntiAgingInfo) intent.getSerializableExtra("AntiAging_Info");

        // Ids from the intent's info object are used only if the patient or plan id is still
        // empty, and then both are overwritten together.
        if (mAntiAging_info != null) {
            if (TextUtils.isEmpty(mPatientId) || TextUtils.isEmpty(mPlanId)) {
                mPatientId = mAntiAging_info.getUserId();
                mPlanId = mAntiAging_info.getId();
            }
        }


        boolean isShowFoot = intent.getBooleanExtra("isShowFoot", true);
        // Inflated without a parent, so the edit box exists and is configured even when the footer
        // is not added to the list.
        View bottomView = LayoutInflater.from(this).inflate(R.layout.input_doctor_suggest_item, null);

        mEtInputAffect = (EditText) bottomView.findViewById(R.id.et_affect_content);

        if (isShowFoot) {
            mListView.addFooterView(bottomView);
            tvSave.setText(R.string.save);
        }

        // The text is set before the watcher is attached, so the initial summary or placeholder
        // does not mark the content as changed.
        if (!TextUtils.isEmpty(mHealthSummary)) {
            mEtInputAffect.setText(mHealthSummary);
        } else {
            mEtInputAffect.setText(getString(R.string.str_none));
        }

        // Read-only mode also clears the save label, even if the footer is shown.
        if (isFromIM) {
            mEtInputAffect.setFocusable(false);
            mEtInputAffect.setFocusableInTouchMode(false);
            tvSave.setText("");
        } else {
            mEtInputAffect.setFocusableInTouchMode(true);
            mEtInputAffect.setFocusable(true);
            mEtInputAffect.requestFocus();
        }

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


        // Back either finishes at once or, after edits, shows a dialog asking the user to confirm
        // discarding them.
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                if (infoChange) {
                    String msg = "\r\n内容已更改,是否放弃\r\n";
                    AlertDialog backDialog = new AlertDialog.Builder(AntiAgingPerimenopauseEditActivity.this).create();
                    backDialog.setMessage(msg);
                    String confirm = getString(R.string.confirm);
                    // Both buttons share listenerBack; only the positive one finishes the
                    // activity.
                    backDialog.setButton(DialogInterface.BUTTON_POSITIVE, confirm, listenerBack);
                    String cancel = getString(R.string.cancel);
                    backDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, listenerBack);
                    backDialog.show();
                } else {
                    finish();
                }
            }
        });

        // One summary object is reused for every save tap, and its menu, plan and summary fields
        // are overwritten each time.
        final AntiAgingSummary agingSummary = new AntiAgingSummary();
        tvSave.setPadding(10, 20, 20, 10);
        tvSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String affectContent = mEtInputAffect.getText().toString();
                // Empty text shows a toast and sends nothing.
                if (TextUtils.isEmpty(affectContent)) {
                    Toast.makeText(AntiAgingPerimenopauseEditActivity.this, "输入内容为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                agingSummary.setMenuId(mMenuId);
                agingSummary.setPlanId(mPlanId);
                agingSummary.setSummary(affectContent);
                // The outcome arrives through the API_ANTI_AGING_PLAN_SUMMARY_UPDATE receiver
                // registered below.
                BaseEngine.singleton().getAntiAgeMgr().updateAntiAgingProgram(agingSummary);
            }
        });

    }

    // 获取 ListView 中每个 item 视图（包括看到的和未显示在屏幕上的item）
    public   View getViewByPosition(int pos, ListView listView) {
        // Example: if the first visible position is 5 and there are 4 children, the last is 8.
        // Position 7 maps to child index 2, while position 10 gets a new view built by the adapter
        // that is not attached to the list.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            View view = listView.getAdapter().getView(pos, null, listView);
            return view;
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Dialog handler for the discard prompt: positive finishes and negative just closes the
     * dialog.
     */
    private DialogInterface.OnClickListener listenerBack = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The node-data receiver rebuilds the list from the manager's tree on success; the summary
     * receiver ends the screen on a successful save.
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_NODE_DATA_SHOW, new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    updateList();
                } else {
                    // A failed node request shows a tip with empty text and leaves the current
                    // rows as they are.
                    BaseConstant.showTipInfo(AntiAgingPerimenopauseEditActivity.this, "");
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_SUMMARY_UPDATE, new BaseMsgLooper.OnMsgListener() {
            // 处理抗衰老计划更新的提示
            @Override
            public void onMsg(Message msg) {
                Bundle data = msg.getData();
                // The error code is read only for logging; it defaults to null when absent.
                String error_code = data.getString("error_code", null);

                if (isMsgOK(msg)) {
                    BaseConstant.showTipInfo(AntiAgingPerimenopauseEditActivity.this, R.string.save_success);
                    // The result is set before finish so the calling screen receives RESULT_OK.
                    setResult(RESULT_OK);
                    AntiAgingPerimenopauseEditActivity.this.finish();
                } else {
                    Log.d(TAG, String.valueOf(error_code));
                    BaseConstant.showError(AntiAgingPerimenopauseEditActivity.this, msg);
                }
            }
        });
    }

    /**
     * Reads the outer mItems directly rather than a copy, so changes made by updateList appear
     * after notifyDataSetChanged.
     */
    class Adapter extends BaseAdapter {

        private Context mContext;

        public Adapter(Context context) {
            this.mContext = context;

        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a null list or an out-of-range position instead of throwing.
            return mItems == null || position < 0 || position >= mItems.size() ? null : mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // updateList only creates rows of the three TYPE constants, so the returned value
            // stays within the count given above.
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            final BaseItem item = (BaseItem) getItem(position);
            if (item != null) {
                // A recycled convertView is reused as is; getItemViewType ensures it was inflated
                // for the same row type.
                if (convertView == null) {
                    if (item.type == TYPE_TITLE) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.item_perimenopause_title_layout2, parent, false);
                    } else if (item.type == TYPE_HTML) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.item_uri_layout, parent, false);
                    } else if (item.type == TYPE_RECORD) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.item_list_perimeno, parent, false);
                    }

                } else {
                    view = convertView;
                }
                // Rows under the last tapped title get the current expanded flag; the flag is
                // stored on the item, so rows from earlier taps keep their previous value.
                if (positionList != null && positionList.size() > 0) {
                    for (int i = 0; i < positionList.size(); i++) {
                        int p = positionList.get(i);
                        if (p == position) {
                            PerimenoListItem perimenoListItem = (PerimenoListItem) item;
                            perimenoListItem.isExpert = isExpertState;
                        }
                    }
                }

                PerimenoListItem perimenoListItem = (PerimenoListItem) item;

                // Title rows also get a click callback that records which rows belong to their
                // section.
                if (item.type == TYPE_TITLE) {
                    ((PerimenoListTitleItemView) view).setInfo(perimenoListItem, position);
                    ((PerimenoListTitleItemView) view).setOnItemClickListener(new PerimenoListTitleItemView.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, boolean isExpert) {
                            // Example: with rows title 0, html 1, record 2, title 3, tapping
                            // position 0 gives positionList [1, 2]; the scan stops at the next
                            // title or at the end of mItems.
                            isExpertState = isExpert;
                            positionList = new ArrayList<Integer>();
                            for (int i = position + 1; i < mItems.size(); i++) {
                                if (((BaseItem) mItems.get(i)).type != TYPE_TITLE && ((BaseItem) mItems.get(i)).type != TYPE_TITLE) {
                                    positionList.add(i);
                                } else {
                                    break;
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // HTML and record rows only bind their item; they have no click handling here.
                if (item.type == TYPE_HTML) {
                    ((PerimenoListHtmlItemView) view).setInfo(perimenoListItem);
                } else if (item.type == TYPE_RECORD) {
                    ((PerimenoListItemView) view).setInfo(perimenoListItem);
                }

            }
            // Null is returned when no item exists for the position.
            return view;
        }
    }

    /**
     * No local cache directory is used by this screen.
     */
    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        // Zero is returned for the base class's more type.
        return 0;
    }

    /**
     * Image and avatar callbacks are ignored because the rows here load no images through the base
     * class.
     */
    @Override
    protected void onImageLoaded(View view, int itemType, String url, int index, final Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View view, int itemType, final String url, final Bitmap bmp) {

    }

    /**
     * Constants are matched by name() against the item type strings, so renaming one changes which
     * items produce rows.
     */
    private enum TYPE_ITEM {
        URI, List, Record, String
    }
}
