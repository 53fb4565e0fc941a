package com.health.client.user.myHealth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.health.client.user.R;

public class PatientHealthFileActivity_ViewBinding implements Unbinder {
  private PatientHealthFileActivity target;

  private View view2131820814;

  private View view2131820817;

  @UiThread
  public PatientHealthFileActivity_ViewBinding(PatientHealthFileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PatientHealthFileActivity_ViewBinding(final PatientHealthFileActivity target,
      View source) {
    this.target = target;

    View view;
    target.mTvHealthPageBaseTitle = Utils.findRequiredViewAsType(source, R.id.tv_health_page_base_title, "field 'mTvHealthPageBaseTitle'", TextView.class);
    target.mTvHealthPageBaseDesc = Utils.findRequiredViewAsType(source, R.id.tv_health_page_base_desc, "field 'mTvHealthPageBaseDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_health_page_base, "field 'mRlHealthPageBase' and method 'onViewClicked'");
    target.mRlHealthPageBase = Utils.castView(view, R.id.rl_health_page_base, "field 'mRlHealthPageBase'", RelativeLayout.class);
    view2131820814 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvHealthPageClimactericTitle = Utils.findRequiredViewAsType(source, R.id.tv_health_page_climacteric_title, "field 'mTvHealthPageClimactericTitle'", TextView.class);
    target.mTvHealthPageClimactericDesc = Utils.findRequiredViewAsType(source, R.id.tv_health_page_climacteric_desc, "field 'mTvHealthPageClimactericDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_health_page_climacteric, "field 'mRlHealthPageClimacteric' and method 'onViewClicked'");
    target.mRlHealthPageClimacteric = Utils.castView(view, R.id.rl_health_page_climacteric, "field 'mRlHealthPageClimacteric'", RelativeLayout.class);
    view2131820817 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PatientHealthFileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvHealthPageBaseTitle = null;
    target.mTvHealthPageBaseDesc = null;
    target.mRlHealthPageBase = null;
    target.mTvHealthPageClimactericTitle = null;
    target.mTvHealthPageClimactericDesc = null;
    target.mRlHealthPageClimacteric = null;

    view2131820814.setOnClickListener(null);
    view2131820814 = null;
    view2131820817.setOnClickListener(null);
    view2131820817 = null;
  }
}
