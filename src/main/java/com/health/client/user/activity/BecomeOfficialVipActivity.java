/*
 * Drives the screen where a user buys an official VIP grade: it shows the current doctor and
 * grade, fetches the grade list to show the price and a privileges web page, and turns a
 * pay-button tap into an order. The pay flow is a chain of asynchronous steps. The order is
 * committed first, and its reply supplies an OrderSignRes that is handed to Alipay or to the wxpay
 * path. The pay outcome then reaches payResult, either from the Alipay callback or from the
 * "action.payResult" broadcast, and payResult reports the order id back to the server. The
 * server's reply to that report decides whether the user is sent to WelcomeActivity or shown a
 * failure tip.
 */
package com.health.client.user.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.AppManager;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.WebActivity;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.AliPayUtil;
import com.health.client.user.utils.Constant;
import com.health.client.user.view.WebViewEx;
import com.health.core.domain.user.UserInfo;
import com.health.core.domain.vip.MemberGrade;
import com.health.core.domain.vip.VipInfo;
import com.health.user.domain.order.OrderSignRes;
import com.health.user.domain.pay.PayResult;

import java.util.List;

public class BecomeOfficialVipActivity extends BaseActivity implements View.OnClickListener, AliPayUtil.OnPayResultListener {

    private WebViewEx mWebView;

    private ImageView mIvChecked;
    private TextView mTvService;
    private TextView mTvPayMoney;
    private TextView mBtnPayButton;
    private TextView mTvAlreadRead;
    private TextView mTvValidityValue;
    private TextView mTvVipNotice;

    private RadioGroup mRgPayMethod;
    private RadioButton mRbAlipay;
    private RadioButton mRbWxpay;
    private Button mBtnIn;


    private TextView mTvDoctorValue;
    private TextView mTvVipTitle;

    /**
     * Whether the agreement box has been ticked; both the tick icon and the "already read" text
     * toggle it through isChecked().
     */
    private boolean isChecked = false;
    /**
     * Selected payment method: 0 until a radio button is picked, 1 for rb_alipay, 2 for rb_wxpay;
     * the order reply handler branches on this value.
     */
    private int payWay = 0;
    /**
     * Grade id to buy, 0 meaning none. It is also used as a 1-based index into mVipInfoList, so
     * grade id N reads entry N-1.
     */
    private int vipId = 0;

    /**
     * Filled only when the grade-list request succeeds; it stays null until then, and the pay
     * button does nothing while it is null.
     */
    private List<MemberGrade> mVipInfoList;

    private PopupWindow mPopupWindow;

