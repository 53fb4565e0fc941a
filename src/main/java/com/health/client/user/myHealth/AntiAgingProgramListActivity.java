/*
 * Lists the patient's anti-aging plans from AntiAgeMgr's cached plan list, showing any cached
 * plans at once and then requesting a fresh list whose API_ANTI_AGING_PLAN_SHOW reply rebuilds the
 * rows. Each row view reports its index through getPosition, which is stored in changePosition.
 * When a plan-execute submit reply succeeds, the item at that index gets status "7" and the list
 * redraws. The inner Adapter reads the activity's shared mItems, so updateList replaces mItems
 * before it notifies the adapter.
 */
package com.health.client.user.myHealth;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.antiage.AntiAgeMgr;
import com.health.client.common.antiage.AntiAgingInfoListItem;
import com.health.client.common.antiage.AntiAgingInfoListItemView;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.view.RefreshableView;
import com.health.client.user.R;
import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class AntiAgingProgramListActivity extends BaseListActivity implements RefreshableView.RefreshListener, AntiAgingInfoListItemView.OnChangeListener {

    /**
     * Item type codes stored on each BaseItem; getView picks the row layout by them, and
     * getViewTypeCount reports two types to match.
     */
    public static final int TYPE_DATA = 0;
    public static final int TYPE_NO_DATA = 1;
    private String mPatientId;
    private UserInfo mUserInfo;
    private AntiAgeMgr mAntiAgeMgr;
    Adapter mAdapter;
    /**
     * Index of the row whose view last called getPosition; it is read when the execute-submit
     * reply arrives.
     */
    private int changePosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_aging_program_list);
        initView();
    }

    /**
     * Assigns the refresh bar, progress, empty and list views to fields inherited from
     * BaseListActivity.
     */
    private void initView() {
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
    }

    public void init() {
        getIntent();
        mPatientId = BaseEngine.singleton().getBaseConfig().getPatientId();
        mUserInfo = BaseEngine.singleton().getBaseConfig().getPatientInfo();
        mAntiAgeMgr = BaseEngine.singleton().getAntiAgeMgr();

        // With cached plans the list is drawn at once and setState gets 0; otherwise setState gets
        // 1 with its last flag true. A fresh request follows in both cases.
        List<AntiAgingInfo> agingInfoList = mAntiAgeMgr.getPlanListCacheData();
        if (agingInfoList != null && !agingInfoList.isEmpty()) {
            updateList();
            setState(0, false, false);
        } else {
            setState(1, false, true);
        }
        // Requested here with an empty id, while onDoRefresh passes mPatientId.
        mAntiAgeMgr.requestAntiAgingProgramList("");
    }

    /**
     * Rebuilds mItems from the manager's cache and tags each entry TYPE_DATA with its index; a
     * cache of three plans yields items indexed 0, 1 and 2. A null or empty cache gives an empty
     * list, and the empty view is then shown.
     */
    private void updateList() {
        AntiAgeMgr antiAgeMgr = BaseEngine.singleton().getAntiAgeMgr();
        List<AntiAgingInfo> data = antiAgeMgr.getPlanListCacheData();
        List<BaseItem> items = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                AntiAgingInfo info = data.get(i);
                items.add(new AntiAgingInfoListItem(info, TYPE_DATA, i));
            }
        }
        mItems = items;
        // The adapter is created and attached once; later rebuilds only notify it, since it reads
        // mItems directly.
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false);
        } else {
            setEmptyVisible(true, false);
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The state returns to 0 on every reply, successful or not, which lets onDoRefresh
                // request again.
                setState(0, false, false);
                if (BaseActivity.isMsgOK(msg)) {
                    updateList();
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_EXECUTE_SUBMIT, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (BaseActivity.isMsgOK(msg)) {
                    // Relies on changePosition still indexing the same item in mItems, because
                    // only that item object is updated before the redraw.
                    AntiAgingInfoListItem antiAgingItem = (AntiAgingInfoListItem) mItems.get(changePosition);
                    if (antiAgingItem.mAntiAgingInfo != null) {
                        // Only the in-memory status changes; the row shows it when
                        // notifyDataSetChanged redraws.
                        antiAgingItem.mAntiAgingInfo.setStatus("7");
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (BaseActivity.isMsgError(msg)) {
                    BaseConstant.showError(AntiAgingProgramListActivity.this, msg);
                }
            }
        });
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected void onImageLoaded(View view, int itemType, String tag, int position, Bitmap bitmap) {
    }

    @Override
    protected void onAvatarLoaded(View view, int itemType, String tag, Bitmap bmp) {
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // A request is sent only in state 0, which init sets when cached data exists and every
        // list reply sets. Moving to state 2 ignores further pulls until the next reply arrives.
        if (this.mState == 0) {
            BaseEngine.singleton().getAntiAgeMgr().requestAntiAgingProgramList(mPatientId);
            setState(2, true, false);
        }
    }

    @Override
    public void getPosition(int position) {
        changePosition = position;
    }

    public class Adapter extends BaseAdapter {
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
            // A null list or an out-of-range index returns null, and getView then returns
            // convertView untouched.
            if (mItems != null && (position >= 0) && (position < mItems.size()))
                return mItems.get(position);
            else
                return null;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item != null) {
                // A recycled convertView is reused as it is; the layout is chosen by type only
                // when a new view is inflated.
                if (convertView == null) {
                    if (item.type == TYPE_DATA) {
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.anti_age_plan_list_item, parent, false);
                    } else if (item.type == TYPE_NO_DATA) {
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_no_data, parent, false);
                    }
                }
                if (item.type == TYPE_DATA) {
                    AntiAgingInfoListItem subInfoListItem = (AntiAgingInfoListItem) item;
                    // The data layout's root is cast to AntiAgingInfoListItemView; any failure
                    // while filling it is printed, and the row is still returned.
                    try {
                        ((AntiAgingInfoListItemView) convertView).setInfo(subInfoListItem, "");
                        ((AntiAgingInfoListItemView) convertView).setOnChangeListener(AntiAgingProgramListActivity.this, position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.type == TYPE_NO_DATA) {

                } else {
                    // Any other type is treated as a load-more row: its holder comes from the
                    // view's tag, and its spinner is shown only while mIsGetMore is set.
                    BaseConstant.MoreItemHolder holder = (BaseConstant.MoreItemHolder) (convertView.getTag());
                    // 更多的加载中图标
                    if (holder != null) {
                        if (mIsGetMore)
                            holder.progressBar.setVisibility(View.VISIBLE);
                        else
                            holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }
    }
}
