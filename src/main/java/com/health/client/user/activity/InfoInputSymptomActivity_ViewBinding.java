/*
 * Binds InfoInputSymptomActivity's root layout, date view, symptom container and tag flow layout.
 * The root and the date view both forward debounced clicks to the same onViewClicked, which
 * receives the clicked view and so can tell them apart by id. The other two views are only
 * assigned. unbind clears all four fields and both listeners.
 */
package com.health.client.user.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.health.client.common.view.flowlayout.TagFlowLayout;
import com.health.client.user.R;

public class InfoInputSymptomActivity_ViewBinding implements Unbinder {
  private InfoInputSymptomActivity target;

  private View viewRoot;

  private View viewInfoDate;

  @UiThread
  public InfoInputSymptomActivity_ViewBinding(InfoInputSymptomActivity target) {
    // Roots lookups at the decor view, which needs the content view to be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InfoInputSymptomActivity_ViewBinding(final InfoInputSymptomActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or, in castView, if the view is not a LinearLayout.
    view = Utils.findRequiredView(source, R.id.root, "field 'mRoot' and method 'onViewClicked'");
    target.mRoot = Utils.castView(view, R.id.root, "field 'mRoot'", LinearLayout.class);
    viewRoot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_info_date, "field 'mTvInfoDate' and method 'onViewClicked'");
    target.mTvInfoDate = Utils.castView(view, R.id.tv_info_date, "field 'mTvInfoDate'", TextView.class);
    viewInfoDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mLlSymptom = Utils.findRequiredViewAsType(source, R.id.ll_symptom, "field 'mLlSymptom'", LinearLayout.class);
    target.mIdFlowlayout = Utils.findRequiredViewAsType(source, R.id.id_flowlayout, "field 'mIdFlowlayout'", TagFlowLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InfoInputSymptomActivity target = this.target;
    // Guards against a second unbind, which would otherwise dereference the nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mTvInfoDate = null;
    target.mLlSymptom = null;
    target.mIdFlowlayout = null;

    viewRoot.setOnClickListener(null);
    viewRoot = null;
    viewInfoDate.setOnClickListener(null);
    viewInfoDate = null;
  }
}
