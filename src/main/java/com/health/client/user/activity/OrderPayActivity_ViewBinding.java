/*
 * Connects OrderPayActivity's view fields to views in a source view, each found by id and checked
 * for type. It also routes pay-button clicks to onViewClicked through a debouncing listener. The
 * one-argument constructor uses the activity window's decor view as the source, and unbind
 * reverses all of this and may be called only once.
 */
package com.health.client.user.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.health.client.user.R;

public class OrderPayActivity_ViewBinding implements Unbinder {
  private OrderPayActivity target;

  /**
   * Kept so that unbind can detach the click listener from the same view.
   */
  private View btnPayButtonView;

  @UiThread
  public OrderPayActivity_ViewBinding(OrderPayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderPayActivity_ViewBinding(final OrderPayActivity target, View source) {
    this.target = target;

    target.mTvDoctorName = Utils.findRequiredViewAsType(source, R.id.tv_doctor_name, "field 'mTvDoctorName'", TextView.class);
    target.mTvDoctorValue = Utils.findRequiredViewAsType(source, R.id.tv_doctor_value, "field 'mTvDoctorValue'", TextView.class);
    target.mTvOrderName = Utils.findRequiredViewAsType(source, R.id.tv_order_name, "field 'mTvOrderName'", TextView.class);
    target.mTvOrderValue = Utils.findRequiredViewAsType(source, R.id.tv_order_value, "field 'mTvOrderValue'", TextView.class);
    target.mTvOrderMoney = Utils.findRequiredViewAsType(source, R.id.tv_order_money, "field 'mTvOrderMoney'", TextView.class);
    target.mTvOrderMoneyValue = Utils.findRequiredViewAsType(source, R.id.tv_order_money_value, "field 'mTvOrderMoneyValue'", TextView.class);
    target.mRbAlipay = Utils.findRequiredViewAsType(source, R.id.rb_alipay, "field 'mRbAlipay'", RadioButton.class);
    target.mRbWxpay = Utils.findRequiredViewAsType(source, R.id.rb_wxpay, "field 'mRbWxpay'", RadioButton.class);
    target.mRgPayMethod = Utils.findRequiredViewAsType(source, R.id.rg_pay_method, "field 'mRgPayMethod'", RadioGroup.class);
    View view;
    // Looked up as a plain view first so that the same instance can carry the listener and also be
    // cast into the Button field.
    view = Utils.findRequiredView(source, R.id.btn_pay_button, "field 'mBtnPayButton' and method 'onViewClicked'");
    target.mBtnPayButton = Utils.castView(view, R.id.btn_pay_button, "field 'mBtnPayButton'", Button.class);
    btnPayButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mTvPayMoney = Utils.findRequiredViewAsType(source, R.id.tv_pay_money, "field 'mTvPayMoney'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderPayActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvDoctorName = null;
    target.mTvDoctorValue = null;
    target.mTvOrderName = null;
    target.mTvOrderValue = null;
    target.mTvOrderMoney = null;
    target.mTvOrderMoneyValue = null;
    target.mRbAlipay = null;
    target.mRbWxpay = null;
    target.mRgPayMethod = null;
    target.mBtnPayButton = null;
    target.mTvPayMoney = null;

    // Removing the listener drops the reference to the activity that the anonymous listener holds.
    btnPayButtonView.setOnClickListener(null);
    btnPayButtonView = null;
  }
}
