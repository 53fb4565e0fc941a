/*
 * Shows one health-program row whose value text is set to a fixed "no plan yet" string on
 * creation, and opens HealthCareDetailActivity when that row is tapped. ButterKnife.bind in
 * onCreate fills the view fields and wires the click to onClick, so the fields are null until that
 * call.
 */
package com.health.client.user.myHealth;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.health.client.common.BaseActivity;
import com.health.client.common.healthCare.HealthCareDetailActivity;
import com.health.client.user.R;

/**
 * 抗衰养生方案
 */
public class AntiAgingCareActivity extends BaseActivity {

    @BindView(R.id.tv_health_program_title)
    TextView mTvHealthProgramTitle;
    @BindView(R.id.tv_health_program_value)
    TextView mTvHealthProgramValue;
    @BindView(R.id.rl_health_program)
    RelativeLayout mRlHealthProgram;

    boolean isExist = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_care);
        // Must run after setContentView so the views can be found, and before the setText below,
        // which uses a field this call fills.
        ButterKnife.bind(this);
        mTvHealthProgramValue.setText(R.string.str_have_not_health_care);

    }

    public void init() {
    }

    @OnClick(R.id.rl_health_program)
    public void onClick() {
        Intent intent = new Intent(this, HealthCareDetailActivity.class);
        startActivity(intent);
    }


}
