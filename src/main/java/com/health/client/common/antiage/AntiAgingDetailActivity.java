/*
 * Shows one patient's anti-aging plan as a scrolling list with two rows per top-level category,
 * plus a slide-in side menu of category titles that scrolls the list to a chosen category. The
 * plan comes either from the cached copy in the anti-aging manager or from a server request.
 * Replies from that request, and from the add and review requests, arrive through message
 * receivers that rebuild the list and menu. Both adapters read the activity's shared lists (mItems
 * and mTitleList) directly, so those lists must be rebuilt before the adapters are notified. For a
 * doctor with review rights, a title-bar action opens a pass or refuse dialog that sends the final
 * review and closes the page.
 */
package com.health.client.common.antiage;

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

import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.dao.DoctorDao;
import com.health.client.common.item.AntiAgeProgramItem;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.SimpleListItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.utils.SharedPreferencesUtil;
import com.health.client.common.utils.ViewUtil;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.antiAging.AntiAgingTree;
import com.health.core.domain.common.BaseMenu;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.doctor.DoctorInfo;
import com.health.core.domain.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 抗衰方案详情页面
 */
public class AntiAgingDetailActivity extends BaseListActivity implements View.OnClickListener {

    /** 通用标题 */
    public final static int TYPE_TITLE = 0;
    /**
     * Side-menu entry types: 0 is a top-level category and 1 is a sub-category. These apply only
     * to mTitleList, even though their values match TYPE_TITLE and TYPE_SHARE_EDIT, which are used
     * by the main list.
     */
    public final static int TYPE_TITLE_ONE = 0;
    public final static int TYPE_TITLE_TWO = 1;
    /** 分享、 编辑类型 */
    public final static int TYPE_SHARE_EDIT = 1;
    /** 列表类型 */
    public final static int TYPE_ITEM_LIST = 2;
    /** 抗衰项列表 */
    private List<AntiAgingTree> mAntiAgingInfoList;
    /** 抗衰方案 */
    private AntiAgingInfo mAntiAgingInfo;
    /** 子标题左侧滑动列表 */
    private ListView mLvTitle;
    /** 遮罩层 */
    private View mMasking;
    /** 适配器 */
    private Adapter mAdapter;
    /**
     * Built once by updateTitleList and only notified afterwards; it renders mTitleList into
     * mLvTitle.
     */
    private TitleAdapter mTitleAdapter;
    private RelativeLayout mRoot;
    /** listview类型 */
    private ListView mListView;
    private TextView mProgressText;
    /** 标题列表 */
    private List<BaseItem> mTitleList = new ArrayList<BaseItem>();
    /** 用户信息 */
    private UserInfo mUserInfo;
    /** 回调 */
    private final Handler mHandler = new Handler();
    /**
     * Id of the side-menu entry selected last, kept as a string; each menu click overwrites it.
     */
    private String categoryId = "'";
    private long titleOneId;
    /**
     * Overwritten with the last position passed to TitleAdapter.getItemId, so it follows whatever
     * the ListView last asked for.
     */
    private int changePosition;
    /** 患者ID */
    private String mPatientId;
    /** 方案ID */
    private String mPlanId;
    /** 是否是查询 */
    private boolean mIsQuery = false;
    /** 是否是医生 */
    private boolean mIsDoctor = true;
    /**
     * Scratch flag that updateTitleList resets before each entry and passes into the
     * SimpleListItem constructor.
     */
    private boolean isChecked;
    /** 患者姓名 */
    private String mPatientName;
    /** 最终审核标识 */
    private Integer mReviewFlag;
    
