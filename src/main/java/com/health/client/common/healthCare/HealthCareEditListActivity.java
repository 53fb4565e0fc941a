/*
 * Shows a care node's sub-items as a list of title rows and content rows, reloaded from the server
 * each time the screen resumes. onCreate and onResume both ask AntiAgeMgr for the node identified
 * by the patient, menu and care ids from the Intent, and show a wait dialog. The NODE_SHOW message
 * closes the dialog and, on success, calls updateList. updateList reads the node tree cached by
 * the manager and flattens it into mItems. The inner Adapter then renders each entry by its type
 * through the title and content view classes.
 */
package com.health.client.common.healthCare;

import android.content.Context;
import android.content.Intent;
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
import com.health.client.common.R;
import com.health.client.common.antiage.AntiAgeMgr;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.healthCare.view.HealthCareContentView;
import com.health.client.common.healthCare.view.HealthCareSubTitleView;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.HealthCareItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.antiAging.HealthCareTree;

import java.util.ArrayList;
import java.util.List;

public class HealthCareEditListActivity extends BaseListActivity {

	private String mPatientId;
	private String careId;
	private String menuId;
	private Adapter mAdapter;
	/**
	 * Row type codes stored in each item's type field. The adapter returns them directly as view
	 * types, so they must stay between 0 and getViewTypeCount() minus one.
	 */
	public static final int TYPE_TITLE = 0;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_MORE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_care_edit_list);
		initViews();

		BaseEngine.singleton().getAntiAgeMgr()
				.requestHealthCareNodeInfo(mPatientId, menuId, careId);
		showWaitDialog();
	}

	private void initViews() {
		Intent intent = getIntent();

		mPatientId = intent.getStringExtra("patient_id");
		careId = intent.getStringExtra("care_id");
		menuId = intent.getStringExtra("menu_id");

		mProgress = findViewById(R.id.progress);
		mEmpty = findViewById(R.id.empty);
		mListView = (ListView) findViewById(R.id.list);

		TitleBar titleBar = (TitleBar) this.findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.daily_care);
		titleBar.setLeftTool(1);
		titleBar.setOnBackListener(new TitleBar.OnBackListener() {
			@Override
			public void onBack(View v) {
				// Back always reports RESULT_OK, whether or not anything was edited.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void updateList() {
		AntiAgeMgr mMgr = BaseEngine.singleton().getAntiAgeMgr();
		mMgr.getHealthCareInfoData();
		HealthCareTree healthCareNodeInfoData = mMgr.getHealthCareNodeInfoData();
		// Each child node yields a title row, followed by a text row only if it has item content,
		// both tagged with the child's index. For example, children A (with content) and B
		// (without) give title A, text A, title B.
		List<HealthCareTree> subList = healthCareNodeInfoData.getSubList();

		mItems = new ArrayList<BaseItem>();

		if (subList != null && subList.size() > 0) {
			for (int i = 0; i < subList.size(); i++) {
				HealthCareTree sub = subList.get(i);
				mItems.add(new HealthCareItem(sub, TYPE_TITLE, i));

				com.health.core.domain.antiAging.HealthCareItem itemInfo = sub.getItemInfo();

				// only nodes with content get a text row
				if (itemInfo != null) {
					mItems.add(new HealthCareItem(sub, TYPE_TEXT, i));
				}
			}
		} else {
			// With no children, the node itself gets both a title and a text row at index 0, even
			// when its item info is null.
			mItems.add(new HealthCareItem(healthCareNodeInfoData, TYPE_TITLE, 0));
			mItems.add(new HealthCareItem(healthCareNodeInfoData, TYPE_TEXT, 0));
		}

		stopImageLoad();
		// The adapter is created once, and later calls only notify it. This works because the
		// adapter reads the mItems field on every call and so sees the newly assigned list.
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
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from an edit screen reloads the node. On first launch
		// it follows right after the request made in onCreate.
		BaseEngine.singleton().getAntiAgeMgr()
				.requestHealthCareNodeInfo(mPatientId, menuId, careId);
		showWaitDialog();
	}

	@Override
	public void onRegisterMsgReceiver() {
		registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_HEALTH_CARE_NODE_SHOW,
				new BaseMsgLooper.OnMsgListener() {
					@Override
					public void onMsg(Message msg) {
						hideWaitDialog();
						setState(0, false, false);
						if (isMsgOK(msg)) {
							updateList();
						} else if (isMsgError(msg)) {
							BaseConstant.showError(HealthCareEditListActivity.this, msg);
						}
					}
				});
	}

	@Override
	protected int getMoreType() {
		return 0;
	}

	@Override
	protected void onImageLoaded(View view, int itemType, String url, int position,
			Bitmap bitmap) {

	}

	@Override
	protected void onAvatarLoaded(View view, int itemType, String mAvatar, Bitmap bitmap) {

	}

	@Override
	protected String getLocalCacheDir() {
		return null;
	}

	protected class Adapter extends BaseAdapter {
		private Context mContext;

		public Adapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int pos) {
			return (mItems != null && pos >= 0 && pos < mItems.size()) ? mItems.get(pos) : null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * ListView hands back a convertView only from a row of the same view type, which lets
		 * getView cast a reused view to the class for that type.
		 */
		@Override
		public int getItemViewType(int position) {
			BaseItem item = (BaseItem) this.getItem(position);
			return item.type;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the three row codes TYPE_TITLE, TYPE_TEXT and TYPE_MORE.
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BaseItem itemData = (BaseItem) this.getItem(position);
			View item = convertView;

			if (itemData != null) {
				if (item == null) {
					if (itemData.type == TYPE_TITLE) {
						item = LayoutInflater.from(mContext).inflate(
								R.layout.health_care_edit_title, parent, false);
					} else if (itemData.type == TYPE_TEXT) {
						item = LayoutInflater.from(mContext).inflate(R.layout.health_care_content,
								parent, false);
					} else {
						// Rows of any other type get the list_more layout with a MoreItemHolder
						// tag; updateList itself produces only title and text rows.
						item = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent,
								false);
						BaseConstant.MoreItemHolder holder = new BaseConstant.MoreItemHolder();
						holder.progressBar = (View) item.findViewById(R.id.more_item_progress);

						item.setTag(holder);
					}
				}

				// The title and content layouts are cast to HealthCareSubTitleView and
				// HealthCareContentView, so their root views must be those classes. The title view
				// also receives careId.
				if (itemData.type == TYPE_TITLE) {
					HealthCareItem healthCareSubTree = (HealthCareItem) itemData;
					HealthCareSubTitleView titleView = (HealthCareSubTitleView) item;

					titleView.setInfo(healthCareSubTree, careId);
				} else if (itemData.type == TYPE_TEXT) {
					HealthCareItem healthCareSubTree = (HealthCareItem) itemData;
					HealthCareContentView contentView = (HealthCareContentView) item;

					contentView.setInfo(healthCareSubTree);
				}
			}
			return item;
		}
	}
}
