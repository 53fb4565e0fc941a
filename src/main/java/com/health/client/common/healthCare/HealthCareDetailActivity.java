/*
 * Shows a health care plan's daily care content for the patient and plan ids read from shared
 * preferences, with a slide-in menu of care titles. onCreate asks the anti-age manager for the
 * menu, and the menu message makes updateTitleList build a flat list of first- and second-level
 * titles. That method marks the first entry and requests its node, and the node message then
 * drives updateList2, which rebuilds mItems for the main list. Picking a menu row stores mMenuId,
 * mCareId and mCareName, which onResume, the edit screen and the share broadcast all reuse.
 * Results arrive through registered message receivers, so the fields set before a request are the
 * ones later handlers and clicks read.
 */
package com.health.client.common.healthCare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.antiage.AntiAgeMgr;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.HealthCareMgr;
import com.health.client.common.healthCare.view.HealthCareContentView;
import com.health.client.common.healthCare.view.HealthCareSubTitleView;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.HealthCareItem;
import com.health.client.common.item.SimpleListItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.SharedPreferencesUtil;
import com.health.client.common.utils.ViewUtil;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.antiAging.HealthCareTree;

import java.util.ArrayList;
import java.util.List;

/**
 * Two lists share this screen: the main ListView with the node content, and mLvTitle, a menu list
 * toggled together with a dimming mask view.
 */
public class HealthCareDetailActivity extends BaseListActivity implements View.OnClickListener
{
	/**
	 * View types of the main list rows; they must stay 0-based and below the 5 that
	 * Adapter.getViewTypeCount reports.
	 */
	public static final int TYPE_TITLE = 0;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_MORE = 2;

	/**
	 * Levels of the menu rows; TitleAdapter reports 2 view types, so these must remain 0 and 1.
	 */
	public static final int TYPE_TITLE_ONE = 0;
	public static final int TYPE_TITLE_TWO = 1;

	private ListView mLvTitle;
	private View masking;

	private Adapter mAdapter;

