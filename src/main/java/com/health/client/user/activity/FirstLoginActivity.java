/*
 * Offers two paths from one screen. The trial button opens WelcomeActivity with become_vip set to
 * false. The VIP button opens the official membership screen. This activity does not finish itself
 * on either path.
 */
package com.health.client.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.health.client.common.BaseActivity;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;

/**
 * 首次登录(无推荐人)的会员开通入口: 免费体验(选择健康管家后激活体验) 或 成为正式会员.
 * 激活体验成功后由WelcomeActivity结束本界面.
 */
public class FirstLoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.core_first_login_title);
        titleBar.setLeftTool(TitleBar.TOOL_BACK);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_first_login_trial).setOnClickListener(this);
        findViewById(R.id.btn_first_login_vip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Only the two buttons register this listener, so any other id reaching here is the VIP
        // button.
        if (v.getId() == R.id.btn_first_login_trial) {
            intent.setClass(this, WelcomeActivity.class);
            // Only the trial path passes become_vip, as false; the VIP intent carries no extras.
            intent.putExtra("become_vip", false);
        } else {
            intent.setClass(this, BecomeOfficialVipActivity.class);
        }
        startActivity(intent);
    }
}
