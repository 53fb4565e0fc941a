/*
 * Shows a form for adding or editing one menstruation record set: days and cycle are picked from
 * lists, volume and dysmenorrhea are typed, and the happen time comes from a date-time picker.
 * When an item id is passed, initViews loads the stored set from BloodChartMgr, fills the views
 * and points the four record fields at the loaded records. Saving runs getValue, which copies view
 * text into those records and builds or extends the record list, then sends an add or update
 * request through PTEngine. The answer arrives as a message on a registered path, which hides the
 * wait dialog and either finishes with RESULT_OK or shows a failure tip.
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
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * 添加或修改月经信息
 */
public class InfoInputMenstruationActivity extends BaseActivity {

    /**
     * Id of the stored record set to edit; the default 0 from initViews means nothing is loaded.
     */
    private long itemId;
    private Context mContext;
    @BindView(R.id.et_menstruation_days)
    TextView mEtMenstruationDays;
    @BindView(R.id.et_menstruation_cycle)
    TextView mEtMenstruationCycle;
    @BindView(R.id.et_menstruation_volume)
    EditText mEtMenstruationVolume;
    @BindView(R.id.et_dysmenorrhea)
    EditText mEtDysmenorrhea;
    @BindView(R.id.tv_info_date)
    TextView mTvInfoDate;
    /**
     * Dialog button handler that closes the activity on the positive button and ignores any other
     * button.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            switch (i) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    break;
            }
        }
    };
    /**
     * Set that is submitted; replaced by the loaded set when one is found for itemId, so it then
     * keeps that set's own type and id.
     */
    private RecordSet mRecordSet = new RecordSet();
    /**
     * Each of these four records holds a fixed code; after loading they are the very records in
     * the loaded list, so getValue updates them in place.
     */
    private Record mRecordMenstruationDays = new Record();
    private Record mRecordMenstruationCycle = new Record();
    private Record mRecordMenstruationVolume = new Record();
    private Record mRecordDysmenorrhea = new Record();
    /**
     * Chooses requestUpdateRecord over requestAddRecord on save; loading depends on itemId, not on
     * this flag.
     */
    private boolean editFlag = false;
    private String title = "";
    private String[] menarcheAgeItems = null, menstructionDaysItems = null,
            intervalDaysItems = null, amenorrheaAgeItems = null;
    /**
     * Stays null until a non-empty list is loaded or the first save; getValue uses that null to
     * choose between building a new list and extending the loaded one.
     */
    private List<Record> mRecordList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_menstruation);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        mContext = this;
        Intent intent = getIntent();
        // Extras read here: "editflag", "title" and "item_id"; missing extras give false, null and
        // 0.
        editFlag = intent.getBooleanExtra("editflag", false);
        title = intent.getStringExtra("title");
        itemId = intent.getLongExtra("item_id", 0L);
        // 类型固定为Menses
        mRecordSet.setType("Menses");
        // 初始化条目
        mRecordMenstruationDays.setCode("120010101");
        mRecordMenstruationCycle.setCode("120010102");
        mRecordMenstruationVolume.setCode("120010103");
        mRecordDysmenorrhea.setCode("120010104");

        final TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        Button rightButton = (Button) titleBar.setRightTool(2);
        rightButton.setText(getString(R.string.str_title_bar_rbtn_save));
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                // The response is handled by the receivers in onRegisterMsgReceiver, which close
                // the wait dialog opened by submit or submitEdit.
                if (getValue()) {
                    if (editFlag) {
                        submitEdit(mRecordSet);
                    } else {
                        submit(mRecordSet);
                    }
                }
            }
        });

        // 初始化选择条目
        menarcheAgeItems = getMenarcheAgeItems();
        menstructionDaysItems = getMenstructionDaysItems();
        intervalDaysItems = getIntervalDaysItems();
        amenorrheaAgeItems = getAmenorrheaAgeItems();
        // Defaults the time to now; a loaded set overwrites it just below.
        setDateTime(mTvInfoDate);
        if (itemId > 0) {
            titleBar.setTitle(title);

            BloodChartMgr bloodChartMgr = BaseEngine.singleton().getBloodChartNewMgr();
            RecordSet recordSet = bloodChartMgr.getRecordSet(itemId);
            // If no set exists for the id, the form keeps its defaults and mRecordList stays null,
            // so a save builds a fresh list.
            if (recordSet != null) {
                mRecordSet = recordSet;
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm");

                try {
                    // A time containing "." is taken as already in display form; otherwise it is
                    // parsed as "yyyy-MM-dd HH:mm:ss" and shown as "yyyy.MM.dd HH:mm", dropping
                    // seconds. A null or unparsable time ends in the catch and leaves the field
                    // empty.
                    if (mRecordSet.getHappenTime().contains(".")) {
                        mTvInfoDate.setText(mRecordSet.getHappenTime());
                    } else {
                        mTvInfoDate.setText(sdf2.format(sdf1.parse(mRecordSet.getHappenTime())));
                    }

                } catch (Exception e) {
                    mTvInfoDate.setText("");
                }

                if (mRecordSet.getList() != null && mRecordSet.getList().size() > 0) {
                    mRecordList = mRecordSet.getList();
                    // Each loaded record is matched by code; records with other codes stay in the
                    // list untouched, and if two share a code the later one wins the view and the
                    // field.
                    for (Record record : mRecordList) {
                        if (mRecordMenstruationDays.getCode().equals(record.getCode())) {
                            mEtMenstruationDays.setText(record.getResult());
                            mRecordMenstruationDays = record;
                        } else if (mRecordMenstruationCycle.getCode().equals(record.getCode())) {
                            mEtMenstruationCycle.setText(record.getResult());
                            mRecordMenstruationCycle = record;
                        } else if (mRecordMenstruationVolume.getCode().equals(record.getCode())) {
                            mEtMenstruationVolume.setText(record.getResult());
                            mRecordMenstruationVolume = record;
                        } else if (mRecordDysmenorrhea.getCode().equals(record.getCode())) {
                            mEtDysmenorrhea.setText(record.getResult());
                            mRecordDysmenorrhea = record;
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the view text into the four records and the happen time into mRecordSet, then returns
     * true, which lets onNext go on to submit.
     */
    private boolean getValue() {
        String happendTime = mTvInfoDate.getText().toString();

        String menstruationDays = mEtMenstruationDays.getText().toString();
        String menstruationCycle = mEtMenstruationCycle.getText().toString();
        String menstruationVolume = mEtMenstruationVolume.getText().toString();
        String dysmenorrhea = mEtDysmenorrhea.getText().toString();

        // Empty text skips setResult, so clearing a field leaves that record's earlier result as
        // it was.
        if (!TextUtils.isEmpty(menstruationDays)) {
            mRecordMenstruationDays.setResult(menstruationDays);
        }
        if (!TextUtils.isEmpty(menstruationCycle)) {
            mRecordMenstruationCycle.setResult(menstruationCycle);
        }
        if (!TextUtils.isEmpty(menstruationVolume)) {
            mRecordMenstruationVolume.setResult(menstruationVolume);
        }
        if (!TextUtils.isEmpty(dysmenorrhea)) {
            mRecordDysmenorrhea.setResult(dysmenorrhea);
        }

        mRecordSet.setHappenTime(happendTime);

        // Fresh list path: only records whose text is non-empty are added, in a fixed order of
        // days, cycle, volume, dysmenorrhea.
        if (mRecordList == null) {
            mRecordList = new ArrayList<Record>();
            if (!TextUtils.isEmpty(menstruationDays)) {
                mRecordList.add(mRecordMenstruationDays);
            }
            if (!TextUtils.isEmpty(menstruationCycle)) {
                mRecordList.add(mRecordMenstruationCycle);
            }
            if (!TextUtils.isEmpty(menstruationVolume)) {
                mRecordList.add(mRecordMenstruationVolume);
            }
            if (!TextUtils.isEmpty(dysmenorrhea)) {
                mRecordList.add(mRecordDysmenorrhea);
            }
            mRecordSet.setList(mRecordList);
        } else {
            // Loaded list path: a record is appended only when it has no id, its text is non-empty
            // and it is not already in the list, so saving twice does not add it twice; loaded
            // records are already present and were updated above.
            if (TextUtils.isEmpty(mRecordMenstruationDays.getId()) && !TextUtils.isEmpty(menstruationDays)
                    && !mRecordList.contains(mRecordMenstruationDays)) {
                mRecordList.add(mRecordMenstruationDays);
            }
            if (TextUtils.isEmpty(mRecordMenstruationCycle.getId()) && !TextUtils.isEmpty(menstruationCycle)
                    && !mRecordList.contains(mRecordMenstruationCycle)) {
                mRecordList.add(mRecordMenstruationCycle);
            }
            if (TextUtils.isEmpty(mRecordMenstruationVolume.getId()) && !TextUtils.isEmpty(menstruationVolume)
                    && !mRecordList.contains(mRecordMenstruationVolume)) {
                mRecordList.add(mRecordMenstruationVolume);
            }
            if (TextUtils.isEmpty(mRecordDysmenorrhea.getId()) && !TextUtils.isEmpty(dysmenorrhea)
                    && !mRecordList.contains(mRecordDysmenorrhea)) {
                mRecordList.add(mRecordDysmenorrhea);
            }
        }

        return true;
    }

    /**
     * Sends the set as a new record and waits for the "/record/set/add" message.
     */
    private void submit(RecordSet recordSet) {
        showWaitDialog();
        PTEngine.singleton().getRecordMgr().requestAddRecord(recordSet);
    }

    /**
     * Sends the set as an update and waits for the "/record/set/update" message.
     */
    private void submitEdit(RecordSet recordSet) {
        showWaitDialog();
        PTEngine.singleton().getRecordMgr().requestUpdateRecord(recordSet);
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/record/set/add",
                new BaseMsgLooper.OnMsgListener() {
                    public void onMsg(Message msg) {
                        hideWaitDialog();
                        // A message that is neither OK nor error only hides the wait dialog and
                        // keeps the form open.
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

    /**
     * Opens the date-time picker, passing the current time and the text now shown in the date
     * field.
     */
    public void showDialog(String str) {
        DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(this, System.currentTimeMillis(), str);
        dateTimePickerDialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date) {
                Calendar calendar = Calendar.getInstance();
                long curDate = calendar.getTimeInMillis();
                // Accepts a picked time equal to or earlier than now; a later time keeps the old
                // text and shows a tip.
                if (curDate >= date) {
                    mTvInfoDate.setText(ValidateUtils.checkedTime(date));
                } else {
                    Constant.showTipInfo(mContext, R.string.please_choose_before_date);
                }
            }
        });
        dateTimePickerDialog.show();
    }

    /**
     * Writes the current time into the view in "yyyy.MM.dd HH:mm" form, the same form used for
     * loaded times.
     */
    private void setDateTime(TextView tvDate) {
        Date date = new Date();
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
     * Only the date, days and cycle views open pickers; volume and dysmenorrhea are typed
     * directly.
     */
    @OnClick({R.id.tv_info_date, R.id.et_menstruation_days, R.id.et_menstruation_cycle})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_info_date:
                showDialog(mTvInfoDate.getText().toString());
                break;
            case R.id.et_menstruation_days:
                BaseDialog.showListDialog(InfoInputMenstruationActivity.this, R.string.str_menstruation_day,
                        menstructionDaysItems, false,
                        new BaseDialog.OnDlgListItemClickListener() {
                            public void onListItemClick(int which) {
                                // The chosen index maps straight into the array, e.g. which = 2
                                // shows "3".
                                mEtMenstruationDays.setText(menstructionDaysItems[which]);
                            }
                        });
                break;
            case R.id.et_menstruation_cycle:
                BaseDialog.showListDialog(InfoInputMenstruationActivity.this, R.string.str_menstruation_cycle,
                        intervalDaysItems, false,
                        new BaseDialog.OnDlgListItemClickListener() {
                            public void onListItemClick(int which) {
                                // The chosen index maps into the cycle list, e.g. which = 0 shows
                                // "25".
                                mEtMenstruationCycle.setText(intervalDaysItems[which]);
                            }
                        });
                break;
        }
    }

    /**
     * Builds seven strings starting at 10, i.e. "10" to "16".
     */
    private String[] getMenarcheAgeItems() {
        int nCount = 7;
        String[] items = new String[nCount];
        for (int i = 0; i < nCount; i++) {
            items[i] = "" + (i + 10);
        }
        return items;
    }

    /**
     * Builds seven strings starting at 1, i.e. "1" to "7".
     */
    private String[] getMenstructionDaysItems() {
        int nCount = 7;
        String[] items = new String[nCount];
        for (int i = 0; i < nCount; i++) {
            items[i] = "" + (i + 1);
        }
        return items;
    }

    /**
     * Builds seven strings starting at 25, i.e. "25" to "31".
     */
    private String[] getIntervalDaysItems() {
        int nCount = 7;
        String[] items = new String[nCount];
        for (int i = 0; i < nCount; i++) {
            items[i] = "" + (i + 25);
        }
        return items;
    }

    /**
     * Builds seven strings starting at 40, i.e. "40" to "46".
     */
    private String[] getAmenorrheaAgeItems() {
        int nCount = 7;
        String[] items = new String[nCount];
        for (int i = 0; i < nCount; i++) {
            items[i] = "" + (i + 40);
        }
        return items;
    }
}
