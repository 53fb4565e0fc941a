/*
 * Shows, read-only, the summary text passed in the "Summary" intent extra, under a title bar whose
 * back button closes the screen.
 */
package com.health.client.common.antiage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.view.TitleBar;

/**
 * 查看详情
 */
public class AntiAgingSeeDetailsActivity extends BaseActivity {
    private TextView mTvShowContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_aging_see_details);
        initView();
    }

    private void initView(){
        mTvShowContent = (TextView) findViewById(R.id.tv_show_content);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("查看详情");
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        // A missing or empty extra results in blank text, never a null text.
        String summary = getIntent().getStringExtra("Summary");
        if(!TextUtils.isEmpty(summary)){
            mTvShowContent.setText(summary);
        }else{
            mTvShowContent.setText("");
        }
    }
}
