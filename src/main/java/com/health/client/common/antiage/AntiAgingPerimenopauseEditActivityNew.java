/*
 * Lists the child nodes of a perimenopause anti-aging tree with an editable summary footer, and
 * saves that summary. onCreate runs initView and then initData. initData shows any cached tree at
 * once and asks AntiAgeMgr for fresh node data, whose reply message rebuilds the list. The save
 * button sends the summary, and a successful update reply closes the screen. updateList writes the
 * inherited mItems and the inner Adapter reads it, so both must stay in step.
 */
package com.health.client.common.antiage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.health.core.domain.antiAging.AntiAgingSummary;
import com.health.core.domain.antiAging.AntiAgingTree;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AntiAgingPerimenopauseEditActivityNew extends
        BaseListActivity {

    private static final String TAG = "PerimenopauseActivity";
    /**
     * Created lazily by the first updateList call and reused afterwards.
     */
    private Adapter mAdapter;
    private EditText mEtInputAffect;
    /**
     * Read from shared preferences in initView; when this or mPlanId is empty, both are replaced
     * from the AntiAging_Info intent extra.
     */
    private String mPatientId;
    private String mPlanId;
    private String mMenuId;
    private String mHealthSummary;
    private AntiAgeMgr mAntiAgeMgr;
    private AntiAgingInfo mAntiAging_info;
    private boolean infoChange;//信息是否有更改，如果有更改，返回前需确认

    /**
     * 通告广播的名称
     */
    public static final String ACTION_NAME = "发送广播";

    /**
     * View type values read from BaseItem.type; getViewTypeCount returns 2, so item types must
     * stay within 0 and 1.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_RECORD = 1;


    /**
     * 项目类型
     */
    private enum TYPE_ITEM {
        URI, List, Record, String
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_aging_perimenopause);
        initView();

        // Must follow initView, which sets the plan, menu and patient ids used by the request and
        // assigns mListView, which updateList needs.
        initData();
    }

    private void initData() {
        mAntiAgeMgr = BaseEngine.singleton().getAntiAgeMgr();
        AntiAgingTree data = mAntiAgeMgr.getAntiAgingTreeData();
        // updateList reads the cached tree without its own null check, so it runs here only when a
        // tree is already cached.
        if (data != null) {
            updateList();
        }
        // Requested even when cached data was shown; the reply arrives as
        // API_ANTI_AGING_PLAN_NODE_DATA_SHOW and refreshes the list.
        mAntiAgeMgr.requestAntiAgingProgramNodeData(mPlanId, mMenuId, mPatientId);

    }

    /**
     * 更新内容
     */
    private void updateList() {
        List<BaseItem> itemList = new ArrayList<BaseItem>();
        AntiAgeMgr antiAgeMgr = BaseEngine.singleton().getAntiAgeMgr();
        AntiAgingTree antiAgingTreeData = antiAgeMgr.getAntiAgingTreeData();
        // A null or empty child list leaves itemList empty, so only the footer shows.
        List<AntiAgingTree> subList = antiAgingTreeData.getSubList();
        if (subList != null && subList.size() > 0) {
            for (int i = 0; i < subList.size(); i++) {
                AntiAgingTree tree = subList.get(i);
                tree.getName();
                // Each direct child becomes one row and keeps its index i, so the third child gets
                // 2.
                PerimenoListItem item = new PerimenoListItem(tree, 0, i);
                itemList.add(item);
            }
        }

        // Replaces the whole list instead of appending, so repeated replies never duplicate rows.
        mItems = itemList;

        // The first call attaches a new adapter; later calls only notify it, because it reads
        // mItems directly.
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

    }


    private void initView() {
        mListView = (ListView) findViewById(R.id.listView);
        // An empty string is the default, which the isEmpty fallback below relies on.
        mPatientId = SharedPreferencesUtil.getString(this, "patient_id", "patient_id", "");
        mPlanId = SharedPreferencesUtil.getString(this, "plan_id", "plan_id", "");
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.str_perimenopause_symptom));
        TextView tvSave = (TextView) titleBar.setRightTool(2);
        tvSave.setText("");

        Intent intent = getIntent();
        mMenuId = intent.getStringExtra("antiAgingTreeId");
        mHealthSummary = intent.getStringExtra("healthSummary");
        mAntiAging_info = (AntiAgingInfo) intent.getSerializableExtra("AntiAging_Info");//更年期
        if(mAntiAging_info != null) {
            // If either id is missing, both come from the info object. For example, a stored plan
            // id with an empty patient id still has its plan id overwritten by getId().
            if ((mPatientId.isEmpty()) || (mPlanId.isEmpty())) {
                mPatientId = mAntiAging_info.getUserId();
                mPlanId = mAntiAging_info.getId();
            }
        }

        // Defaults to true and only decides whether the save label is visible; the footer is added
        // and the click listener is attached either way.
        boolean isShowFoot = intent.getBooleanExtra("isShowFoot", true);
        View bottomView = LayoutInflater.from(this).inflate(R.layout.input_doctor_suggest_item, null);
        mEtInputAffect = (EditText) bottomView.findViewById(R.id.et_affect_content);

        // Added before the adapter is set, because older Android versions accept footers only
        // before setAdapter.
        mListView.addFooterView(bottomView);

        if (isShowFoot) {
            tvSave.setText(R.string.save);
        }
        // A missing summary fills the box with the str_none text, which is not empty, so saving it
        // unchanged still sends a request.
        if (!TextUtils.isEmpty(mHealthSummary)) {
            mEtInputAffect.setText(mHealthSummary);
        } else {
            mEtInputAffect.setText(getString(R.string.str_none));
        }

        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                // When infoChange is true, a confirm dialog appears whose two buttons both go to
                // listenerBack; otherwise the screen closes at once.
                if (infoChange) {
                    AlertDialog backDialog = new AlertDialog.Builder(AntiAgingPerimenopauseEditActivityNew.this).create();
                    backDialog.setMessage("\r\n内容已更改,是否放弃\r\n");
                    backDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm), listenerBack);
                    backDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), listenerBack);
                    backDialog.show();
                } else {
                    finish();
                }
            }
        });

        // One instance is shared by every save click, and each click overwrites its menu id, plan
        // id and summary before sending it.
        final AntiAgingSummary agingSummary = new AntiAgingSummary();

        tvSave.setPadding(10, 20, 20, 10);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String affectContent = mEtInputAffect.getText().toString();
                // Empty input shows a toast and sends nothing; text that is only spaces counts as
                // non-empty and is sent.
                if (TextUtils.isEmpty(affectContent)) {
                    Toast.makeText(AntiAgingPerimenopauseEditActivityNew.this, "输入内容为空", Toast.LENGTH_SHORT).show();
                } else {
                    agingSummary.setMenuId(mMenuId);
                    agingSummary.setPlanId(mPlanId);
                    agingSummary.setSummary(affectContent);
                    BaseEngine.singleton().getAntiAgeMgr()
                            .updateAntiAgingProgram(agingSummary);
                }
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
                        // A failed node-data reply leaves the current rows in place and shows a
                        // tip with empty text.
                        if (isMsgOK(msg)) {
                            updateList();
                        } else {
                            BaseConstant.showTipInfo(AntiAgingPerimenopauseEditActivityNew.this, "");
                        }
                    }
                });
        //保存操作
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_SUMMARY_UPDATE,
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        // Used only in the failure log; a missing key gives null, which
                        // String.valueOf turns into "null".
                        String error_code = msg.getData().getString(
                                "error_code", null);
                        if (isMsgOK(msg)) {
                            BaseConstant.showTipInfo(AntiAgingPerimenopauseEditActivityNew.this, R.string.save_success);
                            // The screen closes only after the server confirms the save; on
                            // failure it stays open so the user can try again.
                            finish();
                        } else {
                            Log.d(TAG, String.valueOf(error_code));
                            BaseConstant.showError(AntiAgingPerimenopauseEditActivityNew.this, msg);
                        }

                    }
                });

    }

    @Override
    protected int getMoreType() {
        // Returns 0 for the base list's "more" type.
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
        // No local cache directory is used here.
        return null;
    }

    private DialogInterface.OnClickListener listenerBack = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int result) {
            // Confirm discards the edits by finishing; cancel only closes the dialog and keeps the
            // screen open.
            switch (result) {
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

    class Adapter extends BaseAdapter {
        private Context mContext;

        public Adapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Counts only mItems; the list view adds the footer row itself, outside this adapter.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an out-of-range position or a missing list instead of throwing.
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
            return item.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            BaseItem item = (BaseItem) getItem(position);
            if (item != null) {
                if (convertView == null) {
                    // A new view is inflated only for TYPE_TITLE items. A recycled convertView is
                    // reused as it is, since the list view hands back only views of the same type.
                    if (item.type == TYPE_TITLE) {
                        v = LayoutInflater.from(mContext).inflate(
                                R.layout.item_perimenopause_title_layout, parent, false);
                    }

                } else {
                    v = convertView;
                }
                // Every item is cast to PerimenoListItem, which holds because updateList builds
                // only PerimenoListItem rows.
                PerimenoListItem perimenoListItem = (PerimenoListItem) item;
                // Binds the row to its tree node and passes the position to the title view.
                if (item.type == TYPE_TITLE) {
                    ((PerimenoListTitleItemViewNew) v)
                            .setInfo(perimenoListItem, position);
                }
            }
            return v;

        }
    }
}
