/*
 * Screen for entering a new blood-glucose record set, or editing a stored one, holding a required
 * fasting reading, an optional HbA1C reading and one shared time. initViews reads the "editflag"
 * extra and, in edit mode, loads the set for "item_id" from BloodChartMgr and pre-fills the
 * fields. The title bar's save button runs getValue, which validates the inputs and writes them
 * into mRecordFBG, mRecordHbA1C and mRecordSet, then calls submit or submitEdit. Results arrive as
 * messages on the routes registered in onRegisterMsgReceiver, and a failed add is kept as a
 * FailUploadBean for a later upload.
 */
package com.health.client.user.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.BloodChartMgr;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.ValidateUtils;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.server.FailUploadBean;
import com.health.client.user.utils.Constant;
import com.health.client.user.view.DateTimePickerDialog;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 录入血糖
 */
public class PatientInfoInputBGActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the record time as "yyyy.MM.dd HH:mm", and getValue copies this text as-is into every
     * happen time.
     */
    private TextView mTvBloodglucoseDate;
    private Context mContext;
    /**
     * Holds the records sent inside mRecordSet. For a new entry it stays null until getValue first
     * passes validation. In edit mode it is the loaded set's own list.
     */
    private List<Record> mRecordList;
    
    /**
     * Used for both buttons of the discard dialog in back(): confirm closes the screen, and cancel
     * only dismisses the dialog, so the input is kept.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    finish();
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    private RecordSet mRecordSet = new RecordSet();
    /**
     * In edit mode these two are replaced by the matching records from the loaded list, so
     * setResult then changes those list entries in place.
     */
    private Record mRecordFBG = new Record();
    private Record mRecordHbA1C = new Record();
    private EditText mEtFBGValue;
    private EditText mEtHBA1CValue;
    private long itemId;
    /**
     * Chooses the add or update request and the wording of the title and discard prompt.
     */
    private boolean editFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_item_blood_glucose);
        initViews();
    }

    private void initViews() {
        mContext = this;
        Intent intent = getIntent();
        editFlag = intent.getBooleanExtra("editflag", false);

        // These codes identify the two readings inside a set. They must be set before the
        // edit-mode loop below, which matches loaded records by comparing codes.
        mRecordFBG.setCode("11010601001");
        mRecordHbA1C.setCode("11010601007");
        mRecordSet.setType("BG");

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.blood_glucose);
        mRecordSet.setTitle(getString(R.string.blood_glucose));
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {

            @Override
            public void onBack(View v) {
                back();
            }
        });
        Button rightButton = (Button) titleBar.setRightTool(2);
        rightButton.setText(getString(R.string.str_title_bar_rbtn_save));
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {

            @Override
            public void onNext(View v) {
                if (getValue()) {
                    if (editFlag) {
                        submitEdit(mRecordSet);
                    } else {
                        submit(mRecordSet);
                    }
                }
            }
        });

        mTvBloodglucoseDate = (TextView) findViewById(R.id.tv_info_blood_glucose_date);
        mTvBloodglucoseDate.setOnClickListener(this);
        mEtFBGValue = (EditText) findViewById(R.id.et_info_blood_fbg_value);

        mEtHBA1CValue = (EditText) findViewById(R.id.et_info_blood_hba1c_value);

        PTEngine.singleton().getConfig();

        // Defaults the time to now. In edit mode it is overwritten below with the stored time.
        setDateTime(mTvBloodglucoseDate);

        if (editFlag) {
            titleBar.setTitle(R.string.blood_glucose_edit);
            itemId = intent.getLongExtra("item_id", 0);
            BloodChartMgr bloodChartMgr = BaseEngine.singleton()
                    .getBloodChartNewMgr();
            RecordSet recordSet = bloodChartMgr.getRecordSet(itemId);
            if (recordSet != null) {
                // The new empty set created at field init is kept if the manager has no set for
                // this id, so saving would then send an add-style payload through the update
                // request.
                mRecordSet = recordSet;
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                try {
                    // A stored time already containing "." is taken to be in display form.
                    // Otherwise it is parsed as "yyyy-MM-dd HH:mm:ss" and reformatted to
                    // "yyyy.MM.dd HH:mm", dropping the seconds.
                    if (mRecordSet.getHappenTime().contains(".")) {
                        mTvBloodglucoseDate.setText(mRecordSet.getHappenTime());
                    } else {
                        mTvBloodglucoseDate.setText(sdf2.format(sdf1.parse(mRecordSet
                                .getHappenTime())));
                    }
                } catch (Exception e) {
                    // An unparsable or null time leaves the field blank instead of aborting the
                    // screen.
                    mTvBloodglucoseDate.setText("");
                }
                if (mRecordSet.getList() != null && mRecordSet.getList().size() > 0) {
                    for (Record record : mRecordSet.getList()) {
                        // Reassigned on each pass, but always to the same list, so it refers to
                        // the loaded list after the loop.
                        mRecordList = mRecordSet.getList();
                        if (mRecordFBG.getCode().equals(record.getCode())) {
                            mEtFBGValue.setText(record.getResult());
                            mRecordFBG = record;
                        } else if (mRecordHbA1C.getCode().equals(record.getCode())) {
                            mEtHBA1CValue.setText(record.getResult());
                            mRecordHbA1C = record;
                        }
                    }
                }
            }
        }

        // Moves the cursor to the end of any pre-filled value.
        mEtFBGValue.setSelection(mEtFBGValue.getText().length());
        mEtHBA1CValue.setSelection(mEtHBA1CValue.getText().length());
    }

    /**
     * Closes at once when both fields are blank after trimming. Otherwise it asks first, with
     * wording that depends on edit or add mode.
     */
    private void back() {
        if (mEtFBGValue.getText().toString().trim().length() == 0
                && mEtHBA1CValue.getText().toString().trim().length() == 0) {
            finish();
        } else {
            AlertDialog isExit = new AlertDialog.Builder(this).create();
            if (editFlag) {
                isExit.setMessage("\r\n" + getResources().getString(R.string.cancel_logging_bg_edit)
                        + "\r\n");
            } else {
                isExit.setMessage("\r\n" + getResources().getString(R.string.cancel_logging_bg)
                        + "\r\n");
            }
            isExit.setButton(AlertDialog.BUTTON_POSITIVE,
                    getResources().getString(R.string.confirm), listener);
            isExit.setButton(AlertDialog.BUTTON_NEGATIVE,
                    getResources().getString(R.string.cancel), listener);
            isExit.show();
        }
    }

    /**
     * Returns true only when the input is valid and mRecordSet is ready to send. Each failure
     * shows one tip and returns false, so save does nothing.
     */
    private boolean getValue() {
        boolean flag = false;
        String happendTime = mTvBloodglucoseDate.getText().toString();
        String fbgValue = mEtFBGValue.getText().toString();
        String hba1cValue = mEtHBA1CValue.getText().toString();

        // Times are copied before validation, so they are updated even when validation then fails.
        mRecordSet.setHappenTime(happendTime);
        mRecordFBG.setHappenTime(happendTime);
        mRecordHbA1C.setHappenTime(happendTime);

        if (fbgValue.isEmpty()) {
            Constant.showTipInfo(this, R.string.str_rgb_null);
        }

        else if (!(parseValue(fbgValue) >= 2 && parseValue(fbgValue) <= 25)) {
            Constant.showTipInfo(this, R.string.str_rgb_out_of_range);
        } 
        
        else if (!hba1cValue.isEmpty()){
            // HbA1C has only an upper bound of 30. A NaN result from unparsable text also fails
            // this check.
            if(!(parseValue(hba1cValue) <= 30)) {
                Constant.showTipInfo(this, R.string.str_hba1c_out_of_range);
            } else {
               
                mRecordFBG.setResult(fbgValue);
                
                if (!hba1cValue.isEmpty()) {
                    mRecordHbA1C.setResult(hba1cValue);
                    // The contains check stops a repeated save from appending the HbA1C record to
                    // the loaded list a second time.
                    if (mRecordList != null && !mRecordList.contains(mRecordHbA1C)) {
                        mRecordList.add(mRecordHbA1C);
                    }
                }

                mRecordSet.setList(mRecordList);
                flag = true;
            }
        } else {
            mRecordFBG.setResult(fbgValue);
            
            if (!hba1cValue.isEmpty()) {
                mRecordHbA1C.setResult(hba1cValue);
            }

            mRecordSet.setList(mRecordList);
            flag = true;
        }
        
        // First successful save of a new entry: builds the list with the fasting record and, if it
        // has a value, the HbA1C record.
        if (flag && mRecordList == null) {
            mRecordList = new ArrayList<Record>();
            mRecordList.add(mRecordFBG);
            if (!hba1cValue.isEmpty()) {
                mRecordList.add(mRecordHbA1C);
            }
            mRecordSet.setList(mRecordList);
        }
        
        return flag;
    }

    /**
     * Maps unparsable text to NaN instead of throwing, so callers can handle bad input through the
     * range checks alone.
     */
    private double parseValue(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * Shows the wait dialog, which stays up until the "/record/set/add" handler hides it.
     */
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
        // The screen reports RESULT_OK and closes whatever the outcome. On an error reply the set
        // is also serialized and stored for a later upload.
        registerMsgReceiver("/record/set/add", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
              
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                
                if (!isMsgOK(msg) && isMsgError(msg)) {
                    FailUploadBean failUploadBean = new FailUploadBean();
                    Gson gson = GsonUtil.createGson();
                    failUploadBean.setBean(gson.toJson(mRecordSet));
                    // Keys the stored failure by happen time plus type, so two failed saves with
                    // the same time and type share an id.
                    failUploadBean.setId(mRecordSet.getHappenTime() + mRecordSet.getType());
                    failUploadBean.setType("RecordSet");
                    PTEngine.singleton().getFailUploadMgr().insertFailUploadBean(failUploadBean);
                    Intent broadCastIntent = new Intent();
                    // Tells listeners to refresh their count of pending failed uploads.
                    broadCastIntent.setAction("action.updateFailNumber");
                    PatientInfoInputBGActivity.this.sendBroadcast(broadCastIntent);
                }
            }
        });

        // Unlike add, an update closes the screen only on success. On error it stays open with the
        // input intact.
        registerMsgReceiver("/record/set/update", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();

                if (isMsgOK(msg)) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (isMsgError(msg)) {
                    Constant.showTipInfo(mContext, R.string.change_fail);
                }
            }
        });

       
    }

  
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_info_blood_glucose_date:
                // Passes the current text so the picker can open at the time already shown.
                showDialog(mTvBloodglucoseDate.getText().toString());
                break;

            default:
                break;
        }
    }

    /**
     * Opens the picker with the current clock. A chosen time later than now is rejected with a tip
     * and leaves the field unchanged.
     */
    public void showDialog(String time) {
        DateTimePickerDialog dialog = new DateTimePickerDialog(this, System.currentTimeMillis(),
                time);
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            public void OnDateTimeSet(AlertDialog dialog, long date) {
                Calendar cal = Calendar.getInstance();
                long curDate = cal.getTimeInMillis();
                if (curDate >= date) {
                    mTvBloodglucoseDate.setText(ValidateUtils.checkedTime(date));
                } else {
                    Constant.showTipInfo(mContext, R.string.please_choose_before_date);
                }
            }
        });
        dialog.show();
    }

    /**
     * Writes the current time in the same "yyyy.MM.dd HH:mm" pattern that edit mode produces.
     */
    private void setDateTime(TextView tvDate) {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String dataTime = simpleDateFormat.format(date);
        tvDate.setText(dataTime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
