package com.health.client.user.myHealth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.SurveyInfo;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.view.BaseDialog;
import com.health.client.user.R;
import com.health.client.user.WebActivity;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.im.SendMessageUtil;
import com.health.client.user.utils.Constant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 健康档案
 */

public class PatientHealthFileActivity extends BaseActivity {
    @BindView(R.id.tv_health_page_base_title)
    TextView mTvHealthPageBaseTitle;
    @BindView(R.id.tv_health_page_base_desc)
    TextView mTvHealthPageBaseDesc;
    @BindView(R.id.rl_health_page_base)
    RelativeLayout mRlHealthPageBase;
    @BindView(R.id.tv_health_page_climacteric_title)
    TextView mTvHealthPageClimactericTitle;
    @BindView(R.id.tv_health_page_climacteric_desc)
    TextView mTvHealthPageClimactericDesc;
    @BindView(R.id.rl_health_page_climacteric)
    RelativeLayout mRlHealthPageClimacteric;
    private String mPatientId;

    private String healthPageBaseId;
    private String healthPageClimactericId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_health_file);
        ButterKnife.bind(this);

    }

    public void init() {
        PTEngine.singleton().getSurveyMgr().requestSurveyNewestShow();
    }

    private void sendIMMessage() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SurveyInfo surveyInfo = new SurveyInfo();
        surveyInfo.setModifiedTime(sdf.format(new Date()));
        surveyInfo.setTitle(getString(R.string.str_survery_edit));
        surveyInfo.setUrl(Constant.HEALTH_FILE_URL);
        String jsonQuestionData = GsonUtil.createGson().toJson(surveyInfo);
        SendMessageUtil sendMessageUtil = new SendMessageUtil(this);
        sendMessageUtil.sendP2PQuestionData(PTEngine.singleton().getDoctorMgr().getImDoctorInfo().getImUserId(), jsonQuestionData);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @OnClick({R.id.rl_health_page_base, R.id.rl_health_page_climacteric})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        String token = BaseEngine.singleton().getBaseConfig().getToken();
        String url;
        switch (view.getId()) {
            case R.id.rl_health_page_base:
                intent.setClass(this, WebActivity.class);
                intent.putExtra("id", healthPageBaseId);
                intent.putExtra("type", 1);
                //已经填了提交了，直接显示，没有就显示填好传过去
                if (!TextUtils.isEmpty(healthPageBaseId)) {
                    url = Constant.HEALTH_FILE_URL + "?eslupnek=" + token + "&appType=2" + "&surveyId=" + healthPageBaseId;
                    intent.putExtra("web_type", 7);
                    intent.putExtra("web_url", url);
                    startActivity(intent);
                } else {
                    url = Constant.HEALTH_PAGE_URL + "?eslupnek=" + token + "&appType=2";
                    intent.putExtra("web_type", 2);
                    intent.putExtra("web_url", url);
                    intent.putExtra("tag", true);
                    jumpToAddPageSure(intent);
                }
                break;
            case R.id.rl_health_page_climacteric:
                intent.setClass(this, WebActivity.class);
                intent.putExtra("id", healthPageClimactericId);
                intent.putExtra("type", 2);
                if (!TextUtils.isEmpty(healthPageClimactericId)) {
                    url = Constant.HEALTH_PAGE_CLIMACTERIC_URL + "?eslupnek=" + token + "&appType=2" + "&surveyId=" + healthPageClimactericId;
                    intent.putExtra("web_url", url);
                    intent.putExtra("web_type", 7);
                    startActivity(intent);
                } else {
                    url = Constant.HEALTH_PAGE_CLIMACTERIC_URL_ADD + "?eslupnek=" + token + "&appType=2";
                    intent.putExtra("web_url", url);
                    intent.putExtra("tag", true);
                    intent.putExtra("web_type", 2);
                    jumpToAddPageSure(intent);
                }
                break;
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/survey/newest/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    List<com.health.core.domain.survey.SurveyInfo> surveyInfoList = PTEngine.singleton().getSurveyMgr().getSurveyInfoList();
                    if (surveyInfoList != null) {
                        for (com.health.core.domain.survey.SurveyInfo surveyInfo : surveyInfoList) {
                            if (surveyInfo.getType() == 1) {
                                healthPageBaseId = surveyInfo.getId();
                            } else if (surveyInfo.getType() == 2) {
                                healthPageClimactericId = surveyInfo.getId();
                            }

                        }
                    }
                }
            }
        });
    }

    private void jumpToAddPageSure(final Intent intent) {
        BaseDialog.showCommonDialog(this, R.string.presentation, R.string.str_to_add_page, null, true, R.string.str_yes, R.string.cancel, new BaseDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                startActivity(intent);
            }

            @Override
            public void onNegativeClick() {

            }

        });

    }
}
