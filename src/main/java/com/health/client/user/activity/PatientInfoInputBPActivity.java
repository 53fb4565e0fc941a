/*
 * Screen for entering a new blood-pressure record set, or editing a stored one, made of a systolic
 * and a diastolic reading that share one time. initViews sets up the title bar and fields and,
 * when the "editflag" extra is true, replaces mRecordSet with the set BloodChartMgr holds for
 * "item_id" and fills in both values. Save runs getValue, which checks both readings and their
 * order, then sends the set through the record manager as an add or an update.
 * onRegisterMsgReceiver handles the replies, and a failed add is stored as a FailUploadBean.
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
 * 录入血压
 */
public class PatientInfoInputBPActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvBloodPressureDate;
    private Context mContext;
    /**
     * Null for a new entry until validation first succeeds. In edit mode it is the loaded set's
     * list, whose records are updated in place.
     */
    private List<Record> mRecordList;
    SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Confirm on the discard dialog closes the screen. Cancel keeps the user on it with the input
     * untouched.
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
    private Record mRecordSBP = new Record();
    /**
     * In edit mode both are swapped for the matching entries of the loaded list, so their results
     * change inside that list.
     */
    private Record mRecordDBP = new Record();
    private EditText mEtDBPValue;
    private EditText mEtSBPValue;
    private long itemId;
    private boolean editFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_item_blood_pressure);
        initViews();
    }

    private void initViews() {
        mContext = this;
        Intent intent = getIntent();
        editFlag = intent.getBooleanExtra("editflag", false);

        // The codes must be set before the edit-mode loop, which tells the two readings apart only
        // by these codes.
        mRecordDBP.setCode("1090101010");
        mRecordSBP.setCode("1090101011");
        mRecordSet.setType("BP");

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // The title is chosen here, but the record set's own title stays the plain blood-pressure
        // string in both modes.
        if (editFlag) {
            titleBar.setTitle(R.string.blood_pressure_edit);
        } else {
            titleBar.setTitle(R.string.blood_pressure);
        }

        mRecordSet.setTitle(getString(R.string.blood_pressure));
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
        mTvBloodPressureDate = (TextView) findViewById(R.id.tv_info_blood_pressure_date);
        mTvBloodPressureDate.setOnClickListener(this);
        mEtDBPValue = (EditText) findViewById(R.id.et_info_blood_dbp_value);
        mEtSBPValue = (EditText) findViewById(R.id.et_info_blood_sbp_value);

        PTEngine.singleton().getConfig();
      
        // Defaults the time to now. Edit mode replaces it with the stored time.
        setDateTime(mTvBloodPressureDate);

        if (editFlag) {
            itemId = intent.getLongExtra("item_id", 0);
            BloodChartMgr bloodChartMgr = BaseEngine.singleton()
                    .getBloodChartNewMgr();
            // May leave mRecordSet null when the manager has no set for this id. getValue checks
            // for that before touching it.
            mRecordSet = bloodChartMgr.getRecordSet(itemId);
            if (mRecordSet != null) {
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                try {
                    // Text already containing "." is shown as stored. Otherwise it is parsed as
                    // "yyyy-MM-dd HH:mm:ss" and shown as "yyyy.MM.dd HH:mm". Any failure,
                    // including a null time, blanks the field.
                    if (mRecordSet.getHappenTime().contains(".")) {
                        mTvBloodPressureDate.setText(mRecordSet.getHappenTime());
                    } else {
                        mTvBloodPressureDate.setText(sdf2.format(sdf1.parse(mRecordSet
                                .getHappenTime())));
                    }
                } catch (Exception e) {
                    mTvBloodPressureDate.setText("");
                }
                if (mRecordSet.getList() != null && mRecordSet.getList().size() > 0) {
                    mRecordList = mRecordSet.getList();
                    for (Record record : mRecordList) {
                        if (mRecordDBP.getCode().equals(record.getCode())) {
                            mEtDBPValue.setText(record.getResult());
                            mRecordDBP = record;
                        } else if (mRecordSBP.getCode().equals(record.getCode())) {
                            mEtSBPValue.setText(record.getResult());
                            mRecordSBP = record;
                        }
                    }
                }
            }
        }
        // Puts the cursor after any pre-filled value.
        mEtDBPValue.setSelection(mEtDBPValue.getText().length());
        mEtSBPValue.setSelection(mEtSBPValue.getText().length());
    }

    /**
     * Leaves without asking only when both fields are blank after trimming.
     */
    private void back() {
        if (mEtDBPValue.getText().toString().trim().length() == 0
                && mEtSBPValue.getText().toString().trim().length() == 0) {
            finish();
        } else {
            AlertDialog isExit = new AlertDialog.Builder(this).create();
            if (editFlag) {
                isExit.setMessage("\r\n" + getResources().getString(R.string.cancel_logging_bp_edit)
                        + "\r\n");
            } else {
                isExit.setMessage("\r\n" + getResources().getString(R.string.cancel_logging_bp)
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
     * Returns true only when the set is ready to submit. Checks run in order and stop at the first
     * failure, which shows a tip and clears the field at fault.
     */
    private boolean getValue() {
        boolean flag = false;
        String happendTime = mTvBloodPressureDate.getText().toString();
        String sbpValue = mEtSBPValue.getText().toString();
        String dbpValue = mEtDBPValue.getText().toString();

        // Covers edit mode when no stored set was found, so save shows a failure tip instead of
        // using a null set.
        if (mRecordSet == null) {
            Constant.showTipInfo(this, R.string.change_fail);
            return false;
        }

        mRecordSet.setHappenTime(happendTime);
        mRecordDBP.setHappenTime(happendTime);
        mRecordSBP.setHappenTime(happendTime);

        // Both readings are required, and the first tip covers either one missing.
        if (sbpValue.isEmpty() || dbpValue.isEmpty()) {
            Constant.showTipInfo(this, R.string.str_bp_null);
        } else if (!isNumber(sbpValue) || Double.parseDouble(sbpValue) < 50 || Double.parseDouble(sbpValue) > 300) {
            Constant.showTipInfo(this, R.string.str_sbp_out_of_range);
            mEtSBPValue.setText("");
        } else if (!isNumber(dbpValue) || Double.parseDouble(dbpValue) < 30 || Double.parseDouble(dbpValue) > 200) {
            Constant.showTipInfo(this, R.string.str_dbp_out_of_range);
            mEtDBPValue.setText("");
        } else if (Double.parseDouble(sbpValue) < Double.parseDouble(dbpValue)) {
            Constant.showTipInfo(this, R.string.str_dbp_compare_sbp);
            mEtDBPValue.setText("");
        } else {
            mRecordSBP.setResult(sbpValue);
            mRecordDBP.setResult(dbpValue);
            // A new list is built only on the first successful save of a new entry. In edit mode
            // the loaded list already holds these same Record objects.
            if (mRecordList == null) {
                mRecordList = new ArrayList<Record>();
                mRecordList.add(mRecordDBP);
                mRecordList.add(mRecordSBP);
                mRecordSet.setList(mRecordList);
            }
            flag = true;
        }

        return flag;
    }

    /**
     * Returns true only for text that parseDouble accepts.
     */
    private boolean isNumber(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The wait dialog opened here is hidden by the matching reply handler.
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
        // Sets RESULT_OK and closes the screen before looking at the reply. On an error reply the
        // set is also saved as JSON for a retry.
        registerMsgReceiver("/record/set/add", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                
                hideWaitDialog();
                if (!isMsgOK(msg) && isMsgError(msg)) {
                    FailUploadBean failUploadBean = new FailUploadBean();
                    Gson gson = GsonUtil.createGson();
                    failUploadBean.setBean(gson.toJson(mRecordSet));
                    // The id joins happen time and type, so failed sets with the same time and
                    // type share an id.
                    failUploadBean.setId(mRecordSet.getHappenTime() + mRecordSet.getType());
                    failUploadBean.setType("RecordSet");
                    PTEngine.singleton().getFailUploadMgr().insertFailUploadBean(failUploadBean);
                    Intent broadCastIntent = new Intent();
                    // Prompts receivers to refresh their pending-upload count.
                    broadCastIntent.setAction("action.updateFailNumber");
                    PatientInfoInputBPActivity.this.sendBroadcast(broadCastIntent);
                }
            }
        });

        // Closes the screen only when the update succeeds. On error the user stays on the screen
        // with the values still filled in.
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
            case R.id.tv_info_blood_pressure_date:
                // The current text is passed so the picker starts at the time already shown.
                showDialog(mTvBloodPressureDate.getText().toString());
                break;

            default:
                break;
        }
    }

    /**
     * Future times are refused: the text changes only when the chosen instant is not later than
     * the current clock.
     */
    public void showDialog(String time) {
        DateTimePickerDialog dialog = new DateTimePickerDialog(this, System.currentTimeMillis(),
                time);
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            public void OnDateTimeSet(AlertDialog dialog, long date) {
                Calendar cal = Calendar.getInstance();
                long curDate = cal.getTimeInMillis();
                if (curDate >= date) {
                    mTvBloodPressureDate.setText(ValidateUtils.checkedTime(date));
                } else {
                    Constant.showTipInfo(mContext, R.string.please_choose_before_date);
                }
            }
        });
        dialog.show();
    }

    /**
     * Uses the same "yyyy.MM.dd HH:mm" pattern that edit mode displays.
     */
    private void setDateTime(TextView tvDate) {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String dataTime = simpleDateFormat.format(date);
        tvDate.setText(dataTime);
    }


}
