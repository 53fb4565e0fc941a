/*
 * Shows an entry form for four blood-lipid values and a test time, and either creates a new record
 * set of type "BF" or edits a stored one. initViews reads the "editflag" extra. In edit mode it
 * loads the set for "item_id" from BloodChartMgr and binds each matching record to its field by
 * code. On save, getValue validates the inputs and copies them into the records and the set. Then
 * submit or submitEdit shows a wait dialog and sends the set through PTEngine's record manager.
 * The listeners from onRegisterMsgReceiver handle the replies, and they hold the same mRecordSet,
 * mRecordList and Record objects that were sent.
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

/**血脂检查项目的录入界面*/
public class PatientInfoInputBFActivity extends BaseActivity implements View.OnClickListener {
    /** 当前类上下文 */
    private Context mContext;
    SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm:ss");
    /** 对话框事件监听 */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        /** 确认按钮关闭界面 */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Both buttons of the exit dialog in back() share this listener. Only the positive
            // button closes the screen. The negative button matches no case, so the dialog just
            // closes and the entered values stay.
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    finish();
            }
        }
    };
    /** 检验日期控件引用 */
    private TextView mTvBloodFatDate;
    /** 总胆固醇值控件引用 */
    private EditText mEtTCValue;
    /** 甘油三酯值控件引用 */
    private EditText mEtTGValue;
    /** 低密度脂蛋白值控件引用 */
    private EditText mEtLDLValue;
    /** 高密度脂蛋白值控件引用 */
    private EditText mEtHDLValue;
    /** TC */
    private Record mRecordTC = new Record();
    /** TG */
    private Record mRecordTG = new Record();
    /** LDL */
    private Record mRecordLDL = new Record();
    /** HDL */
    private Record mRecordHDL = new Record();
    /**记录血脂  */
    private RecordSet mRecordSet = new RecordSet();
    /**是否是编辑 */
    private boolean editFlag = false;
    /**记录当前检验项目ID */
    private long itemId;
    /**血脂血清的数据对象*/
    private List<Record> mRecordList;

    /** Activity创建后会调用该方法用来初始化Activity及其控件等等 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_item_blood_fat);
        // 初始化Activity控件等
        initViews();
    }
    /** 所有控件进行初始化 */
    private void initViews() {
        mContext = this;
        Intent i = getIntent();
        // Defaults to false when the extra is absent, so the screen opens in add mode unless the
        // caller passes true.
        editFlag = i.getBooleanExtra("editflag", false);
        // These fixed codes identify each lipid item. The edit branch below matches loaded records
        // against them, so they must be set before that loop runs.
        mRecordTC.setCode("11010602001");
        mRecordTG.setCode("11010602002");
        mRecordHDL.setCode("11010602004");
        mRecordLDL.setCode("11010602005");
        // The type "BF" also becomes part of the fail-upload id built in the add listener.
        mRecordSet.setType("BF");
        // 获取Title控件
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // 设置Title
        titleBar.setTitle(R.string.blood_fat);
        mRecordSet.setTitle(getString(R.string.blood_fat));
        // 设置左侧控件
        titleBar.setLeftTool(1);
        // 设置监听
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                back();
            }
        });

        // 设置右侧控件
        Button view = (Button) titleBar.setRightTool(2);
        view.setText(getString(R.string.str_title_bar_rbtn_save));
        // 设置监听
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                // 获取并校验内容，通过后进行提交
                if (getValue()) {
                    if (editFlag) {
                        submitEdit(mRecordSet);
                    } else {
                        submit(mRecordSet);
                    }
                }
            }
        });
        // 获取文本控件引用
        mTvBloodFatDate = (TextView) findViewById(R.id.tv_info_blood_fat_date);
        mTvBloodFatDate.setOnClickListener(this);
        // 获取总胆固醇值文本控件引用
        mEtTCValue = (EditText) findViewById(R.id.et_info_blood_tc_value);
        // 获取甘油三酯值文本控件引用
        mEtTGValue = (EditText) findViewById(R.id.et_info_blood_tg_value);
        // 获取低密度脂蛋白值文本控件引用
        mEtLDLValue = (EditText) findViewById(R.id.et_info_blood_ldl_value);
        // 获取高密度脂蛋白值文本控件引用
        mEtHDLValue = (EditText) findViewById(R.id.et_info_blood_hdl_value);
        PTEngine tp = PTEngine.singleton();
        tp.getConfig();
        /** 设置日期和时间 */
        setDateTime(mTvBloodFatDate);
        // 编辑模式下加载已有记录
        if (editFlag) {
            titleBar.setTitle(R.string.blood_fat_edit);
            // Falls back to 0 when "item_id" is missing. If the manager returns no set, the fields
            // keep their defaults, but a save still goes through submitEdit because editFlag stays
            // true.
            itemId = i.getLongExtra("item_id", 0);
            BloodChartMgr bloodChartMgr = BaseEngine.singleton().getBloodChartNewMgr();
            RecordSet recordSet = bloodChartMgr.getRecordSet(itemId);
            if (recordSet != null) {
                mRecordSet = recordSet;
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                try {
                    // Stored times come in two shapes. A dotted value already matches the display
                    // pattern and is shown as is. Any other value is read as "yyyy-MM-dd HH:mm:ss"
                    // and rewritten as "yyyy.MM.dd HH:mm", which drops the seconds.
                    if(mRecordSet.getHappenTime().contains(".")) {
                        mTvBloodFatDate.setText(mRecordSet.getHappenTime());
                    } else {
                        mTvBloodFatDate.setText(sdf2.format(sdf1.parse(mRecordSet.getHappenTime())));
                    }
                } catch (Exception e) {
                    // Any failure, including a parse error or a null happen time reaching
                    // contains, leaves the date blank instead of ending the screen.
                    mTvBloodFatDate.setText("");
                }
                if (mRecordSet.getList() != null && mRecordSet.getList().size() > 0) {
                    mRecordList = mRecordSet.getList();
                    // Each loaded record whose code matches one of the four replaces that field.
                    // Later writes in getValue therefore change objects already inside the set's
                    // list. Records with other codes stay in the list untouched, and if two share
                    // a code the last one wins.
                    for (Record record : mRecordList) {
                        if (mRecordTC.getCode().equals(record.getCode())) {
                            mEtTCValue.setText(record.getResult());
                            mRecordTC = record;
                        } else if (mRecordTG.getCode().equals(record.getCode())) {
                            mEtTGValue.setText(record.getResult());
                            mRecordTG = record;
                        } else if (mRecordHDL.getCode().equals(record.getCode())) {
                            mEtHDLValue.setText(record.getResult());
                            mRecordHDL = record;
                        } else if (mRecordLDL.getCode().equals(record.getCode())) {
                            mEtLDLValue.setText(record.getResult());
                            mRecordLDL = record;
                        }
                    }
                }
            }
        }
        // Puts the cursor after any preloaded text. In add mode the fields are empty, so the
        // position is 0.
        mEtTCValue.setSelection(mEtTCValue.getText().length());
        mEtTGValue.setSelection(mEtTGValue.getText().length());
        mEtHDLValue.setSelection(mEtHDLValue.getText().length());
        mEtLDLValue.setSelection(mEtLDLValue.getText().length());
    }

    // 回退处理
    private void back() {
        // Only the four value fields are checked, after trimming. The date never counts, so a form
        // with only the date changed closes without asking.
        if (mEtTCValue.getText().toString().trim().length() == 0 &&
                mEtTGValue.getText().toString().trim().length() == 0 &&
                mEtLDLValue.getText().toString().trim().length() == 0 &&
                mEtHDLValue.getText().toString().trim().length() == 0) {
            finish();
        } else {
            AlertDialog isExit = new AlertDialog.Builder(this).create();
            if (editFlag) {
                isExit.setMessage("\r\n" + getResources().getString(R.string.cancel_logging_bf_edit) + "\r\n");
            } else {
                isExit.setMessage("\r\n" + getResources().getString(R.string.cancel_logging_bf) + "\r\n");
            }
            isExit.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.confirm), listener);
            isExit.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), listener);
            isExit.show();
        }
    }
    /** 获取输入值并进行校验 */
    private boolean getValue() {
        String happendTime = mTvBloodFatDate.getText().toString();
        String tcValue = mEtTCValue.getText().toString();
        String tgValue = mEtTGValue.getText().toString();
        String ldlValue = mEtLDLValue.getText().toString();
        String hdlValue = mEtHDLValue.getText().toString();

        // The time is copied onto the set and all four records before any value is checked. These
        // writes remain even when a later check fails.
        mRecordSet.setHappenTime(happendTime);
        mRecordTC.setHappenTime(happendTime);
        mRecordTG.setHappenTime(happendTime);
        mRecordLDL.setHappenTime(happendTime);
        mRecordHDL.setHappenTime(happendTime);

        // Fields are checked in the order TC, TG, LDL, HDL. The first invalid one shows its own
        // tip, is cleared and stops the check, so later fields are neither validated nor copied on
        // that attempt. An empty field sets its record's result to null instead of keeping the old
        // value.
        if (!tcValue.isEmpty()) {
            if (isOutOfRange(tcValue)) {
                Constant.showTipInfo(this, R.string.str_tc_out_of_range);
                mEtTCValue.setText("");
                return false;
            }
            mRecordTC.setResult(tcValue);
        } else {
            mRecordTC.setResult(null);
        }
        if (!tgValue.isEmpty()) {
            if (isOutOfRange(tgValue)) {
                Constant.showTipInfo(this, R.string.str_tg_out_of_range);
                mEtTGValue.setText("");
                return false;
            }
            mRecordTG.setResult(tgValue);
        } else {
            mRecordTG.setResult(null);
        }
        if (!ldlValue.isEmpty()) {
            if (isOutOfRange(ldlValue)) {
                Constant.showTipInfo(this, R.string.str_ldl_out_of_range);
                mEtLDLValue.setText("");
                return false;
            }
            mRecordLDL.setResult(ldlValue);
        } else {
            mRecordLDL.setResult(null);
        }
        if (!hdlValue.isEmpty()) {
            if (isOutOfRange(hdlValue)) {
                Constant.showTipInfo(this, R.string.str_hdl_out_of_range);
                mEtHDLValue.setText("");
                return false;
            }
            mRecordHDL.setResult(hdlValue);
        } else {
            mRecordHDL.setResult(null);
        }
        // The list is null on a new entry or when the loaded set had no records. It then gets all
        // four records in the order TC, TG, HDL, LDL, including those with null results, and
        // becomes the set's list. On later saves, or for a loaded list, only records that have a
        // result and are not yet in the list are appended.
        if (mRecordList == null) {
            mRecordList = new ArrayList<>();
            mRecordList.add(mRecordTC);
            mRecordList.add(mRecordTG);
            mRecordList.add(mRecordHDL);
            mRecordList.add(mRecordLDL);
            mRecordSet.setList(mRecordList);
        } else {
            addIfMissing(mRecordTC);
            addIfMissing(mRecordTG);
            addIfMissing(mRecordHDL);
            addIfMissing(mRecordLDL);
        }
        return true;
    }

    /** 将已录入但不在列表中的记录加入列表 */
    private void addIfMissing(Record record) {
        // Presence is decided by List.contains, which uses Record's equals. A record with a null
        // result is never added, but one already in the list stays there even after its result is
        // cleared.
        if (record.getResult() != null && !mRecordList.contains(record)) {
            mRecordList.add(record);
        }
    }

    /** 判断输入值是否不是有效数字或超出范围 */
    private boolean isOutOfRange(String value) {
        // Accepts only numbers from 1.0 to 15.0 inclusive. For example, "0.8" gives true because
        // 0.8 < 1.0, and "15" gives false. Text such as "abc" throws NumberFormatException and
        // gives true.
        try {
            double d = Double.parseDouble(value);
            return d < 1.0 || d > 15.0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** 添加血脂录入数据项 */
    private void submit(RecordSet recordSet) {
        // The wait dialog stays up until the matching listener in onRegisterMsgReceiver hides it.
        showWaitDialog();
        PTEngine.singleton().getRecordMgr().requestAddRecord(recordSet);
    }

    /** 更改血脂录入数据项 */
    private void submitEdit(RecordSet recordSet) {
        showWaitDialog();
        PTEngine.singleton().getRecordMgr().requestUpdateRecord(recordSet);
    }

    /**
     * Listens on "/record/set/add" and "/record/set/update". Each listener first hides the wait
     * dialog shown by submit or submitEdit.
     */
    @Override
    /** 接收消息等的注册 */
    public void onRegisterMsgReceiver() {
        /** 添加血脂录入，网络请求返回时的操作 */
        registerMsgReceiver("/record/set/add", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                // After an add reply the screen returns RESULT_OK and finishes whatever the
                // outcome. The failure branch below still runs, because finish only schedules the
                // close.
                Intent intent = new Intent();
                // 设置返回结果为成功
                setResult(RESULT_OK, intent);
                // 结束Activity
                finish();
                // 上传失败时保存到失败列表，并通知更新失败数量
                if (!BaseActivity.isMsgOK(msg) && BaseActivity.isMsgError(msg)) {
                    // When the reply is not OK and is an error, the whole set is stored as JSON
                    // for a later upload. Its id is the happen-time text followed by the type, for
                    // example the displayed time plus "BF". A broadcast with action
                    // "action.updateFailNumber" is then sent.
                    FailUploadBean failUploadBean = new FailUploadBean();
                    Gson gson = GsonUtil.createGson();
                    failUploadBean.setBean(gson.toJson(mRecordSet));
                    failUploadBean.setId(mRecordSet.getHappenTime() + mRecordSet.getType());
                    failUploadBean.setType("RecordSet");
                    PTEngine.singleton().getFailUploadMgr().insertFailUploadBean(failUploadBean);
                    Intent intent2 = new Intent();
                    intent2.setAction("action.updateFailNumber");
                    sendBroadcast(intent2);
                }
            }
        });
        /** 更改血脂录入，网络请求返回时的操作 */
        registerMsgReceiver("/record/set/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                // An update closes the screen only when the reply is OK. An error shows a tip and
                // keeps the form so the user can save again. A reply that is neither leaves the
                // screen open with no message.
                if (BaseActivity.isMsgOK(msg)) {
                    Intent intent = new Intent();
                    // 设置返回结果为成功
                    setResult(RESULT_OK, intent);
                    // 结束Activity
                    finish();
                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showTipInfo(mContext, R.string.change_fail);
                }
            }
        });
    }
    /** 点击时会调用的函数 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_info_blood_fat_date:
                // The picker gets the current text as its starting value, together with the
                // current time.
                showDialog(mTvBloodFatDate.getText().toString());
                break;
        }
    }

    public void showDialog(String time) {
        DateTimePickerDialog datetimepicker = new DateTimePickerDialog(this,
                System.currentTimeMillis(),time);
        datetimepicker
                .setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
                    public void OnDateTimeSet(AlertDialog dialog, long date) {
                        Calendar calendar = Calendar.getInstance();
                        long curDate = calendar.getTimeInMillis();
                        // Only times not later than now are accepted. A future choice shows a tip
                        // and leaves the shown date unchanged.
                        if (curDate >= date) {
                            mTvBloodFatDate.setText(ValidateUtils.checkedTime(date));
                        } else {
                            Constant.showTipInfo(mContext, R.string.please_choose_before_date);
                        }
                    }
                });
        datetimepicker.show();

    }
    /** 设置日期 */
    private void setDateTime(TextView tvDate) {
        /** 日期格式化，最新的日期和时间为默认初始值 */
        Date date = new Date();
        // Uses the same dotted, minute-precision pattern that the edit branch produces, so the
        // date text has one shape in both modes before it is saved as the happen time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String dataTime = simpleDateFormat.format(date);
        /** 将日期和时间显示到控件中 */
        tvDate.setText(dataTime);
    }
    /**
     * These overrides only call the base class and add no behaviour of their own.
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
