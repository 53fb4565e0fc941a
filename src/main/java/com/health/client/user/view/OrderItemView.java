/*
 * Binds one order to a list row. setInfo reads the order's first goods entry to build the title,
 * doctor names, service note, duration and amount, then sets the status text and the pay and
 * cancel buttons. It then installs click handlers that capture that order: the row's own click
 * opens the consultation page or the anti-aging plan page, depending on the goods source type, and
 * pay starts the payment screen with that same type. Cancel confirms in a dialog, reports the row
 * position through OnChangeListener and asks the order manager to cancel. onFinishInflate must
 * have run before setInfo, since it looks up every child view.
 */
package com.health.client.user.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.antiagingnew.AntiAgingDetailActivityNew;
import com.health.client.common.item.OrderItem;
import com.health.client.common.utils.SharedPreferencesUtil;
import com.health.client.common.view.BaseDialog;
import com.health.client.user.R;
import com.health.client.user.activity.ConsultInfoActivity;
import com.health.client.user.activity.OrderPayActivity;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.doctor.DoctorInfo;
import com.health.core.domain.order.OrderGoodsInfo;
import com.health.core.domain.order.OrderInfo;

/**
 * <p>Description: 订单列表Item项</p>
 */
public class OrderItemView extends LinearLayout {

    private TextView mTvOrderTitle;//订单标题
    private TextView mTvOrderStatus;//订单状态
    private TextView mTvProfession;//订单医生专业
    private TextView mTvDuration;//订单服务时间
    private TextView mTvMoney;//订单金额
    private TextView mTvPay;//支付
    private TextView mTvCancel;//取消

    private TextView mTvService;//服务

    private Context mContext;
    private OnChangeListener mOnChangeListener;//回调接口
    /**
     * Row index handed back through OnChangeListener.getPosition when the user confirms a cancel;
     * it is set together with the listener.
     */
    private int mPosition;

    private String sourceId;//资源ID
    private String supplierId;//服务提供方Id;
    private String supplierName ="";//服务提供放名字

    /**
     * 1 selects the consultation branches and 2 the anti-aging branches in setInfo and the click
     * handlers; 0 means no goods entry was read.
     */
    private int orderType = 0;//订单类型
    public OrderItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     *
     * AdapterView获取子View中的组件（模板中的view实际是adapter自动生成的，所以无法获取），通过回调的方式获取组件的点击事件
     */
    public void setOnChangeListener(OnChangeListener onChangeListener,int postion){
        // Must be called before the cancel button is used, because the positive dialog click calls
        // this listener directly.
        this.mOnChangeListener = onChangeListener;
        this.mPosition = postion;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTvOrderTitle = (TextView) findViewById(R.id.tv_order_title);
        mTvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
        mTvProfession = (TextView) findViewById(R.id.tv_profession);
        mTvDuration = (TextView) findViewById(R.id.tv_duration);
        mTvMoney = (TextView) findViewById(R.id.tv_money);
        mTvPay = (TextView) findViewById(R.id.tv_pay);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvService = (TextView) findViewById(R.id.tv_service);


    }


