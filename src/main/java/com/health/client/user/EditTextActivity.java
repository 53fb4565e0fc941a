/*
 * Lets the user edit one profile text, chosen by the integer "type" extra (0, 1 or 2) and
 * prefilled from the "data" extra. Saving checks that the text is non-empty and within that type's
 * length cap, sends it through the user manager in the argument slot that type selects, and shows
 * a wait dialog. The screen closes only when the "/user/info/update" message arrives reporting
 * success. Going back asks for confirmation if the text was changed and is non-empty.
 */
package com.health.client.user;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.Constant;

public class EditTextActivity extends BaseActivity{
	/**
	 * Character caps for types 0, 1 and 2 respectively.
	 */
	private static final int MAX_NAME_COUNT = 20;
	private static final int MAX_SIGN_COUNT = 60;
	private static final int MAX_LOC_COUNT = 50;
	/**
	 * With any value other than 0, 1 or 2, including the default of -1, no title is set, no cap
	 * applies and no update is sent.
	 */
	private int mType;
	private EditText mInputEt;
	/**
	 * The starting text, which back() compares with the current input to detect changes.
	 */
	private String mOriText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mType = getIntent().getIntExtra("type", -1);
		mOriText = getIntent().getStringExtra("data");
		
		setContentView(R.layout.edit_info);
		initViews();
	}
	
	private void initViews() {
		TitleBar tb = (TitleBar)findViewById(R.id.title_bar);
		if (mType == 0) {
			tb.setTitle(R.string.str_screenname);
		} else if (mType == 1) {
			tb.setTitle(R.string.str_sign);
		} else if (mType == 2) {
			tb.setTitle(R.string.str_location);
		}
		
		tb.setLeftTool(1);
		tb.setOnBackListener(new TitleBar.OnBackListener() {
			@Override
			public void onBack(View v) {
				back();
			}
		});
		
		Button btn = (Button) tb.setRightTool(2);
		btn.setText(R.string.str_title_bar_rbtn_save);
		
		tb.setOnNextListener(new TitleBar.OnNextListener() {
			@Override
			public void onNext(View v) {
				//用于上传或显示的数据
				String text = null;
				if (mInputEt != null) {
					text = mInputEt.getText().toString().toString();
				}
				if (TextUtils.isEmpty(text)) {
					Constant.showTipInfo(EditTextActivity.this, R.string.str_input_empty);
					return;
				}
				
				// For example, a 21-character text with type 0 exceeds the cap of 20 and is
				// rejected with a message formatted with 20.
				int length = text.length();
				if (mType == 0) {
					if (length > MAX_NAME_COUNT) {
						String contentStr = getResources().getString(R.string.str_person_info_too_long, MAX_NAME_COUNT);
						Constant.showTipInfo(EditTextActivity.this, contentStr);
						return;
					}
				} else if (mType == 1) {
					if (length > MAX_SIGN_COUNT) {
						String contentStr = getResources().getString(R.string.str_person_info_too_long, MAX_SIGN_COUNT);
						Constant.showTipInfo(EditTextActivity.this, contentStr);
						return;
					}
				} else if (mType == 2) {
					if (length > MAX_LOC_COUNT) {
						String contentStr = getResources().getString(R.string.str_person_info_too_long, MAX_LOC_COUNT);
						Constant.showTipInfo(EditTextActivity.this, contentStr);
						return;
					}
				}
				
				// Each type fills a different argument of updateUserInfo; the others are passed as
				// null or 0.
				if (mType == 0) {
					PTEngine.singleton().getUserMgr().updateUserInfo(text, 0, null, null, null);
				} else if (mType == 1) {
					PTEngine.singleton().getUserMgr().updateUserInfo(null, 0, text, null, null);
				} else if (mType == 2) {
					PTEngine.singleton().getUserMgr().updateUserInfo(null, 0, null, null, text);
				}
				
				showWaitDialog();
			}
		});
		
		mInputEt = (EditText)findViewById(R.id.et_input);
		// Places the cursor after the prefilled text.
		if (!TextUtils.isEmpty(mOriText)) {
			mInputEt.setText(mOriText);
			mInputEt.setSelection(mOriText.length());
		}
	}
	
	private void back() {
		String text = null;
		if (mInputEt != null) {
			text = mInputEt.getText().toString().toString();
		}
		// Empty or unchanged text closes at once, so clearing the whole field also leaves without
		// a prompt.
		if (!TextUtils.isEmpty(text) 
				&& !text.equals(mOriText)) {
			showBackPrompt();
			return;
		} else {
			hideSoftKeyBoard(mInputEt);
			finish();
		}
	}
	
	@Override
	public void onRegisterMsgReceiver() {
		registerMsgReceiver("/user/info/update", new BaseMsgLooper.OnMsgListener() {
			@Override
			public void onMsg(Message msg) {
				// A failed update leaves the screen open for another try.
				if (isMsgOK(msg)) {
					Constant.showTipInfo(EditTextActivity.this, R.string.change_success);
					hideSoftKeyBoard(mInputEt);
					finish();
				}
			}
		});
	}
	
	private void showBackPrompt() {
		// Confirming discards the edit and closes; cancelling keeps the user editing.
		BaseDialog.showCommonDialog(this,
							  R.string.presentation,
							  R.string.str_abandon_modify,
							  null,
							  true,
							  R.string.confirm,
							  R.string.cancel,
							  new BaseDialog.OnDlgClickListener() {
									@Override
									public void onPositiveClick() {
										hideSoftKeyBoard(mInputEt);
										finish();
									}
									
									@Override
									public void onNegativeClick() {
									}
								});
	}
	
	private void hideSoftKeyBoard(EditText edit) {
		if(edit != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Uses the window token of the input field to hide the keyboard before finishing.
			imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
