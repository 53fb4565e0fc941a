/*
 * Binds InfoInputReportActivity's date view, recycler and report purpose field. Only the date view
 * gets a click handler, which forwards debounced clicks to onViewClicked. unbind nulls all three
 * fields, detaches the listener and throws if called a second time.
 */
package com.health.client.user.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.health.client.user.R;

public class InfoInputReportActivity_ViewBinding implements Unbinder {
  private InfoInputReportActivity target;

  private View viewInfoDate;

  @UiThread
  public InfoInputReportActivity_ViewBinding(InfoInputReportActivity target) {
    // The single-argument form roots lookups at the decor view, so the content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InfoInputReportActivity_ViewBinding(final InfoInputReportActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is missing, naming the field in the message.
    view = Utils.findRequiredView(source, R.id.tv_info_date, "field 'mTvInfoDate' and method 'onViewClicked'");
    target.mTvInfoDate = Utils.castView(view, R.id.tv_info_date, "field 'mTvInfoDate'", TextView.class);
    viewInfoDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // findRequiredViewAsType combines the lookup with the type check, so a view of the wrong type
    // also throws.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    target.mEtReportPurpose = Utils.findRequiredViewAsType(source, R.id.et_report_purpose, "field 'mEtReportPurpose'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InfoInputReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvInfoDate = null;
    target.mRecycler = null;
    target.mEtReportPurpose = null;

    viewInfoDate.setOnClickListener(null);
    viewInfoDate = null;
  }
}
