/*
 * Builds a scrollable anti-aging plan screen for one patient, pairing a main list with a slide-in
 * sidebar of section titles. Plan data comes from AntiAgeMgr: the screen shows any cached copy
 * first, then requests fresh data, and message receivers rebuild both lists when responses arrive.
 * updateList turns the plan's tree of sections into one flat row list (mItems) and a sidebar list
 * (mTitleItems), whose entries store the index of their matching row so a sidebar click can scroll
 * to it. The title bar's right text and the review dialogs depend on the plan status and the
 * client type. Tapping a sub-title toggles an expert flag on the rows beneath it.
 */
package com.health.client.common.antiagingnew;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.antiage.AntiAgeMgr;
import com.health.client.common.antiage.AntiAgeProgramAssessItemView;
import com.health.client.common.antiage.AntiAgeProgramDiseaseProblemItemView;
import com.health.client.common.antiage.AntiAgeProgramListPeriItemView;
import com.health.client.common.antiage.AntiAgeProgramNowMensesItemView;
import com.health.client.common.antiage.AntiAgeProgramSubTitleItemView;
import com.health.client.common.antiage.AntiAgeProgramTitleItemView;
import com.health.client.common.antiage.SpecialServiceListItemListItemView;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.AntiAgePeriItem;
import com.health.client.common.item.AntiAgeProgramItem;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.RecordDataItem;
import com.health.client.common.item.SimpleListItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.utils.ViewUtil;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.MainListInfoItemView;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.antiAging.AntiAgingItem;
import com.health.core.domain.antiAging.AntiAgingServiceInfo;
import com.health.core.domain.antiAging.AntiAgingTree;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.doctor.DoctorInfo;
import com.health.core.domain.record.Record;
import com.health.core.domain.user.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen built on BaseListActivity, whose mItems, mProgress and mEmpty fields it fills. It handles
 * clicks on the masking view, which toggles the sidebar. The TYPE_* values 0 to 9 are used as item
 * types and as Adapter view types, so each must stay below Adapter.getViewTypeCount (10).
 * TYPE_TITLE_ONE and TYPE_TITLE_TWO reuse the values 0 and 1 for the sidebar, whose adapter
 * declares two view types.
 */
