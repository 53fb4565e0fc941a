/*
 * Shows a message list screen with a title bar whose back button finishes the activity and a
 * pull-to-refresh bar. Loading and display go through the base list class's setState: the screen
 * starts in state 0, and a pull moves it to state 2 only from state 0. The inner adapter turns
 * entries of the base class's mItems of type TYPE_MSG into msg_list_item views filled by setInfo.
 * Image and avatar callbacks are empty, no local cache directory is given and the "more" type is
 * 0.
 */
package com.health.client.user.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.item.BaseItem;
import com.health.client.common.view.RefreshableView;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.item.MsgListItem;
import com.health.client.user.view.MsgListItemView;

public class MsgActivity extends BaseListActivity implements RefreshableView.RefreshListener {

    /**
     * The only item type the adapter renders. It must stay 0, because getViewTypeCount reports a
     * single type.
     */
    public static final int TYPE_MSG = 0;

    private Adapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_list);

        initViews();

        PTEngine.singleton().getMsgMgr();

        // Starts in state 0, which is also the only state from which onDoRefresh starts a refresh.
        setState(0, false, false);
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_msg_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                back();
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);

        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void back() {
        finish();
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View view, int type, String url, int idx, Bitmap bmp) {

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
        // Pulls made while the list is in any other state are ignored, so a refresh already under
        // way is not restarted.
        if (mState == 0) {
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
            // Returns null for any position outside the list or while mItems is null, instead of
            // throwing.
            return mItems != null && pos >= 0 && pos < mItems.size() ? mItems.get(pos) : null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * With a type count of 1, the list view accepts only type 0 here, so each item's type must
         * equal TYPE_MSG.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as is. A new view is inflated only for TYPE_MSG, so an
            // item of another type with no recycled view yields null. Any exception from setInfo
            // is printed, and the view is returned unfilled.
            View view = null;
            BaseItem item = (BaseItem) getItem(position);
            if (item != null) {
                if (convertView == null) {
                    if (item.type == TYPE_MSG) {
                        view = (View) LayoutInflater.from(mContext).inflate(R.layout.msg_list_item, parent, false);
                    }
                } else {
                    view = convertView;
                }

                if (item.type == TYPE_MSG) {
                    MsgListItem msgListItem = (MsgListItem) item;
                    try {
                        ((MsgListItemView) view).setInfo(msgListItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return view;
        }

    }
}
