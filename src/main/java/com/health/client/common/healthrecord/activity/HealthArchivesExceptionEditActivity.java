/*
 * Lets the user edit the disease summary and problem summary of one abnormal-history ArchivesInfo
 * passed in the intent extra "data". onCreate inflates the layout, wires the title bar and finds
 * the two EditTexts, then fills them from the extra. This order matters because setInfo writes
 * into fields that initViews assigns. The save button copies both texts back into the same
 * ArchivesInfo and hands it to the manager. When the API_HEALTH_ARCHIVES_ABNORMAL_UPDATE reply is
 * OK, the screen opens the list activity and closes itself.
 */
package com.health.client.common.healthrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.archives.ArchivesInfo;

public class HealthArchivesExceptionEditActivity extends BaseActivity {
    private EditText mEtDiseaseSummaryValue;
    private EditText mEtProblemSummaryValue;
    /**
     * Filled by setInfo from the intent and changed in place by the save handler before it is
     * passed to the manager. It is null when the extra is absent.
     */
    private ArchivesInfo mArchivesInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_archives_exception_edit);
        initViews();
        setInfo();
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_exception);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        // setRightTool returns the right-hand view, which is cast to Button so its label can be
        // set to the save text.
        Button edit = (Button) titleBar
                .setRightTool(2);
        edit.setText(getString(R.string.str_title_bar_rbtn_save));
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {

            @Override
            public void onNext(View v) {
                // Both fields are read at click time, so any text typed since setInfo is saved,
                // including an empty string when a field was cleared.
                String diseaseSummary = mEtDiseaseSummaryValue.getText().toString();
                mArchivesInfo.setDiseaseSummary(diseaseSummary);
                String problemSummary = mEtProblemSummaryValue.getText().toString();
                mArchivesInfo.setProblemSummary(problemSummary);
                BaseEngine.singleton().getHealthArchivesMgr().updateHealthArchivesExceptionEdit(mArchivesInfo);
            }
        });

        // These lookups run before setInfo, which writes into both fields.
        mEtDiseaseSummaryValue = (EditText) findViewById(R.id.et_disease_summary_value);
        mEtProblemSummaryValue = (EditText) findViewById(R.id.et_problem_summary_value);
    }

    private void setInfo() {
        mArchivesInfo = (ArchivesInfo) getIntent().getSerializableExtra("data");
        if (mArchivesInfo != null) {
            String diseaseSummary = mArchivesInfo.getDiseaseSummary();
            if (!TextUtils.isEmpty(diseaseSummary)) {
                // Stored summaries mark line breaks with the token <![HM]>, and each one becomes a
                // newline for editing. For example, "a<![HM]>b" shows as two lines, a and b.
                diseaseSummary = diseaseSummary.replace("<![HM]>", "\n");
                mEtDiseaseSummaryValue.setText(diseaseSummary);
                // Places the cursor after the last character so typing continues the existing
                // text.
                mEtDiseaseSummaryValue.setSelection(diseaseSummary.length());
            } else {
                // A null or empty summary clears the field explicitly.
                mEtDiseaseSummaryValue.setText("");
            }
            String problemSummary = mArchivesInfo.getProblemSummary();
            if (!TextUtils.isEmpty(problemSummary)) {
                problemSummary = problemSummary.replace("<![HM]>", "\n");
                mEtProblemSummaryValue.setText(problemSummary);
                mEtProblemSummaryValue.setSelection(problemSummary.length());
            } else {
                mEtProblemSummaryValue.setText("");
            }
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver(CommonAPI.API_HEALTH_ARCHIVES_ABNORMAL_UPDATE,
                new BaseMsgLooper.OnMsgListener() {
                    @Override
                    public void onMsg(Message msg) {
                        // Error replies get no handling here; only a successful reply leaves the
                        // screen.
                        if (BaseActivity.isMsgOK(msg)) {
                            Log.d("HealthArchivesException", "修改成功");
                            Intent intent = new Intent(HealthArchivesExceptionEditActivity.this, HealthArchivesExceptionActivity.class);
                            // The list is opened with request code 10000, the value
                            // HealthArchivesExceptionActivity checks in onActivityResult. The
                            // editor finishes straight after, so Back does not return to it.
                            startActivityForResult(intent, 10000);
                            finish();


                        }
                    }
                });
    }
}
