// Stand-in for the Alipay SDK's PayTask (the Alipay cashier is not served here). With nobody to pay, every order comes
// back unpaid: "6001" (user left the cashier) or "4000" (empty order string: order failed). Only a test's own call
// to confirmNextPayment() makes the next order with an order string answer "9000" (paid).
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static boolean sConfirmNext;

    public PayTask(Activity activity) {
    }

    /** Test hook: the user pays the next order in the cashier. */
    public static synchronized void confirmNextPayment() {
        sConfirmNext = true;
    }

    private static synchronized boolean takeConfirmed() {
        boolean confirmed = sConfirmNext;
        sConfirmNext = false;
        return confirmed;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", TextUtils.isEmpty(orderInfo) ? "4000" : takeConfirmed() ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
