/*
 * Shows one order as a list row with its title, doctor, duration, status, amount and buttons.
 * `onFinishInflate` caches the child views, and `setInfo` then fills them from the order's first
 * goods entry and from the doctor found by that entry's supplier id. `setInfo` also maps the
 * numeric status to a label and re-attaches three click handlers that capture the current order.
 * `consultId` and `supplierId` are fields that `setInfo` writes and the handlers read later.
 * Confirming a cancel reports the position stored by `setOnChangeListener` before the cancel
 * request is sent.
 */
package com.health.client.user.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.item.OrderItem;
import com.health.client.common.view.BaseDialog;
import com.health.client.user.R;
import com.health.client.user.activity.ConsultInfoActivity;
import com.health.client.user.activity.OrderPayActivity;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.doctor.DoctorInfo;
import com.health.core.domain.order.OrderGoodsInfo;
import com.health.core.domain.order.OrderInfo;

public class AntiAgingItemOrderView extends LinearLayout {
    private Context     mContext;

    private TextView mTvOrderTitle;
    private TextView mTvOrderStatus;
    private TextView mTvProfession;
    private TextView mTvService;
    private TextView mTvDate;
    private TextView mTvMoney;
    private TextView mTvPay;
    private TextView mTvCancel;
    private TextView mTvDuration;
    private TextView mTvFeeDesc;
    private String consultId;
    private String supplierId;
    private int mPosition;
    private OnChangeListener mOnChangeListener;
    /**
     * Stores the row's list position together with the listener, because the cancel handler later
     * passes that position to `getPosition`.
     */
    public void setOnChangeListener(OnChangeListener onChangeListener, int postion) {
        this.mOnChangeListener = onChangeListener;
        this.mPosition = postion;
    }

