/*
 * Builds a list screen from the newest health record sets that the record manager holds. `init`
 * shows any cached sets, then asks for a fresh list. The reply arrives as a
 * `/health/indicators/show` message, and a successful one rebuilds the rows. `updateList` flattens
 * each set into a run of typed rows in the shared `mItems` list. The inner `Adapter` turns each
 * row type into a layout and binds its data. Every row opens the details screen on click and a
 * share dialog on long-press.
 */
package com.health.client.user.myHealth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.RecordDataItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.MainListImageItemView;
import com.health.client.common.view.MainListInfoItemView;
import com.health.client.user.R;
import com.health.client.user.activity.InfoDetailsActivity;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.engine.RecordMgr;
import com.health.client.user.utils.Constant;
import com.health.client.user.view.MainListDivView;
import com.health.client.user.view.MainListInfoStrItemView;
import com.health.client.user.view.MainListSummaryView;
import com.health.client.user.view.MainListTitleView;
import com.health.client.user.view.ShareDialog;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;

import java.util.ArrayList;
import java.util.List;

public class PatientNewDataActivity extends BaseListActivity {
	
	/**
	 * Created on the first `updateList` call and only notified after that, so the list keeps one
	 * adapter that reads `mItems` directly.
	 */
	private Adapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_new_data);
		// `mListView` must be set here before `init` runs, because `updateList` attaches the
		// adapter to it.
		mListView = (ListView)findViewById(R.id.list);
	}
	@Override
	protected int getMoreType() {
		return 0;
	}
	@Override
	protected void onImageLoaded(View view, int type, String url, int errCode,
			Bitmap bmp) {
	}
	@Override
	protected void onAvatarLoaded(View view, int type, String url, Bitmap bmp) {
	}
	@Override
	protected String getLocalCacheDir() {
		return null;
	}
	
	/**
	 * Loads data in two stages: it shows what the record manager already holds, then requests a
	 * fresh list. The reply to that request comes through the receiver registered in
	 * `onRegisterMsgReceiver`.
	 */
	public void init(){
		getPatientNewData();
	}
	
	private void getPatientNewData(){
		RecordMgr rb = PTEngine.singleton().getRecordMgr();
		List<RecordSet> temp1 = rb.getNewestDatas();
		// With no cached sets the screen goes to state 1 with the last flag true; otherwise rows
		// are built first and then state 0 is set.
		if (temp1 == null || temp1.isEmpty()) {
			setState(1, false, true);
		} else  {
			updateList();
			setState(0, false, false);
		}
		// Runs in both branches, so a fresh list is requested even when cached data was already
		// shown.
		rb.requestHealthIndicatorstList();
	}
	
	/**
	 * Each set becomes consecutive rows: a title (0), a summary (1) unless the type is `Symptom`,
	 * a body, then a divider (5). The body is one string row (3) for `Symptom` and one image row
	 * (4) for `Report`. Any other type gets up to two rows of paired records (2), plus a more row
	 * (7) when records remain.
	 */
	private void updateList(){
		RecordMgr rb = PTEngine.singleton().getRecordMgr();
		List<RecordSet> allDiseases = rb.getNewestDatas();
		List<BaseItem> temp = new ArrayList<BaseItem>();
		// Rows are built only when the first set and its record list are non-null; otherwise
		// `mItems` becomes an empty list.
		if (allDiseases != null && allDiseases.size() > 0 && allDiseases.get(0) != null && allDiseases.get(0).getList() != null) {
			for (int i = 0;	i < allDiseases.size();	i++) {
				RecordSet item = allDiseases.get(i);
				// Sets with an empty type get no rows at all, not even a title or divider.
				if (item != null && !TextUtils.isEmpty(item.getType())) {
					temp.add(new RecordDataItem(item, 0));
					if (!item.getType().equals("Symptom"))
						temp.add(new RecordDataItem(item, 1));
					
					List<Record> list = item.getList();
					// A null record list still yields title, summary and divider rows, but no
					// body.
					if (list == null) {
					} else if (item.getType().equals("Symptom")) {
						temp.add(new RecordDataItem(item, 3));
					} else {
						if (item.getType().equals("Report")) {
							temp.add(new RecordDataItem(item, 4));
						} else {
							// Example: 5 records give count 4, rows (r0,r1) and (r2,r3), then a
							// more row since 5 > 4. 3 records give count 3, rows (r0,r1) and
							// (r2,null), and no more row.
							int count = list.size();
							if (count >= 4)
								count = 4;
							
							// two records per row
							for (int j = 0; j < count; j = j+2) {
								Record t1 = list.get(j);
								Record t2 = null;
								
								// Guards the second slot, so an odd count leaves `t2` null instead
								// of reading past the end of the list.
								if ((j+1) < list.size()) {
									t2 = list.get(j+1);
								}
								temp.add(new RecordDataItem(item, t1, t2, 2));
							}
							
							if (list.size() > count) {
								temp.add(new RecordDataItem(item, 7));
							}
						}
					}
					temp.add(new RecordDataItem(item, 5));
				}
			}
		}
		// Replaces the list the adapter reads, so `notifyDataSetChanged` is enough to show the new
		// rows.
		mItems = temp;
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
	
	@Override
	public void onRegisterMsgReceiver() {
		super.onRegisterMsgReceiver();
		// Each successful reply to the request made in `getPatientNewData` rebuilds the rows; a
		// failed message leaves the list as it is.
		registerMsgReceiver("/health/indicators/show", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				if (BaseActivity.isMsgOK(msg)) {
					updateList();
				}
			}
		});
	}
	
	/**
	 * Serves `mItems` and maps each row type to its layout and view class.
	 */
	private class Adapter extends BaseAdapter {
		private Context mContext;
		public Adapter(Context context) {
			super();
			mContext = context;
		}
		
		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		public Object getItem(int position) {
			// Out-of-range positions give null, which `getView` returns as a null view.
			return (mItems == null || position < 0 || position >= mItems.size()) ? null : mItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public int getItemViewType(int position) {
			BaseItem item = (BaseItem)getItem(position);
			return item.type;
		}
		
		/**
		 * Row types here run from 0 to 7, so 8 covers every value `getItemViewType` returns.
		 */
		public int getViewTypeCount() {
			return 8;
		}
		
		/**
		 * Each call inflates a fresh view instead of reusing `convertView`. It then binds the item
		 * using the same type switch and attaches click and long-click handlers to the whole row.
		 */
		public View getView(int position, View convertView,ViewGroup parent) {
			View view = null;
			final BaseItem item = (BaseItem)getItem(position);
			if (item == null)
				return view;
			
			if (item.type == 0) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.main_list_title_item, parent, false);
			} else if (item.type == 1) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.main_list_summary_item, parent, false);
			} else if (item.type == 2) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.main_list_info_item, parent, false);
			} else if (item.type == 3) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.main_list_info_str_item, parent, false);
			} else if (item.type == 4) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.main_list_image_item, parent, false);
			} else if (item.type == 5) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.main_list_div_item, parent, false);
			} else if (item.type == 7) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_more_data, parent, false);
			} else {
				// Any other type uses the loading row, whose holder keeps the progress bar for the
				// type 6 branch below.
				view = LayoutInflater.from(mContext).inflate(
						R.layout.list_more, parent, false);
				Constant.MoreItemHolder holder = new Constant.MoreItemHolder();
				holder.progressBar = view.findViewById(R.id.more_item_progress);
				view.setTag(holder);
			}
			
			// Every row built by `updateList` is a `RecordDataItem`, so this cast holds for the
			// items of this screen.
			final RecordDataItem recordDataItem = (RecordDataItem)item;
			if (item.type == 0) {
				((MainListTitleView)view).setInfo((RecordDataItem)recordDataItem, false);
			} else if (item.type == 1) {
				((MainListSummaryView)view).setInfo((RecordDataItem)recordDataItem);
				((MainListSummaryView) view).setColor(Color.parseColor("#FFFDE1"));
			} else if (item.type == 2) {
				((MainListInfoItemView)view).setInfo((RecordDataItem)recordDataItem);
			} else if (item.type == 3) {
				((MainListInfoStrItemView)view).setInfo((RecordDataItem)recordDataItem);
			} else if (item.type == 4) {
				((MainListImageItemView)view).setInfo((RecordDataItem)recordDataItem, false, true);
				((MainListImageItemView)view).setOnPickerClickListener(new MainListImageItemView.OnPickerClickListener() {
					@Override
					public void onPickerClicked(RecordDataItem item1) {
						Intent intent = new Intent();
						try {
							intent.setClass(mContext, InfoDetailsActivity.class);
						} catch (Exception e) {
							BaseConstant.showTipInfo(mContext, R.string.str_please_update_version);
						}
						intent.putExtra("type", item1.recordType);
						intent.putExtra("title", item1.mRecordSet.getTitle());
						mContext.startActivity(intent);
					}
				});
			} else if (item.type == 5) {
				((MainListDivView)view).setDivider(7, R.drawable.bg_list_item_bottom_dark);
			} else if (item.type == 6) {
				Constant.MoreItemHolder holder = (Constant.MoreItemHolder)view.getTag();
				if (holder != null) {
					// `mIsGetMore` comes from the base class and decides whether the progress bar
					// shows.
					if (mIsGetMore) {
						holder.progressBar.setVisibility(View.VISIBLE);
					} else {
						holder.progressBar.setVisibility(View.GONE);
					}
				}
			}
			// Clicking any row opens the details screen for its set. An exception while building
			// or starting the intent becomes an update tip.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					try{
						intent.setClass(PatientNewDataActivity.this, InfoDetailsActivity.class);
						intent.putExtra("type", ((RecordDataItem)recordDataItem).recordType);
						intent.putExtra("title", recordDataItem.mRecordSet.getTitle());
						startActivity(intent);
					}catch(Exception e){
						Constant.showTipInfo(PatientNewDataActivity.this, R.string.str_please_update_version);
					}
				}
			});
			// Returning true consumes the long press, so no click follows. `setInfo` is called
			// after `show`.
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					ShareDialog shareDialog = new ShareDialog(PatientNewDataActivity.this, R.style.shareDialog);
					shareDialog.show();
					shareDialog.setInfo(recordDataItem);
					return true;
				}
			});
			return view;
		}
	}
}
