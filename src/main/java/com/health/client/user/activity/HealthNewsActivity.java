/*
 * Shows health news from PTEngine's HealthNewsMgr as a paged list and opens the tapped article in
 * WebActivity. onCreate draws whatever the manager already holds and requests with id 0. Each
 * reply arrives as a "/health/news/show" message: updateList rebuilds every row from the manager,
 * or, when the reply's requestId matches mMoreRequestId, onMoreNews appends one page. Each news
 * entry becomes two rows, a time header and then the news row, and a load-more row may follow at
 * the end. Scrolling to that row calls onMore, and mState gates both refresh and load-more.
 */
package com.health.client.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.FileItem;
import com.health.client.common.item.HealthNewsItem;
import com.health.client.common.utils.StatusBarUtils;
import com.health.client.common.view.RefreshableView;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.WebActivity;
import com.health.client.user.engine.Config;
import com.health.client.user.engine.HealthNewsMgr;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.item.HealthNewsHTimeItem;
import com.health.client.user.item.HealthNewsNTimeItem;
import com.health.client.user.utils.Constant;
import com.health.client.user.view.HealthNewsHTimeItemView;
import com.health.client.user.view.HealthNewsItemView;
import com.health.client.user.view.HealthNewsNTimeItemView;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.news.NewsInfo;

import java.util.ArrayList;
import java.util.List;

public class HealthNewsActivity extends BaseListActivity implements RefreshableView.RefreshListener {

    private Adapter mAdapter;