public class AntiAgingDetailActivityNew extends BaseListActivity implements
        View.OnClickListener {

    /**
     * 一级标题
     */
    public static final int TYPE_TITLE = 0;
    /**
     * 二级标题
     */
    public static final int TYPE_SUB_TITLE = 1;
    /**
     * 既往病史信息
     */
    public static final int TYPE_DISEASE_PROBLEM = 2;
    /**
     * 共享记录
     */
    public static final int TYPE_LIST_RECORD = 3;
    /**
     * 月经史
     */
    public static final int TYPE_MENSES = 4;
    /**
     * 围绝经期数据
     */
    public static final int TYPE_PERI = 5;
    /**
     * 服务项目(基础)
     */
    public static final int TYPE_SERVICE_BASE = 6;
    /**
     * 服务项目(专项)
     */
    public static final int TYPE_SERVICE_SPECIAL = 7;
    /**
     * 评估问题
     */
    public static final int TYPE_ASSESS = 8;
    /**
     *分割线
     */
    public static final int TYPE_DIVIDER_LINE = 9;
    /**
     * 左侧标题
     */
    public static final int TYPE_TITLE_ONE = 0;
    /**
     * 左侧间标题
     */
    public static final int TYPE_TITLE_TWO = 1;

    /**
     * Top-level section nodes of the current plan, taken from mAntiAgingInfo.getList() on each
     * updateList.
     */
    private List<AntiAgingTree> mAntiAgingInfoList;

    private String mPatientId;
    private String mPatientName;
    private String mPlanId;
    private UserInfo mUserInfo;
    private ListView mListView;
    private Adapter mAdapter;
    private TitleAdapter mTitleAdapter;
    private View mMasking;
    private TextView mProgressText;
    private RelativeLayout mRoot;
    private ListView mLvTitle;
    private TitleBar titleBar;
    /**
     * Sidebar entries, all SimpleListItem. Each one's titlePosition is the index of its title row
     * in mItems. updateList replaces this list as a whole.
     */
    private List<BaseItem> mTitleItems = new ArrayList<>();
    /**
     * Created on the main thread in a field initializer, so posted runnables run on the UI thread.
     */
    private final Handler mHandler = new Handler();
    private String categoryId = "'";
    private Integer mReviewFlag;

    private boolean isChecked;
    private long titleOneId;
    /**
     * Plan shown on screen. It is reloaded from AntiAgeMgr in updateList, and the review and
     * submit requests send it.
     */
    private AntiAgingInfo mAntiAgingInfo;
    private boolean mIsQuery = false;

    /** 判断当前是专家服务计划还是基础服务计划 **/
    private boolean isExpertState = true;

    /**
     * Indices of rows still waiting for isExpertState. Adapter.getView removes each index once
     * that row is bound. It is null until the first sub-title click.
     */
    private List<Integer> positionList;

    /**
     * Plan status parsed from mAntiAgingInfo in refreshTitleRight. The title-bar text click reads
     * it to pick which dialog to show.
     */
    private int progressState;
    /**
     * String resource id for the title bar's right text. -1 means no text, and then clicks on the
     * text do nothing.
     */
    int leftText = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which looks up every view in this layout by id.
        setContentView(R.layout.activity_anti_aging_detail);

        initViews();
    }

    /**
     * Reads the launch extras and the patient name, wires the title bar and sidebar, then loads
     * data in query or add mode.
     */
    private void initViews() {
        UserInfo patientInfo = BaseEngine.singleton().getBaseConfig().getPatientInfo();
        if (patientInfo!=null){
            mPatientName = patientInfo.getName();
        }
        BaseEngine.singleton().getBaseConfig().getPatientId();
        Intent intent = getIntent();
        // When true, the screen loads an existing plan by patient and plan id. Otherwise it goes
        // through intData and the plan-add request.
        mIsQuery = intent.getBooleanExtra("query_anti_aging_plan", false);
        mPatientId = intent.getStringExtra("patient_id");
        mPlanId = intent.getStringExtra("plan_id");
        mUserInfo = (UserInfo) intent
                .getSerializableExtra("patient_info");

        mListView = (ListView) findViewById(R.id.list);
        mMasking = findViewById(R.id.masking);
        mLvTitle = (ListView) findViewById(R.id.lv_title);
        mMasking.setOnClickListener(this);

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mProgressText = (TextView) findViewById(R.id.progress_text);
        mRoot = (RelativeLayout) findViewById(R.id.root);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // mPatientName stays null when the engine has no patient info, and string concatenation
        // then shows it as "null" in the title.
        titleBar.setTitle(getResources().getString(R.string.anti_aging_program) + "(" + mPatientName + ")");
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        // Sidebar click. It updates which entry is highlighted and scrolls the main list to the
        // row of the clicked entry.
        mLvTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    final View view, final int position, long id) {
                // Posting defers the work until the click callback has returned. The runnable
                // reads mTitleItems when it runs, not when it is posted.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 选中的改变颜色,并且设置左侧关联的选中项
                        for (int i = 0; i < mTitleItems.size(); i++) {
                            // Clears every highlight first, so exactly one entry ends up checked
                            // after this runnable, provided the clicked entry is of type one or
                            // two.
                            SimpleListItem item = (SimpleListItem) mTitleItems.get(i);
                            item.isChecked = false;

                        }
                        // A top-level title highlights the sub-title that directly follows it, if
                        // there is one. Example: if entry 3 is type one and entry 4 is type two,
                        // entry 4 is checked and categoryId becomes entry 4's id.
                        SimpleListItem item = (SimpleListItem) mTitleItems.get(position);
                        // 如果是一级标题
                         if (item.type == TYPE_TITLE_ONE) {
                            // 先判断是否已经超出所有长度
                            if (position + 1 < mTitleItems.size()) {
                                // Only reached when position + 1 is in range. The else branch
                                // below covers a top-level title that is the last entry.
                                SimpleListItem item2 = (SimpleListItem) mTitleItems.get(position + 1);
                                if (item2.type == TYPE_TITLE_TWO) {
                                    item2.isChecked = true;
                                    categoryId = item2.id + "";
                                } else if (item2.type == TYPE_TITLE_ONE) {
                                    item.isChecked = true;
                                    categoryId = item.id + "";
                                }
                            } else {
                                // 已到最后一项时选中当前项
                                item.isChecked = true;
                                categoryId = item.id + "";
                            }
                        }
                        // 如果是二级标题
                        else if (item.type == TYPE_TITLE_TWO) {
                            item.isChecked = true;
                            categoryId = item.id + "";
                         }
                        // The scroll uses the clicked entry's titlePosition, not the highlighted
                        // one's. Clicking a top-level title therefore scrolls to that title row
                        // even when the sub-title below it is the one highlighted.
                        SimpleListItem item2 = (SimpleListItem) mTitleItems.get(position);
                        mListView.setSelection(item2.titlePosition);
                        mTitleAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        // Query mode shows cached plan data at once, if present, and then asks for the plan by
        // patient and plan id. The API_ANTI_AGING_PLAN_GET receiver rebuilds the list on success.
        if (mIsQuery) {
            AntiAgeMgr mgr = BaseEngine.singleton().getAntiAgeMgr();
            AntiAgingInfo antiAgingInfo = mgr.getAntiAgingInfoData();
            if (antiAgingInfo != null) {
                updateList();
            }
            // This request runs even when cached data was just shown, so the list is refreshed a
            // second time later.
            mgr.requestAntiAgingPlanData(mPatientId, mPlanId);
        } else {
            // Add mode. The loading state and the plan-add request are handled in intData.
            intData();
        }
    }

    /**
     * Shows cached plan data if AntiAgeMgr has any, with the list state set to 0. Otherwise it
     * calls setState(1, false, true) while waiting. In both cases it then starts the plan-add
     * request for mPatientId.
     */
    private void intData() {
        AntiAgeMgr mgr = BaseEngine.singleton().getAntiAgeMgr();
        AntiAgingInfo antiAgingInfo = mgr.getAntiAgingInfoData();
        if (antiAgingInfo == null) {
            // Nothing is cached, so updateList is skipped here. It needs a non-null plan.
            setState(1, false, true);
        } else {
            updateList();
            setState(0, false, false);
        }

        // Sent in both branches. The API_ANTI_AGING_PLAN_ADD receiver rebuilds the list on success
        // and closes the screen on error code E00003.
        mgr.addAntiAgingProgram(mPatientId);
    }

    /**
     * Flattens the plan tree into mItems and mTitleItems, rebinds both adapters and refreshes the
     * title bar. Precondition: AntiAgeMgr holds a non-null plan whose list is non-null, otherwise
     * getList and refreshTitleRight fail.
     */
    private void updateList() {

        AntiAgeMgr mgr = BaseEngine.singleton().getAntiAgeMgr();
        // Reloads the plan from the manager, so the list shows AntiAgeMgr's copy even when a
        // receiver has just set mAntiAgingInfo from a response.
        mAntiAgingInfo = mgr.getAntiAgingInfoData();
        mAntiAgingInfoList = mAntiAgingInfo.getList();


        List<BaseItem> items = new ArrayList<>();
        // 侧边栏标题集合
        List<BaseItem> baseItemList = new ArrayList<>();
        // Walks two levels. Example: title A at row 0, its sub-title at row 1 with two content
        // rows at 2 and 3, then the next sub-title at row 4. The sidebar gets titlePositions 0, 1
        // and 4.
        for (int i = 0; i < mAntiAgingInfoList.size(); i++) {
            AntiAgingTree antiAgingTree = mAntiAgingInfoList.get(i);
            items.add(new AntiAgeProgramItem(antiAgingTree,TYPE_TITLE));
            // items.size() - 1 is the index of the row just added, which is what lets a sidebar
            // click jump to it.
            baseItemList.add(new SimpleListItem(antiAgingTree.getId(),
                    antiAgingTree.getName(), items.size() - 1, TYPE_TITLE_ONE));
            List<AntiAgingTree> subList = antiAgingTree.getSubList();

            // A top-level node without children adds only its title row and sidebar entry.
            if (subList == null || subList.size() <= 0) {
                continue;
            }
            for (int j = 0; j < subList.size(); j++) {
                AntiAgingTree subBean = antiAgingTree.getSubList().get(j);
                // Each sub-title row comes before its content rows. The sub-title click handler
                // depends on this order: it collects rows from the sub-title up to the next title
                // or sub-title.
                items.add(new AntiAgeProgramItem(mAntiAgingInfo,subBean,TYPE_SUB_TITLE));
                baseItemList.add(new SimpleListItem(subBean.getId(),
                        subBean.getName(), items.size() - 1, TYPE_TITLE_TWO));
                String id = subBean.getId();
                List<AntiAgingTree> subListData = subBean.getSubList();
                if (id == null) {
                    return;
                }
                // Leaf sub-sections build rows from their item list, and the sub-section id picks
                // the layout. Sub-sections that have children are handled in the else branch
                // below, where only id "203" adds rows.
                if (subListData == null || subListData.size() <= 0) {
                    List<AntiAgingItem> mAgingItemList = subBean.getItemList();
                    // A leaf sub-section with no items keeps its sub-title row but gets no content
                    // or assessment row.
                    if (mAgingItemList == null || mAgingItemList.size() <= 0) {
                        continue;
                    }
                    //既往病史
                    if (id.equals("101")) {
                        // The disease-problem row and the assessment row both take the whole
                        // sub-section node.
                        items.add(new AntiAgeProgramItem(mAntiAgingInfo,subBean,TYPE_DISEASE_PROBLEM));
                        items.add(new AntiAgeProgramItem(subBean,TYPE_ASSESS));
                    }else if (id.equals("201")){
                        // Adds the record rows. The literal 8 passed below equals TYPE_ASSESS, so
                        // this is an assessment row.
                        setRecordListData(items, mAgingItemList);
                        items.add(new AntiAgeProgramItem(subBean,8));

                    }else if (id.equals("202")){
                        // Each item is checked against the DATA_TYPE names.
                        // Object/MenstrualHistoryInfo items add a menses row. A List/Record item
                        // makes setRecordListData scan the whole item list. Items of other kinds
                        // add nothing.
                        for (int k = 0; k < mAgingItemList.size(); k++) {
                            AntiAgingItem antiAgingItem = mAgingItemList.get(k);
                            //月经信息
                            if (antiAgingItem.getType().equals(DATA_TYPE.Object.name())){
                                if (antiAgingItem.getContentType().equals(DATA_TYPE.MenstrualHistoryInfo.name())) {
                                    items.add(new AntiAgeProgramItem(mAntiAgingInfo,antiAgingItem,TYPE_MENSES));
                                }
                            }else if (antiAgingItem.getType().equals(DATA_TYPE.List.name())){
                                //共享数据
                                if (antiAgingItem.getContentType().equals(DATA_TYPE.Record.name())) {
                                    setRecordListData(items, mAgingItemList);

                                }
                            }
                        }
                        // One assessment row after all the rows for this sub-section.
                        items.add(new AntiAgeProgramItem(subBean,TYPE_ASSESS));

                    }else if(id.equals("301")){
                        // The base-service row reuses the disease-problem layout and view class,
                        // as Adapter.getView shows.
                        items.add(new AntiAgeProgramItem(mAntiAgingInfo,subBean,TYPE_SERVICE_BASE));
                        items.add(new AntiAgeProgramItem(subBean,TYPE_ASSESS));

                    }else if (id.equals("302")){
                        // get(0) cannot fail here, because an empty item list was skipped above.
                        // Only the first item's content is read, as a JSON array of service
                        // entries.
                        String content = mAgingItemList.get(0).getContent();
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<AntiAgingServiceInfo>>(){}.getType();
                        // Each parsed service entry becomes one special-service row. A null or
                        // empty result adds nothing, and this id adds no assessment row.
                        List<AntiAgingServiceInfo> antiAgingServiceInfoList = gson.fromJson(content, type);
                        if (antiAgingServiceInfoList!=null&&antiAgingServiceInfoList.size()>0){
                            for (int k = 0; k < antiAgingServiceInfoList.size(); k++) {
                                AntiAgingServiceInfo antiAgingServiceInfo = antiAgingServiceInfoList.get(k);
                                items.add(new AntiAgeProgramItem(mAntiAgingInfo, antiAgingServiceInfo,TYPE_SERVICE_SPECIAL));
                            }
                        }

                    }
                }else{
                    // A sub-section with children gets one row per child, and the child's index k
                    // is passed into the item, followed by an assessment row.
                    if (id.equals("203")){
                        for (int k = 0; k < subListData.size(); k++) {
                            AntiAgingTree bean = subListData.get(k);
                            items.add(new AntiAgePeriItem(mAntiAgingInfo, bean,k,TYPE_PERI));
                        }
                        items.add(new AntiAgeProgramItem(mAntiAgingInfo, subBean, TYPE_ASSESS));
                    }
                }
            }
        }
        // Assigns the shared list that the Adapter reads, so the notify calls below are what make
        // the new rows appear.
        mItems = items;
        stopImageLoad();
        // The adapters are created once and then only notified, because both read the activity's
        // current list fields on every call.
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Must be assigned before the sidebar adapter is notified, since the adapter reads
        // mTitleItems directly.
        mTitleItems = baseItemList;
        if (mTitleAdapter == null) {
            mTitleAdapter = new TitleAdapter(this);
            mLvTitle.setAdapter(mTitleAdapter);
        } else {
            mTitleAdapter.notifyDataSetChanged();
        }
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false);
        }else{
            setEmptyVisible(false, false);
        }
        // Runs on every rebuild, so the title-bar actions always follow the latest plan status.
        refreshTitleRight();
    }

    /**
     * Turns List/Record items into two-records-per-row entries, with a divider row between
     * consecutive pairs. Items with empty content are skipped.
     */
    private void setRecordListData(List<BaseItem> items, List<AntiAgingItem> mAgingItemList) {
        for (int k = 0; k < mAgingItemList.size(); k++) {
            AntiAgingItem antiAgingItem = mAgingItemList.get(k);
            // Matches by the BaseConstant.TYPE_ITEM enum names List and Record, not by DATA_TYPE.
            if(antiAgingItem.getType().equals(BaseConstant.TYPE_ITEM.List.name())){
                if(antiAgingItem.getContentType().equals(BaseConstant.TYPE_ITEM.Record.name())){
                    String content = antiAgingItem.getContent();
                    if(TextUtils.isEmpty(content)){
                        continue;
                    }
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Record>>() {
                    }.getType();
                    // The content is a JSON array of Record objects, parsed through a TypeToken so
                    // the generic element type is kept.
                    List<Record> recordList = gson.fromJson(content, type);
                    // The loop moves two records per pass: the i++ in the header plus the i = i +
                    // 1 at the end of the body.
                    for (int i = 0; i < recordList.size(); i++) {
                        Record recordLeft = recordList.get(i);
                        Record recordRight = null;
                        // With an odd count the last row has a null right record. For example, 5
                        // records give the rows (0,1), (2,3) and (4,null).
                        if ((i+1) < recordList.size()) {
                            recordRight = recordList.get(i + 1);
                        }
                        // Tracing 5 records: at i=0, 1>1 fails. At i=2, 3<5 passes and a divider
                        // is added before (2,3). At i=4, 5<5 fails. With 4 records, the only
                        // divider goes before (2,3).
                        if((i + 1) > 1&&(i + 1)<recordList.size()){
                            items.add(new RecordDataItem(null,TYPE_DIVIDER_LINE));
                        }
                        items.add(new RecordDataItem(null,recordLeft, recordRight, TYPE_LIST_RECORD));
                        i  = i+1;
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Sidebar adapter. It inflates a new row on every call and colours it by checked state and by
     * level.
     */
    protected class TitleAdapter extends BaseAdapter {

        private Context mContext;

        private ImageView mIvSelected;
        private TextView mTvTitle;
        private RelativeLayout mRlTitle;

        public TitleAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Reads mTitleItems each time, so replacing that list and notifying the adapter is
            // enough to refresh the sidebar.
            return mTitleItems == null ? 0 : mTitleItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mTitleItems == null || position < 0
                    || position >= mTitleItems.size() ? null : mTitleItems
                    .get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns TYPE_TITLE_ONE or TYPE_TITLE_TWO, which both fit within the two view types
         * declared below.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }


        @Override
        public int getViewTypeCount() {
            // Must cover every type that getItemViewType can return, which for the sidebar is 0
            // and 1.
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            BaseItem item = (BaseItem) getItem(position);
            if (item != null) {
                // convertView is ignored and a new row is inflated each time, so no earlier state
                // is carried over from a recycled row.
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.health_care_title_item, parent, false);
                mIvSelected = (ImageView) view.findViewById(R.id.iv_selected);
                mTvTitle = (TextView) view.findViewById(R.id.tv_title);
                mRlTitle = (RelativeLayout) view.findViewById(R.id.rl_title);

                SimpleListItem simpleListItem = (SimpleListItem) item;
                mTvTitle.setText(simpleListItem.getName());

                if (simpleListItem.isChecked) {
                    mIvSelected.setVisibility(View.VISIBLE);
                    mRlTitle.setBackgroundColor(Color.parseColor("#F5F9FA"));
                } else {
                    mIvSelected.setVisibility(View.GONE);
                    mRlTitle.setBackgroundColor(Color.WHITE);
                }

                // Top-level entries use a darker text colour and a 30dp left margin. Second-level
                // entries use a lighter colour and a 40dp margin, which gives the indent.
                if (item.type == TYPE_TITLE_ONE) {
                    mTvTitle.setTextColor(Color.parseColor("#4c4c4c"));
                    ViewUtil.setMargins(mTvTitle, ViewUtil.dip2px(mContext, 30), 0, 0, 0);
                } else if (item.type == TYPE_TITLE_TWO) {
                    mTvTitle.setTextColor(Color.parseColor("#99a9cb"));
                    ViewUtil.setMargins(mTvTitle, ViewUtil.dip2px(mContext, 40), 0, 0, 0);
                }
            }

            return view;
        }
    }

    /**
     * Tapping the masking overlay toggles the sidebar and the overlay together, so they are always
     * both visible or both hidden. The title-bar image does the same.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.masking) {
            if (mLvTitle.getVisibility() == View.VISIBLE) {
                mLvTitle.setAnimation(AnimationUtils.makeOutAnimation(this, true));
                mLvTitle.setVisibility(View.GONE);
                mMasking.setVisibility(View.GONE);
            } else {
                mLvTitle.setAnimation(AnimationUtils.makeInAnimation(this, false));
                mLvTitle.setVisibility(View.VISIBLE);
                mMasking.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registers handlers for the plan add, get, execute-submit, review-pass and review-fail
     * responses.
     */
    @Override
    public void onRegisterMsgReceiver() {
        // Plan-add response. On success it rebuilds the list. On error code E00003 it shows the
        // response description, or a fallback tip when that is empty, and closes the screen. Any
        // other error shows the raw error code.
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_ADD,
                new BaseMsgLooper.OnMsgListener() {

                    @Override
                    public void onMsg(Message msg) {
                        // Read before the success check because the error branches compare it. If
                        // a non-OK message carries no error_code, err is null and equals throws.
                        String err = msg.getData().getString("error_code");
                        if (isMsgOK(msg)) {
                            InfoRes<AntiAgingInfo> infoRes = (InfoRes<AntiAgingInfo>) msg.obj;
                            mAntiAgingInfo = infoRes.getInfo();
                            updateList();
                        }else if (err.equals("E00003")){
                            InfoRes<AntiAgingInfo> infoRes = (InfoRes<AntiAgingInfo>) msg.obj;
                            String descr = infoRes.getDescr();
                            if (!TextUtils.isEmpty(descr)){
                                BaseConstant.showTipInfo(AntiAgingDetailActivityNew.this,descr);
                            }else{
                                BaseConstant.showTipInfo(AntiAgingDetailActivityNew.this,"信息或许不完整");
                            }
                            finish();
                        }else{
                            BaseConstant.showTipInfo(AntiAgingDetailActivityNew.this,err);
                        }
                    }
                });
        // Plan-get response. It clears the loading state whatever the result, and rebuilds the
        // list only on success.
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_GET,
                new BaseMsgLooper.OnMsgListener() {

                    @Override
                    public void onMsg(Message msg) {
                        // setState runs before the success check, so the loading view is cleared
                        // on failure too.
                        setState(0, false, false);
                        if (isMsgOK(msg)) {
                            InfoRes<AntiAgingInfo> infoRes = (InfoRes<AntiAgingInfo>) msg.obj;
                            mAntiAgingInfo = infoRes.getInfo();
                            updateList();
                        }
                    }
                });
        // On success the title bar is reset with -1 as the text id. This clears the action text
        // but keeps the list icon, leaving leftText unchanged.
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_EXECUTE_SUBMIT, new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    titleBar.setRightTextImageTool(8, -1, R.mipmap.ic_list_title);
                }else if (isMsgError(msg)) {
                    BaseConstant.showError(AntiAgingDetailActivityNew.this, msg);
                }
            }
        });
        // Review-pass response. It clears the state and the wait dialog. On success, client type 2
        // does nothing more, and client type 1 sets the local plan status to "5" and broadcasts it
        // with process code "4".
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_REVIEW_PASS,
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        setState(0, false, false);
                        hideWaitDialog();
                        if (isMsgOK(msg)) {
                            if (mAntiAgingInfo != null) {
                                if (BaseConfig.APP_CLIENT_TYPE == 2) {
                                    return;
                                } else if (BaseConfig.APP_CLIENT_TYPE == 1) {
                                    if (BaseConfig.APP_CLIENT_TYPE == 1) {
                                        mAntiAgingInfo.setStatus("5");
                                        sendMessage(mAntiAgingInfo, "4");
                                    }
                                }
                            }
                        }
                    }

                });
        // Review-fail response. It clears the loading state and the wait dialog, and the success
        // branch adds no further step.
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_REVIEW_FAIL,
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        setState(0, false, false);
                        hideWaitDialog();
                        if (isMsgOK(msg)) {
                        }
                    }

                });
    }

    /**
     * Sends the plan and a process-state code as extras of an app-wide broadcast with the action
     * "action.anti_aging_process_doctor".
     */
    private void sendMessage(AntiAgingInfo antiAgingInfo,String code) {
        Intent intent = new Intent();
        intent.setAction("action.anti_aging_process_doctor");
        intent.putExtra("data",antiAgingInfo);
        intent.putExtra("process_state_code",code);
        sendBroadcast(intent);
    }

    /**
     * When request code 20000 returns RESULT_OK, the rows are redrawn and the plan is requested
     * again by patient and plan id. The get receiver then rebuilds the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK
                && requestCode == 20000) {
            if (mAdapter == null) {
                mAdapter = new Adapter(this);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyDataSetChanged();
            }
            // Reloads the plan from the server, so changes made on the returned screen show up
            // here.
            BaseEngine.singleton().getAntiAgeMgr().requestAntiAgingPlanData(mPatientId, mPlanId);
        }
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
    protected void onImageLoaded(View view, int type, String url, int progress,
                                 Bitmap bmp) {

    }

    @Override
    protected void onAvatarLoaded(View view, int type, String url, Bitmap bmp) {

    }

    /**
     * Main list adapter. It picks a layout and a view class from each item's type, applies pending
     * expert flags, and binds the data.
     */
    private class Adapter extends BaseAdapter {

        private Context mContext;

        public Adapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int pos) {
            return mItems == null || pos < 0 || pos >= mItems.size() ? null
                    : mItems.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * The item type doubles as the view type, so any convertView that the ListView passes in
         * was built for the same type.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }


        @Override
        public int getViewTypeCount() {
            // Covers the types 0 to 9 defined on the activity. Adding a row type means raising
            // this count.
            return 10;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup v) {
            // Record, menses, peri, base-service and special-service rows reuse convertView. The
            // other types are inflated again on each call.
            View view = null;
            BaseItem item = (BaseItem) getItem(position);

            if (item!=null) {
                if (item.type == TYPE_TITLE) {
                    view = LayoutInflater.from(mContext).inflate(
                            R.layout.anti_aging_title, v, false);
                } else if (item.type == TYPE_SUB_TITLE) {
                    view = LayoutInflater.from(mContext).inflate(
                            R.layout.item_anti_age_share_edit, v, false);
                } else if (item.type == TYPE_DISEASE_PROBLEM) {
                    view = LayoutInflater.from(mContext).inflate(
                            R.layout.item_disease_problem, v, false);
                } else if (item.type == TYPE_LIST_RECORD) {
                    // Reuse is sound because getItemViewType makes the ListView recycle only views
                    // of this same type.
                    if (convertView == null) {
                        view = LayoutInflater.from(mContext).inflate(
                                R.layout.main_list_info_item_anti, v, false);
                    } else {
                        view = convertView;
                    }
                } else if (item.type == TYPE_MENSES) {
                    if (convertView == null) {
                        view = LayoutInflater.from(mContext).inflate(
                                R.layout.item_now_menses_data, v, false);
                    } else {
                        view = convertView;
                    }
                } else if (item.type == TYPE_PERI) {
                    if (convertView == null) {
                        view = LayoutInflater.from(mContext).inflate(
                                R.layout.item_perimenopause_layout, v, false);
                    } else {
                        view = convertView;
                    }
                } else if (item.type == TYPE_SERVICE_BASE) {
                    if (convertView == null) {
                        view = LayoutInflater.from(mContext).inflate(
                                R.layout.item_disease_problem, v,false);
                    } else {
                        view = convertView;
                    }
                } else if (item.type == TYPE_SERVICE_SPECIAL) {
                    if (convertView == null) {
                        view = LayoutInflater.from(mContext).inflate(
                                R.layout.item_special_service_name, v,false);
                    } else {
                        view = convertView;
                    }
                } else if (item.type == TYPE_DIVIDER_LINE) {
                        view = LayoutInflater.from(mContext).inflate(
                                R.layout.main_list_divider_line_item, v,false);
                } else if (item.type == TYPE_ASSESS) {
                    view = LayoutInflater.from(mContext).inflate(
                            R.layout.anti_aging_input_item, v, false);
                }

                // Applies the expert flag set by the last sub-title click, but only to rows as
                // they are drawn. Rows that are never scrolled into view keep their index in
                // positionList until they are.
                if (positionList != null && positionList.size() > 0) {
                    for (int i = 0; i < positionList.size(); i++) {
                        int index = positionList.get(i);
                        if (index == position) {
                            if (item.type == TYPE_LIST_RECORD || item.type == TYPE_DIVIDER_LINE) {
                                RecordDataItem rdItem = (RecordDataItem) item;
                                rdItem.isExpert = isExpertState;
                            } else if (item.type == TYPE_PERI) {
                                AntiAgePeriItem itemNew = (AntiAgePeriItem) item;
                                itemNew.isExpert = isExpertState;
                            }else{
                                AntiAgeProgramItem itemNew = (AntiAgeProgramItem) item;
                                itemNew.isExpert = isExpertState;
                            }
                            // Removing the matched index stops the flag from being applied again
                            // when the same row is redrawn. The break is needed because the list
                            // was just modified.
                            positionList.remove(i);
                            break;
                        }
                    }
                }

                if (item.type == TYPE_TITLE) {
                    AntiAgeProgramItem itemNew = (AntiAgeProgramItem) item;
                    ((AntiAgeProgramTitleItemView) view).setInfo(itemNew);
                } else if (item.type == TYPE_SUB_TITLE) {
                    AntiAgeProgramItem itemNew = (AntiAgeProgramItem) item;
                    ((AntiAgeProgramSubTitleItemView) view).setInfo(itemNew,position);
                    ((AntiAgeProgramSubTitleItemView) view).setOnItemClickListener(new AntiAgeProgramSubTitleItemView.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position,boolean isExpert) {
                            // Stores the tapped state so that every row collected below gets the
                            // same isExpert value when it is next drawn.
                            isExpertState = isExpert;
                            positionList = new ArrayList<>();
                            // Collects the indices after the sub-title up to, but not including,
                            // the next title or sub-title row. In the row example for updateList,
                            // tapping row 1 collects rows 2 and 3.
                            for (int i = position + 1; i < mItems.size(); i++) {
                                BaseItem item = (BaseItem) mItems.get(i);
                                if (item.type == TYPE_SUB_TITLE
                                        || item.type == TYPE_TITLE) {
                                    break;
                                } else {
                                    positionList.add(i);
                                }
                            }
                            // Redraws the visible rows, which applies the flag to those of them
                            // that are pending.
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                } else if (item.type == TYPE_DISEASE_PROBLEM) {
                    AntiAgeProgramItem itemNew = (AntiAgeProgramItem) item;
                    ((AntiAgeProgramDiseaseProblemItemView) view).setInfo(itemNew);
                } else if (item.type == TYPE_LIST_RECORD) {
                    RecordDataItem itemNew = (RecordDataItem) item;
                    ((MainListInfoItemView) view).setInfo(itemNew);
                    ((MainListInfoItemView) view).setOnAntiItemCliked(itemNew);
                } else if (item.type == TYPE_MENSES) {
                    AntiAgeProgramItem itemNew = (AntiAgeProgramItem) item;
                    ((AntiAgeProgramNowMensesItemView) view).setInfo(itemNew);
                } else if (item.type == TYPE_PERI) {
                    AntiAgePeriItem itemNew = (AntiAgePeriItem) item;
                    ((AntiAgeProgramListPeriItemView) view).setInfo(itemNew);
                } else if (item.type == TYPE_SERVICE_BASE) {
                    AntiAgeProgramItem itemNew = (AntiAgeProgramItem) item;
                    ((AntiAgeProgramDiseaseProblemItemView) view).setInfo(itemNew);
                } else if (item.type == TYPE_SERVICE_SPECIAL) {
                    AntiAgeProgramItem itemNew = (AntiAgeProgramItem) item;
                    ((SpecialServiceListItemListItemView) view).setInfo(itemNew);
                } else if (item.type == TYPE_ASSESS) {
                    AntiAgeProgramItem itemNew = (AntiAgeProgramItem) item;
                    ((AntiAgeProgramAssessItemView) view).setInfo(itemNew);
                }
                // When item is null, the convertView passed in is returned unchanged.
                convertView = view;
            }
            return convertView;
        }
    }

    /**
     * Shared by both buttons of the review dialog. Positive sends the review-pass request and
     * negative sends review-fail. Either way the screen closes at once without waiting for the
     * response.
     */
    private DialogInterface.OnClickListener listenerBack = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:// 审核通过
                    BaseEngine.singleton().getAntiAgeMgr()
                            .requestAntiAgingPlanReviewPass(mAntiAgingInfo);
                    // finish runs right after the request is sent, so the review-pass receiver may
                    // handle the response while the activity is closing.
                    finish();
                    break;
                case AlertDialog.BUTTON_NEGATIVE:// 审核不通过
                    BaseEngine.singleton().getAntiAgeMgr()
                            .requestAntiAgingPlanReviewFail(mAntiAgingInfo);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the final-review dialog. Both buttons share one listener, which tells them apart by
     * the which argument.
     */
    private void showConfirmDialog(Context context, String negative, DialogInterface.OnClickListener listenerBack,
                                   String positive) {
        AlertDialog backdialog = new AlertDialog.Builder(context).create();
        backdialog.setMessage("\r\n请进行最终审核\r\n");

        backdialog.setButton(AlertDialog.BUTTON_NEGATIVE, negative, listenerBack);
        backdialog.setButton(AlertDialog.BUTTON_POSITIVE, positive, listenerBack);

        backdialog.show();
    }

    /**
     * Sets the title bar's right text from the plan status. Status 4 shows the check text when the
     * doctor's review flag is 1. Status 6 shows the confirm text on client type 3. Any other
     * status clears the text.
     */
    private void refreshTitleRight() {
        // Precondition: the status is a numeric string, because parseInt throws on null or
        // non-numeric values.
        progressState = Integer.parseInt(mAntiAgingInfo.getStatus());
        // 如果为审核
        if (progressState == 4) {
            DoctorInfo doctorInfo = BaseEngine.singleton().getBaseConfig().getDoctorInfo();
            Integer reviewFlag = doctorInfo.getReviewFlag();
            // reviewFlag is unboxed here, so a null flag throws. When the flag is not 1, leftText
            // keeps the value it already had.
            if (reviewFlag == 1) {
                leftText = R.string.str_check;
            }
        } else if (progressState == 6) {
            if (BaseConfig.APP_CLIENT_TYPE == 3) {
                leftText = R.string.str_confirm;
            }
        } else {
            // Any status other than 4 or 6 clears the text, so clicking it does nothing.
            leftText = -1;
        }

        // A new click listener is installed on each refresh, and both handlers read leftText and
        // progressState as they are when clicked.
        titleBar.setRightTextImageTool(8, leftText, R.mipmap.ic_list_title);
        titleBar.setOnClickTextImageListener(new TitleBar.OnClickTextImageListener() {
            @Override
            public void onClickText(View v) {
                // With the confirm text (client type 3, status 6) a click asks to submit
                // execution. With the check text it opens the pass/refuse review dialog.
                if (leftText != -1) {
                    if (BaseConfig.APP_CLIENT_TYPE == 3 && progressState == 6) {
                        showSureDlg();
                    } else {
                        showConfirmDialog(AntiAgingDetailActivityNew.this, getString(R.string.str_refuse),
                                listenerBack, getString(R.string.str_pass));
                    }
                }

            }

            @Override
            public void onClickImage(View v) {
                // Same toggle as the masking click, so the sidebar and the overlay stay in step
                // whichever control is used.
                if (mLvTitle.getVisibility() == View.VISIBLE) {
                    mLvTitle.setAnimation(AnimationUtils.makeOutAnimation(AntiAgingDetailActivityNew.this, true));
                    mLvTitle.setVisibility(View.GONE);
                    mMasking.setVisibility(View.GONE);
                } else {
                    mLvTitle.setAnimation(AnimationUtils.makeInAnimation(AntiAgingDetailActivityNew.this, false));
                    mLvTitle.setVisibility(View.VISIBLE);
                    mMasking.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Asks for confirmation before submitting. Only the positive button sends the execute-submit
     * request, and its receiver clears the title-bar text on success.
     */
    private void showSureDlg() {
        BaseDialog.showCommonDialog(this, R.string.presentation, R.string.str_sure_anti, null, true,
                R.string.confirm, R.string.cancel,
                new BaseDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        // Sends the plan as it is held in mAntiAgingInfo.
                        BaseEngine.singleton().getAntiAgeMgr()
                                .requestAntiAgingPlanExecuteSubmit(mAntiAgingInfo);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * The name() strings of these constants are compared with AntiAgingItem type and content-type
     * values in updateList, so renaming a constant changes what matches.
     */
    public enum DATA_TYPE{
        //数据格式类型
        List,Object,
        //内容数据格式类型
        Record,ArchivesInfo,MenstrualHistoryInfo,AntiAgingServiceInfo
    }
}
