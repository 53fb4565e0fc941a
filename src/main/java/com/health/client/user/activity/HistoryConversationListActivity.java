/*
 * Lists the user's past consultation threads from PTEngine's consult manager, page by page.
 * onCreate requests the first page with id "0". Each reply on "/consult/pipe/show" either rebuilds
 * all rows from the manager's list through updateList or, when its requestId equals
 * mMoreRequestId, appends a page through onMoreList. A load-more row stays at the end while more
 * pages are expected. Scrolling to it calls onMore, which sends the last consult id in the next
 * request. initViews sets no item click listener, so rows are only displayed.
 */
package com.health.client.user.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.HistoryConversationListItem;
import com.health.client.common.utils.StatusBarUtils;
import com.health.client.common.view.RefreshableView;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.Constant;
import com.health.client.user.view.HistoryConversationListItemView;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.consult.ConsultPipe;

import java.util.ArrayList;
import java.util.List;

public class HistoryConversationListActivity extends BaseListActivity implements RefreshableView.RefreshListener{

    private Adapter mAdapter;
    /**
     * Row types, also used as adapter view types; getViewTypeCount returns 2 to cover both.
     */
    public static final int TYPE_INFO = 0;
    public static final int TYPE_MORE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_list);
        initViews();
        // Unlike the news screen, nothing is drawn from the manager before this first reply
        // arrives.
        PTEngine.singleton().getConsultMgr().requestConsultPideShow("0");
        //状态栏颜色
        StatusBarUtils.setColor(this, getResources().getColor(R.color.main_bg), 0);

    }

    private void initViews() {
        //顶部导航条
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_proficient_appointment_history);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView)findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnScrollListener(this);
    }

    protected int getMoreType() {
        return TYPE_MORE;
    }

    @Override
    protected void onAvatarLoaded(View convertView, int type, String url, Bitmap bitmap) {
    }

    @Override
    protected void onImageLoaded(View convertView, int type, String url, int state, Bitmap bitmap) {
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/consult/pipe/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // A failed reply only resets state and shows an error, leaving the current rows
                // untouched. A successful one shows a tip before the rows change.
                if (BaseActivity.isMsgOK(msg)) {
                    Constant.showTipInfo(HistoryConversationListActivity.this, "获取历史信息成功");
                    Bundle params = msg.getData();
                    int requestId = params.getInt("requestId", 0);
                    setState(0, false, false);
                    boolean bMore = false;
                    // A reply counts as load-more only when a more request is outstanding and its
                    // id matches. First-page and refresh replies rebuild the list.
                    if (mMoreRequestId != 0) {
                        if (mMoreRequestId == requestId) {
                            bMore = true;
                        }
                    }
                    List<ConsultPipe> consultPipes = null;
                    boolean bHaveMore = false;
                    if (BaseActivity.isMsgOK(msg)
                            && bMore) {
                        ListRes<ConsultPipe> res = (ListRes<ConsultPipe>)msg.obj;
                        if (res != null) {
                            consultPipes = res.getList();
                        }
                        // With count 20, a reply of 20 threads keeps the load-more row and one of
                        // 12 drops it. A missing list leaves bHaveMore false.
                        int pageSize = params.getInt("count", 0);
                        if (consultPipes != null) {
                            if (consultPipes.size() >= pageSize) {
                                bHaveMore = true;
                            }
                            else {
                                bHaveMore = false;
                            }
                        }
                    }
                    if (bMore) {
                        onMoreList(consultPipes, bHaveMore);
                    }
                    else {
                        updateList();
                    }
                }else {
                    setState(0, false, false);
                    Constant.showError(HistoryConversationListActivity.this, msg);
                }
            }
        });
    }

    private void updateList() {
        // Rebuilds all rows from the manager's full list, creating every item anew with no reuse.
        // Twenty or more threads add a load-more row.
        List<ConsultPipe> consultPipes = PTEngine.singleton().getConsultMgr().getConsultPipeList();
        List<BaseItem> items = new ArrayList<BaseItem>();
        boolean hasMore = false;
        if (consultPipes != null) {
            if (consultPipes.size() > 0) {
                try {
                    // The consult id is a string and must parse as a long to become mLastId, e.g.
                    // "1057" gives 1057. A null or non-numeric id throws, the exception is
                    // swallowed, and mLastId keeps its old value.
                    long id = Long.parseLong(consultPipes.get(consultPipes.size() - 1).getConsultId());
                    mLastId = id;
                }
                catch (Exception e) {
                }
            }
            if (consultPipes.size() >= 20) {
                hasMore = true;
            }
            else {
                hasMore = false;
            }
            for (int i = 0; i < consultPipes.size(); i++) {
                HistoryConversationListItem histroyItem = new HistoryConversationListItem(consultPipes.get(i), TYPE_INFO, i);
                items.add(histroyItem);
            }
        }


        // An empty result never gets the load-more row, so the empty view is shown.
        if (items.size() > 0 && hasMore) {
            items.add(mMoreItem);
        }
        mItems = items;
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        }
        else {
            mAdapter.notifyDataSetChanged();
        }

        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false);
        }
        else {
            setEmptyVisible(true, false);
        }
    }

    /**
     * Removes the trailing load-more row, appends one row per returned thread, and adds the
     * load-more row back when bMore is true. A successful reply with a null list therefore only
     * removes the load-more row.
     */
    private void onMoreList(List<ConsultPipe> consultPipes, boolean bMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        }
        else if (mItems.size() > 0) {
            // Searches from the end because the load-more row sits last. Only one is removed.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.type == TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (consultPipes != null) {
            if (consultPipes.size() > 0) {
                try {
                    // Same id parsing as in updateList, so the next onMore continues after this
                    // page's last thread.
                    long id = Long.parseLong(consultPipes.get(consultPipes.size() - 1).getConsultId());
                    mLastId = id;
                }
                catch (Exception e) {

                }
            }
            for (int i = 0; i < consultPipes.size(); i++) {
                HistoryConversationListItem histroyItem = new HistoryConversationListItem(consultPipes.get(i), TYPE_INFO, i);
                mItems.add(histroyItem);
            }
        }
        if (bMore) {
            mItems.add(mMoreItem);
        }
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        }
        else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter reading mItems directly, with no copy. Every change to mItems is followed by
     * notifyDataSetChanged or by creating the adapter.
     */
    private class Adapter extends BaseAdapter {

        private Context mContext;

        public Adapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return (mItems == null ? 0 : mItems.size());
        }

        @Override
        public Object getItem(int pos) {
            return mItems == null ? null : (pos < 0 || pos >= mItems.size() ? null
                    : mItems.get(pos));
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem)getItem(position);
            return item.type;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            BaseItem item = (BaseItem)getItem(position);
            if (item != null) {
                // Inflates by row type. The load-more layout stores a holder in its tag so its
                // progress bar can be toggled on each bind.
                if (convertView == null) {
                    if (item.type == TYPE_INFO) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.history_conversation_list_item,
                                parent, false);
                    }else {
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent,
                                false);
                        Constant.MoreItemHolder holder = new Constant.MoreItemHolder();
                        holder.progressBar = view.findViewById(R.id.more_item_progress);
                        view.setTag(holder);
                    }
                }
                else {
                    view = convertView;
                }
                if (item.type == TYPE_INFO) {
                    HistoryConversationListItem historyConversationListItem = (HistoryConversationListItem) item;
                    ((HistoryConversationListItemView)view).setInfo(historyConversationListItem);
                }else {
                    Constant.MoreItemHolder holder = (Constant.MoreItemHolder)view.getTag();
                    if (holder != null) {
                        // Shows the progress bar while mIsGetMore is set and hides it otherwise,
                        // so a reused view never keeps an old state.
                        if (mIsGetMore) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }
                        else {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }
                }
            }
            return view;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Fires when the last row is visible, e.g. 12 + 9 == 21 total rows. onMore is called only
        // in state 0 with a load-more row at the end.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (mState == 0) {
                if (mItems != null && mItems.size() > 0) {
                    BaseItem item = mItems.get(mItems.size() - 1);
                    if (item != null) {
                        if (item.type == TYPE_MORE) {
                            onMore();
                        }
                    }
                }
            }
        }
    }

    private void onMore() {
        // Runs only while mState is 0 and switches the state before the request is sent.
        if (mState == 0) {
            setState(3, false, false);
            mMoreRequestId = loadMoreData();
        }
    }

    private long loadMoreData() {
        // Sends mLastId as a string and records the returned request id, which onMore then stores
        // again.
        mMoreRequestId = PTEngine.singleton().getConsultMgr().requestConsultPideShow(mLastId+"");
        return mMoreRequestId;
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Re-requests page "0" without checking or changing mState. The reply rebuilds the list,
        // because this request id is not kept in mMoreRequestId.
        PTEngine.singleton().getConsultMgr().requestConsultPideShow("0");
    }
}
