/*
 * Collects feedback text and sends it from the title bar's right button. A wait dialog covers the
 * request, and the "/system/feedback/add" reply closes it and leaves the screen on success.
 */
package com.health.client.user.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.Constant;

public class FeedbackActivity extends BaseActivity {

    private EditText mFeedEt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        initViews();
    }

    private void initViews() {
        // title bar 
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_feedback);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                back();
            }
        });
        // next
        Button rightBtn = (Button) titleBar.setRightTool(2);
        rightBtn.setText(R.string.str_send);
        titleBar.setOnNextListener(new TitleBar.OnNextListener() {
			@Override
			public void onNext(View v) {
				// mFeedEt is assigned after the listener is set, so a click before then finds null
				// and gets the empty-content tip.
				String feedbackContent = null;
				if (mFeedEt != null) {
					feedbackContent = mFeedEt.getText().toString().toString();
				}
				// Empty input shows a tip and sends nothing; text of spaces only is still sent.
				if (TextUtils.isEmpty(feedbackContent)) {
					Constant.showTipInfo(FeedbackActivity.this, R.string.str_feedback_content_empty_tip);
					return;
				}
				PTEngine.singleton().getCommonMgr().requestAddFeedBack(mFeedEt.getText().toString());
				// The dialog opened here is hidden by the "/system/feedback/add" receiver.
				showWaitDialog();
			}
		});
        mFeedEt = (EditText) findViewById(R.id.et_feedback);
    }

    private void back(){
        finish();
    }

	@Override
	public void onRegisterMsgReceiver() {
		registerMsgReceiver("/system/feedback/add", new BaseMsgLooper.OnMsgListener(){
			@Override
			public void onMsg(Message msg) {
				hideWaitDialog();
				// On a non-OK reply only the dialog closes, so the typed text stays for another
				// try.
				if (isMsgOK(msg)) {
					Constant.showTipInfo(FeedbackActivity.this, R.string.str_feedback_succeed);
					finish();
				}
			}
		});
	}
}
