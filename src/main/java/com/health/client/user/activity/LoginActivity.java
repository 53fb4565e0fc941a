/*
 * Handles login by phone number and check code. The user picks a dialing zone, types a phone
 * number of up to 11 characters and asks for a code, which starts a 60-second countdown on the
 * code button. The user then types a code of up to 4 characters and submits it. Two text watchers
 * cap both fields and switch the code and login buttons between a pink clickable look and a gray
 * disabled one. The login reply, on "/account/login", requests the user info, and that reply,
 * matched by request id, opens a web page, the main screen or a VIP screen.
 */
package com.health.client.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.CountryListActivity;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.Utils;
import com.health.client.user.R;
import com.health.client.user.WebActivity;
import com.health.client.user.engine.Config;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.engine.UserMgr;
import com.health.client.user.utils.Constant;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.user.UserInfo;
import com.health.user.domain.vip.VipOptionInfo;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText mETPhone;
    private EditText mETCode;
    private TextView mTVCode;
    /**
     * Id returned by getUserInfo(). The "/user/info/get" receiver ignores any reply whose
     * "requestId" extra differs, so only the reply to this screen's request can trigger
     * navigation.
     */
    protected int mRequestId;
    private TextView mTVLogin;

    private int mPushPlatform = 0;
    private String token;

    private TextView mTvLaw;
    /**
     * Set true when navigation should keep this activity under the next screen (the web page
     * opened for a result, or a VIP screen). While it stays false after a jump, the activity
     * finishes itself.
     */
    private boolean canBank = false;
    private boolean becomeVip = false;
    private boolean canGetUserInfo = true;
    private boolean canVipJump = false;
    /**
     * Time of the last back press that only showed the exit tip. A second press within 2000 ms of
     * it quits.
     */
    private long mExitTime;
    private TextView mTVChoseCountryName;
    private TextView mTVChoseCountryNum;
    private LinearLayout mRlChoseCountry;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Presses at 10000 and 11500 ms quit the app. Presses at 10000 and 12500 ms only show
            // the tip again and reset the time to 12500.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Constant.showTipInfo(LoginActivity.this, R.string.exit_app);
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                // Runs after finish(), so the whole process ends, not just this screen.
                System.exit(0);
            }
            ret = true;
        } else
            ret = super.onKeyDown(keyCode, event);
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();
        aSyncResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued messages stops the countdown, which re-posts itself each second, from
        // touching this screen's views after it is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    private void initViews() {
        mRlChoseCountry = (LinearLayout) findViewById(R.id.rl_chose_country);
        mRlChoseCountry.setOnClickListener(this);
        mTVChoseCountryNum = (TextView) findViewById(R.id.tv_chose_country_num);
        mTVChoseCountryName = (TextView) findViewById(R.id.tv_chose_country_name);
        String countryName = null;
        String countryNum = null;
        // Each CountryCodes entry is split on commas. Field 0 is the dialing number, field 1 is
        // compared with the device locale's country code and field 2 is the display name. If no
        // entry matches, both values stay null.
        String[] codeArray = getResources().getStringArray(R.array.CountryCodes);
        String countryCode = getResources().getConfiguration().locale.getCountry();
        for (int i = 0; i < codeArray.length; i++) {
            String[] country = codeArray[i].split(",");
            if (country[1].trim().equals(countryCode.trim())) {
                countryNum = country[0];
                countryName = country[2];
                break;
            }
        }
        mTVChoseCountryName.setText(countryName);
        mTVChoseCountryNum.setText("+" + countryNum);

        mETPhone = (EditText) findViewById(R.id.user_edittext);
        mTVCode = (TextView) findViewById(R.id.click_identifying_code_Tv);
        mTVCode.setOnClickListener(this);
        mETCode = (EditText) findViewById(R.id.identifying_code_edittext);
        mETCode.setOnClickListener(this);
        mTVLogin = (TextView) findViewById(R.id.loginTv);
        mTVLogin.setOnClickListener(this);
        mTvLaw = (TextView) findViewById(R.id.click_law_Tv);
        mTvLaw.setOnClickListener(this);

        mETPhone.addTextChangedListener(new TextWatcher() {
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
                // Over-long input, such as a paste, is cut just before the cursor. For 13
                // characters with the cursor at 13, excess is 2, so positions 11 to 13 are
                // deleted, 11 characters remain and the cursor moves to 11.
                editStart = mETPhone.getSelectionStart();
                editEnd = mETPhone.getSelectionEnd();
                if (s.length() > 11) {
                    int excess = s.length() - 11;
                    s.delete(editStart - excess, editEnd);
                    int tempSelection = editStart - excess;
                    // setText runs this watcher again, but the text now has 11 characters, so the
                    // trim branch is skipped.
                    mETPhone.setText(s);
                    mETPhone.setSelection(tempSelection);
                }
                // Any length other than 11 disables the code button. The login button still
                // follows only the code field, so onClick checks the phone again before logging
                // in.
                if (s.length() != 11) {
                    mTVCode.setBackgroundResource(R.drawable.login_gray_bg);
                    mTVCode.setClickable(false);
                    mTVLogin.setBackgroundResource(R.drawable.login_gray_bg);
                    mTVLogin.setClickable(false);

                    if (mETCode.length() == 4) {
                        mTVLogin.setBackgroundResource(R.drawable.login_pink_bg);
                        mTVLogin.setClickable(true);
                    } else {
                        mTVLogin.setBackgroundResource(R.drawable.login_gray_bg);
                        mTVLogin.setClickable(false);
                    }

                } else {
                    // A non-null tag means a countdown is running. It is set in onClick and
                    // cleared when the countdown reaches zero, so typing the eleventh digit cannot
                    // re-enable the button mid-countdown.
                    if (mTVCode.getTag() == null) {
                        mTVCode.setBackgroundResource(R.drawable.login_pink_bg);
                        mTVCode.setClickable(true);
                    }
                }
            }
        });

        mETCode.addTextChangedListener(new TextWatcher() {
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
                editStart = mETCode.getSelectionStart();
                editEnd = mETCode.getSelectionEnd();
                // Same cut-before-cursor trimming as the phone field, with a limit of 4. For
                // example, 5 characters with the cursor at 5 delete position 4 to 5.
                if (s.length() > 4) {
                    int excess = s.length() - 4;
                    s.delete(editStart - excess, editEnd);
                    int tempSelection = editStart - excess;
                    mETCode.setText(s);
                    mETCode.setSelection(tempSelection);
                }
                // Login becomes clickable only at exactly 4 characters, whatever the phone field
                // holds.
                if (s.length() != 4) {
                    mTVLogin.setBackgroundResource(R.drawable.login_gray_bg);
                    mTVLogin.setClickable(false);
                } else {
                    mTVLogin.setBackgroundResource(R.drawable.login_pink_bg);
                    mTVLogin.setClickable(true);

                }
            }
        });

    }

    /**
     * The wait dialog stays up until a reply handler hides it. An error hides it at once. A
     * successful login keeps it until the user-info reply arrives.
     */
    private void loginClick(String zoneCode, String phone, String checkCode) {
        showWaitDialog();
        PTEngine.singleton().getUserMgr().login(zoneCode, phone, checkCode);
    }

    @Override
    public void onRegisterMsgReceiver() {
        // A successful login does not navigate yet. It stores the id of the user-info request, and
        // the "/user/info/get" handler decides where to go.
        registerMsgReceiver("/account/login", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(android.os.Message msg) {
                String errorCode = msg.getData().getString("error_code", null);
                if (isMsgOK(msg)) {
                    UserMgr mgr = PTEngine.singleton().getUserMgr();
                    mRequestId = mgr.getUserInfo();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    // doAuth() runs when the error carries either of the two listed codes or
                    // carries no code at all. Any other code only shows the error.
                    if (errorCode != null) {
                        if (errorCode.equals("E00005") || errorCode.equals("E00012")) {
                            BaseEngine.singleton().doAuth();
                        }
                    } else {
                        BaseEngine.singleton().doAuth();
                    }
                    Constant.showError(LoginActivity.this, msg);
                }
            }
        });

        registerMsgReceiver("/user/info/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(android.os.Message msg) {
                // Hidden for every user-info reply, including ones with another request id that
                // are otherwise ignored.
                hideWaitDialog();
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == mRequestId) {
                    if (isMsgOK(msg)) {
                        UserMgr mgr = PTEngine.singleton().getUserMgr();
                        mgr.updatePushClient(LoginActivity.this);
                        Intent intent = new Intent();
                        BaseConfig baseConfig = BaseEngine.singleton().getBaseConfig();
                        Config config = PTEngine.singleton().getConfig();
                        UserInfo info = baseConfig.getPatientInfo();
                        PTEngine.singleton().getUserMgr().requestIMToken();

                        // With no patient info, nothing navigates and this screen stays open.
                        // canGetUserInfo is still cleared below.
                        if (info != null) {
                            aSyncResources();

                            // A VIP grade above 0 with fillFlag not equal to 1 opens the web page
                            // for a result with code 206 and keeps this screen. A grade above 0
                            // with fillFlag equal to 1 opens the main screen and finishes this
                            // one. A missing VIP info or a grade of 0 or less opens
                            // BecomeOfficialVipActivity and keeps this screen.
                            if (null != info.getVipInfo() && info.getVipInfo().getGradeId() > 0) {
                                if (info.getFillFlag() != 1) {

                                    canBank = true;
                                    config.setCanLogin(false);
                                    intent.setClass(LoginActivity.this, WebActivity.class);
                                    String token = BaseEngine.singleton().getBaseConfig().getToken();
                                    // The session token and appType=2 are passed to the page as
                                    // query parameters.
                                    String url = Constant.HEALTH_PAGE_URL + "?eslupnek=" + token + "&appType=2";
                                    intent.putExtra("web_url", url);
                                    intent.putExtra("type", 1);
                                    intent.putExtra("web_type", 2);
                                    startActivityForResult(intent, 206);
                                } else {
                                    canBank = false;
                                    config.setCanLogin(true);
                                    intent.setClass(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                intent.setClass(LoginActivity.this, BecomeOfficialVipActivity.class);
                                startActivity(intent);
                                canBank = true;
                            }

                            if (!canBank) {
                                finish();
                            }
                        }
                        canGetUserInfo = false;
                    } else {
                        Constant.showError(LoginActivity.this, msg);
                    }
                }
            }
        });

        registerMsgReceiver("/vip/experience/info/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(android.os.Message msg) {
                // Acts only while canVipJump is set, and clears it first, so one reply causes at
                // most one jump.
                if (canVipJump) {
                    canVipJump = false;
                    if (isMsgOK(msg)) {
                        BaseConfig config = BaseEngine.singleton().getBaseConfig();
                        UserInfo info = config.getPatientInfo();
                        PTEngine.singleton().getConfig().setCanLogin(false);
                        Intent intent = new Intent();
                        // An empty referrer leads to FirstLoginActivity. Otherwise the option
                        // duration picks the screen: 0 gives BecomeOfficialVipActivity and any
                        // other value gives WelcomeActivity.
                        if (TextUtils.isEmpty(info.getReferrer())) {
                            canBank = true;
                            intent.setClass(LoginActivity.this, FirstLoginActivity.class);
                            startActivity(intent);
                        } else {
                            InfoRes<VipOptionInfo> res = (InfoRes<VipOptionInfo>) msg.obj;
                            if (null != res) {
                                VipOptionInfo vipOptionInfo = res.getInfo();
                                if (vipOptionInfo.getDuration() == 0) {
                                    intent.setClass(LoginActivity.this, BecomeOfficialVipActivity.class);
                                } else {
                                    intent.setClass(LoginActivity.this, WelcomeActivity.class);
                                }
                            }
                            canBank = true;
                            startActivity(intent);
                        }

                        if (!canBank) {
                            finish();
                        }
                    } else if (isMsgError(msg)) {
                        Constant.showError(LoginActivity.this, msg);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Computed before the switch for every click. The label's first character, the "+", is
        // dropped, so "+44" becomes "44".
        String zoneCode = mTVChoseCountryNum.getText().toString().trim().substring(1);
        switch (v.getId()) {
            case R.id.rl_chose_country:
                intent.setClass(LoginActivity.this, CountryListActivity.class);
                startActivityForResult(intent, 214);
                break;
            case R.id.click_identifying_code_Tv:
                String phone = mETPhone.getText().toString().trim();

                boolean canSend = true;
                // The phone format check applies only when the zone equals the country_code_china
                // resource. Any other zone sends without a format check.
                if (!TextUtils.isEmpty(zoneCode) && zoneCode.equals(getString(R.string.country_code_china))) {
                    canSend = Utils.isVaildPhonum(phone);
                }

                if (!canSend) {
                    Constant.showTipInfo(this, R.string.str_invalid_phone);
                } else {
                    // Posts 60 with a one-second delay, and the handler counts down from there.
                    // The tag marks the countdown as running for the phone watcher.
                    mTVLogin.setBackgroundResource(R.drawable.login_gray_bg);
                    Message msg = Message.obtain();
                    msg.arg1 = 60;
                    mHandler.sendMessageDelayed(msg, 1000);
                    mTVCode.setBackgroundResource(R.drawable.login_gray_bg);
                    mTVCode.setClickable(false);
                    mTVCode.setTag(1);
                    getCheckPhone(zoneCode, phone);
                }

                break;
            case R.id.loginTv:
                // Checks run in order: phone not empty, phone format for the China zone, then code
                // not empty. The first failure shows its tip and returns without logging in.
                String identifyingCode = mETCode.getText().toString().trim();
                phone = mETPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Constant.showTipInfo(this, R.string.str_input_phone_tip);
                    return;
                }

                if (!TextUtils.isEmpty(zoneCode) && zoneCode.equals(getString(R.string.country_code_china))
                        && !Utils.isVaildPhonum(phone)) {
                    Constant.showTipInfo(this, R.string.str_invalid_phone);
                    return;
                }

                if (TextUtils.isEmpty(identifyingCode)) {
                    Constant.showTipInfo(this, R.string.str_input_check_code_tip);
                    return;
                }
                loginClick(zoneCode, phone, identifyingCode);
                break;

            case R.id.click_law_Tv:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("web_url", Constant.SERVICE_URL);
                intent.putExtra("web_type", 0);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    public void getCheckPhone(String zoneCode, String phone) {
        PTEngine.singleton().getUserMgr().check(zoneCode, phone);
    }

    // Counts the check-code button down once per second; arg1 holds the seconds left
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // At zero the button is pink and clickable only if the phone field has text. The label
            // and tag are reset so the phone watcher can enable the button again.
            if (msg.arg1 == 0) {
                if (!TextUtils.isEmpty(mETPhone.getText().toString())) {
                    mTVCode.setBackgroundResource(R.drawable.login_pink_bg);
                    mTVCode.setClickable(true);
                } else {
                    mTVCode.setBackgroundResource(R.drawable.login_gray_bg);
                    mTVCode.setClickable(false);
                }

                mTVCode.setText(R.string.str_check_code);
                mTVCode.setTag(null);
            } else {
                mTVCode.setText(msg.arg1 + "s");
                Message m = Message.obtain();
                m.arg1 = msg.arg1 - 1;
                mHandler.sendMessageDelayed(m, 1000);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 214 is the request code used when opening CountryListActivity. The returned number is
        // shown as given, and onClick later drops its first character to get the zone code.
        if (requestCode == 214 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String countryName = bundle.getString("countryName");
            String countryNumber = bundle.getString("countryNumber");

            mTVChoseCountryNum.setText(countryNumber);
            mTVChoseCountryName.setText(countryName);
        }
    }
}
