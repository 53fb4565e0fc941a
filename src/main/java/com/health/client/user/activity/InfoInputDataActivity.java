/*
 * Lets the user enter one set of measurement values for a parameter type and save it as a new
 * record set or as changes to a stored one. Setup reads the title, type and item id from the
 * intent and asks the parameter-code manager for that type's codes. When the reply arrives, the
 * list is rebuilt with one row per code, pre-filled from the loaded record set. Tapping the title
 * bar's right button copies the rows and date into mRecordSet and sends an add or update request.
 * The replies to those requests close the screen, and a failed add is stored with the
 * failed-upload manager.
 */
package com.health.client.user.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.BloodChartMgr;
import com.health.client.common.engine.ParamCodeMgr;
import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.ValidateUtils;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.item.ParamCodeItem;
import com.health.client.user.server.FailUploadBean;
import com.health.client.user.utils.Constant;
import com.health.client.user.view.DateTimePickerDialog;
import com.health.client.user.view.InfoDataItemView;
import com.health.core.domain.param.ParamCode;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InfoInputDataActivity extends BaseListActivity {
	/**
	 * Row view types: TYPE_SIMPLE marks parameter rows and TYPE_MORE is the type getMoreType
	 * reports; the adapter declares exactly these two.
	 */
	public static final int TYPE_SIMPLE = 0;
	public static final int TYPE_MORE = 1;
	private Adapter mAdapter;
	private Context mContext;
	/**
	 * Above zero means editing the record set with this id from BloodChartMgr; the default of 0,
	 * used when the extra is absent, means a new entry.
	 */
	private long itemId;

	@BindView(R.id.tv_info_date) TextView mTvInfoDate;

	/**
	 * The positive button finishes the activity; the negative and any other button leave it open.
	 */
	android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:// "确认"按钮退出程序
					finish();
					break;
				case DialogInterface.BUTTON_NEGATIVE:// "取消"第二个按钮取消对话框
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Starts empty for a new entry and is replaced by the stored set when editing; getValue fills
	 * it just before submitting.
	 */
	private RecordSet mRecordSet = new RecordSet();
	/**
	 * Stays null for a new entry until getValue builds it, and that null is what picks getValue's
	 * building branch over its merging branch.
	 */
	private List<Record> mRecordList;
	private String title = "";
	private String type = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_data);
		ButterKnife.bind(this);
		initViews();
	}

	private void initViews() {
		mContext = this;
		final Intent i = getIntent();
		title = i.getStringExtra("title");
		type = i.getStringExtra("type");
		itemId = i.getLongExtra("item_id", 0L);
		// Hidden again by the "/param/code/show/by/type" reply handler.
		showWaitDialog();
		BaseEngine.singleton().getParamCodeMgr().requestParamCodeShowByType(type);

		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(title);
		titleBar.setLeftTool(1);
		titleBar.setOnBackListener(new TitleBar.OnBackListener() {
			@Override
			public void onBack(View v) {
				finish();
			}
		});
		Button view2 = (Button)titleBar.setRightTool(2);
		view2.setText(getString(R.string.str_title_bar_rbtn_save));
		titleBar.setOnNextListener(new TitleBar.OnNextListener() {
			@Override
			public void onNext(View v) {
				// getValue returns true on every path, so a tap on the button always sends a
				// request.
				if (getValue()) {
					if (itemId > 0) {
						submitEdit(mRecordSet);
					} else {
						submit(mRecordSet);
					}
				}
			}
		});

		mListView = (ListView) findViewById(R.id.list);
		// The field defaults to the current time and is overwritten below when a stored set is
		// loaded.
		setDateTime(mTvInfoDate);

		if (itemId > 0) {
			titleBar.setTitle(title + getString(R.string.str_edit));
			BloodChartMgr bloodChartMgr = BaseEngine.singleton().getBloodChartNewMgr();
			// A null result keeps the empty set and the current time, while the edit title and the
			// update path still apply.
			RecordSet recordSet = bloodChartMgr.getRecordSet(itemId);
			if(recordSet != null) {
				mRecordSet = recordSet;
				mRecordList = mRecordSet.getList();
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
				try {
					// A stored time that already contains dots is shown as it is; a dash-separated
					// time is parsed and shown in the dotted form. A null or unparsable time
					// throws inside the try and clears the field.
					if(mRecordSet.getHappenTime().contains(".")) {
						mTvInfoDate.setText(mRecordSet.getHappenTime());
					} else {
						mTvInfoDate.setText(sdf2.format(sdf1.parse(mRecordSet.getHappenTime())));
					}
				} catch (Exception e) {
					mTvInfoDate.setText("");
				}
			}
		}
	}

	private boolean getValue() {
		String happendTime = mTvInfoDate.getText().toString();
		mRecordSet.setHappenTime(happendTime);
		mRecordSet.setType(type);
		mRecordSet.setTitle(title);

		// New entry: one Record per row with a non-empty value, so blank rows are left out of the
		// set.
		if(mRecordList == null) {
			mRecordList = new ArrayList<Record>();
			for (BaseItem item : mItems) {
				ParamCodeItem paramCodeItem = (ParamCodeItem)item;
				if (!TextUtils.isEmpty(paramCodeItem.value)) {
					Record record = new Record();
					record.setCode(paramCodeItem.mParamCode.getCode());
					record.setResult(paramCodeItem.value);
					record.setId(paramCodeItem.recordId);
					mRecordList.add(record);
				}
			}
			mRecordSet.setList(mRecordList);
		} else {
			// Edit: each non-empty row is matched to an existing record by id; a match takes the
			// row's new result, otherwise the row is appended. A row that has been cleared is
			// skipped, so its old result stays in the list.
			for (BaseItem item : mItems) {
				ParamCodeItem paramCodeItem = (ParamCodeItem)item;
				if (!TextUtils.isEmpty(paramCodeItem.value)) {
					Record record = new Record();
					record.setCode(paramCodeItem.mParamCode.getCode());
					record.setResult(paramCodeItem.value);//要添加的值为空字段为保存时，不添加
					record.setId(paramCodeItem.recordId);
					boolean found = false;
					for (int i =0;i<mRecordList.size();i++) {//循环显示的体征记录
						Record record1 = mRecordList.get(i);
						if (record1.getId().equals(record.getId())) {
							mRecordList.get(i).setResult(record.getResult());//体征编号与习惯体征编号相同，则重新赋值
							found = true;
						}
					}
					if (!found) {
						mRecordList.add(record);
					}
				}
			}
		}
		return true;
	}

	private void submit(RecordSet recordSet) {
		showWaitDialog();
		PTEngine.singleton().getRecordMgr().requestAddRecord(recordSet);
	}

	private void submitEdit(RecordSet recordSet) {
		showWaitDialog();
		PTEngine.singleton().getRecordMgr().requestUpdateRecord(recordSet);
	}

	@Override
	public void onRegisterMsgReceiver() {
		// Replies are matched by path string, and this one answers the request sent in initViews.
		registerMsgReceiver("/param/code/show/by/type", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				hideWaitDialog();
				if (BaseActivity.isMsgOK(msg)) {
					updateList();
				} else if (BaseActivity.isMsgError(msg)) {
					Constant.showError(InfoInputDataActivity.this, msg);
				}
			}
		});
		registerMsgReceiver("/record/set/add", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				hideWaitDialog();
				// The screen returns RESULT_OK and finishes before the outcome is checked, so an
				// error is reported only through the stored failure record and the broadcast.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();

				if (!BaseActivity.isMsgOK(msg) && BaseActivity.isMsgError(msg)) {
					//上传失败
					FailUploadBean failUploadBean = new FailUploadBean();
					Gson gson = GsonUtil.createGson();
					failUploadBean.setBean(gson.toJson(mRecordSet));
					// The id is the happen time followed by the type, so two failed sets with the
					// same time and type get the same id.
					failUploadBean.setId(mRecordSet.getHappenTime() + mRecordSet.getType());
					failUploadBean.setType("RecordSet");
					PTEngine.singleton().getFailUploadMgr().insertFailUploadBean(failUploadBean);

					//发送广播，更新上传失败条数
					Intent broadIntent = new Intent();
					broadIntent.setAction("action.updateFailNumber");
					sendBroadcast(broadIntent);
				}
			}
		});
		registerMsgReceiver("/record/set/update", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				hideWaitDialog();
				// On error the screen stays open with the user's input still in place, so the save
				// can be tapped again.
				if (BaseActivity.isMsgOK(msg)) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} else if (BaseActivity.isMsgError(msg)) {
					Constant.showTipInfo(mContext, R.string.change_fail);
				}
			}
		});
	}
	
	/**
	 * Opens a picker seeded with the current time and the field's text; a picked time later than
	 * now is refused with a tip and leaves the field unchanged.
	 */
	public void showDialog(String time) {
		DateTimePickerDialog dialog = new DateTimePickerDialog(this, System.currentTimeMillis(), time);
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				//该时间不能超过系统当前时间
				Calendar calendar = Calendar.getInstance();
				long curDate = calendar.getTimeInMillis();
				// A time equal to the current moment is accepted.
				if (curDate >= date) {
					mTvInfoDate.setText(ValidateUtils.checkedTime(date));
				} else {
					Constant.showTipInfo(mContext, R.string.please_choose_before_date);
					return;
				}
			}
		});
		dialog.show();
	}

	private void setDateTime(TextView tvDate) {
		Date date = new Date();
		// Minutes precision, while a loaded edit time keeps seconds; either text is later stored
		// as the happen time exactly as shown.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		String dataTime = simpleDateFormat.format(date);
		tvDate.setText(dataTime);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Builds one row per code of the requested type, using getExamInfo for the code's details. The
	 * row's id and value come from the record with the same code in mRecordSet; if several records
	 * share a code, the last one wins, and an empty or null code list gives an empty list.
	 */
	private void updateList() {
		List<ParamCode> list = BaseEngine.singleton().getParamCodeMgr().getParamCodeList();
		List<BaseItem> items = new ArrayList<BaseItem>();
		if (list != null && list.size() > 0) {
			for (ParamCode paramCode : list) {
				ParamCodeMgr paramCodeMgr = BaseEngine.singleton().getParamCodeMgr();
				ParamCode paramCode1 = paramCodeMgr.getExamInfo(paramCode.getCode());
				String value = "";
				String Id = "";
				if (mRecordSet.getList() != null && mRecordSet.getList().size()>0) {
					for (Record record : mRecordSet.getList()) {
						if (paramCode.getCode().equals(record.getCode())) {
							Id = record.getId();
							value = record.getResult();
						}
					}
				}
				items.add(new ParamCodeItem(paramCode1, Id, value, TYPE_SIMPLE));
			}
		}
		// The adapter reads the outer mItems directly, so the list is swapped first and then the
		// adapter is created or told to refresh.
		mItems = items;
		if (mAdapter == null) {
			mAdapter = new Adapter(this);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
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
			return mItems == null || (pos < 0 || pos >= mItems.size()) ? null : mItems.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public int getItemViewType(int position) {
			// The item's type must be 0 or 1 to stay below getViewTypeCount.
			BaseItem item = (BaseItem)this.getItem(position);
			return item.type;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			BaseItem item = (BaseItem) this.getItem(position);
			if(item != null) {
				// A new view is inflated for every call and convertView is ignored; simple rows
				// rely on the layout's root being an InfoDataItemView.
				view = LayoutInflater.from(mContext).inflate(R.layout.info_data_item, parent, false);
				if (item.type == TYPE_SIMPLE) {
					ParamCodeItem paramCodeItem = (ParamCodeItem) item;
					((InfoDataItemView) view).setInfo(paramCodeItem);
				} else {
					// For the "more" row the progress bar follows mIsGetMore, and a view without a
					// holder tag is returned unchanged.
					Constant.MoreItemHolder holder = (Constant.MoreItemHolder)view.getTag();
					if(holder != null) {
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

	@Override
	protected int getMoreType() {
		return TYPE_MORE;
	}

	@Override
	protected String getLocalCacheDir() {
		// A null cache directory is returned, and the two image callbacks below do nothing.
		return null;
	}

	@Override
	protected void onImageLoaded(View view, int itemType, String key, int index, Bitmap bitmap) {
		
	}

	@Override
	protected void onAvatarLoaded(View view, int itemType, String key, Bitmap bmp) {
		
	}

	@OnClick(R.id.tv_info_date)
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.tv_info_date:
				// The picker opens on the time currently shown in the field.
				showDialog(mTvInfoDate.getText().toString());
				break;
			default:
				break;

		}
	}
}