    /**
     * initViews runs first because it reads the intent extras that decide the branch below. The
     * wait dialog shown here is hidden only by the GET and review receivers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_aging_detail);
        initViews();
        showWaitDialog();
        // In query mode nothing is shown until the API_ANTI_AGING_PLAN_GET reply arrives. onResume
        // sends the same request again right after this.
        if (mIsQuery) {
            AntiAgeMgr mgr = BaseEngine.singleton().getAntiAgeMgr();
            mgr.requestAntiAgingPlanData(mPatientId, mPlanId);
        } else {
            // intData must run before updateTitleList, because updateTitleList reads
            // mAntiAgingInfoList, which only updateList fills. With no cached plan the list stays
            // null and the menu comes out empty.
            intData();
            updateTitleList();
        }
    }
    
    /**
     * 初始化视图
     */
    private void initViews() {
        // Extras are read before any view work because onCreate branches on mIsQuery right after
        // this method returns.
        Intent intent = getIntent();
        mIsQuery = intent.getBooleanExtra("query_anti_aging_plan", false);
        mPatientId = intent.getStringExtra("patient_id");
        mPlanId = intent.getStringExtra("plan_id");
        mUserInfo = (UserInfo) intent.getSerializableExtra("patient_info");
        // Defaults to true when the extra is missing; the flag is passed to every item row view.
        mIsDoctor = intent.getBooleanExtra("is_doctor", true);
        String processStatus = intent.getStringExtra("anti_age_status");
        
        mListView = (ListView) findViewById(R.id.list);
        mMasking = findViewById(R.id.masking);
        mLvTitle = (ListView) findViewById(R.id.lv_title);
        mMasking.setOnClickListener(this);
        // mProgress and mEmpty are not declared in this class, so they come from BaseListActivity
        // and are used by its setState and setEmptyVisible.
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mProgressText = (TextView) findViewById(R.id.progress_text);
        mRoot = (RelativeLayout) findViewById(R.id.root);
        // The anti_age_status extra must hold a decimal integer; Integer.parseInt throws on null
        // or non-numeric text.
        final int status = Integer.parseInt(processStatus);
        final TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // 抗衰方案
        titleBar.setTitle(R.string.anti_aging_program);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        // Scans the locally stored doctors and stops at the first one whose review flag is 1. If
        // none has it, mReviewFlag keeps the last doctor's flag, which may be null. For example,
        // flags [0, 1, 0] give 1 and [0, null] give null. An empty table leaves the field null, so
        // no right tool is added below.
        List<DoctorInfo> queryAll = DoctorDao.getInstance().queryAll();
        if (null != queryAll && queryAll.size() > 0) {
            for (int i = 0; i < queryAll.size(); i++) {
                DoctorInfo doctorInfo = queryAll.get(i);
                mReviewFlag = doctorInfo.getReviewFlag();
                if (mReviewFlag != null && mReviewFlag.intValue() == 1) {
                    break;
                }
            }
        }
        
        // 特定状态下显示右侧工具
        if (status >= 4 && status < 7 && mReviewFlag != null) {
            if (mReviewFlag.intValue() == 1) {
                // 点评 审核
                titleBar.setRightTextImageTool(8, R.string.str_check, R.mipmap.ic_list_title);
                titleBar.setOnClickTextImageListener(new TitleBar.OnClickTextImageListener() {
                    
                    @Override
                    public void onClickText(View v) {
                        
                        // The refuse text labels the dialog's negative button and the pass text
                        // its positive one; listenerBack tells them apart by the button id.
                        showConfirmDialog(AntiAgingDetailActivity.this, getString(R.string.str_refuse), listenerBack, getString(R.string.str_pass));
                        
                    }
                    
                    @Override
                    public void onClickImage(View v) {
                        // Toggles the side menu. The masking layer is shown and hidden together
                        // with it everywhere in this class, so it covers the list only while the
                        // menu is open.
                        if (mLvTitle.getVisibility() == View.VISIBLE) {
                            mLvTitle.setAnimation(AnimationUtils.makeOutAnimation(AntiAgingDetailActivity.this, true));
                            mLvTitle.setVisibility(View.GONE);
                            mMasking.setVisibility(View.GONE);
                        } else {
                            mLvTitle.setAnimation(AnimationUtils.makeInAnimation(AntiAgingDetailActivity.this, false));
                            mLvTitle.setVisibility(View.VISIBLE);
                            mMasking.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                // 标题菜单
                ImageView ivHead = (ImageView) titleBar.setRightTool(6, R.mipmap.ic_list_title);
                // Adds 20 px of right padding to the icon returned by the title bar.
                ivHead.setPadding(0, 0, 20, 0);
                ivHead.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        
                        if (mLvTitle.getVisibility() == View.VISIBLE) {
                            mLvTitle.setAnimation(AnimationUtils.makeOutAnimation(AntiAgingDetailActivity.this, true));
                            mLvTitle.setVisibility(View.GONE);
                            mMasking.setVisibility(View.GONE);
                        } else {
                            mLvTitle.setAnimation(AnimationUtils.makeInAnimation(AntiAgingDetailActivity.this, false));
                            mLvTitle.setVisibility(View.VISIBLE);
                            mMasking.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            
        }
        // A menu tap moves the check mark and scrolls the main list to the matching category.
        mLvTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // Posted to the main-thread handler, so the selection change runs after the click
                // dispatch finishes; position is final so the Runnable can capture it.
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Clears every check first, so at most one entry is checked afterwards:
                        // the tapped entry, or the first child of a tapped top-level entry.
                        for (int i = 0; i < mTitleList.size(); i++) {
                            SimpleListItem item2 = (SimpleListItem) mTitleList.get(i);
                            item2.isChecked = false;
                        }
                        SimpleListItem item1 = (SimpleListItem) mTitleList.get(position);
                        // A top-level tap moves the highlight to its first sub-category when one
                        // follows. With [A(0), a1(1), a2(1), B(0)], tapping A checks a1 and sets
                        // categoryId to a1's id; tapping B, which is last, checks B itself.
                        if (item1.type == 0) {
                            if (position + 1 < mTitleList.size()) {
                                SimpleListItem nextItem = (SimpleListItem) mTitleList.get(position + 1);
                                if (nextItem.type == 1) {
                                    nextItem.isChecked = true;
                                    categoryId = nextItem.id + "";
                                } else if (nextItem.type == 0) {
                                    item1.isChecked = true;
                                    categoryId = item1.id + "";
                                }
                            } else {
                                item1.isChecked = true;
                                categoryId = item1.id + "";
                            }
                        } else if (item1.type == 1) {
                            item1.isChecked = true;
                            categoryId = item1.id + "";
                        }
                        mTitleAdapter.notifyDataSetChanged();
                        // Counts the top-level entries at or before the tapped position, starting
                        // at -2 and adding 2 for each one. This works because updateList gives
                        // each category exactly two rows (title, then items). In the example
                        // above, tapping a2 gives 0 (row 0, A's title) and tapping B gives 2 (B's
                        // title row).
                        int index = -2;
                        for (int i = 0; i <= position; i++) {
                            if (((SimpleListItem) mTitleList.get(i)).type == TYPE_TITLE_ONE) {
                                index += 2;
                            }
                        }
                        // Math.max keeps the row at 0 when no top-level entry precedes the
                        // position and index is still -2. An offset of 0 puts that row flush with
                        // the top of the list.
                        mListView.setSelectionFromTop(Math.max(index, 0), 0);
                    }
                });
            }
        });
    }
    
