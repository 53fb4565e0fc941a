/*
 * Shows the user's orders in a pull-to-refresh list that loads further pages as the user scrolls.
 * On create it first draws any orders the order manager already holds, then requests the first
 * page with the start id "0". Replies arrive as "/order/show" messages and either rebuild the
 * whole list from the manager or append one page. A page request starts after mLastId, and its
 * request id is kept in mMoreRequestId so that page replies can be told apart from full refreshes.
 * Order rows report their position through getPosition, and the "/order/info/cancel" reply then
 * updates that row.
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
import com.health.client.common.item.OrderItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.StatusBarUtils;
import com.health.client.common.view.RefreshableView;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.OrderMgr;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.Constant;
import com.health.client.user.view.OrderItemView;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.order.OrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseListActivity implements RefreshableView.RefreshListener,
        OrderItemView.OnChangeListener {
    TitleBar titleBar;
    /**
     * These values are both the item types and the adapter's view types, so they must stay within
     * 0..2 to match getViewTypeCount.
     */
    public static final int TYPE_CONSULT = 0;
    public static final int TYPE_ANTI_AGING = TYPE_CONSULT + 1;
    public static final int TYPE_MORE = TYPE_CONSULT + 2;
    /**
     * Set by an order row through getPosition; the cancel reply marks the row at this index, so it
     * must index an OrderItem in mItems.
     */
    private int changePosition;
    private Adapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_list);
        initViews();

        // Cached orders are drawn at once, so the list has content while the first-page request is
        // pending.
        List<OrderInfo> orders = PTEngine.singleton().getOrderMgr()
                .getOrderList();
        if (null != orders && orders.size() > 0) {
            updateList();
        }
        // The returned request id is not stored, so this reply is handled as a full refresh, not
        // as an appended page.
        PTEngine.singleton().getOrderMgr().requestOrderShow("0");
        StatusBarUtils.setColor(this,getResources().getColor(R.color.main_bg),0);
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_my_order);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new Adapter(this);
        mListView.setAdapter(mAdapter);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView.setOnScrollListener(this);
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/order/show",
                new BaseMsgLooper.OnMsgListener() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onMsg(Message msg) {
                        hideWaitDialog();
                        Bundle bundle = msg.getData();
                        // A reply counts as a page load only when its requestId equals the stored
                        // page request id; the non-zero check keeps a reply with a missing
                        // requestId, which defaults to 0, from matching. Example: onMore stored 7,
                        // so a reply with requestId 7 is appended and any other id rebuilds the
                        // list.
                        int requestid = bundle.getInt("requestId", 0);
                        // Resetting the state here lets the next refresh or page request pass the
                        // mState == 0 checks.
                        setState(0, false, false);
                        boolean isMore = false;
                        if (mMoreRequestId != 0
                                && mMoreRequestId == requestid) {
                            isMore = true;
                        }
                        List<OrderInfo> orders = null;
                        boolean more = false;
                        if (BaseActivity.isMsgOK(msg) && isMore) {
                            ListRes<OrderInfo> listRes = (ListRes<OrderInfo>) msg.obj;
                            if (null != listRes) {
                                orders = listRes.getList();
                            }
                            int count = bundle.getInt("count", 0);
                            if (null != orders) {

                                // Another page is assumed when the reply holds at least "count"
                                // orders: with count 20, 20 orders give more = true and 12 give
                                // false. When count is absent it defaults to 0, so any non-null
                                // list sets more.
                                if (orders.size() >= count) {
                                    more = true;
                                } else {
                                    more = false;
                                }
                            }
                        }

                        // After a failed page reply, orders is null and more is false, so
                        // onMoreOrders only removes the more row.
                        if (isMore) {
                            onMoreOrders(orders, more);
                        } else {
                            updateList();
                        }
                    }
                });
        registerMsgReceiver("/order/info/cancel", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                if (BaseActivity.isMsgOK(msg)) {
                    ((OrderItem) mItems.get(changePosition)).updateOrderStatus(4);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelected(true);
                } else if (BaseActivity.isMsgError(msg)) {
                    BaseConstant.showError(MyOrderActivity.this, msg);
                }
            }
        });
    }

    /**
     * Rebuilds the whole list from the manager's current orders and uses the last order's id,
     * which must parse as a long, as the cursor for the next page.
     */
    private void updateList() {
        OrderMgr mgr = PTEngine.singleton().getOrderMgr();
        List<OrderInfo> orders = mgr.getOrderList();
        boolean more = false;
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (null != orders && orders.size() > 0) {
            mLastId = Long.parseLong(orders.get(orders.size() - 1).getOrderId());
            // A full first page shows the more row: 20 orders add it and 19 do not.
            if (orders.size() >= 20) {
                more = true;
            }
            for (int i = 0; i < orders.size(); i++) {
                OrderInfo orderInfo = orders.get(i);
                if (null != orderInfo) {
                    OrderItem topicItem = new OrderItem(orderInfo, TYPE_CONSULT);
                    items.add(topicItem);
                }
            }
        }

        if (items.size() > 0 && more) {
            items.add(mMoreItem);
        }

        mItems = items;
        if (null == mAdapter) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // The empty view is shown only when there are no rows.
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false);
        } else {
            setEmptyVisible(true, false);
        }
    }

    /**
     * Appends one page: removes the more row that is nearest the end, adds the new orders and puts
     * the more row back at the end if another page is expected.
     */
    protected void onMoreOrders(List<OrderInfo> orders, boolean more) {
        if (null == mItems) {
            mItems = new ArrayList<BaseItem>();
        } else {
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem temp = mItems.get(i);
                    if (null != temp && temp.type == TYPE_MORE) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if (null != orders && orders.size() > 0) {
            // If the id fails to parse, mLastId keeps its previous value.
            try {
                mLastId = Long.parseLong(orders
                        .get(orders.size() - 1).getOrderId());
            } catch (Exception e) {
            }
            for (int i = 0; i < orders.size(); i++) {
                OrderInfo orderInfo = orders.get(i);
                if (null != orderInfo) {
                    OrderItem topicItem = new OrderItem(orderInfo,
                            TYPE_CONSULT);

                    mItems.add(topicItem);
                }
            }
        }

        if (more) {
            mItems.add(mMoreItem);
        }
        if (null == mAdapter) {
            mAdapter = new Adapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports the type used for the paging row in this list.
     */
    @Override
    protected int getMoreType() {
        return TYPE_MORE;
    }

    /**
     * Order rows load no images here, so these callbacks do nothing and no cache directory is
     * given.
     */
    @Override
    protected void onImageLoaded(View view, int itemtype, String url,
                                 int resultCode, Bitmap bitmap) {

    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected void onAvatarLoaded(View view, int itemtype, String url, Bitmap bm) {

    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        // A refresh starts only when no other request is running; it asks again for the first
        // page, and the reply resets the state.
        if (mState == 0) {
            PTEngine.singleton().getOrderMgr().requestOrderShow("0");
            setState(2, true, false);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Load the next page once the "more" item at the bottom becomes visible
        if ((firstVisibleItem + visibleItemCount) == totalItemCount && mState == 0) {
            List<BaseItem> items = mItems;
            if (null != items && items.size() > 0) {
                BaseItem lastItem = items.get(items.size() - 1);
                if (null != lastItem) {
                    if (lastItem.type == TYPE_MORE) {
                        onMore();
                    }
                }
            }
        }
    }

    /**
     * Called by an order row before it changes its order, so the cancel reply knows which row to
     * update.
     */
    @Override
    public void getPosition(int position) {
        changePosition = position;
    }

    private void onMore() {
        if (mState == 0) {
            // The state is changed before the request so that repeated scroll events cannot send a
            // second page request.
            setState(3, false, false);
            mMoreRequestId = PTEngine.singleton().getOrderMgr()
                    .requestOrderShow("" + mLastId);
        }
    }

    /**
     * Reads mItems directly, so every change or replacement of mItems must be followed by
     * notifyDataSetChanged.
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
            return mItems != null && pos >= 0 && pos < mItems.size() ? mItems
                    .get(pos) : null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            // The item's own type is the view type, so each row kind gets its own layout.
            return item.type;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a new row view, and each row kind gets its own layout.
            View view = null;
            BaseItem item = (BaseItem) getItem(position);
            if (null != item) {

                if (item.type == TYPE_CONSULT) {
                    view = LayoutInflater.from(mContext).inflate(
                            R.layout.order_item, parent, false);
                } else if (item.type == TYPE_ANTI_AGING) {
                    view = LayoutInflater.from(mContext).inflate(
                            R.layout.anti_aging_order_item, parent, false);

                } else {
                    view = LayoutInflater.from(mContext).inflate(
                            R.layout.list_more, parent, false);
                    Constant.MoreItemHolder moreItemHolder = new Constant.MoreItemHolder();
                    moreItemHolder.progressBar = view
                            .findViewById(R.id.more_item_progress);
                    view.setTag(moreItemHolder);
                }
                // The casts need order_item and anti_aging_order_item to inflate an OrderItemView;
                // the position is passed so the row can report it back through getPosition.
                if (item.type == TYPE_CONSULT) {
                    OrderItem orderItem = (OrderItem) item;
                    ((OrderItemView) view).setInfo(orderItem);
                    ((OrderItemView) view).setOnChangeListener(MyOrderActivity.this,
                            position);
                } else if (item.type == TYPE_ANTI_AGING) {
                    OrderItem orderItem = (OrderItem) item;
                    ((OrderItemView) view).setInfo(orderItem);
                    ((OrderItemView) view).setOnChangeListener(MyOrderActivity.this,
                            position);
                } else if (item.type == TYPE_MORE) {
                    Constant.MoreItemHolder holder = (Constant.MoreItemHolder) view.getTag();
                    if (holder != null) {
                        // The more row's progress bar is shown or hidden according to mIsGetMore.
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
