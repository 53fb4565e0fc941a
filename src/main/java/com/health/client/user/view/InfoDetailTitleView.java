/*
 * Header for one stored health record, showing its modified time with edit and delete actions.
 * setOnChangeListener supplies the listener, list position and view that the actions report to;
 * setInfo then fills the date and wires the buttons. Edit builds an Intent for the input screen
 * matching the record's type and hands it to the listener rather than starting it. Delete asks for
 * confirmation, gives the listener the position and view, and sends a delete request through
 * PTEngine's record manager.
 */
package com.health.client.user.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.item.RecordDataItem;
import com.health.client.common.view.BaseDialog;
import com.health.client.user.R;
import com.health.client.user.activity.InfoInputDataActivity;
import com.health.client.user.activity.InfoInputMenstruationActivity;
import com.health.client.user.activity.InfoInputReportActivity;
import com.health.client.user.activity.InfoInputSleepActivity;
import com.health.client.user.activity.InfoInputSymptomActivity;
import com.health.client.user.activity.PatientInfoInputBFActivity;
import com.health.client.user.activity.PatientInfoInputBGActivity;
import com.health.client.user.activity.PatientInfoInputBPActivity;
import com.health.client.user.activity.PatientInfoInputBasicActivity;
import com.health.client.user.activity.PatientInfoInputHPRActivity;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.record.RecordSet;
import com.health.core.domain.report.ReportInfo;

import java.text.SimpleDateFormat;

public class InfoDetailTitleView extends RelativeLayout {

    protected TextView mTvDate;

    protected TextView mTvEdit;

    protected TextView mTvDelete;
    /**
     * These three fields are set only by setOnChangeListener and are read on button clicks, so it
     * must be called before the user taps edit or delete.
     */
    private OnChangeListener mOnChangeListener;
    private View mChangeView;
    private int mPosition;

    /**
     * Each call overwrites any earlier listener, position and view. The position is handed back
     * unchanged through getPosition.
     */
    public void setOnChangeListener(OnChangeListener onChangeListener, int postion, View view) {
        this.mOnChangeListener = onChangeListener;
        this.mChangeView = view;
        this.mPosition = postion;
    }

    public InfoDetailTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvEdit = (TextView) findViewById(R.id.tv_edit);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
    }

    public void setInfo(final RecordDataItem item) {
        if (item != null) {
            // item.mRecordSet must be non-null here and in both click handlers.
            if (!TextUtils.isEmpty(item.mRecordSet.getModifiedTime())) {
                // Converts the dash-separated stored timestamp into the same fields with dots in
                // the date part. A string that does not match the input pattern has its stack
                // trace printed, and the date text is left as it was.
                SimpleDateFormat initFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat modifieldTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                try {
                    mTvDate.setText(modifieldTimeFormat.format(initFormat.parse(item.mRecordSet.getModifiedTime())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mTvDate.setText("");
            }
            mTvDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDelDlg(item);
                }
            });
            mTvEdit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The type string picks the input screen. Nine known types each map to their
                    // own activity, and any other type falls back to InfoInputDataActivity; a null
                    // type throws here.
                    if (item.mRecordSet.getType().equals("Symptom")) {
                        intent.setClass(v.getContext(), InfoInputSymptomActivity.class);
                    } else if (item.mRecordSet.getType().equals("Sleep")) {
                        intent.setClass(v.getContext(), InfoInputSleepActivity.class);
                    } else if (item.mRecordSet.getType().equals("Menses")) {
                        intent.setClass(v.getContext(), InfoInputMenstruationActivity.class);
                    } else if (item.mRecordSet.getType().equals("BF")) {
                        intent.setClass(v.getContext(), PatientInfoInputBFActivity.class);
                    } else if (item.mRecordSet.getType().equals("BG")) {
                        intent.setClass(v.getContext(), PatientInfoInputBGActivity.class);
                    } else if (item.mRecordSet.getType().equals("BP")) {
                        intent.setClass(v.getContext(), PatientInfoInputBPActivity.class);
                    } else if (item.mRecordSet.getType().equals("HW")) {
                        intent.setClass(v.getContext(), PatientInfoInputBasicActivity.class);
                    } else if (item.mRecordSet.getType().equals("Pulse")) {
                        intent.setClass(v.getContext(), PatientInfoInputHPRActivity.class);
                    } else if (item.mRecordSet.getType().equals("Report")) {
                        intent.setClass(v.getContext(), InfoInputReportActivity.class);
                    } else {
                        intent.setClass(v.getContext(), InfoInputDataActivity.class);
                    }
                    // The extras carry the edit flag and the record's type, id and title.
                    intent.putExtra("editflag", true);
                    intent.putExtra("type", item.mRecordSet.getType());
                    intent.putExtra("item_id", item.id);
                    intent.putExtra("title", item.mRecordSet.getTitle());
                    // The intent is not started here; the listener receives it and decides how to
                    // launch it.
                    mOnChangeListener.toEdit(intent);
                }
            });
        }

    }

    private void showDelDlg(final RecordDataItem item) {
        BaseDialog.showCommonDialog(getContext(), R.string.presentation, R.string.sure_delete, null, true,
                R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The listener is told the position and view before the delete request is
                        // issued.
                        mOnChangeListener.getPosition(mPosition, mChangeView);
                        // Reports are deleted through a new ReportInfo carrying only the record
                        // set's id. Every other type passes its RecordSet to requestDeleteRecord.
                        if (item.mRecordSet.getType().equals("Report")) {
                            RecordSet rs = item.mRecordSet;
                            ReportInfo ri = new ReportInfo();
                            ri.setId(rs.getId());
                            PTEngine.singleton().getRecordMgr().requestReportDelete(ri);
                        } else {
                            PTEngine.singleton().getRecordMgr().requestDeleteRecord(item.mRecordSet);
                        }
                    }

                    // Cancel leaves the record and the listener untouched.
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Callbacks the host implements. toEdit receives the prepared edit intent. getPosition
     * receives the position and view given to setOnChangeListener once a delete is confirmed.
     */
    public interface OnChangeListener {
        void toEdit(Intent intent);
        void getPosition(int position, View view);
    }

}