    /**
     * 加载数据
     */
    private void intData() {
        // Shows the manager's cached plan if it has one. With no cache, setState receives 1 and a
        // true flag instead of 0 and false, and the list is left unbuilt.
        AntiAgeMgr mgr = BaseEngine.singleton().getAntiAgeMgr();
        AntiAgingInfo aginfo = mgr.getAntiAgingInfoData();
        if (aginfo == null) {
            setState(1, false, true);
        } else {
            updateList();
            setState(0, false, false);
        }
        // 抗衰方案
        mgr.addAntiAgingProgram(mPatientId);
    }
    
    /**
     * 更新列表
     */
    private void updateList() {
        // Rereads the plan from the manager rather than using the current field, so a value the
        // receivers just assigned is replaced by what the manager holds. getList must not return
        // null.
        mAntiAgingInfo = BaseEngine.singleton().getAntiAgeMgr().getAntiAgingInfoData();
        mAntiAgingInfoList = mAntiAgingInfo.getList();
        List<BaseItem> items = new ArrayList<BaseItem>();
        // Every category gives two rows, a TYPE_TITLE row and then a TYPE_ITEM_LIST row, so three
        // categories make rows 0 to 5. The menu's scroll arithmetic depends on this pairing.
        for (int i = 0; i < mAntiAgingInfoList.size(); i++) {
            AntiAgingTree aging = mAntiAgingInfoList.get(i);
            items.add(new AntiAgeProgramItem(mAntiAgingInfo, aging, TYPE_TITLE));
            items.add(new AntiAgeProgramItem(mAntiAgingInfo, aging, TYPE_ITEM_LIST));
        }
        // mItems is inherited and is read directly by Adapter, so it is replaced before the
        // adapter is created or notified.
        mItems = items;
        stopImageLoad();
        // The adapter is attached on the first build only; later rebuilds just notify it, because
        // it reads mItems on every call.
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false);
        } else {
            setEmptyVisible(false, false);
        }
    }
    
    /**
     * 更新子标题菜单
     */
    private void updateTitleList() {
        // Builds a two-level BaseMenu tree from mAntiAgingInfoList, giving each node a name and a
        // level, then flattens it into mTitleList. Each top-level entry is followed directly by
        // its children.
        List<BaseMenu> mBaseMenuList = new ArrayList<BaseMenu>();
        mBaseMenuList.clear();
        if (null != mAntiAgingInfoList) {
            for (int i = 0; i < mAntiAgingInfoList.size(); i++) {
                AntiAgingTree antiAgingTree = mAntiAgingInfoList.get(i);
                // 第一层菜单
                BaseMenu firstMenu = new BaseMenu();
                firstMenu.setName(antiAgingTree.getName());
                firstMenu.setLevel(1);
                // 第二层菜单
                List<AntiAgingTree> subList = antiAgingTree.getSubList();
                List<BaseMenu> subTitleList = new ArrayList<BaseMenu>();
                for (int j = 0; j < subList.size(); j++) {
                    AntiAgingTree antiAgingSubTree = subList.get(j);
                    BaseMenu subMenu = new BaseMenu();
                    subMenu.setName(antiAgingSubTree.getName());
                    subMenu.setLevel(2);
                    subTitleList.add(subMenu);
                    firstMenu.setSublist(subTitleList);
                }
                mBaseMenuList.add(firstMenu);
            }
        }
        // mTitleList is cleared in place rather than replaced, because TitleAdapter reads this
        // same list object.
        mTitleList.clear();
        if (null != mBaseMenuList && mBaseMenuList.size() > 0) {
            for (int i = 0; i < mBaseMenuList.size(); i++) {
                isChecked = false;
                BaseMenu baseMenu = mBaseMenuList.get(i);
                // 如果第一级标题没有就二级菜单，则第一条数据默认选择
                if ((baseMenu.getSublist() == null || baseMenu.getSublist().size() == 0) && i == 0) {
                    isChecked = true;
                }
                mTitleList.add(new SimpleListItem(baseMenu.getId(), null, baseMenu.getName(), isChecked, TYPE_TITLE_ONE));
                if (baseMenu.getSublist() != null && baseMenu.getSublist().size() > 0) {
                    for (int j = 0; j < baseMenu.getSublist().size(); j++) {
                        isChecked = false;
                        BaseMenu baseMenu2 = (BaseMenu) baseMenu.getSublist().get(j);
                        if (i == 0 && j == 0) {
                            isChecked = true;
                        }
                        if (baseMenu2 != null) {
                            mTitleList.add(new SimpleListItem(baseMenu2.getId(), baseMenu2.getPid(), baseMenu2.getName(), isChecked, TYPE_TITLE_TWO));
                        }
                    }
                }
            }
        }
        // The adapter is attached once; later calls notify it after mTitleList has been refilled.
        if (mTitleAdapter == null) {
            mTitleAdapter = new TitleAdapter(this);
            mLvTitle.setAdapter(mTitleAdapter);
        } else {
            mTitleAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Re-requests the plan every time the page comes to the front. The GET receiver then hides the
     * wait dialog and rebuilds both the list and the menu.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AntiAgeMgr mgr = BaseEngine.singleton().getAntiAgeMgr();
        mgr.requestAntiAgingPlanData(mPatientId, mPlanId);
    }
    
    @Override
    protected int getMoreType() {
        return 0;
    }
    
    @Override
    protected void onImageLoaded(View view, int viewType, String id, int position, Bitmap bitmap) {
    }
    
    /**
     * Tapping the masking layer toggles the menu. Since the layer is visible only while the menu
     * is open, the tap in practice closes the menu.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // 遮罩层
        if (id == R.id.masking) {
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
    
    @Override
    protected void onAvatarLoaded(View view, int viewType, String id, Bitmap bmp) {
        
    }
    
    @Override
    protected String getLocalCacheDir() {
        return null;
    }
    
    /** 适配器 */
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
            return mItems != null && pos >= 0 && pos < mItems.size() ? mItems.get(pos) : null;
        }
        
        @Override
        public long getItemId(int pos) {
            return pos;
        }
        
        /** 条目类型数 */
        @Override
        public int getViewTypeCount() {
            // ListView needs every type returned by getItemViewType to lie in 0 to 3; rows built
            // by updateList use 0 and 2.
            return 4;
        }
        
        /** 获取条目类型 */
        @Override
        public int getItemViewType(int position) {
            // The type also picks the recycling pool, so a convertView handed to getView always
            // comes from a row of the same type.
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A layout is inflated only when there is no recycled view. The casts below require
            // the root of anti_aging_title to be an AntiAgeProgramTitleItemView, and the root of
            // anti_aging_item to be an AntiAgeProgramItemView.
            BaseItem item = (BaseItem) getItem(position);
            if (item != null) {
                View view = null;
                if (convertView == null) {
                    if (item.type == AntiAgingDetailActivity.TYPE_TITLE) {
                        // 抗衰方案或抗衰配方标题
                        view = LayoutInflater.from(mContext).inflate(R.layout.anti_aging_title, parent, false);
                    } else if (item.type == 1) {
                        
                    } else if (item.type == AntiAgingDetailActivity.TYPE_ITEM_LIST) {
                        // 抗衰项
                        view = LayoutInflater.from(mContext).inflate(R.layout.anti_aging_item, parent, false);
                    }
                } else {
                    view = convertView;
                }
                // The cast holds for rows from updateList, which creates only AntiAgeProgramItem
                // objects.
                AntiAgeProgramItem antiAgeProgramItem = (AntiAgeProgramItem) item;
                if (item.type == AntiAgingDetailActivity.TYPE_TITLE) {
                    // 标题
                    ((AntiAgeProgramTitleItemView) view).setInfo(antiAgeProgramItem);
                } else if (item.type == 1) {
                    
                } else if (item.type == AntiAgingDetailActivity.TYPE_ITEM_LIST) {
                    // 抗衰项目
                    ((AntiAgeProgramItemView) view).setInfo(antiAgeProgramItem, mIsDoctor);
                }
                return view;
            }
            return convertView;
        }
    }
    
    /**
     * Side-menu adapter over mTitleList. Each entry is highlighted when checked and indented by
     * its level.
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
            return mTitleList == null ? 0 : mTitleList.size();
        }
        
        @Override
        public Object getItem(int pos) {
            return mTitleList != null && pos >= 0 && pos < mTitleList.size() ? mTitleList.get(pos) : null;
        }
        
        /**
         * Besides returning the position, this records it in changePosition.
         */
        @Override
        public long getItemId(int pos) {
            changePosition = pos;
            return pos;
        }
        
        /** 条目类型数 */
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        
        /** 获取条目类型 */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item != null) {
                // A fresh view is inflated on every call and convertView is never reused, so the
                // three view fields always point at the last row built.
                View view = LayoutInflater.from(mContext).inflate(R.layout.health_care_title_item, parent, false);
                mIvSelected = (ImageView) view.findViewById(R.id.iv_selected);
                mTvTitle = (TextView) view.findViewById(R.id.tv_title);
                mRlTitle = (RelativeLayout) view.findViewById(R.id.rl_title);
                SimpleListItem item1 = (SimpleListItem) item;
                mTvTitle.setText(item1.getName());
                // A checked entry shows the selection icon and a tinted background; all other
                // entries are white with the icon hidden.
                if (item1.isChecked) {
                    mIvSelected.setVisibility(View.VISIBLE);
                    mRlTitle.setBackgroundColor(Color.parseColor("#F5F9FA"));
                } else {
                    mIvSelected.setVisibility(View.GONE);
                    mRlTitle.setBackgroundColor(Color.WHITE);
                }
                // Top-level entries are indented 30 dp and sub-entries 40 dp; dip2px converts
                // these to pixels before the margins are set.
                if (item.type == TYPE_TITLE_ONE) {
                    mTvTitle.setTextColor(Color.parseColor("#4c4c4c"));
                    ViewUtil.setMargins(mTvTitle, ViewUtil.dip2px(mContext, 30.0F), 0, 0, 0);
                } else if (item.type == TYPE_TITLE_TWO) {
                    mTvTitle.setTextColor(Color.parseColor("#99a9cb"));
                    ViewUtil.setMargins(mTvTitle, ViewUtil.dip2px(mContext, 40.0F), 0, 0, 0);
                }
                return view;
            }
            return convertView;
        }
    }
    
    /**
     * Registers the replies for add, get, review-pass and review-fail requests; the base class
     * registers its own receivers first.
     */
    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // 抗衰方案，新增
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_ADD, new BaseMsgLooper.OnMsgListener() {
            
            @Override
            public void onMsg(Message msg) {
                String error_code = msg.getData().getString("error_code");
                // On a successful add, the plan's user id, plan id and the whole plan are each
                // saved to shared preferences under matching names. Only the main list is rebuilt,
                // not the menu.
                if (BaseActivity.isMsgOK(msg)) {
                    InfoRes<AntiAgingInfo> info = (InfoRes<AntiAgingInfo>) msg.obj;
                    mAntiAgingInfo = info.getInfo();
                    String userId = mAntiAgingInfo.getUserId();
                    SharedPreferencesUtil.save(AntiAgingDetailActivity.this, "patient_id", "patient_id", userId);
                    String planId = mAntiAgingInfo.getId();
                    SharedPreferencesUtil.save(AntiAgingDetailActivity.this, "plan_id", "plan_id", planId);
                    SharedPreferencesUtil.save(AntiAgingDetailActivity.this, "anti_aging_info", "anti_aging_info", mAntiAgingInfo);
                    updateList();
                } else {
                    // Error E00003 shows the server's description, or a fixed fallback message
                    // when that is empty, and then closes the page. Any other error code is shown
                    // as raw text.
                    if (error_code.equals("E00003")) {
                        InfoRes<AntiAgingInfo> info = (InfoRes<AntiAgingInfo>) msg.obj;
                        String str = info.getDescr();
                        if (!TextUtils.isEmpty(str)) {
                            BaseConstant.showTipInfo(AntiAgingDetailActivity.this, str);
                        } else {
                            BaseConstant.showTipInfo(AntiAgingDetailActivity.this, "信息或许不完整");
                        }
                        finish();
                    } else {
                        BaseConstant.showTipInfo(AntiAgingDetailActivity.this, error_code);
                    }
                }
            }
        });
        // 抗衰方案，获取
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_GET, new BaseMsgLooper.OnMsgListener() {
            
            @Override
            public void onMsg(Message msg) {
                // The state reset and the dialog hiding happen on both success and failure; only a
                // successful reply rebuilds the list and the menu.
                setState(0, false, false);
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    InfoRes<AntiAgingInfo> info = (InfoRes<AntiAgingInfo>) msg.obj;
                    mAntiAgingInfo = info.getInfo();
                    updateList();
                    updateTitleList();
                }
            }
        });
        // 抗衰方案，最终审核通过
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_REVIEW_PASS, new BaseMsgLooper.OnMsgListener() {
            
            @Override
            public void onMsg(Message msg) {
                setState(0, false, false);
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    if (mAntiAgingInfo != null) {
                        // Client type 2 does nothing here. Client type 1 sets the local plan
                        // status to "5" and broadcasts process state "4".
                        if (BaseConfig.APP_CLIENT_TYPE == 2) {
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
        // 抗衰方案， 最终审核不通过
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_REVIEW_FAIL, new BaseMsgLooper.OnMsgListener() {
            
            @Override
            public void onMsg(Message msg) {
                // A failed review reply only resets the state and hides the wait dialog.
                setState(0, false, false);
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    
                }
            }
        });
    }
    
    /**
     * 发送抗衰流程广播
     */
    private void sendMessage(AntiAgingInfo aging, String processStatus) {
        // Broadcasts the plan and a process state code under a fixed action, for any receiver
        // registered for that action.
        Intent intent = new Intent();
        intent.setAction("action.anti_aging_process_doctor");
        intent.putExtra("data", aging);
        intent.putExtra("process_state_code", processStatus);
        sendBroadcast(intent);
    }
    
    /**
     * 展示确认对话框
     * 
     * @param context
     *            上下文
     * @param confirm
     *            否定按钮文字
     * @param listenerBack
     *            监听
     * @param cancel
     *            肯定按钮文字
     */
    private void showConfirmDialog(final Context context, String confirm, DialogInterface.OnClickListener listenerBack, String cancel) {
        // The confirm argument labels the negative button and the cancel argument labels the
        // positive one. Both buttons use the same listener, so the listener has to branch on the
        // button id.
        AlertDialog backdialog = new AlertDialog.Builder(context).create();
        backdialog.setMessage("\r\n请进行最终审核\r\n");
        backdialog.setButton(AlertDialog.BUTTON_NEGATIVE, confirm, listenerBack);
        backdialog.setButton(AlertDialog.BUTTON_POSITIVE, cancel, listenerBack);
        backdialog.show();
    }
    
    /**
     * 提交逻辑
     */
    private DialogInterface.OnClickListener listenerBack = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Each branch sends its review request and then closes the page at once, without
            // waiting for the reply. Any other button id is ignored.
            switch (which) {
                case AlertDialog.BUTTON_NEGATIVE:
                    // 审核不通过
                    AntiAgeMgr mgr = BaseEngine.singleton().getAntiAgeMgr();
                    mgr.requestAntiAgingPlanReviewFail(mAntiAgingInfo);
                    finish();
                    break;
                case AlertDialog.BUTTON_POSITIVE:
                    // 审核通过
                    AntiAgeMgr mgr1 = BaseEngine.singleton().getAntiAgeMgr();
                    mgr1.requestAntiAgingPlanReviewPass(mAntiAgingInfo);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
