/*
 * Splits a payment into two hops. payV2 starts a worker thread that calls the SDK's blocking
 * PayTask.payV2 with the order string and posts the returned map to the handler. The handler turns
 * the map into a PayResult on the main thread. The listener is read only when the result is
 * handled, so it must be set by then; if none is set, a success is ignored.
 */
package com.health.client.user.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.health.client.user.R;
import com.health.user.domain.pay.PayResult;

import java.util.Map;

/**
 * 支付宝支付：子线程调用 PayTask.payV2，结果经 Handler 回到主线程。
 * 只有 resultStatus 为 9000（支付成功）才回调 OnPayResultListener，其余提示支付失败。
 */
public class AliPayUtil {

    /**
     * Message code that tags pay results; the handler drops any message with another what value.
     */
    private static final int SDK_PAY_FLAG = 1;

    private Activity mActivity;
    private OnPayResultListener mOnPayResultListener;

    public interface OnPayResultListener {
        void payResult(PayResult payResult);
    }

    public AliPayUtil(Activity activity) {
        mActivity = activity;
    }

    public void setOnPayResultListener(OnPayResultListener listener) {
        mOnPayResultListener = listener;
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what != SDK_PAY_FLAG) {
                return;
            }
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                if (mOnPayResultListener != null) {
                    mOnPayResultListener.payResult(payResult);
                }
            } else {
                Constant.showTipInfo(mActivity, R.string.str_pay_fail);
            }
        }
    };

    /**
     * @param orderInfo 服务端签好的订单串
     */
    public void payV2(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The true argument asks the SDK to show its loading UI. The call blocks until
                // payment ends, which is why it runs on this worker thread.
                Map<String, String> result = new PayTask(mActivity).payV2(orderInfo, true);
                mHandler.sendMessage(mHandler.obtainMessage(SDK_PAY_FLAG, result));
            }
        }).start();
    }
}
