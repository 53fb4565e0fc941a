/*
 * Lets the user enter a pulse-rate value and an optional heart-rate value with a time, and saves
 * them as one "Pulse" RecordSet. The "editflag" extra decides whether this is a new entry or an
 * edit of a set already held by the blood chart manager. In edit mode, initViews loads that set
 * and swaps its matching records into mRecordPR and mRecordHR, so later input is written into
 * those same objects. Saving first runs getValue to copy the text fields into the records. It then
 * sends an add or update request, and the matching message receiver either closes the screen with
 * RESULT_OK or shows a failure tip.
 */
package com.health.client.user.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.BloodChartMgr;
import com.health.client.common.utils.ValidateUtils;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.Constant;
import com.health.client.user.view.DateTimePickerDialog;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PatientInfoInputHPRActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Id of the record set being edited, read from the "item_id" extra only in edit mode; it is 0
	 * when the extra is absent.
	 */
	private long itemId;
	private Context mContext;
	private TextView mTvDate;
	private ViewGroup mViewGroup;
	private EditText mEtPRValue;
	private EditText mEtHRValue;
	/**
	 * Stays null for a new entry until the first save; in edit mode it is the loaded set's own
	 * list, so getValue adds or removes the heart-rate record on that same list.
	 */
	private List<Record> mRecordList;
	/**
	 * Shared by both buttons of the exit dialog built in back(): BUTTON1 closes the screen and
	 * drops the input, and BUTTON2 only dismisses the dialog.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON1:// 确定按钮
				finish();
				break;
			case AlertDialog.BUTTON2:// 取消按钮
				break;
			default:
				break;
			}
		}
	};

	/**
	 * These start as fresh objects coded in initViews; in edit mode they may be replaced by the
	 * loaded set and its records.
	 */
	private RecordSet mRecordSet = new RecordSet();
	private Record mRecordPR = new Record();
	private Record mRecordHR = new Record();
	/**
	 * Chooses the update or add request, the edit title, and the wording of the exit prompt.
	 */
	private boolean editFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_item_hpr);
		initViews();
	}

	private void initViews() {
		mContext = this;
		Intent i = getIntent();
		editFlag = i.getBooleanExtra("editflag", false);
		mRecordPR.setCode("1090101008");//脉率
		mRecordHR.setCode("1090405002");//心率
		mRecordSet.setType("Pulse");
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.str_hpr);
		titleBar.setLeftTool(1);
		titleBar.setOnBackListener(new TitleBar.OnBackListener() {
			@Override
			public void onBack(View v) {
				back();
			}
		});

		Button view = (Button) titleBar
				.setRightTool(2);
		view.setText(getString(R.string.str_title_bar_rbtn_save));
		titleBar.setOnNextListener(new TitleBar.OnNextListener() {
			@Override
			public void onNext(View v) {
				// getValue returns false when the pulse-rate field is empty, and then nothing is
				// sent.
				if (getValue()) {
					if (editFlag) {
						submitEdit(mRecordSet);
					} else {
						submit(mRecordSet);
					}
				}
			}
		});

		mTvDate = (TextView) findViewById(R.id.tv_info_date);
		mTvDate.setOnClickListener(this);

		mEtPRValue = (EditText) findViewById(R.id.et_info_pr_value);
		mEtHRValue = (EditText) findViewById(R.id.et_info_hr_value);
		PTEngine.singleton().getConfig();
		
		// The current time is filled in first, so edit mode overwrites it only when a record set
		// is found; if the lookup returns null the field keeps the current time.
		setDateTime(mTvDate);
		
		if(editFlag){
			titleBar.setTitle(R.string.str_hpr_edit);
			itemId = i.getLongExtra("item_id", 0);
			BloodChartMgr bloodChartMgr = BaseEngine.singleton()
					.getBloodChartNewMgr();
			RecordSet recordSet = bloodChartMgr.getRecordSet(itemId);
			if(recordSet != null){
				mRecordSet = recordSet;
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
				try {
					// A time that already contains "." is taken as being in display form and shown
					// as is; otherwise it is parsed as "yyyy-MM-dd HH:mm:ss" and shown as
					// "yyyy.MM.dd HH:mm".
					if(mRecordSet.getHappenTime().contains(".")){
						mTvDate.setText(mRecordSet.getHappenTime());
					}else{
						mTvDate.setText(sdf2.format(sdf1.parse(mRecordSet.getHappenTime())));
					}
				} catch (Exception e) {
					// Any parse failure, including the NullPointerException from a null happen
					// time, leaves the date field empty.
					mTvDate.setText("");
				}
				
				if(mRecordSet.getList() != null && mRecordSet.getList().size() > 0){
				  mRecordList = mRecordSet.getList();
				  // Matching by code replaces the placeholder records with the loaded instances,
				  // so saving edits them in place; records with other codes remain in the list
				  // untouched.
				  for(Record record : mRecordList){
					  if(mRecordHR.getCode().equals(record.getCode())){
						  mEtHRValue.setText(record.getResult());
						  mRecordHR = record;
					  }else if(mRecordPR.getCode().equals(record.getCode())){
						  mEtPRValue.setText(record.getResult());
						  mRecordPR = record;
					  }
				  }
				}
			}
		}
		// Puts the cursor after any prefilled value.
		mEtHRValue.setSelection(mEtHRValue.getText().length());
		mEtPRValue.setSelection(mEtPRValue.getText().length());
	}
	
	private void back(){
		// Closes at once only when both fields are blank; any text, including values prefilled in
		// edit mode, leads to a confirmation dialog instead.
		if(mEtPRValue.getText().toString().trim().length() == 0 && mEtHRValue.getText().toString().trim().length() == 0){
			finish();
		}else{
			AlertDialog isExit = new AlertDialog.Builder(this).create();  
	         if(editFlag){
	             isExit.setMessage("\r\n" + getResources().getString(R.string.cancel_logging_hr_edit) + "\r\n"); 
	         }else{
	        	 isExit.setMessage("\r\n" + getResources().getString(R.string.cancel_logging_hr) + "\r\n");
	         }
	         isExit.setButton(DialogInterface.BUTTON1, getResources().getString(R.string.confirm), listener);
	         isExit.setButton(DialogInterface.BUTTON2, getResources().getString(R.string.cancel), listener);  
	         isExit.show();
		}
	}

	private boolean getValue() {
		
		// The time is written to both records and the set before validation, so it is applied even
		// when the method returns false.
		String happendTime = mTvDate.getText().toString();
		String prValue = mEtPRValue.getText().toString();
		String hrValue = mEtHRValue.getText().toString();
		mRecordPR.setHappenTime(happendTime);
		mRecordHR.setHappenTime(happendTime);
		mRecordSet.setHappenTime(happendTime);
		// Pulse rate is required, while heart rate is optional.
		if (TextUtils.isEmpty(prValue)) {
			Constant.showTipInfo(PatientInfoInputHPRActivity.this,R.string.str_pr_null);
			return false;
		}else{
			mRecordPR.setResult(prValue);
		}
		if (!TextUtils.isEmpty(hrValue)) {
			mRecordHR.setResult(hrValue);
		}
		
		// For a new entry the list holds the pulse-rate record, plus the heart-rate record when it
		// has a value. For an existing list, the heart-rate record is added if it is now filled
		// and not yet present, and removed if it was cleared. Both contains and remove go through
		// Record.equals.
		if(mRecordList == null){
			mRecordList = new ArrayList<Record>();
			mRecordList.add(mRecordPR);
			if (!TextUtils.isEmpty(hrValue)) {
				mRecordList.add(mRecordHR);
			}
		}else{
			if (!TextUtils.isEmpty(hrValue) && !mRecordList.contains(mRecordHR)) {
				mRecordList.add(mRecordHR);
			} else if (TextUtils.isEmpty(hrValue)) {
				mRecordList.remove(mRecordHR);
			}
		}
		mRecordSet.setList(mRecordList);
		
		return true;
	}

	private void submit(RecordSet recordSet) {
		showWaitDialog();
		PTEngine.singleton().getRecordMgr().requestAddRecord(recordSet);
	}
	
	private void submitEdit(RecordSet recordSet){
		showWaitDialog();
		PTEngine.singleton().getRecordMgr().requestUpdateRecord(recordSet);
	}

	@Override
	public void onRegisterMsgReceiver() {
		// Each receiver hides the wait dialog shown by submit or submitEdit; a message that is
		// neither OK nor an error only hides the dialog.
		registerMsgReceiver("/record/set/add", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				hideWaitDialog();
				if (isMsgOK(msg)) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} else if (isMsgError(msg)) {
					Constant.showTipInfo(mContext,R.string.add_fail);
				}
			}
		});
		
		registerMsgReceiver("/record/set/update", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				hideWaitDialog();
				if (isMsgOK(msg)) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} else if (isMsgError(msg)) {
					Constant.showTipInfo(mContext,R.string.change_fail);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_info_date:
			showDialog(mTvDate.getText().toString());
			break;
		}

	}

	public void showDialog(String time) {
		DateTimePickerDialog dialog = new DateTimePickerDialog(this,
				System.currentTimeMillis(), time);
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				Calendar calendar = Calendar.getInstance();
				long curDate = calendar.getTimeInMillis();
				// Picking a time later than now is refused with a tip; a time equal to now is
				// accepted.
				if (curDate >= date) {
					mTvDate.setText(ValidateUtils.checkedTime(date));
				} else {
					Constant.showTipInfo(mContext,
							R.string.please_choose_before_date);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Uses the same "yyyy.MM.dd HH:mm" pattern that edit mode converts stored times into.
	 */
	private void setDateTime(TextView tvDate) {
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy.MM.dd HH:mm");
		String dataTime = simpleDateFormat.format(date);
		tvDate.setText(dataTime);
	}

	/**
	 * These overrides only delegate to the superclass; no request codes or lifecycle state are
	 * handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
