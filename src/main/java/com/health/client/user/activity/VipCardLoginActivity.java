/*
 * Lets a user activate a VIP card by typing a card number and a password, trimming the number to 9
 * characters and the password to 6 as they are typed. Tapping the button runs active(), which
 * checks both fields, passes the password through ShaUtil.eccryptSHA1 and submits the card through
 * the VIP order manager. Results arrive as messages. A successful "/vip/card/activate" reply
 * closes LoginActivity and requests the user's info, and a later successful "/user/info/get" reply
 * sets RESULT_OK and closes this screen, so the screen finishes only once refreshed user info has
 * come back.
 */
package com.health.client.user.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.AppManager;
import com.health.client.common.utils.ShaUtil;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.Constant;
import com.health.user.domain.vip.VipCardInfo;

import java.security.NoSuchAlgorithmException;

public class VipCardLoginActivity extends BaseActivity implements View.OnClickListener {

	private Button mBtnActive;
    private EditText mEtCardNumberValue;
    private EditText mEtCardPwdValue;

    /**
     * Used only as the log tag when card submission fails.
     */
    private String TAG = VipCardLoginActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_card_login);
        initViews();
    }

    private void initViews() {
        // 标题栏处理
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_vip_card_active);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
			
			@Override
			public void onBack(View v) {
				VipCardLoginActivity.this.finish();
			}
		});

        mBtnActive = (Button) findViewById(R.id.btn_active);
        mEtCardNumberValue = (EditText) findViewById(R.id.et_card_number_value);
        mEtCardPwdValue = (EditText) findViewById(R.id.et_card_pwd_value);

        mBtnActive.setOnClickListener(this);

        // 限制输入的最大长度
        mEtCardNumberValue.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // The cursor is read after the edit, and any excess over 9 characters is cut from
                // just before the cursor, so the characters just typed are the ones dropped.
                // Example: typing a tenth character with the cursor at the end gives excess 1 and
                // delete(9, 10).
                editStart = mEtCardNumberValue.getSelectionStart();
                editEnd = mEtCardNumberValue.getSelectionEnd();
                if (s.length() > 9) {
                    int excess = s.length() - 9;
                    s.delete(editStart - excess, editEnd);
                    int tempSelection = editStart - excess;
                    // setText moves the cursor, so the saved position (start minus excess) is put
                    // back on the next line. setText also fires this watcher again, but the text
                    // is then at most 9 long and the branch is skipped.
                    mEtCardNumberValue.setText(s);
                    mEtCardNumberValue.setSelection(tempSelection);
                }
            }
        });

        // 限制输入的最大长度
        mEtCardPwdValue.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the card number watcher with a limit of 6: a seventh character
                // typed at the end gives excess 1 and removes it again.
                editStart = mEtCardPwdValue.getSelectionStart();
                editEnd = mEtCardPwdValue.getSelectionEnd();
                if (s.length() > 6) {
                    int excess = s.length() - 6;
                    s.delete(editStart - excess, editEnd);
                    int tempSelection = editStart - excess;
                    mEtCardPwdValue.setText(s);
                    mEtCardPwdValue.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * VIP激活
     */
    private void active() {
        // The empty checks run in order, so only one tip shows, and a missing number is reported
        // before a missing password.
        String number = mEtCardNumberValue.getText().toString();
        String pwd = mEtCardPwdValue.getText().toString();
        if(TextUtils.isEmpty(number)) {
            Constant.showTipInfo(this, R.string.str_vip_card_number_input);
        }
        else if (TextUtils.isEmpty(pwd)) {
            Constant.showTipInfo(this, R.string.str_vip_card_pwd_input);
        }
        else {
            // 加密
            VipCardInfo vipCardInfo = new VipCardInfo();
            try {
                // Only the transformed password goes into VipCardInfo, never the text from the
                // field. If the algorithm is unavailable, the catch shows the failure tip and
                // nothing is submitted.
                String pwdSign = ShaUtil.eccryptSHA1(pwd);
                vipCardInfo.setCardId(number);
                vipCardInfo.setPwd(pwdSign);
                // The reply arrives later on the "/vip/card/activate" receiver registered in
                // onRegisterMsgReceiver.
                PTEngine.singleton().getVipOrderMgr().commitVipActivate(vipCardInfo);
            } catch (NoSuchAlgorithmException e) {
                Constant.showTipInfo(this, R.string.str_active_fail);
                Log.e(TAG, "" + e);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_active:
                active();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onRegisterMsgReceiver() {
        // VIP激活消息处理
        registerMsgReceiver("/vip/card/activate", new BaseMsgLooper.OnMsgListener() {
            
            @Override
            public void onMsg(Message msg) {
                // error_code is null when absent. Only the E00010 value gets its own tip, and
                // every other error shows the generic failure text.
                String errorCode = msg.getData().getString("error_code", null);
                if (isMsgOK(msg)) {
                	// Closes LoginActivity if it is still open, then requests user info. This
                	// screen stays open until the "/user/info/get" reply arrives.
                	AppManager.getInstance().finishActivity(LoginActivity.class);
                	PTEngine.singleton().getUserMgr().getUserInfo();//拉取用户基本信息
	            	Constant.showTipInfo(VipCardLoginActivity.this, R.string.str_active_success);
                }
                else if (isMsgError(msg)) {
                    if ("E00010".equals(errorCode)) {
                        Constant.showTipInfo(VipCardLoginActivity.this, R.string.str_have_used_fail);
                    }
                    else {
                        Constant.showTipInfo(VipCardLoginActivity.this, R.string.str_active_fail);
                    }
                }
            }
        });
        
        // 响应信息拉取处理
        registerMsgReceiver("/user/info/get", new BaseMsgLooper.OnMsgListener() {
            
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // The receiver does not check what triggered the request, so any successful
                    // user-info message seen while it is registered finishes this screen.
                    VipCardLoginActivity.this.setResult(RESULT_OK);
                    VipCardLoginActivity.this.finish();
                }
            }
        });
    }
}
