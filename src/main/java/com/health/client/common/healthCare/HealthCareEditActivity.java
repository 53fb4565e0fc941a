/*
 * Lets the user edit the text content of one health-care menu node and save it back through the
 * anti-aging manager. The node (HealthCareTree) and the care id come in the launching Intent.
 * onCreate fills the EditText with the node's current content, and a TextWatcher marks the form as
 * changed. Save sends an update request but leaves the screen open. The activity closes only when
 * the update message reports success, returning RESULT_OK. Back, from the title bar or the
 * hardware key, asks for confirmation once the text has changed.
 */
package com.health.client.common.healthCare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.antiAging.HealthCareInfo;
import com.health.core.domain.antiAging.HealthCareItem;
import com.health.core.domain.antiAging.HealthCareTree;
import com.health.core.domain.common.BaseCategory;
import com.health.core.domain.common.ListParam;

import java.util.ArrayList;
import java.util.List;

public class HealthCareEditActivity extends BaseActivity {

	private EditText mEtValue;

	private ListParam<HealthCareInfo> mListParam = new ListParam<HealthCareInfo>();

	private List<HealthCareInfo> mHealthCareInfoList = new ArrayList<HealthCareInfo>();

	BaseCategory<HealthCareInfo> info = new BaseCategory<HealthCareInfo>();

	/**
	 * Set by the TextWatcher on any text change and never cleared. Both back paths read it to
	 * choose between a confirmation dialog and an immediate finish.
	 */
	private boolean infoChange = false;

	private boolean isTitleOne = false;

	HealthCareTree itemInfo;

	private String careId = "";

	private String type = "";

	private String categoryId = "";

	private String title = "";
	private long id;

	/**
	 * Shared by both back paths: only the positive button finishes the activity, and the negative
	 * one just dismisses the dialog so editing continues.
	 */
	private DialogInterface.OnClickListener listenerBack = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_care_edit);
		initViews();
		initData();

		if (isTitleOne)
			PerformInputAfter.start(mEtValue);
	}

	private void initViews() {

		Intent intent = getIntent();

		// Holds the node being edited. The save handler reads its id as the menu id, so saving
		// depends on this extra being present.
		itemInfo = (HealthCareTree) intent.getSerializableExtra("subInfo");

		String itemInfoTitle = intent.getStringExtra("itemInfo_title");

		careId = intent.getStringExtra("careId");

		TitleBar titleBar = (TitleBar) this.findViewById(R.id.title_bar);
		titleBar.setTitle(itemInfoTitle);
		titleBar.setLeftTool(1);
		titleBar.setOnBackListener(new TitleBar.OnBackListener() {
			@Override
			public void onBack(View v) {
				if (infoChange) {
					showConfirmDialog(HealthCareEditActivity.this, getResources()
							.getString(R.string.abandon), listenerBack, getResources()
							.getString(R.string.continue_edit));
				} else {
					finish();
				}
			}
		});

		mEtValue = (EditText) findViewById(R.id.et_value);

		mEtValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				infoChange = true;
			}
		});

		// Right tool 2 of the title bar is cast to Button, and the label and click handler below
		// rely on that.
		Button saveButton = (Button) titleBar.setRightTool(2);
		saveButton.setText(this.getString(R.string.str_title_bar_rbtn_save));
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				HealthCareItem careItem = new com.health.core.domain.antiAging.HealthCareItem();

				// Surrounding whitespace is trimmed, so input of only spaces is saved as an empty
				// string.
				String content = mEtValue.getText().toString().trim();

				careItem.setCareId(careId);
				careItem.setContent(content);
				careItem.setMenuId(itemInfo.getId());

				// The reply arrives later as a message handled in onRegisterMsgReceiver, which
				// finishes the activity on success.
				BaseEngine.singleton().getAntiAgeMgr().updateAntiAgingProgramHealthCare(careItem);
				// RESULT_OK is already set here, so leaving through back after pressing save still
				// reports OK to the caller.
				setResult(RESULT_OK);
			}
		});

	}

	private void initData() {

		if (itemInfo != null) {
			com.health.core.domain.antiAging.HealthCareItem healthCareItem = itemInfo.getItemInfo();

			if (null != healthCareItem) {
				String content = healthCareItem.getContent();
				
				mEtValue.setText(content);
				// Places the cursor after the last character of the loaded text.
				mEtValue.setSelection(mEtValue.getText().toString().length());
			}
		}
	}

	@Override
	public void onRegisterMsgReceiver() {

		registerMsgReceiver(CommonAPI.API_ANTI_AGING_PLAN_HEALTH_CARE_UPDATE,
				new BaseMsgLooper.OnMsgListener() {
					@Override
					public void onMsg(Message msg) {
						// On success the original launch Intent is handed back as the result data
						// before closing.
						if (isMsgOK(msg)) {
							Intent intent = getIntent();
							setResult(RESULT_OK, intent);
							finish();
						} else if (isMsgError(msg)) {
							BaseConstant.showError(HealthCareEditActivity.this, msg);
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacting only to the first ACTION_DOWN, with repeat count 0, means a held back key opens
		// at most one dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			if (infoChange) {
				showConfirmDialog(HealthCareEditActivity.this, getResources().getString(
						R.string.abandon), listenerBack, getResources().getString(
						R.string.continue_edit));
			} else {
				finish();
			}
		}

		// Returning true for every key code consumes all key-down events, so none reaches the
		// default Activity handling.
		return true;
	}

	/**
	 * The string passed as cancle labels the positive (discard) button, and confirm labels the
	 * negative (keep editing) button. Both buttons share one listener, which tells them apart by
	 * the which argument.
	 */
	private void showConfirmDialog(Context context, String cancle, DialogInterface.OnClickListener listenerBack,
			String confirm) {
		AlertDialog backdialog = new AlertDialog.Builder(context).create();
		backdialog.setMessage("\r\n内容已更改,是否放弃编辑\r\n");
		backdialog.setButton(AlertDialog.BUTTON_NEGATIVE, confirm, listenerBack);
		backdialog.setButton(AlertDialog.BUTTON_POSITIVE, cancle, listenerBack);
		backdialog.show();
	}
}
