/*
 * Shows the user's upcoming reminders as a list grouped by calendar day, with a title-bar button
 * that opens the past reminders. On create it draws whatever reminder list the shared remind
 * manager already holds, then asks the manager for a fresh one. The reply arrives as a
 * "/remind/future/show" message, which resets the state and rebuilds the rows. updateList turns
 * each reminder into a notice row and puts a date-header row before each run of same-day
 * reminders, storing the result in the inherited mItems that the inner Adapter reads.
 * Pull-to-refresh repeats the request only while mState is 0.
 */
package com.health.client.user.remind;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.StatusBarUtils;
import com.health.client.common.view.RefreshableView;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.engine.RemindMgr;
import com.health.client.user.utils.Constant;
import com.health.core.domain.remind.ReminderDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyRemindActivity extends BaseListActivity implements RefreshableView.RefreshListener {
    /**
     * These values serve both as BaseItem.type and as the adapter's view type, so they must stay
     * within 0..2 to match getViewTypeCount.
     */
    public static final int TYPE_NOTICE = 0;//提醒
    public static final int TYPE_TIME = 1;//时间
    public static final int TYPE_MORE = 2;//更多
    private Adapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_list);
        initViews();
        RemindMgr remindMgr = PTEngine.singleton().getRemindMgr();
        List<ReminderDetails> list = remindMgr.getReminderFutureList();
        // With no cached reminders the list starts in state 1; otherwise rows are built at once,
        // so the screen shows old data while the request runs.
        if (list == null || list.isEmpty()) {
            setState(1, false, true);
        } else {
            updateList();
            setState(0, false, false);
        }
        // The request is sent in both cases, and its result comes back through the receiver
        // registered in onRegisterMsgReceiver.
        remindMgr.requestRemindFutureList(this);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.main_bg), 0);
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setTitle(R.string.str_my_remind);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        titleBar.setRightTool(2);
        // The returned right-hand tool is cast to a Button so its label can be set to the history
        // text.
        Button btn = (Button) titleBar.setRightTool(2);
        btn.setText(R.string.str_history_remind);
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                //点击历史提醒按钮
                Intent intent = new Intent(MyRemindActivity.this, HistoryRemindActivity.class);
                startActivity(intent);
            }
        });

        // These views are fields inherited from BaseListActivity, and the activity itself listens
        // for refresh and scroll events.
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void updateList() {
        RemindMgr remindMgr = PTEngine.singleton().getRemindMgr();
        List<BaseItem> items = new ArrayList<>();
        List<ReminderDetails> list = remindMgr.getReminderFutureList();
        // Each reminder time is parsed and reformatted to day precision, so reminders on the same
        // day compare equal whatever their time part.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (list != null && list.size() > 0) {
            // A parse failure leaves the loop, keeping only the rows added so far. For example,
            // reminders A and B on one day and C on the next give header, A, B, header, C, which
            // is five rows.
            try {
                // The first header is added before the loop and oldTime is seeded with its day, so
                // index 0 matches and does not get a second header.
                String oldTime = format.format(format.parse(list.get(0).getRemindTime()));
                items.add(new RemindItem(list.get(0), TYPE_TIME));
                for (int i = 0; i < list.size(); i++) {
                    ReminderDetails reminderDetails = list.get(i);
                    String itemTime = format.format(format.parse(reminderDetails.getRemindTime()));
                    if (!itemTime.equals(oldTime)) {
                        items.add(new RemindItem(reminderDetails, TYPE_TIME));
                        oldTime = itemTime;
                    }
                    items.add(new RemindItem(reminderDetails, TYPE_NOTICE));
                }
            } catch (Exception e) {
            }
        }
        // The adapter reads mItems on every call, so swapping the list and notifying is enough to
        // redraw.
        mItems = items;
        if (mAdapter == null) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // The empty view shows when there are no reminders or when the very first time fails to
        // parse.
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false);
        } else {
            setEmptyVisible(true, false);
        }
    }

    //该方法是注册接收数据的地方
    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/remind/future/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {   //msg是请求回来的内容
                // Any reply, whether OK or error, returns the state to 0, which lets onDoRefresh
                // send another request.
                setState(0, false, false);
                if (isMsgOK(msg)) {
                    updateList();
                } else if (isMsgError(msg)) {
                    Constant.showError(MyRemindActivity.this, msg);
                }
            }
        });
        //修改提醒后，列表还停留在原地
        registerMsgReceiver("/remind/status/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Existing rows are only redrawn from the current mItems; nothing is rebuilt or
                // fetched again.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected int getMoreType() {
        // The base class gets TYPE_MORE here, and the adapter draws that type with the list_more
        // layout.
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
        // The guard stops overlapping requests; state 2 holds until the reply handler sets it back
        // to 0.
        if (mState == 0) {
            PTEngine.singleton().getRemindMgr().requestRemindFutureList(this);
            setState(2, true, false);
        }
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
            // The item's type is returned unchanged as the view type, so it must be one of the
            // three TYPE constants.
            return item.type;
        }

        @Override
        public int getViewTypeCount() {
            // This matches the three TYPE constants, which ListView uses to keep separate
            // recycling pools.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            BaseItem item = (BaseItem) getItem(position);
            if (item != null) {
                // ListView hands back only a convertView of the same view type, so the casts below
                // meet the layout that was inflated for that type.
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
                // setInfo is reached by casting the root of remind_item to RemindItemView; any
                // failure is printed instead of thrown.
                if (item.type == TYPE_NOTICE) {
                    RemindItem remindItem = (RemindItem) item;
                    try {
                        ((RemindItemView) view).setInfo(remindItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.type == TYPE_TIME) {
                    // In the same way, the root of remind_time is cast to RemindTimeView.
                    RemindItem remindItem = (RemindItem) item;
                    try {
                        ((RemindTimeView) view).setInfo(remindItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The holder is attached only when the more row is inflated above, so a view
                    // without a tag is left unchanged.
                    Constant.MoreItemHolder holder = (Constant.MoreItemHolder) view.getTag();
                    if (holder != null) {
                        // mIsGetMore, inherited from the base class, decides whether the more
                        // row's spinner shows.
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