    /**
     * Row types stored in BaseItem.type. They double as the adapter's view types, so they must
     * stay within 0..3 to match getViewTypeCount.
     */
    public static final int TYPE_NEWS = 0;
    public static final int TYPE_H_TITLE = 1;
    public static final int TYPE_N_TITLE = 2;
    public static final int TYPE_MORE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_list);
        initViews();
        HealthNewsMgr mgr = PTEngine.singleton().getHealthNewsMgr();
        List<NewsInfo> news = mgr.getHealthNews();
        // Cached news is drawn at once so rows can appear before the fresh reply arrives. With
        // nothing cached, the other state is set and rows wait for the reply.
        if (news != null && !news.isEmpty()) {
            updateList();
            setState(0, false, false);
        }
        else {
            setState(1, false, true);
        }
        // Page 0 is requested even when a cached list was shown. The returned request id is not
        // kept in mMoreRequestId, so this reply goes through updateList.
        mgr.requestHealthNews(0, true);
        //状态栏颜色
        StatusBarUtils.setColor(this, getResources().getColor(R.color.main_bg), 0);
    }

    /**
     * Returns TYPE_MORE, the same type that onScroll and the click listener check for on the
     * trailing load-more row.
     */
    protected int getMoreType() {
        return TYPE_MORE;
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_health_news_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                back();
            }
        });



        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView)findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position,
                                    long id) {
                BaseItem clicked = (BaseItem)parent.getItemAtPosition(position);
                // Tapping the load-more row opens nothing; loading more is left to onScroll.
                if (clicked != null && clicked.type == TYPE_MORE) {
                    return;
                }
                // each news entry occupies two rows: a time header and the news item
                Intent intent = new Intent(HealthNewsActivity.this, WebActivity.class);
                // Integer division maps both rows of an entry to one manager index, e.g. positions
                // 4 and 5 both open entry 2. This relies on the rows being laid out in the same
                // order as the manager's current list.
                intent.putExtra("web_url",PTEngine.singleton().getHealthNewsMgr().getHealthNews().get(position/2).getArticleUrl());
                intent.putExtra("data",position/2);
                intent.putExtra("web_type",5);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/health/news/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle params = msg.getData();
                // A reply counts as load-more only when a more request is outstanding
                // (mMoreRequestId not 0) and its requestId equals that id. Any other reply, a
                // refresh included, rebuilds the list.
                int requestId = params.getInt("requestId", 0);
                // Runs for every reply, successful or not, before any rows are changed.
                setState(0, false, false);
                boolean bMore = false;
                if (mMoreRequestId != 0) {
                    if (mMoreRequestId == requestId) {
                        bMore = true;
                    }
                }
                List<NewsInfo> newsInfos = null;
                boolean bHaveMore = false;
                if (BaseActivity.isMsgOK(msg)
                        && bMore) {
                    ListRes<NewsInfo> res = (ListRes<NewsInfo>)msg.obj;
                    if (res != null) {
                        newsInfos = res.getList();
                    }
                    // Whether another page exists is judged against the page size sent with the
                    // request. With count 20, a reply of 20 items keeps the load-more row and a
                    // reply of 7 drops it. A missing list leaves bHaveMore false.
                    int pageSize = params.getInt("count", 0);
                    if (newsInfos != null) {
                        if (newsInfos.size() >= pageSize) {
                            bHaveMore = true;
                        }
                        else {
                            bHaveMore = false;
                        }
                    }
                }
                // A failed load-more reply still reaches onMoreNews, with a null list and false,
                // so the load-more row is removed and nothing is appended.
                if (bMore) {
                    onMoreNews(newsInfos, bHaveMore);
                }
                else {
                    // Non-more replies ignore msg.obj and redraw from the list that updateList
                    // reads from the manager.
                    updateList();
                }
            }
        });
    }

    /**
     * Rebuilds mItems from the manager's full news list, turning each NewsInfo into a time-header
     * row and a news row. Rows already shown with the same id are updated and reused instead of
     * recreated. Each match is removed from the old list, so one old row cannot be reused twice. A
     * load-more row is added when at least 20 entries exist, and the empty view follows whether
     * any row was built.
     */
    private void updateList() {
        HealthNewsMgr mgr = PTEngine.singleton().getHealthNewsMgr();
        List<NewsInfo> newsInfos = mgr.getHealthNews();
        List<BaseItem> items = new ArrayList<BaseItem>();
        boolean hasMore = false;
        if (newsInfos != null) {
            if (newsInfos.size() > 0) {
                try {
                    // The last entry's id becomes mLastId, which onMore passes with the next page
                    // request. A null id throws inside the try and leaves the previous mLastId in
                    // place.
                    int id = newsInfos.get(newsInfos.size() - 1).getId().intValue();
                    mLastId = id;
                }
                catch (Exception e) {
                }
            }
            // Treats 20 entries as a full page: 20 or more add the load-more row, 19 or fewer do
            // not.
            if (newsInfos.size() >= 20) {
                hasMore = true;
            }
            else {
                hasMore = false;
            }
            for (int i = 0; i < newsInfos.size(); i++) {
                NewsInfo info = newsInfos.get(i);
                if (info != null) {
                    // Entries without an id get -1, so they can only match old rows that were also
                    // given -1.
                    long nId = -1;
                    if (info.getId()!= null) {
                        nId = info.getId();
                    }
                    HealthNewsNTimeItem nNewsItem = null;
                    //移除当前已经存在的nTime子项
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j) != null) {
                                if (mItems.get(j).type == TYPE_N_TITLE) {
                                    HealthNewsNTimeItem temp = (HealthNewsNTimeItem)mItems.get(j);
                                    // Headers are matched by id alone. A reused header takes the
                                    // new publish time before it moves into the new list.
                                    if (temp != null && temp.id == nId) {
                                        temp.update(info.getPublishTime());
                                        nNewsItem = temp;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (nNewsItem == null) {
                        nNewsItem = new HealthNewsNTimeItem(TYPE_N_TITLE, info.getPublishTime(), nId);
                    }
                    items.add(nNewsItem);
                    HealthNewsItem newsItem = null;
                    //移除当前已经存在的news子项
                    if (mItems != null) {
                        for (int k = 0; k < mItems.size(); k++) {
                            if (mItems.get(k) !=null) {
                                if (mItems.get(k).type == TYPE_NEWS) {
                                    HealthNewsItem temp = (HealthNewsItem)mItems.get(k);
                                    if (temp != null && temp.id == nId) {
                                        // The reused news row is refreshed with the new info and
                                        // its new index i.
                                        temp.update(info,i);
                                        newsItem = temp;
                                        mItems.remove(k);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (newsItem == null) {
                        newsItem = new HealthNewsItem(info, TYPE_NEWS, i);
                    }
                    items.add(newsItem);
                }
            }
        }


        // An empty list never gets the load-more row, so the empty view can be shown instead.
        if (items.size() > 0 && hasMore) {
            items.add(mMoreItem);
        }
        stopImageLoad();
        mItems = items;
        // The adapter is created and attached on the first build. Later builds only notify it,
        // because it reads mItems on every call.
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
     * Appends one further page after the current rows. The old load-more row is taken off first.
     * Each NewsInfo then adds a newly created header and news row, with no reuse, and a new
     * load-more row goes last when bMore is true. Unlike updateList, it leaves the empty view as
     * it is.
     */
    private void onMoreNews(List<NewsInfo> newsInfos, boolean bMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        }
        else if (mItems.size() > 0) {
            // Searches from the end because the load-more row, when present, is the last row. Only
            // the first one found is removed.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.type == TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        // size is the row count after that removal and is added to each new news row's index. With
        // 40 rows already shown, the first new entry gets 0 + 40.
        int size = mItems.size();
        if (newsInfos != null) {
            if (newsInfos.size() > 0) {
                try {
                    // Same mLastId update as in updateList, so the next onMore request starts
                    // after this page's last entry.
                    int id = newsInfos.get(newsInfos.size() - 1).getId().intValue();
                    mLastId = id;
                }
                catch (Exception e) {
                }
            }
            for (int i = 0; i < newsInfos.size(); i++) {
                NewsInfo info = newsInfos.get(i);
                if (info != null) {
                    long nId = -1;
                    if (info.getId()!= null) {
                        nId = info.getId();
                    }

                    HealthNewsNTimeItem nNewsItem = new HealthNewsNTimeItem(TYPE_N_TITLE, info.getPublishTime(),nId);
                    mItems.add(nNewsItem);
                    HealthNewsItem newsItem = new HealthNewsItem(info, TYPE_NEWS, i + size);
                    mItems.add(newsItem);
                }
            }
        }
        if (bMore) {
            mItems.add(mMoreItem);
        }
        stopImageLoad();
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        }
        else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onAvatarLoaded(View convertView, int type, String url,
                                  Bitmap bitmap) {

    }

    /**
     * Called when a thumbnail finishes loading. The bitmap goes only to news rows whose view is
     * still a HealthNewsItemView; other row types are ignored.
     */
    @Override
    protected void onImageLoaded(View convertView, int type, String url, int state,
                                 Bitmap bitmap) {
        if (convertView == null) {
            return;
        }
        if (type == TYPE_NEWS) {
            if (convertView instanceof HealthNewsItemView) {
                ((HealthNewsItemView)convertView).setThumb(bitmap);
            }
        }
    }

    @Override
    protected String getLocalCacheDir() {
        return Config.getHealthNewsCachePath();
    }

    private void back() {
        finish();
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Pull-to-refresh sends a new id-0 request only when mState is 0; otherwise the gesture
        // requests nothing here.
        if (mState == 0) {
            PTEngine.singleton().getHealthNewsMgr().requestHealthNews(0, true);
            setState(2, true, false);
        }
    }

    private void onMore() {
        // Runs only while mState is 0 and switches the state before the request. mLastId, the id
        // of the last entry shown, is passed to the request. The returned id is kept so the reply
        // can be told apart from a refresh.
        if (mState == 0) {
            setState(3, false, false);
            mMoreRequestId = PTEngine.singleton().getHealthNewsMgr().requestHealthNews(mLastId, false);
        }
    }

    /**
     * Adapter over the activity's mItems. It keeps no copy, so every change to mItems must be
     * followed by notifyDataSetChanged or a new adapter.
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
            // Missing or out-of-range positions return null instead of throwing, and getView then
            // returns a null view for them.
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
            // One view type per TYPE_ constant, so ListView only passes back a convertView that
            // was inflated for the same row type.
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            BaseItem item = (BaseItem)getItem(position);
            if (item != null) {
                // A fresh view is inflated by row type, and a recycled convertView is used as it
                // is. This works because separate view types keep the layouts from mixing.
                if (convertView == null) {
                    if (item.type == TYPE_NEWS) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.health_news_list_item,
                                parent, false);
                    }
                    else if (item.type == TYPE_H_TITLE){
                        view = LayoutInflater.from(mContext).inflate(
                                R.layout.health_news_h_time_list_item, parent, false);
                    }
                    else if (item.type == TYPE_N_TITLE) {
                        view = LayoutInflater.from(mContext).inflate(
                                R.layout.health_news_n_time_list_item, parent, false);
                    }
                    else {
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent,
                                false);
                        // Only the load-more layout gets a holder. It is stored in the view's tag
                        // so the progress bar can be found again when the view is reused.
                        Constant.MoreItemHolder holder = new Constant.MoreItemHolder();
                        holder.progressBar = view.findViewById(R.id.more_item_progress);
                        view.setTag(holder);
                    }
                }
                else {
                    view = convertView;
                }

                if (item.type == TYPE_NEWS) {
                    HealthNewsItem msgItem = (HealthNewsItem)item;
                    Bitmap cachedThumb = null;
                    try {
                        ((HealthNewsItemView)view).setInfo(msgItem);
                        List<FileItem> items = msgItem.getAllFileItems();
                        if (items != null && !items.isEmpty()) {
                            FileItem fileItem = items.get(0);
                            if (fileItem != null) {
                                // While the list scrolls, only a bitmap already in the image
                                // loader's cache is used, and only when the file has a cached
                                // path. When the list is idle, loadImage(fileItem) is asked for it
                                // instead.
                                if (mIsScrolling) {
                                    if (!TextUtils.isEmpty(fileItem.cachedFile)) {
                                        cachedThumb = BaseEngine.singleton().getImageLoader()
                                                .getCacheBitmap(fileItem.cachedFile,
                                                        fileItem.displayWidth,
                                                        fileItem.displayHeight, 0,
                                                        fileItem.scaleType);
                                    }
                                }
                                else {

                                    cachedThumb = loadImage(fileItem);
                                }
                                if (cachedThumb != null) {
                                    fileItem.loadState = 2;
                                }
                            }
                        }
                        ((HealthNewsItemView)view).setThumb(cachedThumb);
                    }
                    catch (Exception e) {
                        // A failed cast or load is printed, and the row keeps whatever was set
                        // before the failure.
                        e.printStackTrace();
                    }
                }
                else if (item.type == TYPE_H_TITLE){
                    try {
                        ((HealthNewsHTimeItemView)view).setInfo((HealthNewsHTimeItem)item);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (item.type == TYPE_N_TITLE) {
                    try {

                        ((HealthNewsNTimeItemView)view).setInfo((HealthNewsNTimeItem)item);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Constant.MoreItemHolder holder = (Constant.MoreItemHolder)view.getTag();
                    if (holder != null) {
                        // The progress bar follows mIsGetMore on every bind, so a recycled
                        // load-more row shows the current loading state.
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
    public void onDestroy() {
        super.onDestroy();
        mAdapter = null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // True when the last row is on screen, e.g. 35 first visible plus 6 visible equals 41
        // total. A load-more starts only if that last row is the load-more row and mState is 0.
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
}
