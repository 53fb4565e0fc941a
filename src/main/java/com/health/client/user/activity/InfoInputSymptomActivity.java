/*
 * Runs the screen for adding or editing a symptom record. It asks RecordMgr for the symptom
 * catalog. The "/symptom/info/show" reply then fills a TagFlowLayout and, in edit mode, restores
 * the saved record's time and selected tags. Saving turns the selected tags into one Record inside
 * a RecordSet and sends it as an add or an update. The "/record/set/add" or "/record/set/update"
 * reply then returns RESULT_OK and closes the screen.
 */
package com.health.client.user.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.BloodChartMgr;
import com.health.client.common.utils.AppManager;
import com.health.client.common.utils.ValidateUtils;
import com.health.client.common.view.TitleBar;
import com.health.client.common.view.flowlayout.FlowLayout;
import com.health.client.common.view.flowlayout.TagAdapter;
import com.health.client.common.view.flowlayout.TagFlowLayout;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.engine.RecordMgr;
import com.health.client.user.server.SymptomInfo;
import com.health.client.user.utils.Constant;
import com.health.client.user.view.DateTimePickerDialog;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Function :症状界面
 */
public class InfoInputSymptomActivity extends BaseActivity {

    @BindView(R.id.root)
    LinearLayout mRoot;
    @BindView(R.id.tv_info_date)
    TextView mTvInfoDate;
    @BindView(R.id.ll_symptom)
    LinearLayout mLlSymptom;
    @BindView(R.id.id_flowlayout)
    TagFlowLayout mIdFlowlayout;
    /**
     * Set to this activity in initViews so the anonymous listeners can show tips with it.
     */
    private Context mContext;
    /**
     * Looked up in initViews and is the same view as mIdFlowlayout; getSymtomDatas and getValue
     * read the adapter and selection through this reference.
     */
    private TagFlowLayout mFlowLayout;
    private LayoutInflater mInflater;
    /**
     * Id of the record set to edit, read from the "item_id" extra; it defaults to 0 when the extra
     * is absent.
     */
    private long itemId;
    private boolean editFlag = false;
    /**
     * Keeps the type of the most recently rendered tag across getView calls, so what each tag
     * shows depends on the order the adapter renders positions.
     */
    private String oldType = "";
    private TagAdapter<SymptomInfo> mAdapter;
    /**
     * Positions in mSymptomList whose names appear in the saved record's result; it is rebuilt on
     * every catalog reply.
     */
    private HashSet<Integer> set;

    /**
     * Shared by both buttons of the exit dialog: positive closes the activity, negative does
     * nothing beyond the dialog closing itself.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                default:
                    break;
            }
        }
    };
    private List<SymptomInfo> mSymptomList = new ArrayList<>();
    /**
     * 添加记录合集
     */
    private RecordSet mRecordSet = new RecordSet();
    /**
     * 添加记录
     */
    private Record mRecordSymptom = new Record();

