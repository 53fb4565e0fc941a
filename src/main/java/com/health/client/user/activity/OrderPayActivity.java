/*
 * Shows one order's doctor, item and amounts, lets the user choose Alipay or WeChat Pay, and
 * drives payment and its follow-up through a chain of engine requests and message handlers.
 * Pressing pay stores the chosen method on the order and requests a signature; the
 * "/order/info/sign" handler passes the reply to toPay, which starts either the Alipay helper or a
 * WeChat request. Alipay completion arrives at payResult and WeChat completion at the broadcast
 * receiver, and for order type 1 both call createDicussion. Its success triggers
 * "/order/pay/result/check", then "/consult/pipe/add", and finally the result dialog and a first
 * discussion message. The steps hand state to each other through fields such as targetId, disName
 * and mConsultPipe, so each step relies on the earlier ones having set them.
 */
package com.health.client.user.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.AppManager;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.im.SendMessageUtil;
import com.health.client.user.server.FailUploadBean;
import com.health.client.user.utils.AliPayUtil;
import com.health.client.user.utils.Constant;
import com.health.core.domain.consult.ConsultInfo;
import com.health.core.domain.consult.ConsultPipe;
import com.health.core.domain.doctor.DoctorInfo;
import com.health.core.domain.im.IMUserInfo;
import com.health.core.domain.order.OrderGoodsInfo;
import com.health.core.domain.order.OrderInfo;
import com.health.user.domain.order.OrderSignRes;
import com.health.user.domain.pay.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.InformationNotificationMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 订单支付页面
 */
public class OrderPayActivity extends BaseActivity implements AliPayUtil.OnPayResultListener {

    @BindView(R.id.tv_doctor_name)
    TextView mTvDoctorName;
    @BindView(R.id.tv_doctor_value)
    TextView mTvDoctorValue;
    @BindView(R.id.tv_order_name)
    TextView mTvOrderName;
    @BindView(R.id.tv_order_value)
    TextView mTvOrderValue;
    @BindView(R.id.tv_order_money)
    TextView mTvOrderMoney;
    @BindView(R.id.tv_order_money_value)
    TextView mTvOrderMoneyValue;
    @BindView(R.id.rb_alipay)
    RadioButton mRbAlipay;
    @BindView(R.id.rb_wxpay)
    RadioButton mRbWxpay;
    @BindView(R.id.rg_pay_method)
    RadioGroup mRgPayMethod;
    @BindView(R.id.btn_pay_button)
    Button mBtnPayButton;
    @BindView(R.id.tv_pay_money)
    TextView mTvPayMoney;