    public  void  setInfo(OrderItem orderItem){

        // A missing item or order leaves the row untouched, so it keeps whatever it showed before.
        if (orderItem==null||orderItem.mOrderInfo==null){
            return;
        }
        
        final OrderInfo orderInfo = orderItem.mOrderInfo;
        // Clear the per-order state first, because this view can be bound again to another order
        // and the click handlers read these fields when clicked, not when bound.
        supplierName = "";
        supplierId = null;
        sourceId = null;
        orderType = 0;

        String orderTitle = "";//服务标题
        // Profession and duration start from their label strings and get values appended, so both
        // are non-empty whenever the labels are.
        String profession = getResources().getString(R.string.str_order_consult_profession);//服务科室
        String service = "";//服务备注
        String duration = getResources().getString(R.string.str_order_service_duration);//服务时长

        // An amount of zero or less blanks the field; amount 200 shows the money label followed by
        // 200. This is set before the goods step so that an anti-aging entry with goods id "1" can
        // override it.
        if (orderInfo.getGoodsAmount()>0){
            mTvMoney.setText(getResources().getString(R.string.str_my_order_money)+orderInfo.getGoodsAmount());
        }else{
            mTvMoney.setText("");
        }

        if (orderInfo.getOrderGoodsList() !=null && orderInfo.getOrderGoodsList().size() >0){

            // Only the first goods entry describes the order.
            OrderGoodsInfo orderGoodsInfo = orderInfo.getOrderGoodsList().get(0);
            if (orderGoodsInfo!=null){

                // A duration of 30 gives the duration label, then 30, then the day string.
                duration+= orderGoodsInfo.getDuration()+getResources().getString(R.string.str_day);
                sourceId = orderGoodsInfo.getSourceId();

                orderType = orderGoodsInfo.getSourceType();
                if (orderType==1){

                    orderTitle = getResources().getString(R.string.str_order_type_consult);
                    service = getResources().getString(R.string.str_order_consult_title);

                }else if (orderType==2){

                    orderTitle = orderGoodsInfo.getName();
                    service = getResources().getString(R.string.str_order_aging_service);

                    if (orderGoodsInfo.getGoodsId().equals("1")){

                        mTvMoney.setText("合计：包含于会费中");
                    }
                }

                if (!TextUtils.isEmpty(orderGoodsInfo.getDescription())){
                    service +=orderGoodsInfo.getDescription();
                }

                // supplierId may hold several ids separated by ";", and each id the doctor manager
                // finds adds its name, joined with "、". For example, "a;b" with both found gives
                // "NameA、NameB"; the title becomes "Title(NameA、NameB)" and the profession line
                // gets the names appended. Ids that are not found are skipped.
                supplierId = orderGoodsInfo.getSupplierId();
                if (supplierId!=null){
                    String[] index = supplierId.split(";");
                    for (int i = 0; i < index.length; i++) {
                        DoctorInfo info = PTEngine.singleton().getDoctorMgr().getSpecialById(index[i]);
                        if (info!=null){

                            if (TextUtils.isEmpty(supplierName)){
                                supplierName = info.getName();
                            }else{
                                supplierName = supplierName + "、" + info.getName();
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(supplierName)){
                        orderTitle+= "("+supplierName+ ")";
                        profession +=supplierName;
                    }
                }
            }
        }


        //服务科室
        if (!TextUtils.isEmpty(profession)){
            // setTextBold bolds the label part before the full-width colon.
            setTextBold(profession,mTvProfession);
        }else{
            mTvProfession.setText("");
        }

        //服务备注
        if (!TextUtils.isEmpty(service)){

            setTextBold(service, mTvService);
        }else{
            // An empty note hides the whole service row instead of blanking it.
            mTvService.setVisibility(GONE);
        }

        //服务时长
        if (!TextUtils.isEmpty(duration)){
            setTextBold(duration,mTvDuration);
        }else{
            mTvDuration.setText("");
        }

        //订单标题
        mTvOrderTitle.setText(orderTitle);

        //订单状态显示
        if (orderInfo.getStatus()>0){

            // Statuses 1 to 5 each map to their own status string; a status of zero or less clears
            // the text instead.
            if (orderInfo.getStatus()==1){//待支付

                mTvOrderStatus.setText(R.string.str_order_status_pay_no);

            }else if (orderInfo.getStatus()==2){//已支付

                mTvOrderStatus.setText(R.string.str_order_status_pay_success);

            }else if (orderInfo.getStatus()==3){//已完成

                mTvOrderStatus.setText(R.string.str_order_status_finished);

            }else if (orderInfo.getStatus()==4){//已取消

                mTvOrderStatus.setText(R.string.str_order_status_cancel);

            }else if (orderInfo.getStatus()==5){//超时关闭

                mTvOrderStatus.setText(R.string.str_order_status_pay_closed);
            }

            // Pay and cancel are offered only while the order awaits payment (status 1).
            if(orderInfo.getStatus()==1){//待支付显示“支付”,提供取消
                mTvPay.setVisibility(View.VISIBLE);
                mTvCancel.setVisibility(View.VISIBLE);

            }else{
                mTvPay.setVisibility(View.GONE);
                mTvCancel.setVisibility(View.GONE);
            }
        }else{
            mTvOrderStatus.setText("");
        }


        /**
         ** 取消订单
         */
        mTvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDialog.showCommonDialog(mContext, R.string.presentation, R.string.str_is_sure_cancel, null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The row position is reported first, then the order manager is asked to
                        // cancel the order captured at bind time.
                        mOnChangeListener.getPosition(mPosition);
                        PTEngine.singleton().getOrderMgr().requestOrderInfoCancel(orderInfo);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });

            }
        });


        /**
         * 去支付
         */
        mTvPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(mContext, OrderPayActivity.class);
                // The whole OrderInfo goes in as "data". Types 1 and 2 also add the supplier names
                // and ids under "value" and "id"; other types send only data and type.
                intent.putExtra("data", orderInfo);

                if (orderType==1){
                    intent.putExtra("value",supplierName);
                    intent.putExtra("id", supplierId);

                }else if (orderType==2){
                    intent.putExtra("id", supplierId);
                    intent.putExtra("value",supplierName);
                }

                intent.putExtra("type", orderType);
                mContext.startActivity(intent);
            }
        });

            // Clear any row click left from a previous bind, so that a row whose type is neither 1
            // nor 2 has no stale click target.
            setOnClickListener(null);
            if (orderType==1){


                /**
                 * 跳转到发起咨询页面
                 */
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.setClass(mContext, ConsultInfoActivity.class);
                        intent.putExtra("id", sourceId);
                        // "tag" is put as true only for pending-payment or paid orders; otherwise
                        // the extra is absent.
                        if (orderInfo.getStatus()==1||orderInfo.getStatus()==2){//待支付或已支付
                            intent.putExtra("tag", true);

                        }
                        mContext.startActivity(intent);


                    }
                });
            }else if (orderType==2){


                /**
                 * 跳转到抗衰方案页面
                 */
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.setClass(mContext, AntiAgingDetailActivityNew.class);
                        intent.putExtra("plan_id", sourceId);
                        intent.putExtra("type", 2);
                        intent.putExtra("query_anti_aging_plan", true);

                        // The plan id is also saved to shared preferences under "plan_id" before
                        // the detail page starts.
                        SharedPreferencesUtil.save(mContext, "plan_id", "plan_id", sourceId);

                        mContext.startActivity(intent);

                    }
                });
            }



    }


    /**
     * 设置标题加粗
     */
    private void  setTextBold(String value,TextView text){

        // Bolds from the start up to, but not including, the first full-width colon "：", so
        // "Dept：Cardio" bolds "Dept". A colon at index 0, or no colon (-1), leaves the text plain.
        SpannableStringBuilder style = new SpannableStringBuilder(value);
        int index = value.indexOf("：");
        if (index > 0) {
            style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.setText(style);

    }


    /**
     * 回调接口
     */
    public interface OnChangeListener{

        /**
         * Called with the row position when a cancel is confirmed.
         */
        public void getPosition(int postion);
    }

}
