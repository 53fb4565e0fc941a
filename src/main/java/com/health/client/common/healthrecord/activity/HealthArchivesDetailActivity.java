/*
 * Shows the records of one health-archive entry as an expandable list in which each record becomes
 * a group with a single text-and-image child. onCreate first lets initViews read the title, type
 * and id from the intent and build the list from whatever records the archives manager already
 * holds. It then shares the screen, shows a wait dialog and requests the image record list for
 * that id. When the reply message arrives, the dialog is hidden and updateList rebuilds the groups
 * from the manager's getRecordList. An OK result with data for request code 0x0d5 is passed back
 * to the caller and the screen closes.
 */
package com.health.client.common.healthrecord.activity;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.healthrecord.item.HealthArchivesDetailChildItem;
import com.health.client.common.healthrecord.item.HealthArchivesDetailGroupItem;
import com.health.client.common.healthrecord.view.HealthArchivesDetailNoUnitItemView;
import com.health.client.common.healthrecord.view.HealthArchivesDetailTextImageItemView;
import com.health.client.common.healthrecord.view.HealthArchivesDetailTitleItemView;
import com.health.client.common.healthrecord.view.HealthArchivesDetailUnitItemView;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.param.ParamCode;
import com.health.core.domain.record.Record;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class HealthArchivesDetailActivity extends HealthArchivesBaseActivity {

	private MyExpandableListAdapter mAdapter;
	private ExpandableListView mExpandableListView;
	/**
	 * Replaced as a whole by each updateList call; the adapter reads it directly, so positions
	 * index into the latest list.
	 */
	private List<HealthArchivesDetailGroupItem> mItems;

	private int type = -1;
	/**
	 * Archive id read from the "id" extra; initViews must set it before onCreate passes it to
	 * share and to the record request.
	 */
	private String id_2 = "";
	
	private List<String> screenList = new ArrayList<String>();
	
	// Orders records by their numeric code
	private Comparator mRecordComparator = new Comparator<Record>() {
		@Override
		public int compare(Record object1, Record object2) {
			Record item1 = (Record) object1;
			Record item2 = (Record) object2;
			long dateCompare = Long.parseLong(item1.getCode())
					- Long.parseLong(item2.getCode());
			return dateCompare > 0 ? 1 : (dateCompare < 0 ? -1 : 0);
		}
	};

	/**
	 * View-type codes stored on items: updateList tags groups with TYPE_DATA_TEXT_UNIT and
	 * children with TYPE_DATA_TEXT_IMAGE, and getChildView picks a layout by the child's code.
	 */
	public static final int TYPE_DATA_TEXT_UNIT = 0;
	public static final int TYPE_DATA_TEXT_NO_UNIT = 1;
	public static final int TYPE_DATA_TEXT_DESC = 2;
	public static final int TYPE_DATA_TEXT_IMAGE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_archives_detail);
		// Runs before share and the request because it fills archivesTitle and id_2 from the
		// intent.
		initViews();
		share(5, archivesTitle, id_2);
		// The dialog is hidden in the reply listener whether the reply is OK or an error.
		showWaitDialog();
		BaseEngine.singleton().getHealthArchivesMgr().requestHealthArchivesImageRecordList(id_2,null);
	}

	@Override
	public void onRegisterMsgReceiver() {
		registerMsgReceiver(CommonAPI.API_HEALTH_ARCHIVES_IMAGE_RECORD_LAST_SHOW_BY_MENU, new BaseMsgLooper.OnMsgListener() {
			
			@Override
			public void onMsg(Message msg) {
				hideWaitDialog();
				if (isMsgOK(msg)) {
					// Rebuilds from the manager's cached record list, which the request in
					// onCreate refreshes.
					updateList();
				}else if (isMsgError(msg)) {
					BaseConstant.showError(HealthArchivesDetailActivity.this, msg);
				}
			}
		});
	}
	
	private void initViews() {
		Intent intent = getIntent();
		archivesTitle = intent.getStringExtra("data");
		type = intent.getIntExtra("type", -1);
		id_2 = intent.getStringExtra("id");
		titleBar = (TitleBar)findViewById(R.id.title_bar);
		titleBar.setTitle(archivesTitle);
		titleBar.setLeftTool(1);
		titleBar.setOnBackListener(new TitleBar.OnBackListener() {
			@Override
			public void onBack(View view) {
				finish();
			}
		});
		mExpandableListView = (ExpandableListView)findViewById(R.id.expandable_list);
		// The first build shows the manager's current contents, possibly empty, until the reply
		// triggers a rebuild.
		updateList();
	}

	private void updateList(){
		List<HealthArchivesDetailGroupItem> items = new ArrayList<HealthArchivesDetailGroupItem>();
		List<Record> list = BaseEngine.singleton().getHealthArchivesMgr()
				.getRecordList();	
		// A null or empty list leaves items empty, so the view gets zero groups.
		if (list != null && list.size() > 0) {
			for (Record record : list) {
				List<HealthArchivesDetailChildItem> list2 = new ArrayList<HealthArchivesDetailChildItem>();
				ParamCode examInfo = BaseEngine.singleton().getParamCodeMgr().getExamInfo(record.getCode());
				// Records whose code has no exam info are dropped; with three records and one
				// unknown code, the list ends up with two groups.
				if (examInfo != null) {
					list2.add(new HealthArchivesDetailChildItem(record, examInfo, TYPE_DATA_TEXT_IMAGE));
					items.add(new HealthArchivesDetailGroupItem(examInfo.getChineseName(), list2, TYPE_DATA_TEXT_UNIT));
				}
			}
		}
		mItems = items;
		
		// A new adapter is built on every rebuild because the adapter ignores data set observers,
		// so replacing it is how the view picks up the new mItems.
		mAdapter = new MyExpandableListAdapter(this);
		mExpandableListView.setAdapter(mAdapter);
		mExpandableListView.setAdapter(new MyExpandableListAdapter(this));
		// A lone group is opened automatically; with zero or several groups, all stay collapsed.
		if (mItems.size() == 1) {
			mExpandableListView.expandGroup(0);
		}
	}

	/**
	 * Adapter over mItems in which each group's list holds its children; updateList puts exactly
	 * one child in each.
	 */
	private class MyExpandableListAdapter implements ExpandableListAdapter {

		private Context mContext;

		public MyExpandableListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getGroupCount() {
			return mItems.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mItems.get(groupPosition).list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mItems.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mItems.get(groupPosition).list.get(childPosition);
		}

		/**
		 * Ids are just positions and hasStableIds is false, so the view does not rely on them
		 * across rebuilds.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = null;
			HealthArchivesDetailGroupItem item = (HealthArchivesDetailGroupItem) getGroup(groupPosition);
			if (item != null) {
				// Recycled group views are reused; the layout's root must be a
				// HealthArchivesDetailTitleItemView for the casts below.
				if (convertView == null) {
					view = LayoutInflater
							.from(mContext)
							.inflate(
									R.layout.health_archives_detail_title_item,
									parent, false);
				} else {
					view = convertView;
				}
				((HealthArchivesDetailTitleItemView) view).setInfo(item);
				((HealthArchivesDetailTitleItemView) view)
						.changeArrow(isExpanded);
			}

			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = null;
			final HealthArchivesDetailChildItem item = (HealthArchivesDetailChildItem) getChild(groupPosition, childPosition);
			if (item != null) {
				// Child views are inflated fresh on every call without reusing convertView; the
				// layout is chosen by the child's type code.
				if (item.type == TYPE_DATA_TEXT_UNIT ) {
					view = LayoutInflater.from(mContext).inflate(
							R.layout.health_archives_detail_unit_item, parent,
							false);
				}else if(item.type == TYPE_DATA_TEXT_NO_UNIT){
					view = LayoutInflater.from(mContext).inflate(
							R.layout.health_archives_no_unit_item, parent,
							false);
				}else if(item.type == TYPE_DATA_TEXT_IMAGE){
					view = LayoutInflater.from(mContext).inflate(
							R.layout.health_archives_detail_text_image_item, parent,
							false);
				}
				
				// Each cast matches the root view type of the layout inflated for the same type
				// code above.
				if (item.type == TYPE_DATA_TEXT_UNIT) {
					((HealthArchivesDetailUnitItemView) view).setInfo(item);
				} else if (item.type == TYPE_DATA_TEXT_NO_UNIT) {
					((HealthArchivesDetailNoUnitItemView) view).setInfo(item);
				}
				else if (item.type == TYPE_DATA_TEXT_IMAGE) {
					((HealthArchivesDetailTextImageItemView) view).setInfo(item);
				}
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children cannot be selected, so tapping a child does nothing in the list.
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {
			return 0;
		}

		@Override
		public long getCombinedGroupId(long groupId) {
			return 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with non-null data is forwarded; without data, this screen stays open.
		if (resultCode == RESULT_OK && requestCode == 0x0d5) {
			if (data != null) {
				setResult(resultCode, data);
				finish();
			}
		}
	}

}
