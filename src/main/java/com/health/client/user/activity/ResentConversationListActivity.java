/*
 * Shows the user's IM discussions as a list so that one can be picked as a share target. onCreate
 * builds the views and asks the consult manager for the discussion list. The reply reaches the
 * listener registered in onRegisterMsgReceiver, which calls updateList to rebuild mItems and
 * refresh the inner Adapter. A tap opens a ShareDialog with the intent's "data" extra, the tapped
 * discussion's id and the row's index in mItems; the header row shifts every list position by one.
 */
package com.health.client.user.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.antiage.ResentConversationListItemView;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.HistoryConversationListItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.StatusBarUtils;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.view.ShareDialog;
import com.health.core.domain.consult.ConsultPipe;
import com.health.core.domain.im.IMDiscussionInfo;
import com.health.core.domain.im.IMUserInfo;

import java.util.ArrayList;
import java.util.List;

public class ResentConversationListActivity extends BaseListActivity {
    /**
     * Raw "data" extra from the launching intent, read once in initViews and passed unchanged to
     * every ShareDialog; it is null when the extra is absent.
     */
    private String data;
    /**
     * Discussion id of the last tapped row; a tap whose item is null leaves the earlier value in
     * place.
     */
    private String targetId;

	/**
	 * Row types returned by getItemViewType; Android requires them to lie in
	 * 0..getViewTypeCount()-1, so with a count of 2 they must stay 0 and 1.
	 */
	public static final int TYPE_INFO = 0;
	public static final int TYPE_MORE = 1;
	private Adapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.refresh_list);
		initViews();
        StatusBarUtils.setColor(this, getResources().getColor(R.color.main_bg), 0);
		// The reply goes to the "/im/discussion/valid/show" listener, so rows appear only once it
		// arrives.
		PTEngine.singleton().getConsultMgr().requestIMDiscussionValidShow();
	}

	@Override
	protected int getMoreType() {
		return TYPE_MORE;
	}

	@Override
	protected void onImageLoaded(View convertView, int type, String url, int position, Bitmap bmp) {
	}

	@Override
	protected void onAvatarLoaded(View convertView, int type, String url, Bitmap bmp) {
	}

	@Override
	protected String getLocalCacheDir() {
		return null;
	}

	private void initViews() {
		TitleBar title_bar = (TitleBar) findViewById(R.id.title_bar);
		title_bar.setTitle(R.string.str_select_one_chat);
        title_bar.setLeftTool(1);
		title_bar.setOnBackListener(new TitleBar.OnBackListener() {
			@Override
			public void onBack(View v) {
				finish();
			}
		});

		data = getIntent().getStringExtra("data");

		mListView = (ListView) findViewById(R.id.list);
		mProgress = findViewById(R.id.progress);
		mEmpty = findViewById(R.id.empty);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Position counts the header added in setupHead, so the first discussion row
				// arrives as 1 and maps to mItems index 0; an index out of range makes getItem
				// return null.
				HistoryConversationListItem historyConversationListItem = (HistoryConversationListItem) mAdapter.getItem(position - 1);
				ShareDialog shareDialog = new ShareDialog(ResentConversationListActivity.this,R.style.shareDialog);
				shareDialog.show();
				if(historyConversationListItem!=null) {
					IMDiscussionInfo imDiscussionInfo = historyConversationListItem.mIMDiscussionInfo;
					targetId = imDiscussionInfo.getDiscussionId();
				}
				shareDialog.setInfo(data,targetId,position-1,historyConversationListItem);
			}
		});

		setupHead();
	}

	private void setupHead() {
		View head = LayoutInflater.from(this).inflate(R.layout.resent_conversation_title, null);
		// Passing false for isSelectable keeps header taps away from the item click listener,
		// which would otherwise look up index -1.
		mListView.addHeaderView(head, null, false);
	}

	private void updateList() {
		List<IMDiscussionInfo> lst = PTEngine.singleton().getConsultMgr().getIMDiscussionList();
		List<BaseItem> items = new ArrayList<BaseItem>();
		if(lst !=null){
            // When doctor info exists, an entry built from it is inserted at index 0 so it shows
            // first; its discussion id is the doctor's IM user id, so picking it makes that id the
            // share target.
            IMUserInfo imUserInfo = PTEngine.singleton().getDoctorMgr().getImDoctorInfo();
			if(imUserInfo!=null){
				ConsultPipe consultPipe = new ConsultPipe();
				consultPipe.setPortrait(imUserInfo.getImPortrait());
				consultPipe.setName(imUserInfo.getImUserName());
                consultPipe.setDiscussionId(imUserInfo.getImUserId());
                lst.add(0, consultPipe);
			}
			for (int i = 0; i < lst.size(); i++) {
				items.add(new HistoryConversationListItem(lst.get(i), TYPE_INFO));
			}
		}
		// A null discussion list leaves items empty, so the empty view is shown below.
		mItems = items;

		// The adapter reads mItems directly, so after the first call, replacing mItems and
		// notifying is enough.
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

	/**
	 * Serves rows straight from the activity's mItems; a null list counts as empty and an
	 * out-of-range index gives null.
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
			return (mItems != null && pos >= 0 && pos < mItems.size()) ? mItems.get(pos) : null;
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
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			BaseItem item = (BaseItem) getItem(position);
			if (item != null) {
				// The layout follows the row type, and getItemViewType keeps the two types apart,
				// so a recycled convertView already has the matching layout.
				if (convertView == null) {
					if (item.type == TYPE_INFO) {
						v = LayoutInflater.from(mContext).inflate(R.layout.resent_conversation_list_item, parent, false);
					} else {
						v = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent, false);
						BaseConstant.MoreItemHolder h = new BaseConstant.MoreItemHolder();
						h.progressBar = v.findViewById(R.id.more_item_progress);
						v.setTag(h);
					}
				} else {
					v = convertView;
				}

				if (item.type == TYPE_INFO) {
					// The cast below relies on the root of resent_conversation_list_item being a
					// ResentConversationListItemView.
					HistoryConversationListItem conversationItem = (HistoryConversationListItem) item;
                    ((ResentConversationListItemView) v).setInfo(conversationItem);
				} else {
					BaseConstant.MoreItemHolder h = (BaseConstant.MoreItemHolder) v.getTag();
					if (h != null) {
						// The more row's spinner follows mIsGetMore each time the row is bound.
						if (mIsGetMore) {
							h.progressBar.setVisibility(View.VISIBLE);
						} else {
							h.progressBar.setVisibility(View.GONE);
						}
					}
				}
			}

			return v;
		}
	}

	@Override
	public void onRegisterMsgReceiver() {
		registerMsgReceiver("/im/discussion/valid/show", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				if (isMsgOK(msg)) {
					// State is set to 0 before rebuilding; SearchDoctorActivity uses 1 while its
					// request is pending and 0 on the reply.
					setState(0, false, false);
					updateList();
				} else {
					BaseConstant.showError(ResentConversationListActivity.this, msg);
				}
			}
		});
	}

}
