/*
 * Changes the account phone number. The user types an 11-character number and a 4-character code,
 * requests a code, which starts a 60-second countdown on the get-code button, and then submits.
 * Text watchers cap each field and switch the two buttons between enabled and greyed states. The
 * countdown handler and the number watcher share the get-code button's tag as a "countdown
 * running" flag. On success the user info is fetched again, and the screen closes when that fetch
 * answers.
 */
package com.health.client.user.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.Constant;
import com.health.core.domain.common.BaseRes;
import com.health.core.domain.system.PhoneParam;
import com.health.core.domain.user.UserInfo;

public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in initViews and used by the message receivers to show tips.
     */
    private  Context mContext;
    private EditText mNumber;
    private EditText mCode;
    private TextView mChangePhone;
    private TextView mGetCode;
    private TextView mTVCurrentPhone;
    private TextView mTVChoseCountryNum;
    private TextView mTVChoseCountryName;
    private LinearLayout mRlChoseCountry;



    /**
     * Drives the countdown: arg1 holds the seconds left, and each message re-posts itself with
     * arg1 minus 1 after one second.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // At 0 the countdown ends: the label is restored and the tag is cleared. The button is
            // re-enabled only if the number field is non-empty, not only at exactly 11 characters.
            if (msg.arg1 == 0) {
                if (!TextUtils.isEmpty(mNumber.getText().toString())) {
                    mGetCode.setBackgroundResource(R.drawable.login_pink_bg);
                    mGetCode.setClickable(true);
                } else {
                    mGetCode.setBackgroundResource(R.drawable.login_gray_bg);
                    mGetCode.setClickable(false);
                }
                mGetCode.setText(R.string.str_check_code);
                mGetCode.setTag(null);
            } else {
                // For example, the click posts 60 after 1 s, which shows "60s" and posts 59; value
                // 0 arrives about 61 s after the click.
                mGetCode.setText(msg.arg1 + "s");
                Message m = Message.obtain();
                m.arg1 = msg.arg1 - 1;
                mHandler.sendMessageDelayed(m, 1000);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updatephone);
        initViews();
    }


    public  void  initViews(){

        mRlChoseCountry = (LinearLayout) findViewById(R.id.rl_chose_country);
        mRlChoseCountry.setOnClickListener(this);
        mTVChoseCountryNum = (TextView) findViewById(R.id.tv_chose_country_num);
        mTVChoseCountryName = (TextView) findViewById(R.id.tv_chose_country_name);

        // The country defaults to China, and its code label later supplies the zone code for both
        // requests.
        mTVChoseCountryName.setText(getString(R.string.china));
        mTVChoseCountryNum.setText(R.string.country_code_china);

        mContext = this;
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.change_phone);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
               finish();
            }
        });

        mTVCurrentPhone = (TextView) findViewById(R.id.curphone);
        mNumber = (EditText) findViewById(R.id.et_number);
        mGetCode = (TextView) findViewById(R.id.btn_getcode);
        mGetCode.setOnClickListener(this);
        mCode = (EditText) findViewById(R.id.et_code);
        mChangePhone = (TextView) findViewById(R.id.btn_changephone);
        mChangePhone.setOnClickListener(this);
        UserInfo info = BaseEngine.singleton().getBaseConfig().getPatientInfo();
        // Reads the stored patient info without a null check, so that info must be present before
        // this screen opens.
        mTVCurrentPhone.setText(getResources().getText(R.string.you_curnumber) + info.getPhone());
        mNumber.addTextChangedListener(new TextWatcher() {
            private int editStart;  //光标的开始位置
            private int editEnd;    //光标的结束位置
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // When text passes 11 characters, the excess is removed just before the cursor.
                // For example, typing a 12th character at the end gives start 12 and excess 1, so
                // delete(11, 12) drops it and the cursor goes back to 11.
                editStart = mNumber.getSelectionStart();
                editEnd = mNumber.getSelectionEnd();
                // 限制用户只能输入11个字符
                if (editable.length() > 11) {
                    //新输入的字符超过限制长度11时，删除新输入的字符
                    int excess = editable.length() - 11;
                    editable.delete(editStart - excess, editEnd);
                    int tempSelection = editStart - excess;
                    // setText runs this watcher again; by then the length is exactly 11, so no
                    // further deletion happens.
                    mNumber.setText(editable);
                    //将光标重新定位到原位置，否则光标会定位到最后
                    mNumber.setSelection(tempSelection);
                }
                // Any length other than 11 greys out both buttons.
                if (editable.length() != 11) {
                    mGetCode.setBackgroundResource(R.drawable.login_gray_bg);
                    mGetCode.setClickable(false);
                    mChangePhone.setBackgroundResource(R.drawable.login_gray_bg);
                    mChangePhone.setClickable(false);
                } else if (mGetCode.getTag() == null) {
                    mGetCode.setBackgroundResource(R.drawable.login_pink_bg);
                    mGetCode.setClickable(true);
                }
            }
        });

        mCode.addTextChangedListener(new TextWatcher() {
            private int editStart;  //光标的开始位置
            private int editEnd;    //光标的结束位置
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Uses the same cursor-based trimming as the number field, with a limit of 4
                // characters.
                editStart = mCode.getSelectionStart();
                editEnd = mCode.getSelectionEnd();
                // 限制用户只能输入4个字符
                if (editable.length() > 4) {
                    //新输入的字符超过限制长度4时，删除新输入的字符
                    int excess = editable.length() - 4;
                    editable.delete(editStart - excess, editEnd);
                    int tempSelection = editStart - excess;
                    mCode.setText(editable);
                    //将光标重新定位到原位置，否则光标会定位到最后
                    mCode.setSelection(tempSelection);
                }
                // The change button depends only on the code length here, so a 4-character code
                // enables it even when the number is not 11 characters; submission checks the
                // number again.
                if (editable.length()!= 4) {
                    mChangePhone.setBackgroundResource(R.drawable.login_gray_bg);
                    mChangePhone.setClickable(false);
                } else {
                    mChangePhone.setBackgroundResource(R.drawable.login_pink_bg);
                    mChangePhone.setClickable(true);
                }
            }
        });
    }

    /**
     * Passes the zone code and number to the user manager's check call.
     */
    public void getCheckPhone(String zoneCode, String number){
        PTEngine.singleton().getUserMgr().check(zoneCode, number);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getcode:
                // The zone code is read from the label text set in initViews.
                String zoneCode = mTVChoseCountryNum.getText().toString().trim();
                Message msg = Message.obtain();
                // The countdown and the disabled state start before the request is sent, whatever
                // the request's outcome.
                msg.arg1 = 60;
                mHandler.sendMessageDelayed(msg, 1000);
                mGetCode.setBackgroundResource(R.drawable.login_gray_bg);
                mGetCode.setClickable(false);
                // A non-null tag tells the number watcher not to re-enable the button until the
                // handler clears it at 0.
                mGetCode.setTag(1);
                String phone = mNumber.getText().toString();
                getCheckPhone(zoneCode,phone);
                break;
            case R.id.btn_changephone:
                // The wait dialog stays up until an error reply or the follow-up user info reply
                // hides it; an invalid number hides it at once.
                showWaitDialog();
                PhoneParam phoneParam = new PhoneParam();
                String phoneNum = mNumber.getText().toString().trim();
                if(!Utils.isVaildPhonum(phoneNum)) {
                    Constant.showTipInfo(this,R.string.str_invalid_phone);
                    hideWaitDialog();
                    break;
                }
                // The UID is sent as a string.
                phoneParam.setUid(""+PTEngine.singleton().getConfig().getUID());
                phoneParam.setPhone(phoneNum);
                // Unlike the phone and zone code, the code is sent untrimmed.
                phoneParam.setCode(mCode.getText().toString());
                phoneParam.setZoneCode(mTVChoseCountryNum.getText().toString().trim());
                PTEngine.singleton().getUserMgr().changePhone(phoneParam);
                break;
        }
    }

    @Override
    public void  onRegisterMsgReceiver() {
        registerMsgReceiver("/user/phone/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // A successful change only triggers a user info refresh; the success tip and
                    // closing wait for that reply.
                    PTEngine.singleton().getUserMgr().getUserInfo();

                } else if (isMsgError(msg)){
                    hideWaitDialog();
                    BaseRes res = (BaseRes) msg.obj;
                    String errorid = res.getStatus();
                    // Known status codes map to specific tips, and any other status falls back to
                    // the generic change-failed tip.
                    if ("E34003".equals(errorid)) {
                        Constant.showTipInfo(mContext,R.string.phone_used);
                    } else if("EC000".equals(errorid)) {
                        Constant.showTipInfo(mContext,R.string.connect_fail);
                    } else if ("E34001".equals(errorid)){
                        Constant.showTipInfo(mContext,R.string.checkcode_fail);
                    } else if ("E34002".equals(errorid)) {
                        Constant.showTipInfo(mContext, R.string.checkcode_overdue);
                    } else {
                        Constant.showTipInfo(mContext,R.string.change_fail);
                    }
                }
            }
        });

        // Any reply on this path, OK or not, hides the wait dialog, shows the success tip and
        // closes the screen.
        registerMsgReceiver("/user/info/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                Constant.showTipInfo(mContext,R.string.change_success);
                finish();
            }
        });

    }
}
