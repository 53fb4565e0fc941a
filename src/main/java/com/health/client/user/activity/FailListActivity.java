/*
 * Shows uploads that failed earlier and are stored on the device, and lets the user resend or drop
 * each one. updateList reads the beans from the fail-upload manager and turns each bean's JSON
 * into a record-set row or a consult row. The adapter inflates a view for each row type, and that
 * view calls back into this activity. A resend first saves the row index in changePosition and
 * then sends a record, report or OSS-token request. The message receivers for those paths delete
 * the bean at that index and rebuild the list. Report images not yet on OSS are uploaded first,
 * and the report is sent only once each of them has succeeded.
 */
package com.health.client.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.OrderItem;
import com.health.client.common.item.RecordDataItem;
import com.health.client.common.utils.AppManager;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.MD5Util;
import com.health.client.common.utils.ViewUtil;
import com.health.client.common.view.RefreshableView;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.im.SendMessageUtil;
import com.health.client.user.server.FailUploadBean;
import com.health.client.user.utils.Constant;
import com.health.client.user.utils.UploadUtil;
import com.health.client.user.view.DataFailListItemView;
import com.health.client.user.view.FailUploadConsultView;
import com.health.core.domain.consult.ConsultInfo;
import com.health.core.domain.order.OrderInfo;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;
import com.health.core.domain.report.ReportInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.List;

public class FailListActivity extends BaseListActivity implements RefreshableView.RefreshListener, FailUploadConsultView.OnConsultInfoListener, DataFailListItemView.OnChangeListener, UploadUtil.OnUploadListener {
	/**
	 * These item type codes are also the adapter's view types, so they must stay in 0..2 to match
	 * getViewTypeCount.
	 */
	public static final int TYPE_RECORDSET = 0;
	public static final int TYPE_CONSULT = 1;
	public static final int TYPE_MORE = 2;
	private Adapter mAdapter;
    TitleBar titleBar;
    /**
     * Set by setDiscusstion from a consult row and read once the "/consult/pipe/add" reply
     * succeeds.
     */
    private String targetId = "";
    private String consultId = "";
    /**
     * Index into list of the row last resent; every success receiver deletes
     * list.get(changePosition), so it refers to list as it was when the request started.
     */
    private int changePosition;;
    
