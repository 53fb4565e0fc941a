package com.health.client.user.myHealth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.health.client.user.R;

public class MyHealthActivity_ViewBinding implements Unbinder {
  private MyHealthActivity target;

  @UiThread
  public MyHealthActivity_ViewBinding(MyHealthActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyHealthActivity_ViewBinding(MyHealthActivity target, View source) {
    this.target = target;

    target.mTitleBarTitle = Utils.findRequiredViewAsType(source, R.id.title_bar_title, "field 'mTitleBarTitle'", TextView.class);
    target.mTitleBarLeft = Utils.findRequiredViewAsType(source, R.id.title_bar_left, "field 'mTitleBarLeft'", LinearLayout.class);
    target.mTitleBarRight = Utils.findRequiredViewAsType(source, R.id.title_bar_right, "field 'mTitleBarRight'", LinearLayout.class);
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", TabLayout.class);
    target.mVpContent = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'mVpContent'", ViewPager.class);
    target.mLlLayout = Utils.findRequiredViewAsType(source, R.id.ll_layout, "field 'mLlLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyHealthActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBarTitle = null;
    target.mTitleBarLeft = null;
    target.mTitleBarRight = null;
    target.mTabs = null;
    target.mVpContent = null;
    target.mLlLayout = null;
  }
}
