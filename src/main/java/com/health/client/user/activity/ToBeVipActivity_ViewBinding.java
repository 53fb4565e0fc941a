/*
 * Binds ToBeVipActivity's two buttons, cancel text, notice text and center divider. One debounced
 * listener instance serves the three clickable views and forwards to onClick, which receives the
 * tapped view. unbind nulls all five fields, removes the three listeners and throws on a second
 * call.
 */
package com.health.client.user.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.health.client.user.R;

public class ToBeVipActivity_ViewBinding implements Unbinder {
  private ToBeVipActivity target;

  private View btnBecomeVipView;

  private View btnVipCardView;

  private View tvCancelView;

  @UiThread
  public ToBeVipActivity_ViewBinding(ToBeVipActivity target) {
    // Decor-view rooting requires the content view to be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ToBeVipActivity_ViewBinding(final ToBeVipActivity target, View source) {
    this.target = target;

    View view;
    // A single instance is installed on the become-VIP button, the card button and the cancel
    // text.
    DebouncingOnClickListener click = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    };
    // Throws if the id is missing, or in castView if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.btn_become_vip, "field 'mBtnBecomeVip' and method 'onClick'");
    target.mBtnBecomeVip = Utils.castView(view, R.id.btn_become_vip, "field 'mBtnBecomeVip'", Button.class);
    btnBecomeVipView = view;
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.btn_vip_card, "field 'mBtnVipCard' and method 'onClick'");
    target.mBtnVipCard = Utils.castView(view, R.id.btn_vip_card, "field 'mBtnVipCard'", Button.class);
    btnVipCardView = view;
    view.setOnClickListener(click);
    // The divider needs neither a cast nor a click handler, so it is bound as a plain View.
    target.mCenterLine = Utils.findRequiredView(source, R.id.center_line, "field 'mCenterLine'");
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'mTvCancel' and method 'onClick'");
    target.mTvCancel = Utils.castView(view, R.id.tv_cancel, "field 'mTvCancel'", TextView.class);
    tvCancelView = view;
    view.setOnClickListener(click);
    target.mTvNotice = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'mTvNotice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ToBeVipActivity target = this.target;
    // The guard makes a repeated unbind throw rather than fail on the nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBecomeVip = null;
    target.mBtnVipCard = null;
    target.mCenterLine = null;
    target.mTvCancel = null;
    target.mTvNotice = null;

    btnBecomeVipView.setOnClickListener(null);
    btnBecomeVipView = null;
    btnVipCardView.setOnClickListener(null);
    btnVipCardView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
  }
}
