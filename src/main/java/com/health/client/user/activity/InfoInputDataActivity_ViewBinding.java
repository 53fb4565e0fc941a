/*
 * Binds InfoInputDataActivity's date view. The constructor finds it in the given root, stores it
 * in mTvInfoDate and routes its debounced clicks to onViewClicked; unbind clears the field and the
 * listener.
 */
package com.health.client.user.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.health.client.user.R;

public class InfoInputDataActivity_ViewBinding implements Unbinder {
  private InfoInputDataActivity target;

  private View viewInfoDate;

  @UiThread
  public InfoInputDataActivity_ViewBinding(InfoInputDataActivity target) {
    // Roots the lookup at the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InfoInputDataActivity_ViewBinding(final InfoInputDataActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent; the description string only feeds that error message.
    view = Utils.findRequiredView(source, R.id.tv_info_date, "field 'mTvInfoDate' and method 'onViewClicked'");
    target.mTvInfoDate = Utils.castView(view, R.id.tv_info_date, "field 'mTvInfoDate'", TextView.class);
    viewInfoDate = view;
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
    InfoInputDataActivity target = this.target;
    // A second unbind throws here instead of touching the already-nulled view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvInfoDate = null;

    viewInfoDate.setOnClickListener(null);
    viewInfoDate = null;
  }
}
