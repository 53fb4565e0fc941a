/*
 * Shows a patient's childbearing history: first and last delivery dates, delivery count, abortion
 * count and survivor count. onCreate binds the views and registers with the share flow as archive
 * type 3 with an empty code. It then shows any birth-history data the HealthArchivesMgr already
 * holds and asks the manager to fetch fresh data. The reply arrives as a message on the registered
 * receiver, and setInfo reads the manager's cached copy again. The screen therefore shows cached
 * data first and is refreshed when the request succeeds.
 */
package com.health.client.common.healthrecord.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.HealthArchivesMgr;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.archives.BirthHistoryInfo;

public class HealthArchivesChildbearingHistoryActivity extends HealthArchivesBaseActivity{


    private TextView mTvFirstDeliveryTime;//第一次分娩
    private TextView mTvLastDeliveryTime;//最后分娩
    private TextView mTvDeliveryTimes;//产次
    private TextView mTvAbortionNumber;//流产次数
    private TextView mTvSurvivalNumber;//存活人数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_archives_childbearing_history);

        // Must come before share, which dereferences the titleBar assigned in initViews.
        initViews();
        share(3,getString(R.string.str_childbearing_history),"");
        HealthArchivesMgr healthArchivesMgr = BaseEngine.singleton().getHealthArchivesMgr();
        BirthHistoryInfo birthHistoryInfo = healthArchivesMgr.getBirthHistoryInfo();
        // Cached data is shown at once so the fields are filled while the request runs.
        if (birthHistoryInfo != null){
            setInfo();
        }
        // The result is not returned here; it is delivered to the receiver registered in
        // onRegisterMsgReceiver.
        BaseEngine.singleton().getHealthArchivesMgr().requestHealthArchivesBirthHistoryInfo();
        
    }



    public void initViews() {
        titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_childbearing_history);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        mTvFirstDeliveryTime = (TextView) findViewById(R.id.tv_first_delivery_time_value);
        mTvLastDeliveryTime = (TextView) findViewById(R.id.tv_last_delivery_time_value);
        mTvDeliveryTimes = (TextView) findViewById(R.id.tv_delivery_times_value);
        mTvAbortionNumber = (TextView) findViewById(R.id.tv_abortion_number_value);
        mTvSurvivalNumber = (TextView) findViewById(R.id.tv_survival_number_value);

    }

    @Override
    public void onRegisterMsgReceiver() {
        this.registerMsgReceiver(CommonAPI.API_HEALTH_ARCHIVES_BIRTH_HISTORY_INFO_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // On success the manager is read again rather than the message; on error the
                // message goes to the shared error display and the fields keep what they showed.
                if (BaseActivity.isMsgOK(msg)){
                    setInfo();
                }else if(BaseActivity.isMsgError(msg)){
                    BaseConstant.showError(HealthArchivesChildbearingHistoryActivity.this,msg);
                }
            }
        });
    }

    /**
     * When the manager holds data, every field is written on each call, with an empty string for a
     * missing value, so a refreshed result fully replaces the previous one.
     */
    private void setInfo() {
        HealthArchivesMgr healthArchivesMgr = BaseEngine.singleton().getHealthArchivesMgr();
        BirthHistoryInfo birthHistoryInfo = healthArchivesMgr.getBirthHistoryInfo();
        if (birthHistoryInfo != null){
            if (!TextUtils.isEmpty(birthHistoryInfo.getFirstDeliveryDate())){
                mTvFirstDeliveryTime.setText(birthHistoryInfo.getFirstDeliveryDate());
            }else{
                mTvFirstDeliveryTime.setText("");
            }
            if (!TextUtils.isEmpty(birthHistoryInfo.getLastDeliveryDate())){
                mTvLastDeliveryTime.setText(birthHistoryInfo.getLastDeliveryDate());
            }else{
                mTvLastDeliveryTime.setText("");
            }
            if (birthHistoryInfo.getDeliveryNum() != null){
                // Counts get a unit suffix from resources, e.g. a delivery count of 2 shows as 2
                // followed by unit_times; abortion and survivor counts use unit_ge.
                mTvDeliveryTimes.setText(birthHistoryInfo.getDeliveryNum()+getString(R.string.unit_times));
            }else{
                mTvDeliveryTimes.setText("");
            }
            if (birthHistoryInfo.getAbortionNum() != null){
                mTvAbortionNumber.setText(birthHistoryInfo.getAbortionNum()+getString(R.string.unit_ge));
            }else{
                mTvAbortionNumber.setText("");
            }
            if (birthHistoryInfo.getSurvivalNum() != null){
                mTvSurvivalNumber.setText(birthHistoryInfo.getSurvivalNum()+getString(R.string.unit_ge));
            }else{
                mTvSurvivalNumber.setText("");
            }
        }

    }

}
