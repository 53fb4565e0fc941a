/*
 * Shows a read-only page with the IMEI, MAC, IMSI and UUID lookups, device model, OS release,
 * screen resolution and the base engine's current host, all formatted into one string resource.
 */
package com.health.client.user.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;

/**
 * 设备信息(设置页隐藏手势进入): 设备认证上报的各项信息与当前服务器地址
 */
public class DeviceInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.core_device_info_title);
        titleBar.setLeftTool(TitleBar.TOOL_BACK);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        int[] resolution = Utils.getDeviceResolution(this);
        // Arguments are positional and must match the placeholders of core_device_info in this
        // order. The resolution is its first two entries joined as AxB, e.g. {1080, 1920} gives
        // 1080x1920.
        String info = getString(R.string.core_device_info,
                Utils.getIMEI(this), Utils.getMacAddress(this), Utils.getIMSI(this),
                Utils.getDeviceUuid(), Build.MODEL, Build.VERSION.RELEASE,
                resolution[0] + "x" + resolution[1],
                BaseEngine.singleton().getBaseConfig().getHost());
        ((TextView) findViewById(R.id.tv_device_info)).setText(info);
    }
}
