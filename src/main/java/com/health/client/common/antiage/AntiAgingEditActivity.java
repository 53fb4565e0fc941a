/*
 * Screen for editing an anti-aging plan: it loads its layout and sets up a title bar whose back
 * arrow and Save text both close the activity, Save first showing a success toast.
 */
package com.health.client.common.antiage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.view.TitleBar;

/**
 * 编辑抗衰方案
 */

public class AntiAgingEditActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since findViewById searches this content view
        // for the title bar.
        setContentView(R.layout.activity_anti_aging_edit);
        initView();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.anti_aging_program);
        // setLeftTool(1) and setRightTool(2) pick preset tools on the title bar; setRightTool's
        // result is cast to TextView to take the save label.
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {

            @Override
            public void onBack(View view) {
                finish();
            }
        });
        TextView tvSave = (TextView) titleBar.setRightTool(2);
        tvSave.setText(R.string.save);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save shows a confirmation toast and then finishes the screen, like the back
                // action.
                Toast.makeText(AntiAgingEditActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
