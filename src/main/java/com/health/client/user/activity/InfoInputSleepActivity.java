/*
 * Lets the user enter a new sleep entry or edit a stored one: a date and time plus four values
 * (sleep time, deep sleep, shallow sleep and fall-asleep time), each picked from a dialog.
 * initViews reads the intent extras, gives the four Record objects their codes and, when an item
 * id is passed, loads the stored RecordSet and fills the fields from the records whose codes
 * match. The Save button runs getValue to copy the field text into the records and the set's list,
 * then sends an add or update request depending on the edit flag. The replies arrive as
 * "/record/set/add" or "/record/set/update" messages, which close the screen with RESULT_OK or
 * show a failure tip.
 */
package com.health.client.user.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.BloodChartMgr;
import com.health.client.common.utils.ValidateUtils;
import com.health.client.common.view.BaseDialog;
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

public class InfoInputSleepActivity extends BaseActivity {
    /**
     * Set to this activity in initViews so the anonymous dialog and message callbacks can pass it
     * to Constant.showTipInfo.
     */
    private Context mContext;
    /**
     * Comes from the "item_id" extra and defaults to 0; only a positive value makes initViews look
     * up a stored record set.
     */
    private long itemId;
    @BindView(R.id.tv_info_date)
    TextView mTvInfoDate;
    @BindView(R.id.et_sleep_time)
    TextView mEtSleepTime;
    @BindView(R.id.et_deep_sleep_time)
    TextView mEtDeepSleepTime;
    @BindView(R.id.et_shallow_sleep_time)
    TextView mEtShallowSleepTime;
    @BindView(R.id.et_fall_asllep_time)
    TextView mEtFallAsllepTime;

    /**
     * Stays null for a new entry until getValue builds it; when editing it is the loaded set's own
     * list, so records that getValue adds go straight into that set.
     */
    private List<Record> mRecordList;

    /**
     * Finishes the screen only when which is -1, the value Android uses for a dialog's positive
     * button; any other button does nothing.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {

                case -1:
                    finish();
                    break;
            }
        }

    };

    /**
     * Replaced by the stored set when one is loaded, so the "Sleep" type set in initViews applies
     * only to a new entry.
     */
    private RecordSet mRecordSet = new RecordSet();
    /**
     * Each of these four records gets a fixed code in initViews; the loading loop replaces a field
     * with the stored record of the same code, so later edits change the loaded objects rather
     * than copies.
     */
    private Record mRecordSleepTime = new Record();
    private Record mRecordDeepSleepTime = new Record();
    private Record mRecordShallowSleepTime = new Record();
    private Record mRecordFallAsleepTime = new Record();

