/*
 * Shows a two-button dialog that a touch outside cannot dismiss. Both buttons close it, and the
 * exit button then calls AppManager.AppExit.
 */
package com.health.client.user.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.health.client.common.utils.AppManager;
import com.health.client.user.R;

/**
 * 必填健康问卷页的返回确认框: 继续填写, 或退出应用(问卷不能跳过, 下次启动仍需先填写)
 */
public class QuestionBackDialog extends Dialog implements View.OnClickListener {

    public QuestionBackDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_question_back);
        // Only outside touches are blocked; the back key can still cancel the dialog unless the
        // caller also turns cancelling off.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.btn_question_continue).setOnClickListener(this);
        findViewById(R.id.btn_question_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismiss runs first for both buttons, so the dialog is already closed before the app
        // exits.
        dismiss();
        if (v.getId() == R.id.btn_question_exit) {
            AppManager.getInstance().AppExit();
        }
    }
}
