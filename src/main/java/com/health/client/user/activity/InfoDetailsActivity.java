/*
 * Shows a scrolling history of health record sets of one type, or of reports when the type extra
 * is "Report", read from the shared BloodChartMgr. A first pull with cursor 0 is answered through
 * message listeners. A reply whose request id matches the stored load-more id appends a page; any
 * other reply rebuilds the whole list from the manager's cached record sets. Each record set
 * becomes a run of rows, closed by a TYPE_DIV row, and the adapter renders each row by its type.
 * The title row's change listener records the affected list position in changeposition. The
 * delete, update, edit-result and broadcast handlers all act on that position later.
 */
package com.health.client.user.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.PatientHistoryLineChartBasicActivity;
import com.health.client.common.PatientHistoryLineChartNewActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.BloodChartMgr;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.RecordDataItem;
import com.health.client.common.utils.AppManager;
import com.health.client.common.utils.StatusBarUtils;
import com.health.client.common.view.MainListImageItemView;
import com.health.client.common.view.MainListInfoItemView;
import com.health.client.common.view.RefreshableView;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.item.HealthNewsHTimeItem;
import com.health.client.user.utils.Constant;
import com.health.client.user.view.HealthNewsHTimeItemView;
import com.health.client.user.view.InfoDetailTitleView;
import com.health.client.user.view.MainListDivView;
import com.health.client.user.view.MainListInfoStrItemView;
import com.health.client.user.view.MainListSummaryView;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;
import com.health.core.domain.report.ReportInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list screen that listens for pull-to-refresh and for edit or delete events from the title
 * row views.
 */
public class InfoDetailsActivity extends BaseListActivity implements RefreshableView.RefreshListener, InfoDetailTitleView.OnChangeListener {

    /**
     * Row types for mItems. Their values 0 to 8 are returned directly as adapter view types, so
     * they must stay below the 9 reported by getViewTypeCount.
     */
    public static final int TYPE_TIME		= 0;
    public static final int TYPE_TITLE		= 1;
    public static final int TYPE_SUMMARY   = 2;
    public static final int TYPE_INFO 		= 3;
    public static final int TYPE_INFO_STR 		= 4;
    public static final int TYPE_INFO_REPORT 		= 5;
    public static final int TYPE_DIV		= 6;
    public static final int TYPE_MORE		= 7;
    public static final int TYPE_DIVIDER_LINE		= 8;

