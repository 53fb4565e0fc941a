/*
 * Lets the user enter or edit height, weight, waist and hip values and a measurement time, then
 * submits them as one record set and closes on success. In edit mode, initViews loads an existing
 * set by item id, fills the fields and reuses the stored records so their ids carry into the
 * update. Text watchers keep the BMI and WHR labels current, and show "-" when a value can't be
 * computed. On save, getValue copies the field texts into the records and the shared list, then
 * submit or submitEdit sends the set. Replies arrive through the receivers registered in
 * onRegisterMsgReceiver.
 */
package com.health.client.user.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.BloodChartMgr;
import com.health.client.common.utils.DoubleUtil;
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

public class PatientInfoInputBasicActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set in initViews and used by the listeners to show tips. Those listeners can't use this
	 * directly because it would refer to the anonymous class.
	 */
	private Context mContext;

	private TextView mTvBloodBasicDate;
	private EditText mEtHeightValue,mEtWeightValue,mEtWaistValue,mEtHipValue;
	private TextView mTvBmi,mTvWhr;
	
	/**
	 * The list that is sent with mRecordSet. It stays null until an edited set supplies a
	 * non-empty list or the first save builds one. getValue tells new sets from loaded ones by
	 * this null check.
	 */
	private List<Record> mRecordList;
	
	/**
	 * Handles both buttons of the exit confirmation. Only the positive button finishes the
	 * activity; the negative one does nothing here, so only the dialog closes.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case AlertDialog.BUTTON_POSITIVE:// "确认"按钮关闭当前页面
					PatientInfoInputBasicActivity.this.finish();
					break;
				case AlertDialog.BUTTON_NEGATIVE:// "取消"
				default:
					break;
			}
		}
	};
	/**
	 * Each Record below is matched to stored data by the code set in initViews. In edit mode,
	 * initViews may replace the whole field with the stored object.
	 */
	private RecordSet mRecordSet = new RecordSet();
	private Record mRecordHeight = new Record();
	private Record mRecordWeight = new Record();
	private Record mRecordWaist = new Record();
	private Record mRecordHip = new Record();
	private Record mRecordBMI = new Record();
	private Record mRecordWHR = new Record();
	

	/**
	 * Chooses between update and add on save, and also picks the title and the exit message.
	 */
	private boolean editFlag = false;
	private long itemId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_item_basic);
		initViews();

	}

	private void initViews() {
		mContext = this;
		Intent i = getIntent();

		// 是否是编辑
		editFlag = i.getBooleanExtra("editflag", false);
		// These codes are the only link between a field and its stored record. The loading loop
		// compares each stored record's code with them, so they must be set before that loop runs.
		mRecordHeight.setCode("1090101001");
		mRecordWeight.setCode("1090101002");
		mRecordWaist.setCode("1090101004");
		mRecordHip.setCode("1090101005");
		mRecordBMI.setCode("1090101003");
		mRecordWHR.setCode("1090101006");
		mRecordSet.setType("HW");

		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);

		titleBar.setTitle(R.string.tabbar_bmi);
		titleBar.setLeftTool(1);
		titleBar.setOnBackListener(new TitleBar.OnBackListener() {

			@Override
			public void onBack(View v) {
				back();

			}
		});
		// setRightTool returns the created view, which is cast to Button here so its label can be
		// changed to the save text.
		Button view = (Button) titleBar.setRightTool(2);
		view.setText(getString(R.string.str_title_bar_rbtn_save));
		titleBar.setOnNextListener(new TitleBar.OnNextListener() {

			@Override
			public void onNext(View v) {
				// Nothing is sent when getValue rejects the input, that is, when all four fields
				// are empty.
				if(getValue()){
					if (editFlag) {
						submitEdit(mRecordSet);
					} else {
						submit(mRecordSet);
					}
				}
			}
		});

		mTvBloodBasicDate = (TextView) findViewById(R.id.tv_info_blood_basic_date);
		mTvBloodBasicDate.setOnClickListener(this);

		mEtHeightValue = (EditText) findViewById(R.id.et_info_height_value);

		mEtWeightValue = (EditText) findViewById(R.id.et_info_weight_value);

		mEtWaistValue = (EditText) findViewById(R.id.et_info_waist_value);

		mEtHipValue = (EditText) findViewById(R.id.et_info_hip_value);
		
		mTvBmi = (TextView) findViewById(R.id.tv_info_item_bmi_value);
		mTvWhr = (TextView) findViewById(R.id.tv_info_item_whr_value);
		
		// Requests the engine config before any record is loaded or sent.
		PTEngine.singleton().getConfig();
		
		// 显示当前时间
		setDateTime(mTvBloodBasicDate);
		
		if (editFlag) {
			titleBar.setTitle(R.string.tabbar_bmi_edit);
			// A missing extra gives id 0, which is passed to getRecordSet like any other id.
			itemId = i.getLongExtra("item_id", 0l);
			BloodChartMgr bloodChartMgr = BaseEngine.singleton()
					.getBloodChartNewMgr();
			RecordSet recordSet = bloodChartMgr.getRecordSet(itemId);
			if (recordSet != null) {
				mRecordSet = recordSet;
				// Stored times come in two shapes. A text containing "." is taken as already in
				// display form and shown as is. Anything else is parsed with sdf1 and reformatted
				// with sdf2. A parse failure, or any other exception in this block, leaves the
				// date blank.
				SimpleDateFormat sdf1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat sdf2 = new SimpleDateFormat(
						"yyyy.MM.dd HH:mm");
				try {
					if(mRecordSet.getHappenTime().contains(".")){
						mTvBloodBasicDate.setText(mRecordSet
								.getHappenTime());
					}else{
						mTvBloodBasicDate.setText(sdf2.format(sdf1
								.parse(mRecordSet.getHappenTime())));
					}
				} catch (Exception e) {
					mTvBloodBasicDate.setText("");
				}
				// These start at 0 so that BMI and WHR are only shown when both of their inputs
				// were found and are positive.
				double height = 0,weight = 0,waist = 0,hip = 0;
				if (mRecordSet.getList()!=null && mRecordSet.getList().size()>0) {
					// mRecordList now holds the list returned by the loaded set, so getValue
					// changes that list instead of building a new one.
					mRecordList = mRecordSet.getList();
					for(Record record:mRecordList){
						if (mRecordHeight.getCode().equals(record.getCode())) {
							mEtHeightValue.setText(record.getResult());
							// The stored record replaces the blank one, so setResult on save
							// changes the loaded record and keeps its id.
							mRecordHeight = record;
							if (!TextUtils.isEmpty(record.getResult())) {
								height = Double.parseDouble(record.getResult());
							}
						}else if (mRecordWeight.getCode().equals(record.getCode())) {
							mRecordWeight = record;
							mEtWeightValue.setText(record.getResult());
							if (!TextUtils.isEmpty(record.getResult())) {
								weight = Double.parseDouble(record.getResult());
							}
						}else if (mRecordWaist.getCode().equals(record.getCode())) {
							mRecordWaist = record;
							mEtWaistValue.setText(record.getResult());
							if (!TextUtils.isEmpty(record.getResult())) {
								waist = Double.parseDouble(record.getResult());
							}
						}else if (mRecordHip.getCode().equals(record.getCode())) {
							mRecordHip = record;
							mEtHipValue.setText(record.getResult());
							if (!TextUtils.isEmpty(record.getResult())) {
								hip = Double.parseDouble(record.getResult());
							}
						}else if (mRecordBMI.getCode().equals(record.getCode())) {
							mRecordBMI = record;
						}else if (mRecordWHR.getCode().equals(record.getCode())) {
							mRecordWHR = record;
						}
					}
				}
				if(height>0 && weight>0){
					// Height is divided by 100 twice, evaluated left to right as ((h/100)*h)/100.
					// Example: 170 and 65 give 1.7*170/100 = 2.89 and 65/2.89 ≈ 22.49, before
					// DoubleUtil.div applies its last argument 1.
					double bmi = DoubleUtil.div(weight, height/100*height/100, 1);
					mTvBmi.setText(String.valueOf(bmi));
				}
				if (waist>0 && hip>0) {
					// Example: waist 80 and hip 100 give 0.8.
					double whr = DoubleUtil.div(waist, hip, 1);
					mTvWhr.setText(String.valueOf(whr));
				}
			}
		}
		
		// Moves each cursor to the end of any prefilled text.
		mEtWaistValue.setSelection(mEtWaistValue.getText().length());
		mEtHipValue.setSelection(mEtHipValue.getText().length());
		mEtWeightValue.setSelection(mEtWeightValue.getText().length());
		mEtHeightValue.setSelection(mEtHeightValue.getText().length());
		// The watchers are attached only after prefilling, so setText above doesn't trigger them.
		// That is why BMI and WHR are computed directly in the block above.
		setOnEditListener();
	}
	
	/**
	 *  返回键的处理
	 */
	private void back(){
		// Only when all four fields are blank after trimming does back leave without asking.
		// Otherwise a confirmation is shown, with a message chosen by editFlag.
		if (mEtHeightValue.getText().toString().trim().length() == 0
				&& mEtWeightValue.getText().toString().trim().length() == 0
				&& mEtWaistValue.getText().toString().trim().length() == 0
				&& mEtHipValue.getText().toString().trim().length() == 0) {
			finish();
		} else {
			AlertDialog isExit = new AlertDialog.Builder(this).create();
			if(editFlag){
				isExit.setMessage(
						"\r\n" + getResources().getString(R.string.cancel_logging_bmi_edit) + "\r\n");
			}else{
				isExit.setMessage(
						"\r\n" + getResources().getString(R.string.cancel_logging_bmi) + "\r\n");
			}
			// 确定按钮关闭当前页面,取消按钮关闭对话框
			isExit.setButton(AlertDialog.BUTTON_POSITIVE,
					getResources().getString(R.string.confirm), listener);
			isExit.setButton(AlertDialog.BUTTON_NEGATIVE, 
					getResources().getString(R.string.cancel), listener);
			isExit.show();
		}
	}

	/**
	 * Builds mRecordSet from the screen and returns false only when all four input fields are
	 * empty. The time is written to mRecordSet even on that path. BMI and WHR are read from their
	 * labels, and "-" there means no value.
	 */
	private boolean getValue(){
		String happendTime = mTvBloodBasicDate.getText().toString();
		String heightValue = mEtHeightValue.getText().toString();
		String weightValue = mEtWeightValue.getText().toString();
		String waistValue = mEtWaistValue.getText().toString();
		String hipValue = mEtHipValue.getText().toString();
		String bmi = mTvBmi.getText().toString();
		String whr = mTvWhr.getText().toString();
		
		//设置就诊时间
		mRecordSet.setHappenTime(happendTime);
		if(heightValue.isEmpty() && weightValue.isEmpty() && waistValue.isEmpty() && hipValue.isEmpty()){
			Constant.showTipInfo(this, R.string.str_bmi_null);
			return false;
		}else{
			//身高
			if(!heightValue.isEmpty()){
				// A non-empty field updates its record in place. An empty field removes the record
				// from an existing list, so a cleared value is left out of the set that is sent.
				mRecordHeight.setResult(heightValue);
			}else if(mRecordList != null){
				mRecordList.remove(mRecordHeight);
			}
			
			//体重
			if(!weightValue.isEmpty()){
				mRecordWeight.setResult(weightValue);
			}else if(mRecordList != null){
				mRecordList.remove(mRecordWeight);
			}
			
			//腰围
			if(!waistValue.isEmpty()){
				mRecordWaist.setResult(waistValue);
			}else if(mRecordList != null){
				mRecordList.remove(mRecordWaist);
			}
			
			//臀围
			if(!hipValue.isEmpty()){
				mRecordHip.setResult(hipValue);
			}else if(mRecordList != null){
				mRecordList.remove(mRecordHip);
			}
			
			//BMI
			if(!bmi.equals("-")){
				mRecordBMI.setResult(bmi);
			}else if(mRecordList != null){
				mRecordList.remove(mRecordBMI);
			}
			
			//WHR
			if(!whr.equals("-")){
				mRecordWHR.setResult(whr);
			}else if(mRecordList != null){
				mRecordList.remove(mRecordWHR);
			}
			
			// No list yet means a new set: the list is built from only the records that have
			// values.
			if(mRecordList == null){
				mRecordList = new ArrayList<Record>();
				if(!heightValue.isEmpty()){
					mRecordList.add(mRecordHeight);
				}
				if(!weightValue.isEmpty()){
					mRecordList.add(mRecordWeight);
				}
				if(!waistValue.isEmpty()){
					mRecordList.add(mRecordWaist);
				}
				if(!hipValue.isEmpty()){
					mRecordList.add(mRecordHip);
				}
				if(!bmi.equals("-")){
					mRecordList.add(mRecordBMI);
				}
				if(!whr.equals("-")){
					mRecordList.add(mRecordWHR);
				}
			}else{
				// Only records without an id are considered for adding. The contains check in
				// addIfMissing stops a second save, for example after a failed request, from
				// adding the same record twice.
				if(TextUtils.isEmpty(mRecordHeight.getId())){
					addIfMissing(mRecordHeight, !heightValue.isEmpty());
				}
				if(TextUtils.isEmpty(mRecordWeight.getId())){
					addIfMissing(mRecordWeight, !weightValue.isEmpty());
				}
				if(TextUtils.isEmpty(mRecordWaist.getId())){
					addIfMissing(mRecordWaist, !waistValue.isEmpty());
				}
				if(TextUtils.isEmpty(mRecordHip.getId())){
					addIfMissing(mRecordHip, !hipValue.isEmpty());
				}
				if(TextUtils.isEmpty(mRecordBMI.getId())){
					addIfMissing(mRecordBMI, !bmi.equals("-"));
				}
				if(TextUtils.isEmpty(mRecordWHR.getId())){
					addIfMissing(mRecordWHR, !whr.equals("-"));
				}
			}
		}
		// Attaches the list to the set last, after every add and remove.
		mRecordSet.setList(mRecordList);
		
		return true;
	}
	
	/**
	 * Shows the wait dialog before the request. The "/record/set/add" receiver hides it when the
	 * reply arrives.
	 */
	private void submit(RecordSet recordSet) {
		showWaitDialog();
		PTEngine.singleton().getRecordMgr().requestAddRecord(recordSet);
	}

	private void submitEdit(RecordSet recordSet) {
		showWaitDialog();
		PTEngine.singleton().getRecordMgr().requestUpdateRecord(recordSet);
	}

	/**
	 * Both receivers first hide the wait dialog. On success they return RESULT_OK to the caller
	 * and finish; on error they show a tip and stay, so the user can save again.
	 */
	@Override
	public void onRegisterMsgReceiver() {
		// 提交recordSet结果
		registerMsgReceiver("/record/set/add", new BaseMsgLooper.OnMsgListener() {

			@Override
			public void onMsg(Message msg) {
				hideWaitDialog();
				if (BaseActivity.isMsgOK(msg)) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} else if (BaseActivity.isMsgError(msg)) {
					Constant
					.showTipInfo(mContext, R.string.add_fail);
				}
			}
		});

		registerMsgReceiver("/record/set/update", new BaseMsgLooper.OnMsgListener() {

			@Override
			public void onMsg(Message msg) {
				hideWaitDialog();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_info_blood_basic_date:// 就诊时间
			// The current label text is passed to the picker along with the current time.
			showDialog(mTvBloodBasicDate.getText().toString());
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
				// Only times at or before now are accepted. A future choice leaves the label
				// unchanged and shows a tip.
				if (curDate >= date) {
					mTvBloodBasicDate.setText(ValidateUtils
							.checkedTime(Long.valueOf(date)));
				} else {
					Constant.showTipInfo(mContext,
							R.string.please_choose_before_date);
				}
			}
		});
		dialog.show();

	}

	/**
	 * Formats the current time in the same "yyyy.MM.dd HH:mm" pattern that the edit path uses for
	 * display.
	 */
	private void setDateTime(TextView tvDate) {

		Date date = new Date();// 获得系统时间.

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy.MM.dd HH:mm");

		String dataTime = simpleDateFormat.format(date);

		tvDate.setText(dataTime);

	}
	
	/**
	 * Adds a record only when its field has a value and it is not already in mRecordList.
	 * mRecordList must be non-null when this is called.
	 */
	private void addIfMissing(Record record, boolean hasValue) {
		if (hasValue && !mRecordList.contains(record)) {
			mRecordList.add(record);
		}
	}

	/**
	 * Returns 0 for text that isn't a number, such as "." alone. The watchers then show "-",
	 * because they require both values to be above 0.
	 */
	private double parseValue(String value) {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * Four watchers, one per field. The height and weight watchers both recompute BMI, and the
	 * waist and hip watchers both recompute WHR, so editing either input of a pair refreshes its
	 * result. Only afterTextChanged does any work.
	 */
	private void setOnEditListener(){
		mEtHeightValue.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String heightValue = mEtHeightValue.getText().toString();
				String weightValue = mEtWeightValue.getText().toString();
				// An empty field, or a value that parses to 0 or less, sets the label to "-".
				// getValue then leaves BMI out of the set.
				if(!heightValue.isEmpty() && !weightValue.isEmpty()){
					
					double height = parseValue(heightValue);
					double weight = parseValue(weightValue);
					if(height>0 && weight>0){
						double bmi = DoubleUtil.div(weight, height/100*height/100, 1);
						mTvBmi.setText(String.valueOf(bmi));
					}else{
						mTvBmi.setText("-");
					}
				}else{
					mTvBmi.setText("-");
				}
			}
		});
		
		
		mEtWeightValue.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String heightValue = mEtHeightValue.getText().toString();
				String weightValue = mEtWeightValue.getText().toString();
				if(!heightValue.isEmpty() && !weightValue.isEmpty()){
					
					double height = parseValue(heightValue);
					double weight = parseValue(weightValue);
					if(height>0 && weight>0){
						double bmi = DoubleUtil.div(weight, height/100*height/100, 1);
						mTvBmi.setText(String.valueOf(bmi));
					}else{
						mTvBmi.setText("-");
					}
				}else{
					mTvBmi.setText("-");
				}
			}
		});
		
		mEtWaistValue.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String waistValue = mEtWaistValue.getText().toString();
				String hipValue = mEtHipValue.getText().toString();
				// The same rule applies here as for BMI, with waist as the numerator and hip as
				// the denominator.
				if(!waistValue.isEmpty() && !hipValue.isEmpty()){
					
					double waist = parseValue(waistValue);
					double hip = parseValue(hipValue);
					if(waist>0 && hip>0){
						double whr = DoubleUtil.div(waist, hip, 1);
						mTvWhr.setText(String.valueOf(whr));
					}else{
						mTvWhr.setText("-");
					}
				}else{
					mTvWhr.setText("-");
				}
			}
		});
		
		mEtHipValue.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String waistValue = mEtWaistValue.getText().toString();
				String hipValue = mEtHipValue.getText().toString();
				// Identical to the waist watcher, so a change to hip recomputes WHR from both
				// current field texts.
				if(!waistValue.isEmpty() && !hipValue.isEmpty()){
					double waist = parseValue(waistValue);
					double hip = parseValue(hipValue);
					if(waist>0 && hip>0){
						double whr = DoubleUtil.div(waist, hip, 1);
						mTvWhr.setText(String.valueOf(whr));
					}else{
						mTvWhr.setText("-");
					}
				}else{
					mTvWhr.setText("-");
				}
			}
		});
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
