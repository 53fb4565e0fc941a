/*
 * Lets the user pick from the newest health record sets and returns the picked ones to the caller.
 * onCreate draws any sets the record manager already holds, then requests the list again. The
 * "/health/indicators/show" message resets the state and, when successful, rebuilds mItems from
 * the manager. The title bar's finish button walks mItems, turns the record set behind each picked
 * row into JSON with Gson, and returns those strings as the "data" extra with RESULT_OK.
 * Pull-to-refresh and paging act only while mState is 0.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.RecordDataItem;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.StatusBarUtils;
import com.health.client.common.view.RefreshableView;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.engine.RecordMgr;
import com.health.client.user.utils.Constant;
import com.health.client.user.view.DataPickerListItemView;
import com.health.core.domain.record.RecordSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NewsHealthDataActivity extends BaseListActivity implements RefreshableView.RefreshListener {

	TitleBar titleBar;
	String type = "";
	private Adapter mAdapter;
	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Context mContext;
	/**
	 * These row types are stored in each item's type field. getItemViewType returns that field
	 * directly, so every type must stay below the 6 returned by getViewTypeCount.
	 */
	public static final int TYPE_DATA= 0;
	public static final int TYPE_MORE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refresh_list);
		initViews();
		RecordMgr recordMgr = PTEngine.singleton().getRecordMgr();
		List<RecordSet> datas = recordMgr.getNewestDatas();
		if(datas != null && !datas.isEmpty() ) {
			updateList();
			// With cached sets the list is drawn at once in state 0. Otherwise state 1 is set
			// while the request below runs.
			setState(0, false, false);
		}else {
			setState(1, false,true);
		}
		recordMgr.requestHealthIndicatorstList();
		StatusBarUtils.setColor(this,getResources().getColor(R.color.main_bg),0);
	}

	public void initViews() {
		mContext = this;
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.select_health_data);
		titleBar.setLeftTool(1);
		titleBar.setOnBackListener(new TitleBar.OnBackListener(){
			@Override
			public void onBack(View v) {
				finish();
			}
		});
		Button rightTool = (Button)titleBar.setRightTool(2);
		rightTool.setText(R.string.finish);
		titleBar.setOnNextListener(new TitleBar.OnNextListener(){
			@Override
			public void onNext(View v) {
				// list stays null until a picked row is found. With nothing picked no result is
				// set, so the caller receives Activity's default RESULT_CANCELED.
				ArrayList<String> list = null;
				if (mItems != null) {
					RecordMgr recordMgr = PTEngine.singleton().getRecordMgr();
					Gson gson = GsonUtil.createGson();
					for (int i = 0; i < mItems.size(); i++) {
						RecordDataItem item = (RecordDataItem) mItems.get(i);
						if (item != null && item.isPicker == true) {
							// Row index i is used as the manager's record position. This relies on
							// mItems keeping the order and count of getNewestDatas as updateList
							// builds it.
							RecordSet recordSet = recordMgr.getRecordSetByPos(i);
							if (recordSet != null) {
								if (list == null)
									list = new ArrayList<String>();
								try {
									// Each picked set becomes one JSON string. A set that fails to
									// serialize is logged and skipped, so the result can hold
									// fewer entries than the rows picked.
									list.add(gson.toJson(recordSet));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				if (list != null) {
					Intent intent = new Intent();
					intent.putExtra("data", list);
					setResult(RESULT_OK, intent);
				}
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

	private void updateList(){
		try {
			BaseEngine.singleton().getBloodChartNewMgr();
			boolean more = false;
			List<BaseItem> list = new ArrayList<BaseItem>();
			RecordMgr recordMgr = PTEngine.singleton().getRecordMgr();
			List<RecordSet> datas = recordMgr.getNewestDatas();
			// Rows are built only when the first set and its inner list are non-null. A null set,
			// or one with an empty type, gets no row, so three sets where the second has an empty
			// type give two rows. An exception thrown before mItems is assigned leaves the list as
			// it was.
			if (datas != null ) {
				RecordSet recordSet = datas.get(0);
				if(recordSet !=null && recordSet.getList()!=null){
					for (int i = 0; i < datas.size(); i++) {
						RecordSet temp = datas.get(i);
						if (temp != null && !TextUtils.isEmpty(temp.getType())) {
							list.add(new RecordDataItem(temp, TYPE_DATA));
						}
					}
				}
			}
			if (list.size() > 0 && more) {
				list.add(mMoreItem);
			}
			mItems = list;
			// The adapter is created once, and later calls only notify it, because it reads mItems
			// on every call.
			if (mAdapter == null) {
				mAdapter = new Adapter(this);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			if (mItems == null || mItems.size() == 0) {
				setEmptyVisible(true, false);
			} else {
				setEmptyVisible(false, false);

			}
		}catch (Exception e){

		}
	}

	@Override
	protected int getMoreType() {
		return TYPE_MORE;
	}


	@Override
	protected void onImageLoaded(View view, int itemType, String url, int pos,
								 Bitmap bmp) {

	}

	@Override
	protected void onAvatarLoaded(View view, int itemType, String url, Bitmap bmp) {

	}

	@Override
	protected String getLocalCacheDir() {

		return null;
	}

	@Override
	public void onRegisterMsgReceiver() {
		registerMsgReceiver("/health/indicators/show", new BaseMsgLooper.OnMsgListener(){
			@Override
			public void onMsg(Message msg){
				// State goes back to 0 and the dialog is hidden whatever the result, so a failed
				// request also ends loading or refreshing. Only a successful one rebuilds the
				// list.
				setState(0, false,false);
				hideWaitDialog();
				if(isMsgOK(msg)){
					updateList();
				}
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Paging starts once the last row is on screen while the list is idle, and only when that
		// last row is a more row. onMore then moves the state to 3.
		if(firstVisibleItem + visibleItemCount == totalItemCount && mState == 0){
			List<BaseItem> items = mItems;
			if(items != null && items.size() > 0){
				BaseItem item = items.get(items.size() - 1);
				if(item != null && item.type == TYPE_MORE){
					onMore();
				}
			}
		}
	}

	private void onMore(){
		if (mState == 0) {
			setState(3, false,false);
		}
	}

	@Override
	public void onDoRefresh(RefreshableView view){
		// A pull is ignored unless the list is idle, so pulling during loading or paging sends no
		// second request. State 2 marks the refresh as running.
		if (mState == 0) {
			RecordMgr recordMgr = PTEngine.singleton().getRecordMgr();
			recordMgr.requestHealthIndicatorstList();
			setState(2, true,false);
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
			return mItems == null || pos < 0 || pos >= mItems.size() ? null
					: mItems.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public int getItemViewType(int position) {
			// The cast assumes every element of mItems is a BaseItem.
			BaseItem item = (BaseItem) getItem(position);
			return item.type;
		}

		@Override
		public int getViewTypeCount() {
			return 6;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			BaseItem item = (BaseItem) getItem(position);

			if (item != null) {
				if (item.type == TYPE_DATA) {
					// A new view is inflated on every call; convertView is not reused. The data
					// layout must inflate to a DataPickerListItemView, because the casts below
					// depend on it.
					view = LayoutInflater.from(mContext).inflate(R.layout.data_picker_list_item, parent, false);
				} else {
					view = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent, false);
					Constant.MoreItemHolder holder = new Constant.MoreItemHolder();
					holder.progressBar = view.findViewById(R.id.more_item_progress);
					view.setTag(holder);
				}

				if (item.type == TYPE_DATA) {
					RecordDataItem recordDataItem = (RecordDataItem) item;
					((DataPickerListItemView) view).setInfo(recordDataItem,true);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((DataPickerListItemView) v).setOnPickerClicked();
						}
					});
				} else if (item.type == TYPE_MORE) {
					Constant.MoreItemHolder holder = (Constant.MoreItemHolder) view.getTag();
					if (holder != null) {
						// mIsGetMore decides whether the more row shows its progress spinner.
						if (mIsGetMore) {
							holder.progressBar.setVisibility(View.VISIBLE);
						} else {
							holder.progressBar.setVisibility(View.GONE);
						}
					}
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((DataPickerListItemView) v).setOnPickerClicked();
					}
				});
			}
			return view;
		}
	}

}