    private Adapter mAdapter;
    /**
     * List position of the title row whose edit or delete was last started, stored by getPosition.
     * The delete, update and edit-result handlers all use this position.
     */
    private int changeposition;
    private String title = "";
    /**
     * Both this and title are read from the launching intent in initViews. Any value equal to
     * "Report" switches every pull to the report endpoints.
     */
    private String type= "";
    private View changeview;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_list);

        initViews();
        // initViews must run first, because it fills type, which picks the endpoint for the pull
        // just below.
        setState(1, false, true);
        if (type.equals("Report")){
            BaseEngine.singleton().getBloodChartNewMgr().getReportPullList(0);
        } else {
            BaseEngine.singleton().getBloodChartNewMgr().getRecordSetPullList(0, type);
        }
        StatusBarUtils.setColor(this, getResources().getColor(R.color.main_bg), 0);


    }

    private void initViews() {
        TitleBar  titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        type = intent.getStringExtra("type");
        titleBar.setTitle(title);
        mProgress 	= findViewById(R.id.progress);
        mEmpty 		= findViewById(R.id.empty);
        mUpdateBar 	= (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView	= (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        // This receiver is registered here and unregistered in onDestroy, so the two calls stay
        // paired over the activity's life.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.update_info_detail");
        registerReceiver(mUpdateDataBroadcastReceiver, intentFilter);
    }

    @Override
    public void onRegisterMsgReceiver() {
        // Replies to record set page pulls, both the first or refresh pull and load-more pulls.
        registerMsgReceiver("/record/set/show/by/paging", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);

                setState(0, false, false);

                // 判断是否获取更多
                boolean isGetMore = (mMoreRequestId != 0 && mMoreRequestId == requestId);
                List<RecordSet> list = null;
                boolean isMore = false;
                // Only a successful load-more reply reads its page. For example, 20 rows requested
                // and 20 returned means another page may exist; 7 returned means this was the last
                // page.
                if (isMsgOK(msg) && isGetMore) {
                    ListRes<RecordSet> ret = (ListRes<RecordSet>) msg.obj;
                    if (ret != null) list = ret.getList();
                    int requestCount = bundle.getInt("count", 0);

                    if (list != null) {
                        isMore = (list.size() >= requestCount);
                    } else {
                        isMore = false;
                    }
                }

                // A failed load-more reply still goes to onMoreRecords, with a null list and
                // isMore false, so the more row is removed and nothing is added. A reply that does
                // not match the stored id rebuilds everything from the manager's cache.
                if (isGetMore) {
                    onMoreRecords(list, isMore);
                } else {
                    updateList();
                }
            }
        });
        registerMsgReceiver("/record/set/delete", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // i is the time row just above the deleted title row. Say the title is at 5:
                    // the rows at 4, 5, 6 and so on are removed from index 4 one by one until a
                    // TYPE_DIV row moves into index 4, and that row is removed too.
                    int i = changeposition - 1;
                    int n = i;
                    // Remove the record's rows up to and including its divider, collapsing each removed row on screen
                    while (true) {
                        mItems.remove(i);
                        if (mItems.get(i).type == TYPE_DIV) {
                            mItems.remove(i);
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                        // n tracks the adapter position of the row just removed. Subtracting the
                        // first visible position turns it into a child index within the ListView.
                        changeview = mListView.getChildAt(n++ - mListView.getFirstVisiblePosition());
                        // getChildAt gives null for a row that is off screen. Such a row is
                        // skipped without animating, and the loop goes on removing.
                        if (changeview == null) continue;
                        changeview.setVisibility(View.INVISIBLE);
                        int heightMeasure = changeview.getMeasuredHeight();
                        // The row is hidden first, so its content does not show while its height
                        // shrinks over 100 ms.
                        toggleView(changeview, changeposition, heightMeasure, 100);
                    }
                }
                if (isMsgError(msg)) {
                    Constant.showTipInfo(InfoDetailsActivity.this, R.string.delete_fail);
                }
            }
        });

        // Same paging logic as the record set handler. Reports must first be converted into record
        // sets so that onMoreRecords can build rows from them.
        registerMsgReceiver("/report/show/by/paging", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                setState(0, false, false);
                // 判断是否获取更多
                boolean isGetMore = (mMoreRequestId != 0 && mMoreRequestId == requestId);
                List<ReportInfo> list = null;
                boolean isMore = false;
                if (isMsgOK(msg) && isGetMore) {
                    ListRes<ReportInfo> ret = (ListRes<ReportInfo>) msg.obj;
                    if (ret != null) list = ret.getList();
                    int requestCount = bundle.getInt("count", 0);

                    if (list != null) {
                        isMore = (list.size() >= requestCount);

                    } else {
                        isMore = false;
                    }
                }
                if (isGetMore) {
                    // The conversion into record sets happens here, before the rows are built.
                    onMoreRecords(BaseEngine.singleton().getBloodChartNewMgr().reportToRecordSet(list), isMore);
                } else {
                    updateList();
                }
            }
        });

        // Removes a deleted report's rows the same way the record set delete handler does,
        // starting at the time row above changeposition.
        registerMsgReceiver("/report/info/delete", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    int i = changeposition - 1;
                    int n = i;
                    // Remove the report's rows up to and including its divider, collapsing each removed row on screen
                    while (true) {
                        mItems.remove(i);
                        if (mItems.get(i).type == TYPE_DIV) {
                            mItems.remove(i);
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                        changeview = mListView.getChildAt(n++ - mListView.getFirstVisiblePosition());
                        if (changeview == null) continue;
                        changeview.setVisibility(View.INVISIBLE);
                        int heightMeasure = changeview.getMeasuredHeight();
                        toggleView(changeview, changeposition, heightMeasure, 100);
                    }
                }
                if (isMsgError(msg)) {
                    Constant.showTipInfo(InfoDetailsActivity.this, R.string.delete_fail);
                }
            }
        });

        registerMsgReceiver("/report/info/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The reply is ignored unless this screen is the one in front. When an edit screen
                // is on top, onActivityResult handles the refresh instead.
                Activity cur = AppManager.getInstance().currentActivity();
                hideWaitDialog();

                if (cur == InfoDetailsActivity.this) {
                    if (isMsgOK(msg)) {
                        mListView.setSelection(changeposition);
                        mAdapter.notifyDataSetChanged();
                    } else if (BaseActivity.isMsgError(msg)) {
                        Constant.showTipInfo(InfoDetailsActivity.this, R.string.change_fail);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds all rows from the manager's cached record set list, replacing mItems entirely. It
     * is used for first loads, refreshes and any reply that is not a load-more reply.
     */
    private void updateList() {
        BloodChartMgr mgr =  BaseEngine.singleton().getBloodChartNewMgr();
        List<RecordSet> list = mgr.getRecordSetList();
        List<BaseItem> items = new ArrayList<BaseItem>();
        boolean isHasMore = false;

        if (list != null && list.size() > 0) {
            // The last record set's id becomes the cursor that loadMoreData sends. An id that is
            // not numeric throws here, because this parse, unlike the one in onMoreRecords, is not
            // caught.
            mLastId = Long.parseLong(list.get(list.size() - 1).getId());
            // A first page of 20 or more entries shows the more row. Fewer entries means there is
            // nothing further to fetch.
            isHasMore = list.size() >= 20;
            for (int i = 0; i < list.size(); i++) {
                RecordSet recordSet = list.get(i);
                // Record sets that are null or have an empty type produce no rows at all, not even
                // a time row.
                if (recordSet != null && !TextUtils.isEmpty(recordSet.getType())) {
                    items.add(new HealthNewsHTimeItem(TYPE_TIME, recordSet.getModifiedTime(),   Long.parseLong(recordSet.getId())));
                    items.add(new RecordDataItem(recordSet, TYPE_TITLE));

                    List<Record> recordList = recordSet.getList();
                    if (recordList != null) {
                        // Symptom sets get one text row and no summary, and Report sets get one
                        // image row. Every other type lists its records two per row.
                        if (!recordSet.getType().equals("Symptom")) {
                            items.add(new RecordDataItem(recordSet, TYPE_SUMMARY));
                        }
                        if (recordSet.getType().equals("Symptom")) {
                            items.add(new RecordDataItem(recordSet, TYPE_INFO_STR));
                        } else {
                            if (recordSet.getType().equals("Report")) {
                                items.add(new RecordDataItem(recordSet, TYPE_INFO_REPORT));
                            } else {
                                // j advances twice per pass. With 5 records this gives the pairs
                                // (0,1), (2,3) and (4,null).
                                int j = 0;
                                while (j <recordList.size()) {
                                    Record leftRecord = recordList.get(j++);
                                    Record rightRecord = null;
                                    if (j < recordList.size()) {
                                        rightRecord = recordList.get(j);
                                    }
                                    // A divider comes before every pair row after the first only
                                    // when that row has a right record. With 3 records the
                                    // trailing (2,null) row gets no divider, while with 4 records
                                    // (2,3) does.
                                    if (j>1&&j<recordList.size()) {
                                        items.add(new RecordDataItem(recordSet, TYPE_DIVIDER_LINE));
                                    }
                                    items.add(new RecordDataItem(recordSet, leftRecord, rightRecord, TYPE_INFO));
                                    j++;
                                }
                            }
                        }
                    }
                    items.add(new RecordDataItem(recordSet, TYPE_DIV));
                }

            }
        }
        // The more row is added only when rows exist, so an empty page never shows it.
        if (items.size() > 0 && isHasMore) {
            items.add(mMoreItem);
        }
        mItems = items;

        // The adapter reads mItems live, so it is created once and after that only notified.
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        if (mItems == null || mItems.size() <= 0) {
            setEmptyVisible(true, false);
        } else {
            setEmptyVisible(false, false);
        }
    }

    /**
     * Appends one more page of rows to mItems, after dropping the existing more row. Unlike
     * updateList, rows here always include a summary and no divider lines between pairs, and the
     * time rows use the happen time.
     */
    protected void onMoreRecords(List<RecordSet> list, boolean isMore) {
        List<BaseItem> items = new ArrayList<>();

        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            // The scan runs from the end and removes only the last more row, so a new page lands
            // after the previous page's content.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.type == TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        if (list != null && list.size() > 0) {
            // A cursor id that fails to parse leaves mLastId unchanged. The next load-more then
            // asks for the same page again.
            try {
                mLastId = Long.parseLong(list.get(list.size() - 1).getId());
            } catch (Exception e) {}

            for (int i = 0; i < list.size(); i++) {
                RecordSet recordSet = list.get(i);
                if (recordSet != null && !TextUtils.isEmpty(recordSet.getType())) {

                    // Long.parseLong here is not guarded, so a non-numeric id throws even after
                    // the cursor parse above was caught.
                    items.add(new HealthNewsHTimeItem(TYPE_TIME, recordSet.getHappenTime(), Long.parseLong(recordSet.getId())));
                    items.add(new RecordDataItem(recordSet, TYPE_TITLE));
                    items.add(new RecordDataItem(recordSet, TYPE_SUMMARY));

                    List<Record> recordList = recordSet.getList();
                    if (recordList != null) {
                        if (recordSet.getType().equals("Symptom")) {
                            items.add(new RecordDataItem(recordSet, TYPE_INFO_STR));
                        } else {
                            if (recordSet.getType().equals("Report")) {
                                items.add(new RecordDataItem(recordSet, TYPE_INFO_REPORT));
                            } else {
                            int j = 0;
                            while (j <recordList.size()) {
                                Record leftRecord = recordList.get(j++);
                                Record rightRecord = null;
                                if (j < recordList.size()) {
                                    rightRecord = recordList.get(j);
                                }
                                items.add(new RecordDataItem(recordSet, leftRecord, rightRecord, TYPE_INFO));
                                j++;
                            }
                        }}
                    }
                    items.add(new RecordDataItem(recordSet, TYPE_DIV));
                }
            }
        }

        mItems.addAll(items);

        // isMore comes from the reply size compared with the requested count, not from a fixed
        // page size.
        if (isMore) {
            mItems.add(mMoreItem);
        }

        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Another screen can send this action after changing data. Note that mAdapter is null until
     * the first reply has built the list.
     */
    private BroadcastReceiver mUpdateDataBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.update_info_detail")) {
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(changeposition);
            }
        }
    };


    @Override
    protected int getMoreType() {
        return TYPE_MORE;
    }

    @Override
    protected void onImageLoaded(View view, int itemType, String url, int position, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View view, int itemType, String url, Bitmap bmp) {

    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // Triggers when the last row is on screen and the list is idle, meaning mState is 0, the
        // value every reply handler sets.
        if (firstVisibleItem + visibleItemCount == totalItemCount && mState == 0) {
            List<BaseItem> items = mItems;
            if (items != null && items.size() > 0) {
                BaseItem item = items.get(items.size() - 1);
                if (item != null && item.type == TYPE_MORE) {
                    onMore();
                }
            }
        }
    }

    private void onMore() {
        // Setting the state to 3 right away stops repeated onScroll calls from sending duplicate
        // load-more requests before the reply arrives.
        if (mState == 0) {
            setState(3, false, false);

            // 保存请求id,然后去拉取更多
            mMoreRequestId = loadMoreData();
        }
    }

    /**
     * Sends the stored cursor mLastId and records the returned request id. The paging handlers
     * compare this id to tell a load-more reply from a refresh reply.
     */
    private long loadMoreData() {
        if (type.equals("Report")){
            mMoreRequestId = BaseEngine.singleton().getBloodChartNewMgr().getReportPullList(mLastId);
        } else {
            mMoreRequestId = BaseEngine.singleton().getBloodChartNewMgr().getRecordSetPullList(mLastId, type);
        }
        return mMoreRequestId;
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // The refresh pull's request id is not stored, so its reply goes down the rebuild path in
        // the paging handlers.
        if (mState == 0) {
            if (type.equals("Report")){
                BaseEngine.singleton().getBloodChartNewMgr().getReportPullList(0);
            } else {
                BaseEngine.singleton().getBloodChartNewMgr().getRecordSetPullList(0, type);
            }
            setState(2, true, false);
        }
    }

    @Override
    public void toEdit(Intent intent) {
        startActivityForResult(intent, 207);
    }

    @Override
    public void getPosition(int position, View view) {
        changeposition = position;
        changeview = view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
           mListView.setSelection(changeposition);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shrinks the view's layout height linearly from heightMeasure to 0 over ainmTime ms. For
     * example, halfway through, a 200 px row is 100 px tall.
     */
    private void toggleView(final View view, final int position, final int heightMeasure, int ainmTime) {
        Animation anim = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                Integer curheight = (heightMeasure - (int) (heightMeasure * interpolatedTime));
                view.getLayoutParams().height = curheight;
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.getLayoutParams().height = heightMeasure;
                view.requestLayout();
                view.setVisibility(View.VISIBLE);
                // The refresh runs only once the collapse ends, so the rows below move up only
                // after the animation.
                mAdapter.notifyDataSetChanged();
                mListView.setSelected(true);
            }
        });
        anim.setDuration(ainmTime);
        view.startAnimation(anim);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in initViews.
        unregisterReceiver(mUpdateDataBroadcastReceiver);
    }

    /**
     * Reads mItems from the activity directly, so the activity must call notifyDataSetChanged
     * after every change to that list.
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
            return (mItems == null || pos < 0 || pos >= mItems.size()) ? null : mItems.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * getItem returns null for an out-of-range position, so this method expects only valid
         * positions.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }

        @Override
        public int getViewTypeCount() {
            // Equal to the number of row types, 0 through 8, so ListView hands back a convertView
            // of the same type as the row.
            return 9;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            BaseItem item = (BaseItem) getItem(position);

            if (item != null) {
                // A recycled view is reused as is, because the view-type mapping guarantees that
                // it was inflated for this same type.
                if (convertView == null) {
                    if (item.type == TYPE_TIME) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.health_news_h_time_list_item, parent, false);
                    }else if(item.type == TYPE_TITLE) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.info_detail_title_item, parent, false);
                    }else if(item.type == TYPE_SUMMARY) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.main_list_summary_item, parent, false);
                    } else if (item.type == TYPE_INFO) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.main_list_info_item, parent, false);
                    }else if(item.type == TYPE_INFO_STR) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.main_list_info_str_item, parent, false);
                    } else if(item.type == TYPE_INFO_REPORT) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.main_list_image_item, parent, false);
                    } else if(item.type == TYPE_DIVIDER_LINE) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.main_list_divider_line_item, parent, false);
                    } else if(item.type == TYPE_DIV) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.main_list_div_item, parent, false);
                    }else {
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent, false);
                        Constant.MoreItemHolder holder = new Constant.MoreItemHolder();
                        holder.progressBar = view.findViewById(R.id.more_item_progress);
                        view.setTag(holder);
                    }
                } else {
                    view = convertView;
                }

                // Each cast assumes the root of the inflated layout is the matching custom view
                // class.
                if (item.type == TYPE_TIME) {
                    try {
                        ((HealthNewsHTimeItemView) view).setInfo((HealthNewsHTimeItem) item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.type == TYPE_TITLE) {
                    final RecordDataItem recordDataItem = (RecordDataItem) item;
                    ((InfoDetailTitleView) view).setInfo(recordDataItem);
                    ((InfoDetailTitleView) view).setOnChangeListener(InfoDetailsActivity.this, position, view);
                } else if (item.type == TYPE_SUMMARY) {
                    RecordDataItem recordDataItem = (RecordDataItem) item;
                    ((MainListSummaryView) view).setInfo(recordDataItem);

                } else if (item.type == TYPE_INFO) {
                    RecordDataItem recordDataItem = (RecordDataItem) item;
                    ((MainListInfoItemView) view).setInfo(recordDataItem);
                    ((MainListInfoItemView) view).setOnItemClicked(recordDataItem);

                } else if (item.type == TYPE_INFO_STR) {
                    RecordDataItem recordDataItem = (RecordDataItem) item;
                    ((MainListInfoStrItemView) view).setInfo(recordDataItem);
                } else if (item.type == TYPE_INFO_REPORT) {
                    RecordDataItem recordDataItem = (RecordDataItem) item;
                    ((MainListImageItemView) view).setInfo(recordDataItem, true, false);
                }else if (item.type == TYPE_DIV) {
                    ((MainListDivView) view).setDivider(7, R.drawable.bg_list_item_bottom_dark);
                }else if (item.type != TYPE_DIVIDER_LINE){
                    // TYPE_MORE rows show their progress bar while the base class is fetching
                    // more.
                    Constant.MoreItemHolder holder = (Constant.MoreItemHolder) view.getTag();
                    if (holder != null) {
                        if (mIsGetMore) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }
                }

                // Every row except time and more rows holds a RecordDataItem, so this cast holds
                // for all the other types, divider lines included.
                if (item.type != TYPE_TIME && item.type != TYPE_MORE){
                    final RecordDataItem recordDataItem = (RecordDataItem) item;
                    // Only the BF, BG, BP and HW record set types get a click handler that opens a
                    // history chart.
                    if (recordDataItem.mRecordSet.getType().equals("BF")
                            || recordDataItem.mRecordSet.getType().equals("BG")
                            || recordDataItem.mRecordSet.getType().equals("BP")
                            || recordDataItem.mRecordSet.getType().equals("HW") ) {
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                // HW opens the basic chart screen, while BF, BG and BP open the
                                // newer chart screen. Both receive the record type as the "type"
                                // extra.
                                if (((RecordDataItem) recordDataItem).recordType.equals("HW")) {

                                    intent.setClass(InfoDetailsActivity.this,PatientHistoryLineChartBasicActivity.class);
                                } else if (((RecordDataItem) recordDataItem).recordType.equals("BF") ||((RecordDataItem) recordDataItem).recordType.equals("BG")
                                        ||((RecordDataItem) recordDataItem).recordType.equals("BP")) {
                                    intent.setClass(InfoDetailsActivity.this,PatientHistoryLineChartNewActivity.class);

                                }
                                intent.putExtra("type", ((RecordDataItem) recordDataItem).recordType);
                                startActivity(intent);
                            }

                        });
                    }
                }
            }
            return view;
        }

    }
}