    /**
     * Set by the order-commit reply and read later by payResult, so a pay result can only be
     * reported after that reply has arrived.
     */
    private OrderSignRes mOrderSignRes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.become_official_vip);
        initViews();
    }

    private void initViews(){

        // The wait dialog stays up until the privileges page finishes loading or the grade-list
        // request reports an error.
        showWaitDialog();

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_become_official_vip);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        mWebView = (WebViewEx) findViewById(R.id.webview);
        mIvChecked = (ImageView) findViewById(R.id.iv_checked);
        mTvService = (TextView) findViewById(R.id.tv_service);
        mTvPayMoney = (TextView) findViewById(R.id.tv_pay_money);
        mBtnPayButton = (TextView) findViewById(R.id.btn_pay_button);
        mTvAlreadRead = (TextView) findViewById(R.id.tv_alread_read);
        mTvValidityValue = (TextView) findViewById(R.id.tv_validity_value);
        mTvVipNotice = (TextView) findViewById(R.id.tv_vip_notice);

        //支付选项框
        mRgPayMethod = (RadioGroup) findViewById(R.id.rg_pay_method);
        mRbAlipay = (RadioButton) findViewById(R.id.rb_alipay);
        mRbWxpay = (RadioButton) findViewById(R.id.rb_wxpay);
        mTvDoctorValue = (TextView) findViewById(R.id.tv_doctor_value);
        mTvVipTitle = (TextView) findViewById(R.id.tv_vip_title);

        // Picking a method lights the pay button only if the agreement is already ticked;
        // isChecked() covers the reverse order.
        mRgPayMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (isChecked){
                    mBtnPayButton.setBackgroundResource(R.drawable.pay_button);
                }
                if (checkedId == mRbAlipay.getId()){
                    payWay = 1;
                }else if (checkedId == mRbWxpay.getId()){
                    payWay = 2;
                }
            }
        });
        mIvChecked.setOnClickListener(this);
        mTvService.setOnClickListener(this);
        mBtnPayButton.setOnClickListener(this);
        mTvAlreadRead.setOnClickListener(this);
        mTvVipNotice.setOnClickListener(this);
        mBtnPayButton.setBackgroundResource(R.drawable.pay_button_notchecked);

        // With no patient info, the doctor and title views keep their layout defaults and vipId
        // stays 0, so the first grade in the list is used later.
        UserInfo patientInfo = BaseEngine.singleton().getBaseConfig().getPatientInfo();

        if (patientInfo != null){
            if (!TextUtils.isEmpty(patientInfo.getDoctorName())){
                mTvDoctorValue.setText(patientInfo.getDoctorName());
            }else {
                mTvDoctorValue.setText("");
            }

            VipInfo vipInfo = patientInfo.getVipInfo();
            if (vipInfo != null){
                String name = vipInfo.getName();
                if (!TextUtils.isEmpty(name)){
                    // For the exact two-character name "体验", substring(2) leaves an empty string,
                    // so the title shown is just "会员".
                    if (name.equals("体验")){
                        name = name.substring(2);
                        name += "会员";
                    }
                    mTvVipTitle.setText(name);
                }
                vipId = vipInfo.getGradeId();
            }
        }

        // The reply arrives asynchronously in the "/vip/member/grade/show" handler, which fills
        // the price and loads the web page.
        PTEngine.singleton().getVipOrderMgr().requestVipList();
        // The receiver field is built when the activity object is constructed, so it already
        // exists here; it is unregistered in onDestroy.
        registerReceiver(mPayResultReceiver, new IntentFilter("action.payResult"));

        // Only page completion is acted on; every other web callback is left empty.
        mWebView.setPTWebViewListener(new WebViewEx.PTWebViewListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx webView, String url) {
                return false;
            }

            @Override
            public void onReceivedTitle(WebViewEx view, String title) {

            }

            @Override
            public void onProgressChanged(WebViewEx view, int newProgress) {

            }

            @Override
            public void onPageStarted(WebViewEx view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebViewEx view, String url) {
                // Ends the wait opened at the start of initViews once the privileges page for
                // vipId has loaded.
                hideWaitDialog();
            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }

            @Override
            public void onJsAlert(WebViewEx view, String url, String message, JsResult result) {

            }

            @Override
            public void onJsConfirm(WebViewEx view, String url, String message, JsResult result) {

            }

            @Override
            public void onJsPrompt(WebViewEx view, String url, String message, String defaultValue, JsPromptResult result) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Created on every click but used only by the two branches that open web pages; both pass
        // web_type 0 with a URL constant.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.iv_checked:
                isChecked();
                break;
            case R.id.tv_service:
                intent.setClass(this, WebActivity.class);
                intent.putExtra("web_url", Constant.AGREEMENT_URL);
                intent.putExtra("web_type", 0);
                startActivity(intent);
                break;
            case R.id.btn_pay_button:
                // Three gates in order: the agreement must be ticked, a method must be chosen,
                // then the list must be loaded with a valid grade. The first two failures show a
                // one-button notice dialog, and the last fails without any feedback.
                if (isChecked){
                    if (payWay > 0){
                        if (mVipInfoList != null && vipId >= 1) {
                            // The order uses the grade's own duration; its reply is handled under
                            // "/vip/order/info/commit".
                            MemberGrade memberGrade = mVipInfoList.get(vipId - 1);
                            PTEngine.singleton().getVipOrderMgr().commitVipOrderInfo(memberGrade, payWay, memberGrade.getDuration());
                        }
                    }else {
                        BaseDialog.showCommonDialog(this, R.string.presentation, R.string.str_pay_method, null, true, R.string.confirm, 0, new BaseDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {

                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                    }
                }else {
                    BaseDialog.showCommonDialog(this, R.string.presentation, R.string.str_sure_service, null, true, R.string.confirm, 0, new BaseDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
                }
                break;
            case R.id.tv_alread_read:
                isChecked();
                break;
            case R.id.tv_vip_notice:
                intent.setClass(this, WebActivity.class);
                intent.putExtra("web_url", Constant.NOTICE_URL);
                intent.putExtra("web_type", 0);
                startActivity(intent);
                break;
        }
    }

    /**
     * Toggles the agreement state. Ticking lights the pay button only when payWay > 0, while
     * unticking always greys it out whatever the method.
     */
    private void isChecked(){
        if (isChecked){
            isChecked = false;
            mIvChecked.setBackgroundResource(R.mipmap.ic_unselected);
            mBtnPayButton.setBackgroundResource(R.drawable.pay_button_notchecked);
        }else {
            isChecked = true;
            mIvChecked.setBackgroundResource(R.mipmap.ic_selected);
            if (payWay > 0){
                mBtnPayButton.setBackgroundResource(R.drawable.pay_button);
            }
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        // Handlers are keyed by request path; each reply from the manager calls here on the
        // matching path.
        registerMsgReceiver("/vip/member/grade/show", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)){
                    mVipInfoList = PTEngine.singleton().getVipOrderMgr().getVipInfoList();
                    // A user with no grade (vipId below 1) is offered the first grade the server
                    // lists, so an empty list leaves vipId at 0.
                    if (mVipInfoList != null && !mVipInfoList.isEmpty() && vipId < 1) {
                        vipId = mVipInfoList.get(0).getGradeId();//尚无会员等级: 提供服务端列出的第一个等级
                    }
                    // Shows the price and privileges for the chosen grade.
                    if (mVipInfoList != null && vipId >= 1){
                        MemberGrade memberGrade = mVipInfoList.get(vipId - 1);
                        String price = memberGrade.getPrice() + "";
                        // A price that becomes a string such as "199.0" is passed through
                        // Utils.changeToNoDecimal before the yuan sign is prefixed.
                        if (price.contains(".0")){
                            price = Utils.changeToNoDecimal(price);
                        }
                        mTvPayMoney.setText("￥" + price);
                        // The grade id goes in the query string, so the privileges page matches
                        // the grade being bought.
                        mWebView.loadUrl(Constant.PRIVILEGES_URL + "?vipId=" + vipId);
                    }
                }
                // On error, no page load is coming to hide the dialog, so it is closed here.
                if (isMsgError(msg)){
                    hideWaitDialog();
                }
            }
        });
        registerMsgReceiver("/vip/order/info/commit", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    // The reply object carries both the signed order string for payment and the
                    // order id reported later.
                    mOrderSignRes = (OrderSignRes) msg.obj;
                    if (payWay == 1) {
                        AliPayUtil aliPayUtil = new AliPayUtil(BecomeOfficialVipActivity.this);
                        aliPayUtil.setOnPayResultListener(BecomeOfficialVipActivity.this);
                        // The Alipay result comes back through the payResult callback registered
                        // on the line above.
                        aliPayUtil.payV2(mOrderSignRes.getOrderSign());
                    } else if (payWay == 2) {
                        // On this path the result is expected through the "action.payResult"
                        // broadcast rather than a direct callback.
                        OrderPayActivity.WXPay(BecomeOfficialVipActivity.this, mOrderSignRes);
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(BecomeOfficialVipActivity.this, msg);
                }
            }
        });
        registerMsgReceiver("/vip/order/pay/result/commit", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Success refreshes the cached user info and opens WelcomeActivity with become_vip
                // set, then closes this screen and every activity tracked by AppManager.
                if (isMsgOK(msg)){
                    Constant.showTipInfo(BecomeOfficialVipActivity.this, R.string.str_pay_success);
                    PTEngine.singleton().getUserMgr().getUserInfo();
                    Intent intent = new Intent();
                    intent.setClass(BecomeOfficialVipActivity.this, WelcomeActivity.class);
                    intent.putExtra("become_vip", true);
                    startActivity(intent);
                    finish();
                    AppManager.getInstance().finishAllActivity();
                }else {
                    Constant.showTipInfo(BecomeOfficialVipActivity.this, R.string.str_pay_fail);
                }
            }
        });
    }

    @Override
    public void payResult(PayResult payResult) {
        // The PayResult argument is not read, and the broadcast passes null. The server's reply on
        // "/vip/order/pay/result/commit" decides success or failure, and that step needs
        // mOrderSignRes to be set already.
        PTEngine.singleton().getVipOrderMgr().commitVipOrderPayResult(mOrderSignRes.getOrderId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initViews, so the receiver is not left
        // registered after the activity goes away.
        unregisterReceiver(mPayResultReceiver);
    }

    /**
     * 微信支付结果广播(WXPayEntryActivity 发出)
     */
    private BroadcastReceiver mPayResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries no outcome that is read here; it only triggers the same server
            // report as the Alipay callback.
            payResult(null);
        }
    };
}
