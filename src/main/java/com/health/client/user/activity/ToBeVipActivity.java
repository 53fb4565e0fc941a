/*
 * Prompts a user whose membership is ending or has ended. It picks the button and notice texts
 * from the intent's type extra and the stored patient's VIP grade, then routes the buttons to the
 * become-VIP screen, the VIP card login screen, or closes.
 */
package com.health.client.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.user.R;
import com.health.core.domain.user.UserInfo;

public class ToBeVipActivity extends BaseActivity {

    @BindView(R.id.btn_become_vip)
    Button mBtnBecomeVip;
    @BindView(R.id.btn_vip_card)
    Button mBtnVipCard;
    @BindView(R.id.center_line)
    View mCenterLine;
    @BindView(R.id.tv_cancel)
    TextView mTvCancel;
    @BindView(R.id.tv_notice)
    TextView mTvNotice;

    /**
     * Supplied by the caller as the "type" extra: 1 and 2 pick the two notice texts, and any other
     * value keeps the layout's notice.
     */
    private int type = 0;
    /**
     * 0 when there is no patient or VIP info, 1 for a grade of 100 or lower, and 2 for a grade
     * above 100.
     */
    private int vipType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.to_be_vip);
        // Binding must come after setContentView so that the annotated views exist to be found.
        ButterKnife.bind(this);
        type = getIntent().getIntExtra("type", 0);
        UserInfo userInfo = BaseEngine.singleton().getBaseConfig().getPatientInfo();
        if (userInfo != null && userInfo.getVipInfo() != null) {
            // For example, grade id 101 gives vipType 2, while 100 gives 1.
            if (userInfo.getVipInfo().getGradeId() > 100) {
                vipType = 2;
            } else {
                vipType = 1;
            }
        }
        // With vipType 0, neither branch runs and both texts stay as the layout defines them.
        if (vipType == 1) {
            mBtnBecomeVip.setText(R.string.str_be_vip);
            if (type == 1) {
                mTvNotice.setText(R.string.str_vip_end_to_be_vip_soon);
            } else if (type == 2) {
                mTvNotice.setText(R.string.str_vip_end_to_be_vip);
            }
        } else if (vipType == 2) {
            mBtnBecomeVip.setText(R.string.str_become_to_vip);
            if (type == 1) {
                mTvNotice.setText(R.string.str_experience_end_to_be_vip_soon);
            } else if (type == 2) {
                mTvNotice.setText(R.string.str_experience_end_to_be_vip);
            }
        }
    }

    @OnClick({R.id.btn_become_vip, R.id.btn_vip_card, R.id.tv_cancel})
    public void onClick(View view) {
        // One intent serves both navigation cases; the cancel case never uses it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_become_vip:
                intent.setClass(ToBeVipActivity.this, BecomeOfficialVipActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_vip_card:
                intent.setClass(ToBeVipActivity.this, VipCardLoginActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }
}