    private String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_symptom);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        mContext = this;
        Intent intent = getIntent();
        itemId = intent.getLongExtra("item_id", 0);
        editFlag = intent.getBooleanExtra("editflag", false);
        title = intent.getStringExtra("title");
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(title);
        mRecordSet.setType("Symptom");
        mRecordSymptom.setCode("1020101");
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                back();
            }
        });
        Button rightButton = (Button) titleBar.setRightTool(2);
        rightButton.setText(getString(R.string.str_title_bar_rbtn_save));
        // getValue is evaluated twice on a successful save, and each call rebuilds the same record
        // set from the current selection; null means no tag is selected.
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                if (getValue() != null) {
                    if (editFlag) {
                        submitEdit(getValue());
                    } else {
                        submit(getValue());
                    }
                } else {
                    Constant.showTipInfo(mContext, R.string.str_symptom_null);
                }
            }
        });
        // Takes whatever catalog RecordMgr already holds, then asks for a fresh one; the adapter
        // is only built when the reply arrives.
        RecordMgr recordMgr = PTEngine.singleton().getRecordMgr();
        mSymptomList = recordMgr.getSymtomDatas();
        getSymptomItemInfo();
        setDateTime(mTvInfoDate);
        mLlSymptom = (LinearLayout) this.findViewById(R.id.ll_symptom);
        mFlowLayout = (TagFlowLayout) this.findViewById(R.id.id_flowlayout);
    }

    /**
     * Confirmation before leaving; the CRLF pairs pad the message with a blank line above and
     * below, and the wording depends on edit mode.
     */
    private void back() {
        AlertDialog isExit = new AlertDialog.Builder(this).create();
        if (editFlag) {
            isExit.setMessage("\r\n" + getResources().getString(R.string.cancel_logging_symptom_edit) + "\r\n");
        } else {
            isExit.setMessage("\r\n" + getResources().getString(R.string.cancel_logging_symptom) + "\r\n");
        }
        isExit.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.confirm), listener);
        isExit.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), listener);
        isExit.show();
    }

    /**
     * 获取症状的信息
     */

    public void getSymptomItemInfo() {

        PTEngine.singleton().getRecordMgr().requestSymptom();
    }

    @Override
    public void onRegisterMsgReceiver() {
        // The catalog reply fills the tag list; only success is handled, so a failed catalog
        // request leaves the list empty.
        registerMsgReceiver("/symptom/info/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    getSymtomDatas();
                }
            }
        });
        registerMsgReceiver("/record/set/add", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (isMsgError(msg)) {
                    Constant.showTipInfo(mContext, R.string.add_fail);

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
                    // Unlike the add path, this one closes through AppManager instead of calling
                    // finish directly.
                    AppManager.getInstance().finishActivity();
                } else if (isMsgError(msg)) {
                    Constant.showTipInfo(mContext, R.string.change_fail);

                }
            }
        });
    }

    /**
     * 获取 症状名称
     */
    private void getSymtomDatas() {

        mSymptomList = PTEngine.singleton().getRecordMgr().getSymtomDatas();
        set = new HashSet<>();

        if (mSymptomList != null && mSymptomList.size() > 0 && mAdapter == null) {
            mInflater = LayoutInflater.from(InfoInputSymptomActivity.this);
            // Every catalog entry gets one tag view. When its type differs from the previous
            // entry's, the view uses the label layout and shows the type. Otherwise it shows the
            // symptom name. Example: types A, A, B produce the label for A, the first A item's
            // name, then the label for B.
            mFlowLayout.setAdapter(mAdapter = new TagAdapter<SymptomInfo>(mSymptomList) {
                @Override
                public View getView(FlowLayout parent, int position, SymptomInfo s) {

                    TextView tv;
                    //如果 上一次type 为空
                    if (oldType == null || "".equals(oldType)) {
                        //类型变化时显示类型标签
                        tv = (TextView) mInflater.inflate(R.layout.flowlayout_symptom_label, mFlowLayout, false);
                        tv.setText(s.getType());
                    } else {

                        if (!oldType.equals(s.getType())) {
                            tv = (TextView) mInflater.inflate(R.layout.flowlayout_symptom_label, mFlowLayout, false);
                            tv.setText(s.getType());
                        } else {
                            tv = (TextView) mInflater.inflate(R.layout.flowlayout_symptom, mFlowLayout, false);
                            tv.setText(s.getName());
                        }
                    }

                    oldType = s.getType();

                    return tv;
                }
            });
            // Returning true marks the click as handled; selection state is kept by TagFlowLayout
            // itself and read back in getValue.
            mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    return true;
                }
            });
            mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
                @Override
                public void onSelected(Set<Integer> selectPosSet) {
                }
            });
        }
        if (editFlag) {
            BloodChartMgr bloodChartMgr = BaseEngine.singleton().getBloodChartNewMgr();
            RecordSet recordSet = bloodChartMgr.getRecordSet(itemId);
            if (recordSet != null) {
                mRecordSet = recordSet;
                // Converts the stored happen time from "yyyy-MM-dd HH:mm:ss" to the display format
                // "yyyy.MM.dd HH:mm", dropping seconds; a missing or unparsable time clears the
                // field.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                try {
                    mTvInfoDate.setText(sdf2.format(sdf1.parse(mRecordSet.getHappenTime())));
                } catch (Exception e) {
                    mTvInfoDate.setText("");
                }
                for (int i = 0; i < mRecordSet.getList().size(); i++) {
                    Record record = (Record) mRecordSet.getList().get(i);
                    if (record != null) {
                        if (!"".equals(record.getResult())) {

                            // The result holds names joined by "、", the same separator getValue
                            // writes. Each name is compared with every catalog entry, so a result
                            // naming entries at positions 0 and 3 gives the set {0, 3}.
                            String[] tcmDieaseNames = record.getResult().split("、");
                            for (int j = 0; j < tcmDieaseNames.length; j++) {
                                String tcmDieaseName = tcmDieaseNames[j];
                                for (int k = 0; k < mSymptomList.size(); k++) {
                                    if (tcmDieaseName.equals(mSymptomList.get(k).getName())) {

                                        set.add(k);
                                    }
                                }
                            }
                        }
                    }
                    // Runs for every record in the list, so the id from the last record is the one
                    // kept on mRecordSymptom.
                    mRecordSymptom.setId(record.getId());
                }

                // mAdapter is null when the catalog was empty, and then the restored selection is
                // not applied.
                if (mAdapter != null) {
                    mAdapter.setSelectedList(set);
                }
            }
        }
    }

    /**
     * 添加一条记录
     */
    private void submit(RecordSet mRecordSet) {
        // The outcome arrives later as a "/record/set/add" message, handled in
        // onRegisterMsgReceiver.
        PTEngine.singleton().getRecordMgr().requestAddRecord(mRecordSet);
    }

    /**
     * 编辑一条记录
     */

    private void submitEdit(RecordSet mRecordSet) {
        // The outcome arrives later as a "/record/set/update" message, handled in
        // onRegisterMsgReceiver.
        PTEngine.singleton().getRecordMgr().requestUpdateRecord(mRecordSet);
    }

    /**
     * Opens the picker seeded with the current time and the displayed text. A chosen time later
     * than now is rejected with a tip and leaves the field unchanged.
     */
    public void showDialog(String dateTime) {
        final DateTimePickerDialog dialog = new DateTimePickerDialog(this, System.currentTimeMillis(), dateTime);

        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date) {
                Calendar calendar = Calendar.getInstance();
                long curDate = calendar.getTimeInMillis();
                if (curDate >= date) {
                    mTvInfoDate.setText(ValidateUtils.checkedTime(date));
                } else {
                    Constant.showTipInfo(mContext, R.string.please_choose_before_date);
                }
            }
        });

        dialog.show();
    }

    /**
     * Shows the current time in the same "yyyy.MM.dd HH:mm" format that getValue later sends as
     * the happen time.
     */
    private void setDateTime(TextView tvDate) {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String dataTime = simpleDateFormat.format(date);
        tvDate.setText(dataTime);
    }

    /**
     * 获取界面的 数据值
     * @return
     */
    private RecordSet getValue() {

        String happendTime = mTvInfoDate.getText().toString();

        List<Record> recordList = new ArrayList<>();
        String symptomInfos = "";

        // Falls back to the cached catalog in case no reply has arrived yet; positions from the
        // flow layout index into this list.
        if (mSymptomList == null || mSymptomList.size() == 0) {
            mSymptomList = PTEngine.singleton().getRecordMgr().getSymtomDatas();
        }

        Set<Integer> selectedList = mFlowLayout.getSelectedList();

        if (selectedList != null && mSymptomList != null && selectedList.size() > 0 && mSymptomList.size() > 0) {
            for (Integer postion : selectedList) {
                SymptomInfo symptomInfo = mSymptomList.get(postion);
                Record symptom = new Record();
                symptom.setResult(symptomInfo.getName());
                symptom.setId(symptomInfo.getId() + "");
                // Entries with a null name still count as selected, but they add nothing to the
                // joined text.
                if (symptomInfo.getName() != null) {
                    if ("".equals(symptomInfos)) {
                        symptomInfos = symptomInfo.getName();
                    } else {
                        symptomInfos = symptomInfos + "、" + symptomInfo.getName();
                    }
                }
            }
            mRecordSymptom.setResult(symptomInfos);
            recordList.add(mRecordSymptom);
            mRecordSet.setList(recordList);
            mRecordSet.setHappenTime(happendTime);
            return mRecordSet;
        }
        return null;
    }

    @OnClick({R.id.tv_info_date, R.id.root})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_info_date:
                showDialog(mTvInfoDate.getText().toString());
                break;
            // A click on the root layout is bound but takes no action.
            case R.id.root:
                break;
        }
    }
}