    /**
     * Selected method: 1 for Alipay, 2 for WeChat. initViews sets it to 1 together with the
     * checked Alipay button, and the radio listener only ever writes 1 or 2.
     */
    private int payWay = 0;
    private OrderInfo orderInfo;
    private String mDoctorName = "";
    private String mDoctorId = "";
    private DoctorInfo mDoctorInfo;
    /**
     * Taken from the "type" extra, with a default of 0. Value 1 leads to discussion creation after
     * payment and 2 leads to the order list; with any other value the payment callbacks take no
     * further step.
     */
    private int orderType;
    private OrderSignRes mOrderSignRes;
    /**
     * Holds the discussion id once createDicussion succeeds; in the type-2 Alipay path it is
     * overwritten with the IM doctor's user id instead.
     */
    String targetId = "";
    /**
     * Source id of the order's first goods entry, used as the consult id for the discussion and
     * for its first message.
     */
    String consultID = "";
    String disName = "";
    /**
     * Built in the discussion-created callback and sent with the consult-pipe request after the
     * pay check succeeds; it is null until then.
     */
    private ConsultPipe mConsultPipe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        ButterKnife.bind(this);
        initViews();
    }


    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_my_order);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                // Back asks for confirmation first. Confirming leaves exactly as jumpToOrderList
                // does, and cancelling keeps the user on this page.
                BaseDialog.showCommonDialog(OrderPayActivity.this, R.string.presentation, R.string.str_is_sure_cancel,
                        null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                Intent intent = new Intent();
                                intent.setClass(OrderPayActivity.this, MainActivity.class);
                                intent.putExtra("order_pay_back", true);
                                startActivity(intent);
                                AppManager.getInstance().finishAllActivity();
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
            }
        });
        // Pre-selects Alipay so that payWay is already 1 before the user makes any choice.
        mRbAlipay.setChecked(true);
        payWay = 1;
        mRgPayMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == mRbAlipay.getId()) {
                    payWay = 1;
                } else if (checkedId == mRbWxpay.getId()) {
                    payWay = 2;
                }
            }
        });
        Intent intent = getIntent();
        orderInfo = (OrderInfo) intent.getSerializableExtra("data");
        mDoctorName = intent.getStringExtra("value");
        mDoctorId = intent.getStringExtra("id");
        // When an id is passed and the doctor manager knows it, the stored doctor's name replaces
        // the "value" extra. Otherwise mDoctorInfo stays null, and createDicussion needs it
        // non-null for type 1.
        if (!TextUtils.isEmpty(mDoctorId)) {
            mDoctorInfo = PTEngine.singleton().getDoctorMgr().getSpecialById(mDoctorId);
            if (mDoctorInfo != null) {
                mDoctorName = mDoctorInfo.getName();
            }
        }
        orderType = intent.getIntExtra("type", 0);
        // Requires a non-null order with at least one goods entry; the first entry's source id
        // becomes consultID.
        OrderGoodsInfo orderGoodsInfo = orderInfo.getOrderGoodsList().get(0);
        consultID = orderGoodsInfo.getSourceId();
        setInfo();
        //注册支付结果广播
        IntentFilter intentFilter = new IntentFilter();
        // Registered here and unregistered in onDestroy, so payment broadcasts are handled only
        // while this activity exists.
        intentFilter.addAction("action.payResult");
        registerReceiver(mPayResultReceiver, intentFilter);

    }

    private void setInfo() {
        if (orderInfo != null) {
            // Amounts above zero are shown after the ￥ sign, so an amount of 120 appears as ￥
            // followed by 120; zero or less leaves the text blank.
            if (orderInfo.getGoodsAmount() > 0) {
                mTvOrderMoneyValue.setText("￥" + orderInfo.getGoodsAmount());
            } else {
                mTvOrderMoneyValue.setText("");
            }
            if (orderInfo.getPaidAmount() > 0) {
                mTvPayMoney.setText("￥" + orderInfo.getPaidAmount());
            } else {
                mTvPayMoney.setText("");
            }
            if (!TextUtils.isEmpty(mDoctorName)) {
                mTvDoctorValue.setText(mDoctorName);
            } else {
                mTvDoctorValue.setText("");
            }
            // Only the first goods entry's name is shown. A null entry leaves the earlier text
            // untouched.
            if (orderInfo.getOrderGoodsList() != null && orderInfo.getOrderGoodsList().size() > 0) {
                OrderGoodsInfo orderGoodsInfo = orderInfo.getOrderGoodsList().get(0);
                if (orderGoodsInfo != null) {
                    if (!TextUtils.isEmpty(orderGoodsInfo.getName())) {
                        mTvOrderValue.setText(orderGoodsInfo.getName());
                    } else {
                        mTvOrderValue.setText("");
                    }
                }
            } else {
                mTvOrderValue.setText("");
            }
        }
    }

    @OnClick(R.id.btn_pay_button)
    public void onViewClicked() {
        // The method is copied onto the order before signing so that the signature request carries
        // it; the reply arrives in the "/order/info/sign" handler.
        if (payWay > 0) {
            orderInfo.setPayWay(payWay);
            PTEngine.singleton().getOrderMgr().requestOrderInfoSign(orderInfo);
        } else {
            BaseDialog.showCommonDialog(this, R.string.presentation, R.string.str_pay_method, null, true,
                    R.string.confirm, 0, new BaseDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
    }


    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/order/info/sign", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // On success the signature response is kept and payment starts at once. On error
                // the wait dialog closes and the error is shown.
                if (OrderPayActivity.this.isMsgOK(msg)) {
                    mOrderSignRes = (OrderSignRes) msg.obj;
                    toPay();
                } else if (OrderPayActivity.this.isMsgError(msg)) {
                    hideWaitDialog();
                    Constant.showError(OrderPayActivity.this, msg);
                }
            }
        });
        registerMsgReceiver("/order/pay/result/check", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Reached only after a discussion was created. Success moves on to linking the
                // consult to that discussion through mConsultPipe.
                if (OrderPayActivity.this.isMsgOK(msg)) {
                    Constant.showTipInfo(OrderPayActivity.this, R.string.str_pay_success);
                    PTEngine.singleton().getConsultMgr().requestConsultPideAdd(mConsultPipe);
                } else {
                    hideWaitDialog();
                    Constant.showTipInfo(OrderPayActivity.this, R.string.str_pay_fail);
                }
            }
        });
        registerMsgReceiver("/consult/pipe/add", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The wait dialog is hidden in every case. The dialog, the message and the cleanup
                // run only while this activity is the current one, so a reply that arrives after
                // the user has left changes nothing visible.
                hideWaitDialog();
                Activity activity = AppManager.getInstance().currentActivity();
                if (activity == OrderPayActivity.this) {
                    if (isMsgOK(msg)) {
                        showPayResultDialog();
                        sendDiscussionMsg(targetId, consultID);
                    } else if (isMsgError(msg)) {
                        // On failure the new discussion is renamed and emptied, the user is sent
                        // to the order list, and the order is stored as a failed upload.
                        deleteDicussion();
                        jumpToOrderList();
                        createFailMessage();
                        Constant.showError(OrderPayActivity.this, msg);
                    }
                }
            }
        });
    }

    /**
     * Builds a WeChat PayReq from the fields of the signature response and sends it. Only the send
     * result is logged, and no listener is attached here, unlike the Alipay branch, which reports
     * through payResult.
     */
    static void WXPay(Context context, OrderSignRes res) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WECHAT_APP_ID");

        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = res.getPartnerId();
        request.prepayId = res.getPrepayId();
        request.packageValue = res.getExtend();
        request.nonceStr = res.getNonceStr();
        request.timeStamp = res.getTimeStamp();
        request.sign = res.getOrderSign();
        boolean isOK = api.sendReq(request);
        Log.e("wxpay---", isOK + "");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPayResultReceiver != null) {
            unregisterReceiver(mPayResultReceiver);
        }
    }

    /**
     * 支付结果广播接收器
     */
    private BroadcastReceiver mPayResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action counts as a successful payment, and no extras are
            // read. Type 1 continues with discussion creation, and type 2 goes to the order list.
            if (intent.getAction().equals("action.payResult")) {//支付成功
                Constant.showTipInfo(OrderPayActivity.this, R.string.str_pay_success);
                if (orderType == 1) {//创建讨论组
                    createDicussion(consultID);
                } else if (orderType == 2) {
                    jumpToOrderList();//跳转到订单页
                }

            }
        }
    };

    /**
     * Shown after the consult pipe is added. Confirming opens the discussion, and declining opens
     * the order list.
     */
    private void showPayResultDialog() {
        BaseDialog.showCommonDialog(this, R.string.presentation, R.string.str_pay_success_to_wait_reply, null, true,
                R.string.str_to_consult, R.string.str_order_detail, new BaseDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        jumpToDiscussion();//跳转到讨论组
                    }

                    @Override
                    public void onNegativeClick() {
                        jumpToOrderList();//跳转到订单页
                    }
                });
    }

    //支付成功后创建讨论组
    private void createDicussion(final String consultId) {
        // Two members are invited: the configured IM doctor and the selected doctor, so
        // mDoctorInfo must be non-null here.
        List<String> startDisList = new ArrayList<>();
        startDisList.add(PTEngine.singleton().getConfig().getIMDoctorInfo().getImUserId());
        startDisList.add(mDoctorInfo.getImUserInfo().getImUserId());
        SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
        sdf.format(new Date());
        String userName = BaseEngine.singleton().getBaseConfig().getPatientInfo().getName();
        String proficientname = mDoctorInfo.getName();
        String professionalTitle = "";
        if (mDoctorInfo.getProfessionalTitle() != null) {
            professionalTitle = mDoctorInfo.getProfessionalTitle();
        }
        // The title is the patient name, "的咨询>>", the doctor name, a space and the professional
        // title. For example, patient P and doctor D with no title give "P的咨询>>D " with a trailing
        // space.
        disName = userName + "的咨询>>" + proficientname + " " + professionalTitle;
        RongIM.getInstance().createDiscussion(disName, startDisList, new RongIMClient.CreateDiscussionCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("disc", "onSuccess" + s);
                // The pipe lists three IM users: the current user and both invited doctors. The
                // discussion id is saved in targetId before the server pay check is requested.
                mConsultPipe = new ConsultPipe();
                mConsultPipe.setConsultId(consultId);
                List<IMUserInfo> list = new ArrayList<IMUserInfo>();
                list.add(PTEngine.singleton().getConfig().getIMUserInfo());
                list.add(PTEngine.singleton().getConfig().getIMDoctorInfo());
                list.add(mDoctorInfo.getImUserInfo());
                mConsultPipe.setImUserList(list);
                mConsultPipe.setDiscussionId(s);
                mConsultPipe.setName(disName);
                targetId = s;
                PTEngine.singleton().getOrderMgr().requestOrderPayResultCheck(orderInfo);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // When creation fails, the pay check is skipped, the user goes to the order list,
                // and the order is recorded as a failed upload.
                Log.e("disc", errorCode.getValue() + "");
                hideWaitDialog();
                jumpToOrderList();
                createFailMessage();
            }
        });
    }

    private void toPay() {
        // Does nothing when no signature was received. Otherwise payWay picks Alipay with the
        // order sign string or a WeChat request.
        if (mOrderSignRes != null) {
            if (payWay == 1) {
                AliPayUtil aliPayUtil = new AliPayUtil(this);
                aliPayUtil.setOnPayResultListener(this);
                aliPayUtil.payV2(mOrderSignRes.getOrderSign());
            } else if (payWay == 2) {

                WXPay(this, mOrderSignRes);

            }
        }
    }

    @Override
    public void payResult(PayResult payResult) {
        Log.e("PAyResult-------", payResult.getResultStatus());
        // The status is logged but not branched on; the order type alone decides the next step.
        if (orderType == 1) {//创建讨论组
            createDicussion(consultID);
        } else if (orderType == 2) {
            jumpToOrderList();//跳转到订单页
            // For type 2, the serialized order is sent in a private conversation to the IM doctor,
            // whose id is stored in targetId.
            SendMessageUtil mSendMessageUtil = new SendMessageUtil(this);
            Gson orderGson = GsonUtil.createGson();
            String orderStr = orderGson.toJson(orderInfo);
            Conversation.ConversationType mConversationType = Conversation.ConversationType.PRIVATE;
            targetId = PTEngine.singleton().getDoctorMgr().getImDoctorInfo().getImUserId();
            mSendMessageUtil.sendP2PAntiagingDidPayMessage(orderStr, targetId, mConversationType);

        }
    }

    private void sendDiscussionMsg(String targetId, String consultId) {
        // The consult id is wrapped in a ConsultInfo and sent as JSON to the discussion. A local
        // notification message is then inserted into the same discussion as sent by the current
        // user.
        String fromUserId = PTEngine.singleton().getUserMgr().getIMUserInfo().getImUserId();
        ConsultInfo consultInfo = new ConsultInfo();
        consultInfo.setId(consultId);
        String contentStr = GsonUtil.createGson().toJson(consultInfo);
        GsonUtil.createGson();
        SendMessageUtil mSendMessageUtil = new SendMessageUtil(this);
        mSendMessageUtil.sendP2PConsultData(fromUserId, contentStr, targetId);
        InformationNotificationMessage informationNotificationMessage = InformationNotificationMessage.obtain(getString(R.string.str_consult_none_desc));
        RongIM.getInstance().insertMessage(Conversation.ConversationType.DISCUSSION, targetId, fromUserId, informationNotificationMessage, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                Log.e("insertMessage------", "success");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("insertMessage------", "fail");
                hideWaitDialog();
            }
        });
    }

    /**
     * 删除创建错误的讨论组
     */
    private void deleteDicussion() {
        // Renames the discussion, then removes the selected doctor, the configured IM doctor and
        // the current user. The removals are skipped when mDoctorInfo is null, and no callbacks
        // are passed, so their outcome is not checked.
        RongIM.getInstance().setDiscussionName(targetId, "废弃的讨论组", null);
        if (mDoctorInfo != null) {
            RongIM.getInstance().removeMemberFromDiscussion(targetId, mDoctorInfo.getImUserInfo().getImUserId(), null);
            RongIM.getInstance().removeMemberFromDiscussion(targetId, PTEngine.singleton().getConfig().getIMDoctorInfo().getImUserId(), null);
            RongIM.getInstance().removeMemberFromDiscussion(targetId, PTEngine.singleton().getConfig().getIMUserId(), null);
        }


        Constant.showTipInfo(this, "预约咨询创建失败");
    }

    /**
     * 跳转到我的订单列表
     */
    private void jumpToOrderList() {
        // Same exit as the confirmed back action: it opens MainActivity with the order_pay_back
        // flag, then finishes every tracked activity and this one.
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("order_pay_back", true);
        startActivity(intent);
        AppManager.getInstance().finishAllActivity();
        finish();
    }

    /**
     * 跳转到讨论组
     */
    private void jumpToDiscussion() {
        // Passes the discussion id and title so that MainActivity can open the discussion; both
        // values come from createDicussion.
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("order_pay_success_to_consult", true);
        intent.putExtra("order_pay_success_to_consult_discussion_id", targetId);
        intent.putExtra("order_pay_success_to_consult_discussion_title", disName);
        startActivity(intent);
        AppManager.getInstance().finishAllActivity();
        finish();
    }

    /**
     * 创建失败记录
     */
    private void createFailMessage() {
        // Stores the whole order as JSON in the fail-upload manager, keyed by the first goods
        // entry's source id and tagged as ConsultInfo.
        Gson gson = GsonUtil.createGson();
        FailUploadBean bean = new FailUploadBean();
        bean.setBean(gson.toJson(orderInfo));
        bean.setId(orderInfo.getOrderGoodsList().get(0).getSourceId());
        bean.setType("ConsultInfo");
        PTEngine.singleton().getFailUploadMgr().insertFailUploadBean(bean);
    }

}