    UploadUtil uploadUtil;
    private ReportInfo mReportInfo;
    /**
     * Replaced by each updateList; row positions passed back by the item views index straight into
     * it.
     */
    List<FailUploadBean> list = new ArrayList<FailUploadBean>();
    /**
     * OSS URLs of the report being resent, joined with "<![HM]>"; updateFiles rebuilds it for each
     * report.
     */
    private String imageData = "";
    /**
     * The report is sent only when this count of finished uploads reaches needUploadCount.
     */
    private int uploadSuccessCount = 0;
    private int needUploadCount = 0;
    private String userId = "";
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refresh_list);
		initViews();
		// updateList already calls setState(0, false, false), so the following call only repeats
		// the idle state.
		updateList();
		setState(0, false, false);
	}

	private void initViews() {
        // title bar
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_fail_list);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
            	AppManager.getInstance().finishActivity();
            }
        });
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new Adapter(this);
		mListView.setAdapter(mAdapter);
		
		mProgress = (View) findViewById(R.id.progress);
		mEmpty = (View) findViewById(R.id.empty);
		mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);

		mUpdateBar.setRefreshListener(this);
		mListView.setOnScrollListener(this);
		// 20dp of top padding converted to pixels for this screen's density.
		mListView.setPadding(0, ViewUtil.dip2px(this, 20), 0, 0);
		
		// The patient's user id is used later to build unique names for uploaded report images.
		userId = BaseEngine.singleton().getBaseConfig().getPatientInfo().getUserId();
		
		uploadUtil = new UploadUtil();
		uploadUtil.setOnUploadListener(this);
	}

	@Override
	public void onRegisterMsgReceiver() {
		// On a successful record-set resend, removes the stored bean, rebuilds the list and asks
		// for a fresh health indicator list; errors keep the bean so it can be retried.
		registerMsgReceiver("/record/set/add", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				hideWaitDialog();
				if (isMsgOK(msg)) {
					FailUploadBean failUploadBean = list.get(changePosition);
					PTEngine.singleton().getFailUploadMgr().deleteBean(failUploadBean.getId());
					updateList();
					PTEngine.singleton().getRecordMgr().requestHealthIndicatorstList();
				} else if (isMsgError(msg)) {
					BaseConstant.showError(FailListActivity.this, msg);
				}
			}
		});
		
		// Same handling as the record-set reply, for reports resent through requestReportAdd.
		registerMsgReceiver("/report/info/add", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				hideWaitDialog();
				if (isMsgOK(msg)) {
					FailUploadBean failUploadBean = list.get(changePosition);
					PTEngine.singleton().getFailUploadMgr().deleteBean(failUploadBean.getId());
					updateList();
					PTEngine.singleton().getRecordMgr().requestHealthIndicatorstList();
				} else if (isMsgError(msg)) {
					BaseConstant.showError(FailListActivity.this, msg);
				}
			}
		});
		
		// Acts only while this activity is on top; on success the bean is deleted before the
		// discussion is told about the consult, using the targetId and consultId the row supplied.
		registerMsgReceiver("/consult/pipe/add", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				hideWaitDialog();
				// 本身为消息的发出者
				Activity activity = AppManager.getInstance().currentActivity();
				if (activity == FailListActivity.this) {
					if (isMsgOK(msg)) {
						FailUploadBean failUploadBean = list.get(changePosition);
						PTEngine.singleton().getFailUploadMgr().deleteBean(failUploadBean.getId());
						sendDiscussionMsg(targetId, consultId);
						updateList();
						
					} else if (isMsgError(msg)) {
						BaseConstant.showError(FailListActivity.this, msg);
					}
				}
			}
		});
		
		// On success the wait dialog stays open through the image uploads and the report request;
		// it is hidden here only on error.
		registerMsgReceiver("/oss/token/get", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				Activity activity = AppManager.getInstance().currentActivity();
				if (activity == FailListActivity.this) {
					if (isMsgOK(msg)) {
						updateFiles();
					} else if (isMsgError(msg)) {
						hideWaitDialog();
						BaseConstant.showError(FailListActivity.this, msg);
					}
				}
			}
		});
		
	}

	private void updateList() {
		// State 0 is the idle state that onDoRefresh checks before starting another refresh.
		setState(0, false, false);
		list = PTEngine.singleton().getFailUploadMgr().getFailUploadList();
		List<BaseItem> items = new ArrayList<BaseItem>();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				FailUploadBean failUploadBean = list.get(i);
				Gson gson = GsonUtil.createGson();
				// The stored type string picks the model: for example "RecordSet" becomes a
				// RecordDataItem and "ConsultInfo" an OrderItem; a bean of any other type gets no
				// row.
				if (failUploadBean.getType().equals("RecordSet")) {
					RecordSet recordSet = gson.fromJson(failUploadBean.getBean(),RecordSet.class);
					items.add(new RecordDataItem(recordSet, TYPE_RECORDSET));
				} else if (failUploadBean.getType().equals("ConsultInfo")) {
					OrderInfo orderInfo = gson.fromJson(failUploadBean.getBean(),OrderInfo.class);
					items.add(new OrderItem(orderInfo, TYPE_CONSULT));
				}
			}
		}
		mItems = items;
		// mAdapter is normally set in initViews, so this branch only covers a call made before the
		// views exist.
		if (mAdapter == null) {
			mAdapter = new Adapter(this);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		
		// The empty view shows when no bean produced a row.
		if (mItems != null && mItems.size() > 0) {
			setEmptyVisible(false, false);
		} else {
			setEmptyVisible(true, false);
		}
        // Sends the action.updateFailNumber broadcast on every rebuild, so it also fires after
        // each successful resend or delete.
        Intent intent2 = new Intent();
        intent2.setAction("action.updateFailNumber");
        sendBroadcast(intent2);
	}
	
	

	@Override
	protected int getMoreType() {
		return TYPE_MORE;
	}
	
	@Override
	protected void onImageLoaded(View view, int itemType, String url, int pos, Bitmap bmp) {
	}

	@Override
	protected void onAvatarLoaded(View view, int itemType, String url, Bitmap bmp) {
	}

	@Override
	protected String getLocalCacheDir() {
		return null;
	}

	@Override
	public void onDoRefresh(RefreshableView view) {
		// Runs only when idle; updateList sets state 0 again before returning, so each refresh
		// finishes within this call.
		if (mState == 0) {
			setState(2, true, false);
			updateList();
		}
	}

	/**
	 * Reads mItems from the base class directly, so replacing mItems needs notifyDataSetChanged to
	 * show.
	 */
	private class Adapter extends BaseAdapter {
		private Context mContext;

		public Adapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return (mItems == null) ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int pos) {
			return (mItems != null && pos >= 0 && pos < mItems.size()) ? mItems.get(pos) : null;
		}

		@Override
		public long getItemId(int pos) {
			// The position is the only id available, since rows carry no stable key.
			return pos;
		}

		@Override
		public int getItemViewType(int position) {
			// The item's type field is its view type, so it must be one of the three TYPE_ codes.
			BaseItem item = (BaseItem) getItem(position);
			return (item.type);
		}

		@Override
		public int getViewTypeCount() {
			return (3);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused: each call inflates a fresh view for the row.
			View view = null;
			BaseItem item = (BaseItem) getItem(position);
			if (item != null) {
				
				if (item.type == TYPE_RECORDSET) {
					view = LayoutInflater.from(mContext).inflate(R.layout.data_fail_list_item, parent, false);
				} else if (item.type == TYPE_CONSULT) {
					view = LayoutInflater.from(mContext).inflate(R.layout.failupload_consult, parent, false);
				} else {
					view = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent, false);
					Constant.MoreItemHolder moreHolder = new Constant.MoreItemHolder();
					moreHolder.progressBar = (View) view.findViewById(R.id.more_item_progress);
					view.setTag(moreHolder);
				}
				// The casts rely on the root views of data_fail_list_item and failupload_consult
				// being these two custom view classes.
				if (item.type == TYPE_RECORDSET) {
					RecordDataItem recordDataItem = (RecordDataItem) item;
					((DataFailListItemView) view).setPosition(position);
					((DataFailListItemView) view).setInfo(recordDataItem,false);
					((DataFailListItemView) view).setOnChangeListener(FailListActivity.this);
				} else if (item.type == TYPE_CONSULT) {
					OrderItem orderItem = (OrderItem) item;
					((FailUploadConsultView) view).setInfo(orderItem, position);
					((FailUploadConsultView) view).setOnConsultInfoListener(FailListActivity.this);
				} else if (item.type == TYPE_MORE) {
					// The "more" row shows its spinner only while mIsGetMore is true.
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
			return (view);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 给咨询的医生发送消息
	 */
	private void sendDiscussionMsg(String targetId,String consultId) {
		// Sends the consult id alone, as JSON, to targetId as a point-to-point message, then
		// inserts a local notice into the discussion conversation with that id.
		String IMUserId = PTEngine.singleton().getUserMgr().getIMUserInfo().getImUserId();
		ConsultInfo consultInfo = new ConsultInfo();
		consultInfo.setId(consultId);
		String consultInfoData = GsonUtil.createGson().toJson(consultInfo);
		GsonUtil.createGson();
		SendMessageUtil sendMessageUtil = new SendMessageUtil(this);
		sendMessageUtil.sendP2PConsultData(IMUserId,consultInfoData, targetId);
		// The notice is inserted locally as sent by this user's IM id; only a failed insert hides
		// the wait dialog here.
		InformationNotificationMessage notificationMessage = InformationNotificationMessage.obtain(this.getString(R.string.str_consult_none_desc));
		RongIM.getInstance().insertMessage(Conversation.ConversationType.DISCUSSION, targetId, IMUserId, notificationMessage, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
			@Override
			public void onSuccess(io.rong.imlib.model.Message message) {
				Log.e("insertMessage------", "success");
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
				Log.e("insertMessage------", "fail");
				hideWaitDialog();
			}
		});
	}

	@Override
	public void setDiscusstion(String targetId, String consultId) {
		// Stored until the consult resend reply arrives, where sendDiscussionMsg uses them.
		this.targetId = targetId;
		this.consultId = consultId;
	}

	@Override
	public void setPostion(int position) {
		// The consult row reports its index here before it resends, so the reply handler deletes
		// the right bean.
		this.changePosition = position;
	}
	
	/**
	 * Synchronized with uploadSuccess, so a fast upload callback cannot read the counters while
	 * they are being reset or counted up.
	 */
	private synchronized void updateFiles(){
		// start each report upload from a clean state
		imageData = "";
		needUploadCount = 0;
		uploadSuccessCount = 0;
		// Splits on the literal "<![HM]>", with the brackets escaped for the regex; "a<![HM]>b"
		// gives ["a", "b"].
		String[] imageUrl = mReportInfo.getImageUrl().split("<!\\[HM\\]>");
		for (int i = 0; i < imageUrl.length; i++) {
			// URLs already under the report OSS prefix are kept as they are; every other entry is
			// taken as a local file and uploaded.
			if(imageUrl[i].contains(Constant.OSS_URL_REPORT)){
				if (TextUtils.isEmpty(imageData)) {
					imageData += imageUrl[i];
				} else {
					imageData += "<![HM]>"+imageUrl[i];
				}
			}else {
				needUploadCount++;
				// User id plus current millis plus the loop index keeps names distinct within one
				// millisecond; the MD5 of that string plus ".jpg" becomes the OSS file name.
				String usePortraitName = userId+System.currentTimeMillis()+i;
				Log.i("pictures----", usePortraitName);
				String usePortraitName_Encode = MD5Util.MD5Encode(usePortraitName)+ ".jpg";
				// Uploads run asynchronously and report back through uploadSuccess or uploadFail.
				uploadUtil.uploadFileToOss(this, Constant.OSS_URL_REPORT,usePortraitName_Encode, imageUrl[i]);
			}
		}
	}
	
	@Override
	public void toUploadAgain(int position) {
		// Stored before any request so the reply receiver deletes this row's bean.
		changePosition = position;
		showWaitDialog();
		Gson gson = GsonUtil.createGson();
		RecordSet recordSet = gson.fromJson(list.get(position).getBean(),RecordSet.class);
		// A report keeps its images, description and owner in the first record of the set.
		if (recordSet.getType().equals("Report")) {
			mReportInfo = new ReportInfo();
			Record record = recordSet.getList().get(0);
			mReportInfo.setId(recordSet.getId());
			mReportInfo.setImageUrl(record.getImageUrl());
			mReportInfo.setDescr(record.getDescr());
			mReportInfo.setUserId(record.getUserId());
			mReportInfo.setHappenTime(recordSet.getHappenTime()); 
			// If the image URL contains the OSS head, the report is sent as is; otherwise OSS is
			// set up, and the "/oss/token/get" receiver starts updateFiles once the token reply
			// comes.
			if (record.getImageUrl().contains(BaseConstant.OSS_URL_HEAD)) {
				PTEngine.singleton().getRecordMgr().requestReportAdd(mReportInfo);
			}else {
				UploadUtil.initOss(this);
			}
		}else {
			// Any other record-set type is resent whole; no image upload is involved.
			PTEngine.singleton().getRecordMgr().requestAddRecord(recordSet);
		}
	}

	@Override
	public void toDelete(int position) {
		Gson gson = GsonUtil.createGson();
		RecordSet recordSet = gson.fromJson(list.get(position).getBean(),RecordSet.class);
		// The id is happenTime joined with the set type as a string: a happenTime of 1500 with
		// type "Report" gives "1500Report".
		String failId = recordSet.getHappenTime() + recordSet.getType();
		PTEngine.singleton().getFailUploadMgr().deleteBean(failId);
        Intent intent2 = new Intent();
        intent2.setAction("action.updateFailNumber");
        sendBroadcast(intent2);
		updateList();
	}

	@Override
	public synchronized void uploadSuccess(String ossUrlMid, String ossUrlFileName) {
		// Example: three images, one already on OSS, gives needUploadCount 2; after both uploads
		// imageData holds three URLs, with uploaded ones in the order they finished.
		uploadSuccessCount++;
		if (TextUtils.isEmpty(imageData)) {
			imageData += Constant.OSS_URL_HEAD+ossUrlMid+ossUrlFileName;
		}else {
			imageData += "<![HM]>"+Constant.OSS_URL_HEAD+ossUrlMid+ossUrlFileName;
		}
		// Fires only on the last success; the ReportInfo built in toUploadAgain then carries the
		// full URL list.
		if (uploadSuccessCount == needUploadCount) {
			mReportInfo.setImageUrl(imageData);
			PTEngine.singleton().getRecordMgr().requestReportAdd(mReportInfo);
		}
	}
	@Override
	public void uploadFail() {
		// After any failure uploadSuccessCount never reaches needUploadCount, so the report is not
		// sent until the user resends again.
		hideWaitDialog();
		BaseConstant.showTipInfo(FailListActivity.this, R.string.upload_fail);
	}
}
