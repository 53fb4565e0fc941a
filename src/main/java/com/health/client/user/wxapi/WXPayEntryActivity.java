/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent both hand the incoming intent to
 * IWXAPI.handleIntent, which calls back onResp. The activity finishes itself if the SDK does not
 * handle the intent. onResp acts only on pay responses and finishes in every case.
 */
package com.health.client.user.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.health.client.user.R;
import com.health.client.user.utils.Constant;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页（由微信调起）：支付成功时发送 action.payResult 广播给 OrderPayActivity，然后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    // 与 OrderPayActivity 中的微信 appId 相同
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Created in onCreate; onNewIntent relies on it already existing.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Limiting the broadcast to this package keeps it inside the app; the receiver
                // must listen for this exact action string.
                sendBroadcast(new Intent("action.payResult").setPackage(getPackageName()));
            } else {
                Constant.showTipInfo(this, R.string.str_pay_fail);
            }
        }
        // Finish runs after every response type, so the page does not stay open after a callback.
        finish();
    }
}