    /**
     * Read from the "editflag" extra and used only to choose between the update and add requests
     * on Save; it is read separately from itemId.
     */
    private boolean editFlag = false;
    private String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_sleep);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        mContext = this;
        Intent i = getIntent();
        // Missing extras give false, null and 0.
        editFlag = i.getBooleanExtra("editflag", false);
        title = i.getStringExtra("title");
        itemId = i.getLongExtra("item_id", 0);

        // The codes must be set before the loading loop, which matches stored records by comparing
        // against getCode.
        mRecordSet.setType("Sleep");
        mRecordSleepTime.setCode("2030101");
        mRecordDeepSleepTime.setCode("2030102");
        mRecordShallowSleepTime.setCode("2030103");
        mRecordFallAsleepTime.setCode("2030104");
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        // The right tool is cast to a Button so its label can be changed to the save text.
        Button view2 = (Button) titleBar.setRightTool(2);

        view2.setText(getString(R.string.str_title_bar_rbtn_save));

        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                // getValue has only a return-true path, so a Save tap always sends a request.
                if (getValue()) {
                    if (editFlag) {//编辑状态下
                        submitEdit(mRecordSet);
                    } else {
                        submit(mRecordSet);
                    }

                }
            }
        });

        mTvInfoDate = (TextView) findViewById(R.id.tv_info_date);

        PTEngine.singleton().getConfig();


        // The picker item arrays are built here, before any click can index them in onViewClicked.
        sleepTimeItems = getSleepTimeItems();
        deepSleepTimeItems = getDeepSleepTimeItems();
        shallowSleepTimeItems = getShallowSleepTimeItems();


        // Shows the current time by default; for a stored set that parses, the date block below
        // overwrites it.
        setDateTime(mTvInfoDate);

        if (itemId > 0) {
            titleBar.setTitle(title);
            BloodChartMgr bloodChartMgr = BaseEngine.singleton()
                .getBloodChartNewMgr();
            RecordSet recordSet = bloodChartMgr.getRecordSet(itemId);


            if (recordSet != null) {
                mRecordSet = recordSet;
                //设置日期
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                try {
                    if(mRecordSet.getHappenTime().contains(".")){
                        mTvInfoDate.setText(mRecordSet.getHappenTime());
                    }else {
                        mTvInfoDate.setText(sdf2.format(sdf1.parse(mRecordSet.getHappenTime())));
                    }
                } catch (Exception e) {
                    mTvInfoDate.setText("");
                }

                //设置参数
                if (mRecordSet.getList() != null && mRecordSet.getList().size() > 0) {
                    mRecordList = mRecordSet.getList();

                    // Each stored record is checked against the four codes in turn. A record with
                    // any other code is not shown, but it stays in the list and goes back with the
                    // update.
                    for (Record record : mRecordList) {
                        if (mRecordSleepTime.getCode().equals(record.getCode())) {
                            mEtSleepTime.setText(record.getResult());
                            mRecordSleepTime = record;

                        } else if (mRecordFallAsleepTime.getCode().equals(record.getCode())) {
                            mEtFallAsllepTime.setText(record.getResult());
                            mRecordFallAsleepTime = record;

                        } else if (mRecordDeepSleepTime.getCode().equals(record.getCode())) {
                            mEtDeepSleepTime.setText(record.getResult());
                            mRecordDeepSleepTime = record;

                        } else if (mRecordShallowSleepTime.getCode().equals(record.getCode())) {
                            mEtShallowSleepTime.setText(record.getResult());
                            mRecordShallowSleepTime = record;

                        }
                    }
                }

            }
        }


    }

    /**
     * Collects the form into mRecordSet and returns true. The happen time is taken as the
     * displayed text, so it is sent in the dotted display format. A non-empty field overwrites its
     * record's result, while an empty field leaves any earlier result unchanged.
     */
    private boolean getValue() {

        String happendTime = mTvInfoDate.getText().toString();
        mRecordSet.setHappenTime(happendTime);

        String sleepTime = mEtSleepTime.getText().toString();
        String deepSleepTime = mEtDeepSleepTime.getText().toString();
        String shallowSleepTime = mEtShallowSleepTime.getText().toString();
        String fallAsleepTime = mEtFallAsllepTime.getText().toString();

        if (!TextUtils.isEmpty(sleepTime)) {
            mRecordSleepTime.setResult(sleepTime);
        }
        if (!TextUtils.isEmpty(deepSleepTime)) {
            mRecordDeepSleepTime.setResult(deepSleepTime);
        }
        if (!TextUtils.isEmpty(shallowSleepTime)) {
            mRecordShallowSleepTime.setResult(shallowSleepTime);
        }
        if (!TextUtils.isEmpty(fallAsleepTime)) {
            mRecordFallAsleepTime.setResult(fallAsleepTime);
        }


        // New entry: the list holds only the records whose fields have text, in the fixed order
        // sleep, deep, shallow, fall-asleep.
        if (mRecordList == null) {
            mRecordList = new ArrayList<Record>();

            if (!TextUtils.isEmpty(sleepTime)) {
                mRecordList.add(mRecordSleepTime);
            }
            if (!TextUtils.isEmpty(deepSleepTime)) {
                mRecordList.add(mRecordDeepSleepTime);
            }
            if (!TextUtils.isEmpty(shallowSleepTime)) {
                mRecordList.add(mRecordShallowSleepTime);
            }
            if (!TextUtils.isEmpty(fallAsleepTime)) {
                mRecordList.add(mRecordFallAsleepTime);
            }

            mRecordSet.setList(mRecordList);
        } else {
            if (TextUtils.isEmpty(mRecordSleepTime.getId()) && !TextUtils.isEmpty(sleepTime)
                && !mRecordList.contains(mRecordSleepTime)) {
                mRecordList.add(mRecordSleepTime);
            }
            if (TextUtils.isEmpty(mRecordDeepSleepTime.getId()) && !TextUtils.isEmpty(deepSleepTime)
                && !mRecordList.contains(mRecordDeepSleepTime)) {
                mRecordList.add(mRecordDeepSleepTime);
            }
            if (TextUtils.isEmpty(mRecordShallowSleepTime.getId()) && !TextUtils.isEmpty(shallowSleepTime)
                && !mRecordList.contains(mRecordShallowSleepTime)) {
                mRecordList.add(mRecordShallowSleepTime);
            }
            if (TextUtils.isEmpty(mRecordFallAsleepTime.getId()) && !TextUtils.isEmpty(fallAsleepTime)
                && !mRecordList.contains(mRecordFallAsleepTime)) {
                mRecordList.add(mRecordFallAsleepTime);
            }

        }
        return true;
    }

    /**
     * Shows the wait dialog; the "/record/set/add" receiver hides it when the reply comes.
     */
    private void submit(RecordSet recordSet) {
        showWaitDialog();
        PTEngine.singleton().getRecordMgr().requestAddRecord(recordSet);
    }

    /**
     * Same as submit, but the reply arrives on "/record/set/update".
     */
    private void submitEdit(RecordSet recordSet) {
        showWaitDialog();
        PTEngine.singleton().getRecordMgr().requestUpdateRecord(recordSet);
    }

    /**
     * Both receivers hide the wait dialog first. A message that is neither OK nor an error closes
     * nothing and shows no tip.
     */
    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/record/set/add",
            new BaseMsgLooper.OnMsgListener() {
                @Override
                public void onMsg(Message msg) {
                    hideWaitDialog();
                    if (isMsgOK(msg)) {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else if (isMsgError(msg)) {
                        Constant.showTipInfo(mContext, R.string.add_fail);
                    }
                }
            });

        registerMsgReceiver("/record/set/update",
            new BaseMsgLooper.OnMsgListener() {
                @Override
                public void onMsg(Message msg) {
                    hideWaitDialog();
                    if (isMsgOK(msg)) {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else if (isMsgError(msg)) {
                        Constant.showTipInfo(mContext, R.string.change_fail);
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

    /**
     * Opens the date-time picker with the current time and the displayed text. A chosen time later
     * than the moment it is confirmed is rejected with a tip, and the old text is kept. For
     * example, picking one hour ahead makes curDate smaller than date, so the tip is shown.
     */
    public void showDialog(String time) {
        DateTimePickerDialog dialog = new DateTimePickerDialog(this, System
            .currentTimeMillis(), time);
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
                                            @Override
                                            public void OnDateTimeSet(
                                                AlertDialog dialog, long date) {
                                                Calendar calendar = Calendar.getInstance();
                                                long curDate = calendar.getTimeInMillis();
                                                if (curDate >= date) {
                                                    mTvInfoDate
                                                        .setText(ValidateUtils.checkedTime(date));
                                                } else {
                                                    Constant.showTipInfo(
                                                        mContext, R.string.please_choose_before_date);
                                                }
                                            }
                                        }
        );
        dialog.show();
    }

    /**
     * Uses the same "yyyy.MM.dd HH:mm" pattern as the loaded-time display, so every value the date
     * field shows has dots.
     */
    private void setDateTime(TextView tvDate) {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String dataTime = simpleDateFormat.format(date);
        tvDate.setText(dataTime);
    }

    /**
     * Filled once in initViews; the list dialogs below index them with the tapped position, so
     * each dialog must be shown with the same array its callback reads.
     */
    private String[] sleepTimeItems = null;
    private String[] deepSleepTimeItems = null;
    private String[] shallowSleepTimeItems = null;

    @OnClick({R.id.tv_info_date,
        R.id.et_sleep_time,
        R.id.et_deep_sleep_time,
        R.id.et_shallow_sleep_time,
        R.id.et_fall_asllep_time})
    public void onViewClicked(View view) {

        switch (view.getId()) {

            // Passes the current text so the picker can start from the shown value.
            case R.id.tv_info_date:
                showDialog(mTvInfoDate.getText().toString());
                break;

            // The time picker starts at the current hour and minute in 24-hour mode. The chosen
            // hour and minute are set on today's calendar and formatted with the data_format_2
            // string pattern.
            case R.id.et_fall_asllep_time:
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                BaseDialog.showTimePickerDialog(this,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    true,
                    new BaseDialog.OnDlgTimePickerListener() {
                        @Override
                        public void onTimeSeted(TimePicker view, int hour, int minu) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, minu);

                            SimpleDateFormat sdf = new SimpleDateFormat(
                                getResources().getString(R.string.data_format_2));
                            InfoInputSleepActivity.this.mEtFallAsllepTime.setText(sdf.format(calendar.getTime()));
                        }
                    });

                break;

            // Each list dialog writes the tapped item's text into its field; nothing is stored in
            // a record until getValue runs on Save.
            case R.id.et_sleep_time:
                BaseDialog.showListDialog(this,
                    "睡眠时间",
                    sleepTimeItems,
                    true,
                    new BaseDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            InfoInputSleepActivity.this.mEtSleepTime.setText(sleepTimeItems[which]);
                        }
                    });
                break;

            case R.id.et_deep_sleep_time:
                BaseDialog.showListDialog(this,
                    "深睡眠时间",
                    deepSleepTimeItems,
                    true,
                    new BaseDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            InfoInputSleepActivity.this.mEtDeepSleepTime.setText(deepSleepTimeItems[which]);
                        }
                    });
                break;

            case R.id.et_shallow_sleep_time:
                BaseDialog.showListDialog(this,
                    "浅睡眠时间",
                    shallowSleepTimeItems,
                    true,
                    new BaseDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            InfoInputSleepActivity.this.mEtShallowSleepTime.setText(shallowSleepTimeItems[which]);
                        }
                    });
                break;
        }
    }

    /**
     * Gives "3" through "9": i runs 0 to 6, and i+3 turns into a string by string concatenation.
     */
    private String[] getSleepTimeItems() {
        String[] items = new String[7];
        for(int i = 0; i < 7; i++ ){
            items[i] = "" + (i+3);
        }
        return items;
    }
    /**
     * Gives "1" through "4".
     */
    private String[] getDeepSleepTimeItems() {
        String[] items = new String[4];
        for(int i = 0; i < 4; i++ ){
            items[i] = "" + (i+1);
        }
        return items;
    }
    /**
     * Gives "1" through "7".
     */
    private String[] getShallowSleepTimeItems() {
        String[] items = new String[7];
        for(int i = 0; i < 7; i++ ){
            items[i] = "" + (i+1);
        }
        return items;
    }

}