	private HealthCareTree mHealthCareTree;
	private TitleAdapter mTitleAdapter;
	private List<BaseItem> mTitleList = new ArrayList<BaseItem>();
	private final Handler mHandler = new Handler();
	/**
	 * Holds the id of the menu row that was last marked checked; while it is empty,
	 * updateTitleList requests the list for the first subtitle.
	 */
	private String categoryId = "";
	private String mPatientId;
	private String mPlanId;
	private HealthCareTree mCareTree;
	/**
	 * mMenuId, mCareId and mCareName identify the node on show; they stay null until the menu
	 * arrives or a row is picked.
	 */
	private String mMenuId;
	private String mCareId;
	/**
	 * Scratch flag reused for each row built in updateTitleList.
	 */
	private boolean isChecked;
	private String mCareName;
	private TextView mTvRevise;
	private TextView mTvShare;
	private TextView mTvTitleOne;
	private long titleOneId;
	private String titleOne = "";
	private HealthCareTree mHealthCareSubTree;
	private String careId = "";
	private String type = "";

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.health_care_detail);

		initViews();
		setupHead();

		// Puts the list into its loading state before the menu request; the node handlers later
		// reset it with setState(0, false, false).
		setState(1, false, true);
		BaseEngine.singleton().getAntiAgeMgr().requestHealthCareMenuInfo(mPatientId, mPlanId);
	}

	@Override
	public void onRegisterMsgReceiver()
	{
		registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_HEALTH_CARE_NODE_SHOW, new BaseMsgLooper.OnMsgListener()
		{
			@Override
			public void onMsg(Message msg)
			{
				// Closes the wait dialog opened when a menu row is picked, and ends the loading
				// state even when the request failed.
				hideWaitDialog();
				setState(0, false, false);
				if(isMsgOK(msg))
				{
					updateList2();
				}
			}
		});

		// The menu message and the category message both rebuild the menu through updateTitleList.
		registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_HEALTH_CARE_MENU_GET, new BaseMsgLooper.OnMsgListener()
		{
			@Override
			public void onMsg(Message msg)
			{
				if(isMsgOK(msg))
				{
					updateTitleList();
				}
				else if(isMsgError(msg))
				{
					BaseConstant.showError(HealthCareDetailActivity.this, msg);
				}
			}
		});

		registerMsgReceiver(CommonAPI.API_HEALTH_CARE_CATEGORY_SHOW, new BaseMsgLooper.OnMsgListener()
		{
			@Override
			public void onMsg(Message msg)
			{
				if(isMsgOK(msg))
				{
					updateTitleList();
				}
				else if(isMsgError(msg))
				{
					BaseConstant.showError(HealthCareDetailActivity.this, msg);
				}
			}
		});

		registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_HEALTH_CARE_INFO_GET, new BaseMsgLooper.OnMsgListener()
		{
			@Override
			public void onMsg(Message msg)
			{
				setState(0, false, false);
				if(isMsgOK(msg))
				{
					updateList2();
				}
				else if(isMsgError(msg))
				{
					BaseConstant.showError(HealthCareDetailActivity.this, msg);
				}
			}
		});
		
		registerMsgReceiver(CommonAPI.API_HEALTH_CARE_SHOW, new BaseMsgLooper.OnMsgListener()
		{
			@Override
			public void onMsg(Message msg)
			{
				if(isMsgOK(msg))
				{
					setState(0, false, false);
				}
				else if(isMsgError(msg))
				{
					BaseConstant.showError(HealthCareDetailActivity.this, msg);
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Tapping the mask closes the menu the same way the toolbar toggle does.
		if(id == R.id.masking)
		{
			mLvTitle.setAnimation(AnimationUtils.makeOutAnimation(this, true));
			masking.setVisibility(View.GONE);
			mLvTitle.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Re-requests the current node each time the screen returns, so changes made in
		// HealthCareEditListActivity are shown; on the first resume the menu has not arrived yet
		// and both ids are still null.
		BaseEngine.singleton().getAntiAgeMgr().requestHealthCareNodeInfo(mPatientId, mMenuId, mCareId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A RESULT_OK from a started screen refreshes the current node.
		if(Activity.RESULT_OK == resultCode)
		{
			data.getStringExtra("categoryid");
			BaseEngine.singleton().getAntiAgeMgr().requestHealthCareNodeInfo(mPatientId, mMenuId, mCareId);
		}
	}
	
	@Override
	protected int getMoreType()
	{
		// Equals TYPE_MORE, the value the main list uses for its load-more row.
		return 2;
	}

	@Override
	protected void onImageLoaded(View view, int type, String key, int position, Bitmap bmp)
	{

	}

	@Override
	protected void onAvatarLoaded(View view, int type, String key, Bitmap bmp)
	{

	}

	@Override
	protected String getLocalCacheDir()
	{
		return BaseConfig.getHealthCareCachePath();
	}

	private void initViews()
	{
		// Both ids default to an empty string when nothing is stored.
		mPatientId = SharedPreferencesUtil.getString(this, "patient_id", "patient_id", "");
		mPlanId = SharedPreferencesUtil.getString(this, "plan_id", "plan_id", "");

		getIntent();

		TitleBar tb = (TitleBar)findViewById(R.id.title_bar);
		tb.setTitle(getString(R.string.daily_care));
		tb.setLeftTool(1);
		tb.setOnBackListener(new TitleBar.OnBackListener()
		{
			@Override
			public void onBack(View v)
			{
				// Leaving by the back tool always reports RESULT_OK before finishing.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		ImageView ivShare = (ImageView)tb.setRightTool(6, R.mipmap.ic_list_title);
		ivShare.setPadding(0, 0, 20, 0);
		ivShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggles the menu: hiding slides it out and removes the mask, showing slides it
				// in and shows the mask behind it.
				if(mLvTitle.getVisibility() == View.VISIBLE)
				{
					mLvTitle.setAnimation(AnimationUtils.makeOutAnimation(HealthCareDetailActivity.this, true));
					mLvTitle.setVisibility(View.GONE);
					masking.setVisibility(View.GONE);
				}
				else
				{
					mLvTitle.setAnimation(AnimationUtils.makeInAnimation(HealthCareDetailActivity.this, false));
					mLvTitle.setVisibility(View.VISIBLE);
					masking.setVisibility(View.VISIBLE);
				}
			}
		});

		mProgress = findViewById(R.id.progress);
		mEmpty = findViewById(R.id.empty);
		mListView = (ListView)findViewById(R.id.list);
		// A transparent divider removes the visible separator lines between content rows.
		mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		mListView.setOnScrollListener(this);

		mLvTitle = (ListView)findViewById(R.id.lv_title);
		masking = findViewById(R.id.masking);
		masking.setOnClickListener(this);
		mLvTitle.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
			{
				// The selection work is posted to mHandler, which was created on the UI thread, so
				// it runs on a later turn after the click callback returns.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Every row is unchecked first so that only one row stays marked; each
						// entry is cast to SimpleListItem, so mTitleList must hold only that type.
						for(int i = 0; i < mTitleList.size(); i++)
						{
							SimpleListItem simpleItem = (SimpleListItem)mTitleList.get(i);
							simpleItem.isChecked = false;
						}

						SimpleListItem item = (SimpleListItem)mTitleList.get(position);
						mHealthCareTree = item.mHealthCareTree;
						// A first-level row passes its mark to its first child when the next row
						// is second-level, otherwise it marks itself. Example: rows [A, A1, B];
						// tapping A marks A1 and sets categoryId to A1's id, while tapping B, the
						// last row, marks B. The node request still uses mHealthCareTree from the
						// tapped row, A in the first case.
						if(item.type == TYPE_TITLE_ONE)
						{
							if(position + 1 < mTitleList.size())
							{
								SimpleListItem nextItem = (SimpleListItem)mTitleList.get(position + 1);
								if(nextItem.type == TYPE_TITLE_TWO)
								{
									nextItem.isChecked = true;
									categoryId = nextItem.id + "";
								}
								else if(nextItem.type == TYPE_TITLE_ONE)
								{
									item.isChecked = true;
									categoryId = item.id + "";
								}
							}
							else
							{
								item.isChecked = true;
								categoryId = item.id + "";
							}
						}
						else if(item.type == TYPE_TITLE_TWO)
						{
							item.isChecked = true;
							categoryId = item.id + "";
						}

						mMenuId = mHealthCareTree.getId();
						mCareId = mHealthCareTree.getCareId();
						mCareName = mHealthCareTree.getName();

						BaseEngine.singleton().getAntiAgeMgr().requestHealthCareNodeInfo(mPatientId, mMenuId, mCareId);
						// The wait dialog stays up until the node-show message arrives.
						showWaitDialog();

						mTitleAdapter.notifyDataSetChanged();
					}
				});
			}
		});

		if(!TextUtils.isEmpty(categoryId))
		{
			BaseEngine.singleton().getHealthCareMgr().requestHealthCareList(categoryId);
		}
	}

	private void setupHead()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View titleOneView = inflater.inflate(R.layout.health_care_title_one, null);
		mTvTitleOne = (TextView)titleOneView.findViewById(R.id.tv_title_one);
		mTvRevise = (TextView)titleOneView.findViewById(R.id.tv_revise);
		mTvShare = (TextView)titleOneView.findViewById(R.id.tv_share);

		// The edit link is hidden when BaseConfig.APP_CLIENT_TYPE is 3 and shown for every other
		// value.
		if(BaseConfig.APP_CLIENT_TYPE == 3)
		{
			mTvRevise.setVisibility(View.GONE);
		}
		else
		{
			mTvRevise.setVisibility(View.VISIBLE);
		}
		mTvRevise.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes the current node to the edit screen; before any node is chosen these
				// extras are null.
				Intent it = new Intent();
				it.setClass(HealthCareDetailActivity.this, HealthCareEditListActivity.class);
				it.putExtra("patient_id", mPatientId);
				it.putExtra("menu_id", mMenuId);
				it.putExtra("care_id", mCareId);
				it.putExtra("care_title", mCareName);
				startActivity(it);
			}
		});
		
		// 点击分享按钮，确认后广播“健康管理”信息
		mTvShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sharing needs a confirm in a dialog; cancel does nothing.
				BaseDialog.showCommonDialog(HealthCareDetailActivity.this, R.string.presentation, R.string.str_send_health_care_to_doctor, null, true,
						R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener()
				{
					@Override
					public void onPositiveClick()
					{
						share();
					}
					
					@Override
					public void onNegativeClick()
					{
						
					}
				});
			}
		});
		
		// The header is added before updateList2 first calls setAdapter, and the false flag keeps
		// it from being selectable.
		mListView.addHeaderView(titleOneView, null, false);
	}
	
	/**
	 * Serialises the current node ids and name with Gson and sends them as the "data" extra;
	 * setPackage limits delivery to receivers in this app's own package.
	 */
	private void share()
	{
		HealthCareShareInfo info = new HealthCareShareInfo();
		info.setCareId(mCareId);
		info.setMenuId(mMenuId);
		info.setCareName(mCareName);
		
		String json = GsonUtil.createGson().toJson(info);
		
		Intent intent = new Intent();
		intent.setAction("action.health_care");
		intent.setPackage(getPackageName());
		intent.putExtra("data", json);
		sendBroadcast(intent);
	}
	
	// 数据结构：多层树
	private void updateList2()
	{
		AntiAgeMgr antiAgeMgr = BaseEngine.singleton().getAntiAgeMgr();
		antiAgeMgr.getHealthCareInfoData();
		// The node tree comes from the manager's cached node data that the request filled in.
		HealthCareTree nodeInfoData = antiAgeMgr.getHealthCareNodeInfoData();
		List<HealthCareTree> subList = nodeInfoData.getSubList();
		List<BaseItem> items = new ArrayList<BaseItem>();
		
		String mTitleOne2 = nodeInfoData.getName();
		// An empty node name keeps the previous title, so the header text does not go blank
		// between nodes.
		if(!TextUtils.isEmpty(mTitleOne2))
		{
			titleOne = mTitleOne2;
			
		}
		mTvTitleOne.setText(getString(R.string.str_point_single) + getString(R.string.daily_care) + "-" + titleOne);
		
		// Each child adds a title row and, when it has item info, a text row, each carrying the
		// child index. Example: children [X with info, Y without] give [X title, X text, Y title].
		if(subList != null && subList.size() > 0)
		{
			for(int i = 0; i < subList.size(); i++)
			{
				mHealthCareSubTree = subList.get(i);
				
				items.add(new HealthCareItem(mHealthCareSubTree, TYPE_TITLE, i));
				
				com.health.core.domain.antiAging.HealthCareItem itemInfo = mHealthCareSubTree.getItemInfo();
				if(itemInfo != null)
				{
					items.add(new HealthCareItem(mHealthCareSubTree, TYPE_TEXT, i));
				}
			}
		}
		else
		{
			// 标题只有一级
			HealthCareTree sub = new HealthCareTree();
			sub.setCareId(nodeInfoData.getCareId());
			sub.setName(nodeInfoData.getName());
			sub.setId(nodeInfoData.getId());
			sub.setItemInfo(nodeInfoData.getItemInfo());
			items.add(new HealthCareItem(sub, TYPE_TITLE, 0));
			items.add(new HealthCareItem(sub, TYPE_TEXT, 0));
		}
		
		mItems = items;

		// Image loading is stopped before the adapter is given the new items.
		stopImageLoad();

		// The adapter is created once and bound to the list; later rebuilds only notify it.
		if(mAdapter == null)
		{
			mAdapter = new Adapter(this);
			mListView.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
		
		if(mItems != null && mItems.size() > 0)
		{
			setEmptyVisible(false, false);
		}
		else
		{
			setEmptyVisible(false, false);
		}
	}

	/**
	 * Flattens the menu tree two levels deep into mTitleList, appending rows. The first top-level
	 * row is always checked, and its node is requested when it has a care id. Its first child is
	 * also checked, and that child's list is requested while categoryId is empty.
	 */
	private void updateTitleList()
	{
		HealthCareMgr healthMgr = BaseEngine.singleton().getHealthCareMgr();
		healthMgr.getMenuList();
		AntiAgeMgr antiAgeMgr = BaseEngine.singleton().getAntiAgeMgr();
		List<HealthCareTree> healthCareTree = antiAgeMgr.getHealthCareMenuList();
		
		if(healthCareTree != null && healthCareTree.size() > 0)
		{
			for(int i = 0; i < healthCareTree.size(); i++)
			{
				isChecked = false;
				mCareTree = healthCareTree.get(i);
				
				// 以第一个节点作为默认选中的节点
				if(i == 0)
				{
					isChecked = true;
					if(mCareTree.getCareId() != null)
					{
						// 获取节点详情
						mMenuId = mCareTree.getId();
						mCareId = mCareTree.getCareId();
						mCareName = mCareTree.getName();
						BaseEngine.singleton().getAntiAgeMgr().requestHealthCareNodeInfo(mPatientId, mCareTree.getId(), mCareTree.getCareId());
					}
				}
				
				mTitleList.add(new SimpleListItem(mCareTree, null, mCareTree.getName(), isChecked, TYPE_TITLE_ONE));
				
				if(mCareTree.getSubList() != null && mCareTree.getSubList().size() > 0)
				{
					for(int j = 0; j < mCareTree.getSubList().size(); j++)
					{
						isChecked = false;
						HealthCareTree healthCareSubTitle = mCareTree.getSubList().get(j);
						
						if(i == 0 && j == 0)
						{
							isChecked = true;
							if(TextUtils.isEmpty(categoryId))
							{
								BaseEngine.singleton().getHealthCareMgr().requestHealthCareList(healthCareSubTitle.getId());
							}
						}
						
						// Null children add no row, but the first-child check and request above
						// run before this test.
						if(healthCareSubTitle != null)
						{
							mTitleList.add(new SimpleListItem(healthCareSubTitle, healthCareSubTitle.getPid(), healthCareSubTitle.getName(),
									isChecked, TYPE_TITLE_TWO));
						}
					}
				}
			
			}
		}

		if(mTitleAdapter == null)
		{
			mTitleAdapter = new TitleAdapter(this);
			mLvTitle.setAdapter(mTitleAdapter);
		}
		else
		{
			mTitleAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Renders mItems; every item type must be below the 5 view types reported, or the list cannot
	 * recycle rows by type.
	 */
	protected class Adapter extends BaseAdapter
	{
		private Context mContext;

		public Adapter(Context context)
		{
			mContext = context;
		}

		@Override
		public int getCount()
		{
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int pos)
		{
			return (mItems != null && pos >= 0 && pos < mItems.size()) ? mItems.get(pos) : null;
		}

		@Override
		public long getItemId(int pos)
		{
			return pos;
		}

		@Override
		public int getItemViewType(int position)
		{
			BaseItem item = (BaseItem)getItem(position);
			return item.type;
		}

		@Override
		public int getViewTypeCount()
		{
			return 5;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			BaseItem baseItem = (BaseItem)getItem(position);
			if(baseItem != null)
			{
				// Views are inflated only when there is no recycled view; the list recycles by
				// view type, so a reused view already matches the row's type.
				if(convertView == null)
				{
					if(baseItem.type == TYPE_TITLE)
					{
						convertView = LayoutInflater.from(mContext).inflate(R.layout.health_care_sub_title, parent, false);
					}

					else if(baseItem.type == TYPE_TEXT)
					{
						convertView = LayoutInflater.from(mContext).inflate(R.layout.health_care_content, parent, false);
					}

					else
					{
						// Any type other than title or text gets the load-more layout with its
						// progress holder and is not bound further.
						convertView = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent, false);

						BaseConstant.MoreItemHolder holder = new BaseConstant.MoreItemHolder();
						holder.progressBar = convertView.findViewById(R.id.more_item_progress);
						convertView.setTag(holder);
					}
				}

				if(baseItem.type == TYPE_TITLE)
				{
					HealthCareItem info = (HealthCareItem)baseItem;
					// The casts depend on the sub-title and content layouts having
					// HealthCareSubTitleView and HealthCareContentView as their roots.
					HealthCareSubTitleView headView = (HealthCareSubTitleView)convertView;
					headView.setInfo(info, "");
				}

				else if(baseItem.type == TYPE_TEXT)
				{
					HealthCareItem info = (HealthCareItem)baseItem;
					HealthCareContentView contentView = (HealthCareContentView)convertView;
					contentView.setInfo(info);
				}
			}
			return convertView;
		}

	}

	/**
	 * Renders mTitleList as indented, highlightable menu rows.
	 */
	protected class TitleAdapter extends BaseAdapter
	{
		private Context mContext;
		private TextView mTvTitle;
		private ImageView mIvSelected;
		private RelativeLayout mRlTitle;

		public TitleAdapter(Context context)
		{
			mContext = context;
		}

		@Override
		public int getCount()
		{
			return mTitleList == null ? 0 : mTitleList.size();
		}

		@Override
		public Object getItem(int pos)
		{
			return (mTitleList != null && pos >= 0 && pos < mTitleList.size()) ? mTitleList.get(pos) : null;
		}

		@Override
		public long getItemId(int pos)
		{
			return pos;
		}

		@Override
		public int getItemViewType(int position)
		{
			BaseItem item = (BaseItem)getItem(position);
			return item.type;
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			BaseItem baseItem = (BaseItem)getItem(position);
			if(baseItem != null)
			{
				// Each call inflates a new row and ignores convertView; the adapter's view fields
				// hold only the most recently built row.
				View view = LayoutInflater.from(mContext).inflate(R.layout.health_care_title_item, parent, false);
				mIvSelected = (ImageView)view.findViewById(R.id.iv_selected);
				mTvTitle = (TextView)view.findViewById(R.id.tv_title);
				mRlTitle = (RelativeLayout)view.findViewById(R.id.rl_title);

				SimpleListItem item = (SimpleListItem)baseItem;
				mTvTitle.setText(item.getName());
				// A checked row shows the selection icon and a tinted background, an unchecked row
				// shows a white one.
				if(item.isChecked)
				{
					mIvSelected.setVisibility(View.VISIBLE);
					mRlTitle.setBackgroundColor(Color.parseColor("#F5F9FA"));
				}
				else
				{
					mIvSelected.setVisibility(View.GONE);
					mRlTitle.setBackgroundColor(Color.WHITE);
				}

				// First-level titles are indented 30 dp and second-level ones 40 dp, with
				// different text colours, so the two levels read as a tree.
				if(baseItem.type == TYPE_TITLE_ONE)
				{
					mTvTitle.setTextColor(Color.parseColor("#4c4c4c"));
					ViewUtil.setMargins(mTvTitle, ViewUtil.dip2px(mContext, 30), 0, 0, 0);
				}

				else if(baseItem.type == TYPE_TITLE_TWO)
				{
					mTvTitle.setTextColor(Color.parseColor("#99a9cb"));
					ViewUtil.setMargins(mTvTitle, ViewUtil.dip2px(mContext, 40), 0, 0, 0);
				}
				convertView = view;
			}
			return convertView;
		}

	}
}
