/*
 * Shows a titled page of plain text. The "data" intent extra becomes the title bar text and the
 * "value" extra fills the single text view, and back just finishes the activity.
 */
package com.health.client.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.health.client.common.view.TitleBar;

public class TextActivity extends BaseActivity {

    private TextView mtvValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_info);
        initViews();
    }

    private void initViews() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("data");
        String value = intent.getStringExtra("value");
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                finish();
            }
        });
        mtvValue = (TextView) findViewById(R.id.tv_value);
        mtvValue.setText(value);
    }

}