    public AntiAgingItemOrderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups need the inflated children, so `setInfo` only works once inflation has
        // finished.
        mTvOrderTitle = (TextView) this.findViewById(R.id.tv_order_title);
        mTvOrderStatus = (TextView) this.findViewById(R.id.tv_order_status);
        mTvProfession = (TextView) this.findViewById(R.id.tv_profession);
        mTvService = (TextView) this.findViewById(R.id.tv_service);
        mTvDate = (TextView) this.findViewById(R.id.tv_date);
        mTvMoney = (TextView) this.findViewById(R.id.tv_money);
        mTvPay = (TextView) this.findViewById(R.id.tv_pay);
        mTvCancel = (TextView) this.findViewById(R.id.tv_cancel);
        mTvDuration = (TextView) findViewById(R.id.tv_duration);
    }

    public void setInfo(OrderItem orderItem) {
        if (orderItem != null && orderItem.mOrderInfo != null) {
            final OrderInfo orderInfo = orderItem.mOrderInfo;
            // The title stays empty and each prefix stays bare when the order has no usable first
            // goods entry; the branch below only adds to them.
            String title = "";
            String titlePrefix = getResources().getString(R.string.str_order_consult_profession);
            String servicePrefix = getResources().getString(R.string.str_order_aging_service);
            String feePrefix = getResources().getString(R.string.str_anti_aging_fee);
            String durationStr = getResources().getString(R.string.str_order_duration);
            // Only index 0 of the goods list is read; an order with three goods entries shows just
            // the first.
            if(orderInfo.getOrderGoodsList() != null && orderInfo.getOrderGoodsList().size() > 0){
                OrderGoodsInfo orderGoodsInfo = orderInfo.getOrderGoodsList().get(0);
                if(null != orderGoodsInfo){
                    // Builds the duration text as prefix, then number, then the day suffix; a
                    // duration of 30 gives prefix + "30" + the `str_day` text.
                    durationStr = durationStr + orderGoodsInfo.getDuration() + getResources().getString(R.string.str_day);
                    // These fields are assigned only on this path, so an order without a first
                    // goods entry leaves the values from the previous `setInfo` call.
                    consultId = orderGoodsInfo.getGoodsId();
                    supplierId = orderGoodsInfo.getSupplierId();
                    if (supplierId != null){
                        // The doctor is looked up through the engine singleton; when no match is
                        // found, the profession line keeps only the bare prefix.
                        DoctorInfo specialInfo = PTEngine.singleton().getDoctorMgr().getSpecialById(supplierId);
                        if (specialInfo != null) {
                            if(!TextUtils.isEmpty(specialInfo.getName())){
                                titlePrefix = titlePrefix + specialInfo.getName();
                            }
                            // At most one of the two is appended: the professional title when
                            // non-empty, otherwise the duty.
                            if (specialInfo.getProfessionalTitle() != null || specialInfo.getDuty() != null) {
                                if (!TextUtils.isEmpty(specialInfo.getProfessionalTitle())) {
                                    titlePrefix = titlePrefix + "，" + specialInfo.getProfessionalTitle();
                                } else if (!TextUtils.isEmpty(specialInfo.getDuty())) {
                                    titlePrefix = titlePrefix + "," + specialInfo.getDuty();
                                }
                            }
                        }
                    }
                    title = orderGoodsInfo.getName();
                }
            }
            // `setTextBold` bolds the text up to the full-width colon, so both strings must
            // contain one.
            setTextBold(titlePrefix, mTvProfession);
            setTextBold(durationStr, mTvDuration);
            mTvOrderTitle.setText(title);
            // Statuses 1 to 5 each get a label; a status above 5 keeps the previous label text. A
            // status of 0 or below clears the label but leaves the buttons' visibility as it was.
            if (orderInfo.getStatus() > 0) {
                if (orderInfo.getStatus() == 1) {
                    mTvOrderStatus.setText(R.string.str_order_status_pay_no);
                } else if (orderInfo.getStatus() == 2){
                    mTvOrderStatus.setText(R.string.str_order_status_pay_success);
                } else if (orderInfo.getStatus() == 3){
                    mTvOrderStatus.setText(R.string.str_order_status_finished);
                } else if (orderInfo.getStatus() == 4){
                    mTvOrderStatus.setText(R.string.str_order_status_cancel);
                } else if (orderInfo.getStatus() == 5){
                    mTvOrderStatus.setText(R.string.str_order_status_pay_closed);
                }

                // Pay and cancel are offered only for status 1; every other positive status hides
                // both.
                if (orderInfo.getStatus() == 1){
                    mTvPay.setVisibility(VISIBLE);
                    mTvCancel.setVisibility(VISIBLE);
                } else {
                    mTvPay.setVisibility(GONE);
                    mTvCancel.setVisibility(GONE);
                }
            } else {
                mTvOrderStatus.setText("");
            }

            // The amount is shown only when it is positive, so zero shows an empty field rather
            // than the prefix plus 0.
            if (orderInfo.getGoodsAmount() > 0) {
                mTvMoney.setText(getResources().getString(R.string.str_my_order_money) + orderInfo.getGoodsAmount());
            } else {
                mTvMoney.setText("");
            }

            // The handlers are rebuilt on every bind so they act on this call's `orderInfo` (a
            // final local), not on an earlier order.
            mTvCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseDialog.showCommonDialog(mContext, R.string.presentation,
                            R.string.str_is_sure_cancel, null, true, R.string.confirm, R.string.cancel,
                            new BaseDialog.OnDlgClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    // The row position goes to the listener before the cancel
                                    // request is made.
                                    mOnChangeListener.getPosition(mPosition);
                                    PTEngine.singleton().getOrderMgr().requestOrderInfoCancel(orderInfo);
                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            }
                    );
                }
            });
            mTvPay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pay screen receives the whole order under "data" and the supplier id
                    // under "id".
                    Intent intent = new Intent();
                    intent.setClass(mContext, OrderPayActivity.class);
                    intent.putExtra("data", orderInfo);
                    intent.putExtra("id", supplierId);
                    mContext.startActivity(intent);
                }
            });
            // Tapping the row itself opens the consult details for `consultId`; the "tag" extra is
            // added only for status 1 or 2.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ConsultInfoActivity.class);
                    intent.putExtra("id",consultId);
                    if (orderInfo.getStatus() == 1 || orderInfo.getStatus() == 2) {
                        intent.putExtra("tag", true);
                    }
                    mContext.startActivity(intent);
                }
            });
        }
    }


    /**
     * Bolds characters from 0 up to, but not including, the first full-width colon. For "abc：def",
     * `len` is 3, so "abc" is bold. If there is no colon, `indexOf` returns -1 and `setSpan`
     * rejects the range.
     */
    private void setTextBold(String text, TextView textView) {
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        int   len = text.indexOf("："); //设置字体
        style.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(style);
    }

    /**
     * Callback through which the row reports its stored position when a cancel is confirmed.
     */
    public interface OnChangeListener {
        void getPosition(int position);
    }

}
