/*
 * Shows the screen after a user claims a VIP trial: name and VIP level from the stored patient
 * info, and trial length, health manager and description from the VIP experience info, with a
 * button to start. The "become_vip" extra picks one of two layouts. Users already activated go
 * straight to the health web page, while others must have a health manager (doctor) before the
 * trial can be activated. The doctor comes back from DoctorListActivity under request code 208 and
 * is written into mVipOptionInfo, which the "/vip/experience/info/get" reply also fills and
 * commitVipActivateExperience submits. A successful "/vip/experience/activate" reply closes
 * FirstLoginActivity, requests the IM token and opens the web page.
 */
package com.health.client.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.AppManager;
import com.health.client.common.view.BaseDialog;
import com.health.client.user.R;
import com.health.client.user.WebActivity;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.Constant;
import com.health.core.domain.doctor.DoctorInfo;
import com.health.core.domain.user.UserInfo;
import com.health.core.domain.vip.VipInfo;
import com.health.user.domain.vip.VipOptionInfo;

/**
 * 领取VIP体验成功后界面
 *
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvName;
    private TextView mTvNameValue;
    private TextView mTvLevel;
    private TextView mTvUseTime;
    private TextView mTvUseTimeValue;
    private TextView mTvHealthManager;
    private TextView mTvHealthManagerValue;
    private Button mBtnUse;
    private TextView mTvHealthManagerSelect;
    /**
     * Doctor id returned by the picker; stays 0 until a selection comes back.
     */
    long mDoctorId = 0;
    private TextView mTvDesc;
    private LinearLayout mLlVip1, mLlVip2;
    private TextView mTvVipName;
    /**
     * Options submitted when activating the trial. It is created here, replaced in loadVipInfo by
     * the manager's object, and given a doctor id and name in onActivityResult.
     */
    private VipOptionInfo mVipOptionInfo = new VipOptionInfo();

    private boolean isRecommended = false;//是否是邀请好友的人
    /**
     * Read from the "become_vip" extra; decides both the layout and what the use button does.
     */
    private boolean becomeVip = false;//是否已经激活过
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initViews();
    }

    /**
     * 初始化试图
     */
    private void initViews() {
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvNameValue = (TextView) findViewById(R.id.tv_name_value);
        mTvLevel = (TextView) findViewById(R.id.tv_level_value);
        mTvUseTime = (TextView) findViewById(R.id.tv_use_time);
        mTvUseTimeValue = (TextView) findViewById(R.id.tv_use_time_value);
        mTvHealthManager = (TextView) findViewById(R.id.tv_health_manager);
        mTvHealthManagerValue = (TextView) findViewById(R.id.tv_health_manager_value);
        mBtnUse = (Button) findViewById(R.id.btn_use);
        mLlVip1 = (LinearLayout) findViewById(R.id.ll_vip_1);
        mLlVip2 = (LinearLayout) findViewById(R.id.ll_vip_2);
        mTvVipName = (TextView) findViewById(R.id.tv_vip_name);
        mTvHealthManagerSelect = (TextView) findViewById(R.id.tv_health_manager_select);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);

        mIvBack.setOnClickListener(this);
        mBtnUse.setOnClickListener(this);
        mTvHealthManagerSelect.setOnClickListener(this);

        //患者信息加载
        loadPatientInfo();
        // loadPatientInfo runs before this flag is read, so the button background it set is
        // overridden below when becomeVip is true.
        becomeVip = getIntent().getBooleanExtra("become_vip", false);
        //请求体验VIP权益信息
        PTEngine.singleton().getVipOrderMgr().requestVipExperienceInfo();
        // The layout switch below does not wait for the experience info reply; that reply is
        // handled later by the "/vip/experience/info/get" receiver.
        if (becomeVip) {
        	mLlVip1.setVisibility(View.GONE);
        	mLlVip2.setVisibility(View.VISIBLE);
        	mBtnUse.setBackgroundResource(R.drawable.welcome_button);
        }else {
        	mLlVip1.setVisibility(View.VISIBLE);
        	mLlVip2.setVisibility(View.GONE);
        }
        mIvBack.getBackground();
    }

    @Override
    public void onClick(View v) {
        // A new Intent is made on every click, but only the doctor picker and web page branches
        // use it.
        Intent intent = new Intent();
        switch(v.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.tv_health_manager_select://选择健康管家
                intent.setClass(this, DoctorListActivity.class);
                intent.putExtra("data", false);//标识传过去的DoctorInfo的值为false
                intent.putExtra("is_from_select", true);
                // 208 is the request code that onActivityResult checks to recognise the picker's
                // result.
                startActivityForResult(intent, 208);
                break;
            case R.id.btn_use://立即使用
            	if (becomeVip) {
            		intent.setClass(this, WebActivity.class);
			        // The page URL carries the stored token in the eslupnek parameter together
			        // with appType=2. The activation receiver builds the same URL.
			        String token = BaseEngine.singleton().getBaseConfig().getToken();
			        String url = Constant.HEALTH_PAGE_URL + "?eslupnek=" + token + "&appType=2";
			        intent.putExtra("web_url", url);
			        intent.putExtra("web_type", 2);//标记web窗口为跳转
			        intent.putExtra("type", 1);
			        //请求IM的Token
			        PTEngine.singleton().getUserMgr().requestIMToken();
			        startActivity(intent);//跳转
			        finish();//关闭VIP体验界面
            	}else {
            		// Both doctor name and id must be set. onActivityResult sets the name only
            		// when the doctor's info is found, while loadVipInfo may supply both from the
            		// manager's options.
            		if(!TextUtils.isEmpty(mVipOptionInfo.getDoctorName()) && !TextUtils.isEmpty(mVipOptionInfo.getDoctorId())) {
            			// Activation is submitted only after the user confirms; cancelling does
            			// nothing.
            			BaseDialog.showCommonDialog(this, R.string.presentation, R.string.sure_to_page, null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {

                            @Override
                            public void onPositiveClick() {
                                //提交激活
                                PTEngine.singleton().getVipOrderMgr().commitVipActivateExperience(mVipOptionInfo);
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });
            		}else {
            			// Both callbacks are empty, so this dialog only tells the user that a
            			// manager must be chosen first.
            			BaseDialog.showCommonDialog(this, R.string.presentation, R.string.str_please_choice, null, true, R.string.confirm, 0, new BaseDialog.OnDlgClickListener() {

                            @Override
                            public void onPositiveClick() {

                            }

                            @Override
                            public void onNegativeClick() {

                            }

                        });
            		}
            	}
            	break;
            default:
                break;
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        // 请求激活体验的的消息处理
        registerMsgReceiver("/vip/experience/info/get", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                if(isMsgOK(msg)) {
                    loadVipInfo();
                }
                else if(isMsgError(msg)) {
                    Constant.showError(WelcomeActivity.this, msg);
                }
            }
        });

        // 激活体验的的消息处理
        registerMsgReceiver("/vip/experience/activate", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                if(isMsgOK(msg)) {
                	// Closes FirstLoginActivity if it is still open before opening the web page,
                	// then this screen finishes too.
                	AppManager.getInstance().finishActivity(FirstLoginActivity.class);
                	Intent intent = new Intent(WelcomeActivity.this, WebActivity.class);
                    String token = BaseEngine.singleton().getBaseConfig().getToken();
                    String url = Constant.HEALTH_PAGE_URL + "?eslupnek=" + token + "&appType=2";
                    intent.putExtra("web_url", url);
                    intent.putExtra("web_type", 2);//标记web窗口为跳转
                    intent.putExtra("type", 1);
                    //请求IM的Token
                    PTEngine.singleton().getUserMgr().requestIMToken();
                    startActivity(intent);//跳转
                    finish();//关闭VIP体验界面
                }
                else if(isMsgError(msg)) {
                    Constant.showError(WelcomeActivity.this, msg);
                }
            }
        });        
    }

    /**
     * 患者信息加载
     */
    private void loadPatientInfo () {
        BaseConfig config = BaseEngine.singleton().getBaseConfig();
        UserInfo info = config.getPatientInfo();
        if(info != null) {
            // An empty name clears both the value and its label.
            if (!TextUtils.isEmpty(info.getName())){
                mTvNameValue.setText(info.getName());
            }else {
                mTvNameValue.setText("");
                mTvName.setText("");
            }
            // With no VIP info, the trial name and the thirty-day text are shown until loadVipInfo
            // writes the real duration.
            if (info.getVipInfo() != null){
                VipInfo myVipInfo = info.getVipInfo();
                if(myVipInfo != null) {
                	if (!TextUtils.isEmpty(myVipInfo.getName())) {
                        mTvLevel.setText(myVipInfo.getName());
                        mTvVipName.setText(myVipInfo.getName());
                    }else {
                        mTvLevel.setText("");
                        mTvVipName.setText("");
                    }
                }
            }else {
                mTvLevel.setText("");
                mTvVipName.setText(R.string.str_vip_card_experience);
                mTvUseTimeValue.setText(R.string.str_thirty_day);
            }
            // A non-empty referrer marks the user as recommended. Such users get no manager picker
            // and get the active button style at once.
            if(!TextUtils.isEmpty(info.getReferrer())) {
                isRecommended = true;
            }else {
                isRecommended = false;
                mTvHealthManagerValue.setText("");
            }

            // Both branches set the level text to the trial string, replacing any VIP name set
            // above.
            if (isRecommended){
                //有推荐人的用户无需选择健康管家
            	mTvHealthManagerSelect.setVisibility(View.GONE);
                mTvLevel.setText(R.string.str_vip_card_experience);
                mBtnUse.setBackgroundResource(R.drawable.welcome_button);
            }
            else {//无推荐人的用户需选择健康管家
                mTvHealthManagerSelect.setVisibility(View.VISIBLE);
                // Defaults for users without a referrer: 30 days and grade 4. The button keeps the
                // inactive style until a doctor is picked.
                mVipOptionInfo.setDuration(30);
                mVipOptionInfo.setGradeId(4);
                mTvLevel.setText(R.string.str_vip_card_experience);
                
                mBtnUse.setBackgroundResource(R.drawable.welcome_button_not);
            }
        }
    }
    
    /**
     * VIP信息加载
     */
    private void loadVipInfo() {
        // Replaces mVipOptionInfo with the manager's object, so later doctor choices in
        // onActivityResult are written to this object.
        mVipOptionInfo = PTEngine.singleton().getVipOrderMgr().getVipOptionInfo();
        // The number is followed by the day string; for example, a duration of 30 shows "30" plus
        // str_day.
        mTvUseTimeValue.setText(mVipOptionInfo.getDuration() + getString(R.string.str_day));
        if(!TextUtils.isEmpty(mVipOptionInfo.getDoctorName())) {
            mTvHealthManagerValue.setText(mVipOptionInfo.getDoctorName());
        }
        else {
            mTvHealthManagerValue.setText("");
        }
        if(!TextUtils.isEmpty(mVipOptionInfo.getRemark())) {
            mTvDesc.setText(mVipOptionInfo.getRemark());
        }
        else {
            mTvDesc.setText("");
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the picker is handled; a cancelled pick leaves the options as they
        // were.
        if(resultCode == RESULT_OK) {
            // 选择健康管家结果返回
            if(requestCode == 208) {
                // A missing doctor_id reads as 0 and a missing type as -1, and both go to the
                // doctor manager as they are.
                mDoctorId = data.getLongExtra("doctor_id", 0);
                int type = data.getIntExtra("type", -1);
                //获取该医生信息
                DoctorInfo info = PTEngine.singleton().getDoctorMgr().getDoctorInfo(type, mDoctorId);
                // The id is stored as text, so even 0 becomes "0" and passes the non-empty check
                // in onClick. The name is set only when the doctor's info is found, and only then
                // does the button switch to the active style.
                mVipOptionInfo.setDoctorId(mDoctorId+"");
                if(info != null) {
                    mTvHealthManagerValue.setText(info.getName());
                    mVipOptionInfo.setDoctorName(info.getName());
                    mBtnUse.setBackgroundResource(R.drawable.welcome_button);
                }
            }
        }
    }
}
