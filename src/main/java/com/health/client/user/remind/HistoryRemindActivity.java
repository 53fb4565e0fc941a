/*
 * Shows past reminders in a refreshable list, inserting a date header row wherever the day of the
 * remind time changes between adjacent reminders. On create it draws whatever history RemindMgr
 * already caches, then requests the first page with id 0. Each reply arrives as a
 * "/remind/history/show" message. A reply whose requestId equals the non-zero mMoreRequestId is a
 * next page, and onMoreInfo appends it. Any other reply makes updateList rebuild every row from
 * the manager's cache. Scrolling to a trailing TYPE_MORE row asks for the page after mLastId, and
 * the base-class mState must be 0 before a refresh or page request starts.
 */
package com.health.client.user.remind;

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

import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.BaseItem;
import com.health.client.common.view.RefreshableView;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.engine.RemindMgr;
import com.health.client.user.utils.Constant;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.remind.ReminderDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryRemindActivity extends BaseListActivity implements RefreshableView.RefreshListener {
    /**
     * Row kinds kept in BaseItem.type and returned as view types, so they must stay within the 0
     * to 2 that getViewTypeCount declares.
     */
    public static final int TYPE_NOTICE = 0;//提醒
    public static final int TYPE_TIME = 1;//时间
    public static final int TYPE_MORE = 2;//更多
    private Adapter mAdapter;
    /**
     * Day-only pattern: formatting a parsed remind time with it yields the day key that groups
     * rows, and parsing stops after the date part of a longer string.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_list);
        initViews();

        RemindMgr remindMgr = PTEngine.singleton().getRemindMgr();
        List<ReminderDetails> list = remindMgr.getReminderHistoryList();
        // With nothing cached the screen goes to state 1 until a reply arrives; otherwise cached
        // rows show at once in state 0, the only state that allows refresh and paging.
        if (list == null || list.isEmpty()) {
            setState(1, false, true);
        } else {
            updateList();
            setState(0, false, false);
        }
        // This first-page request is not recorded in mMoreRequestId, so its reply takes the
        // full-rebuild path.
        remindMgr.requestRemindHistoryList(0);
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setTitle(R.string.str_history_remind);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);

        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        mListView = findViewById(R.id.list);
        mListView.setOnScrollListener(this);
    }

    /**
     * Rebuilds every row from the manager's cached history. Example: reminders on days D1, D1, D2
     * give header D1, notice, notice, header D2, notice, and a more row is appended when the list
     * holds at least 20 reminders.
     */
    private void updateList() {
        RemindMgr remindMgr = PTEngine.singleton().getRemindMgr();
        List<BaseItem> items = new ArrayList<>();
        List<ReminderDetails> list = remindMgr.getReminderHistoryList();
        boolean hasMore = false;
        // A null cached list leaves mItems, the adapter and the empty view untouched.
        if (list != null) {
            if (list.size() > 0) {
                try {
                    // mLastId becomes the id of the last reminder and is the cursor for the next
                    // page; a non-numeric id throws here, and the catch leaves items empty.
                    mLastId = Long.parseLong(list.get(list.size() - 1).getId());
                    // A page of 20 or more reminders is taken to mean more pages may follow.
                    hasMore = list.size() >= 20;
                    String oldTime = format.format(format.parse(list.get(0).getRemindTime()));
                    items.add(new RemindItem(list.get(0), TYPE_TIME));
                    for (int i = 0; i < list.size(); i++) {
                        ReminderDetails reminderDetails = list.get(i);
                        String itemTime = format.format(format.parse(reminderDetails.getRemindTime()));
                        // Only a change from the previous reminder's day adds a header, so the
                        // list has to be ordered by time for each day to get a single header.
                        if (!itemTime.equals(oldTime)) {
                            items.add(new RemindItem(reminderDetails, TYPE_TIME));
                            oldTime = itemTime;
                        }
                        items.add(new RemindItem(reminderDetails, TYPE_NOTICE));
                    }
                } catch (Exception e) {
                }
            }
            if (items.size() > 0) {
                if (hasMore) {
                    items.add(mMoreItem);
                }
            }
            mItems = items;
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
    }



    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/remind/history/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                // A missing requestId reads as 0, which never counts as a paging reply because
                // mMoreRequestId must be non-zero.
                int requestId = bundle.getInt("requestId", 0);
                setState(0, false, false);
                List<ReminderDetails> list = null;
                boolean more = false;
                boolean isMoreRequest;
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    isMoreRequest = true;
                } else {
                    isMoreRequest = false;
                }
                // Only a successful paging reply supplies a list; a failed one reaches onMoreInfo
                // with null and false, which drops the more row and stops further paging.
                if (isMsgOK(msg) && isMoreRequest) {
                    ListRes<ReminderDetails> res = (ListRes<ReminderDetails>) msg.obj;
                    if (res != null) {
                        list = res.getList();
                    }
                    // Example: "count" 20 with 20 reminders back gives more = true, and 12 back
                    // gives false; without "count", pageSize is 0 and any non-null list gives
                    // true.
                    int pageSize = bundle.getInt("count", 0);
                    if (list != null) {
                        more = list.size() >= pageSize;
                    }
                }
                if (isMoreRequest) {
                    onMoreInfo(list, more);
                } else {
                    // Non-paging replies ignore the message contents and rebuild from the
                    // manager's cache, whether or not the request succeeded.
                    updateList();
                }
            }
        });

    }

    protected void onMoreInfo(List<ReminderDetails> list, boolean more) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            // Scans from the end and removes only the last TYPE_MORE row, since the new page goes
            // where it stood.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.type == TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (list != null) {
            if (list.size() > 0) {
                try {
                    mLastId = Long.parseLong(list.get(list.size() - 1).getId());
                    // Each page opens with its own header for its first reminder, even when that
                    // day matches the last header of the previous page.
                    String oldTime = format.format(format.parse(list.get(0).getRemindTime()));
                    mItems.add(new RemindItem(list.get(0), TYPE_TIME));
                    for (int i = 0; i < list.size(); i++) {
                        ReminderDetails reminderDetails = list.get(i);
                        String itemTime = format.format(format.parse(reminderDetails.getRemindTime()));
                        if (!itemTime.equals(oldTime)) {
                            mItems.add(new RemindItem(reminderDetails, TYPE_TIME));
                            oldTime = itemTime;
                        }
                        mItems.add(new RemindItem(reminderDetails, TYPE_NOTICE));
                    }
                } catch (Exception e) {
                }
            }
        }
        if (more) {
            mItems.add(mMoreItem);
        }

        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected int getMoreType() {
        return TYPE_MORE;
    }

    @Override
    protected void onImageLoaded(View view, int tag, String tag2, final int position, final Bitmap bitmap) {
    }

    @Override
    protected void onAvatarLoaded(View view, int type, String key, Bitmap bmp) {
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Ignored unless state is 0; state 2 holds until the reply's listener resets it, so
        // refreshes never overlap another request.
        if (mState == 0) {
            PTEngine.singleton().getRemindMgr().requestRemindHistoryList(0);
            setState(2, true, false);
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // True when the last row is on screen; example: first 30, visible 8, total 38.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (mState == 0) {
                List<BaseItem> items = mItems;
                if (items != null && items.size() > 0) {
                    BaseItem item = items.get(items.size() - 1);
                    if (item != null && item.type == TYPE_MORE) {
                        onMore();
                    }
                }
            }
        }
    }

    private void onMore() {
        if (mState == 0) {
            // Moving to state 3 first makes further scroll events ignore the bottom until the
            // reply sets state 0 again.
            setState(3, false, false);
            mMoreRequestId = loadMoreData();
        }
    }

    private long loadMoreData() {
        // The returned id is what the message listener compares against to recognise this page's
        // reply.
        mMoreRequestId = PTEngine.singleton().getRemindMgr().requestRemindHistoryList(mLastId);
        return mMoreRequestId;
    }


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
            if (mItems == null || pos < 0 || pos >= mItems.size()) {
                return null;
            }
            return mItems.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            BaseItem item = (BaseItem) getItem(position);
            if (item != null) {
                // Recycled views share the item's view type, so only a new view needs the
                // type-specific layout inflated.
                if (convertView == null) {
                    if (item.type == TYPE_NOTICE) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.remind_item, parent, false);
                    } else if (item.type == TYPE_TIME) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.remind_time, parent, false);
                    } else {
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent, false);
                        Constant.MoreItemHolder moreHolder = new Constant.MoreItemHolder();
                        moreHolder.progressBar = view.findViewById(R.id.more_item_progress);
                        view.setTag(moreHolder);
                    }
                } else {
                    view = convertView;
                }
                if (item.type == TYPE_NOTICE) {
                    RemindItem remindItem = (RemindItem) item;
                    // The casts rely on the inflated layout root being that view class; any
                    // failure is only printed and the row keeps its old content.
                    try {
                        ((RemindItemView) view).setInfo(remindItem);
                        ((RemindItemView) view).isHistory();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.type == TYPE_TIME) {
                    RemindItem remindItem = (RemindItem) item;
                    try {
                        ((RemindTimeView) view).setInfo(remindItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Constant.MoreItemHolder holder = (Constant.MoreItemHolder) view.getTag();
                    if (holder != null) {
                        if (mIsGetMore) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }
                }
            }
            return view;
        }
    }

}
