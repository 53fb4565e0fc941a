/*
 * Shows a patient's menstrual history as read-only text fields. onCreate binds the views and sets
 * up sharing. It paints any MenstrualHistoryInfo already cached in the engine's HealthArchivesMgr,
 * then asks that manager to fetch fresh data. When the fetch reply arrives under the
 * menstrual-history API key, the listener repaints the same fields. Both paths read the manager's
 * cached object, never the message, so the reply only takes effect if the manager stored the new
 * info before posting the message.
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
import com.health.core.domain.archives.MenstrualHistoryInfo;

public class HealthArchivesMenstrualHistoryActivity extends HealthArchivesBaseActivity {

    private TextView mTvMenarcheAge;                   // 初潮年龄
    private TextView mTvMenstruationDay;               // 月经持续天数
    private TextView mTvMenstruationMaxCycle;          // 月经最大周期
    private TextView mTvMenstruationMinCycle;          // 月经最小周期
    private TextView mTvMenstruationVolume;            // 月经量
    private TextView mTvDysmenorrhea;                  // 痛经
    private TextView mTvLastMenstrualPerioda;          // 末次月经
    private TextView mTvMenopauseAge;                  // 闭经年龄/绝经年龄
    private TextView mTvMenstruationCycle;             // 经期周期

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_archives_menstrual_history);
        
        initViews();
        share(3, getString(R.string.str_menstrual_history), "");

        HealthArchivesMgr standardFileMgr = BaseEngine.singleton().getHealthArchivesMgr();
        // Cached data is painted first so the screen is not blank while the request is in flight;
        // with no cache the fields keep their layout defaults until the reply.
        if (standardFileMgr.getMenstrualHistoryInfo() != null) {
            setInfo();
        }

        // The request is sent on every creation, even when a cache exists, so the view always ends
        // up with the manager's latest copy.
        BaseEngine.singleton().getHealthArchivesMgr().requestHealthArchivesMenstrualHistoryInfo();
    }
    
    public void initViews() {
        // title
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_menstrual_history);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        mTvMenarcheAge = (TextView) findViewById(R.id.tv_menarche_age_value);
        mTvMenstruationDay = (TextView) findViewById(R.id.tv_menstruation_day_value);
        mTvMenstruationVolume = (TextView) findViewById(R.id.tv_menstruation_volume_value);
        mTvDysmenorrhea = (TextView) findViewById(R.id.tv_dysmenorrhea_value);
        mTvLastMenstrualPerioda = (TextView) findViewById(R.id.tv_last_menstrual_perioda_value);
        mTvMenopauseAge = (TextView) findViewById(R.id.tv_menopause_age_value);
        mTvMenstruationMaxCycle = (TextView) findViewById(R.id.tv_menstruation_max_cycle_value);
        mTvMenstruationMinCycle = (TextView) findViewById(R.id.tv_menstruation_min_cycle_value);
    }
    
    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver(CommonAPI.API_HEALTH_ARCHIVES_MENSTRUAL_HISTORY_INFO_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {

                // A message that is neither OK nor an error is ignored and leaves the screen
                // unchanged.
                if (BaseActivity.isMsgOK(msg)) {
                    setInfo();
                } else if (BaseActivity.isMsgError(msg)) {
                    BaseConstant.showError(HealthArchivesMenstrualHistoryActivity.this, msg);
                }
            }
        });
    }
    
    /**
     * Each field is set either to its value or to an empty string, so a repaint after a fresh
     * reply clears any stale text. Numeric-style fields get a unit appended: a throughDays of "5"
     * becomes "5" followed by the unit_day string.
     */
    private void setInfo() {
        
        MenstrualHistoryInfo info = BaseEngine.singleton().getHealthArchivesMgr().getMenstrualHistoryInfo();

        // With no info, nothing is written and whatever text the views already hold stays.
        if (info != null) {
            // Menarche age is tested only against null, not with TextUtils.isEmpty like the other
            // fields.
            if (info.getMenarcheAge() != null) {
                mTvMenarcheAge.setText(info.getMenarcheAge() + getString(R.string.unit_age));
            } else {
                mTvMenarcheAge.setText("");
            }
            if (!TextUtils.isEmpty(info.getThroughDays())) {
                mTvMenstruationDay.setText(info.getThroughDays() + getString(R.string.unit_day));
            } else {
                mTvMenstruationDay.setText("");
            }
            if (!TextUtils.isEmpty(info.getMenstrualMaxCycle())) {
                mTvMenstruationMaxCycle.setText(info.getMenstrualMaxCycle() + getString(R.string.unit_day));
            } else {
                mTvMenstruationMaxCycle.setText("");
            }
            if (!TextUtils.isEmpty(info.getMenstrualMinCycle())) {
                mTvMenstruationMinCycle.setText(info.getMenstrualMinCycle() + getString(R.string.unit_day));
            } else {
                mTvMenstruationMinCycle.setText("");
            }
            if (!TextUtils.isEmpty(info.getBloodVolume())) {
                // Volume uses a hard-coded "ml" suffix instead of a string resource, unlike the
                // age and day units.
                mTvMenstruationVolume.setText(info.getBloodVolume() + "ml");
            } else {
                mTvMenstruationVolume.setText("");
            }
            if (!TextUtils.isEmpty(info.getDysmenorrhea())) {
                // Dysmenorrhea, last period and menopause age are shown verbatim with no unit.
                mTvDysmenorrhea.setText(info.getDysmenorrhea());
            } else {
                mTvDysmenorrhea.setText("");
            }
            if (!TextUtils.isEmpty(info.getLastMenstrual())) {
                mTvLastMenstrualPerioda.setText(info.getLastMenstrual());
            } else {
                mTvLastMenstrualPerioda.setText("");
            }
            if (!TextUtils.isEmpty(info.getMenopauseAge())) {
                mTvMenopauseAge.setText(info.getMenopauseAge());
            } else {
                mTvMenopauseAge.setText("");
            }
        }
    }
}
