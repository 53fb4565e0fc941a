/*
 * Binds the activity's five ButterKnife view fields to views from the layout and sends clicks on
 * the days, cycle and date views to onViewClicked through debouncing listeners. Those three views
 * are kept so unbind can remove their listeners; unbind also nulls every bound field and may run
 * only once.
 */
package com.health.client.user.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.health.client.user.R;

public class InfoInputMenstruationActivity_ViewBinding implements Unbinder {
  private InfoInputMenstruationActivity target;

  /**
   * Kept only so unbind can detach the listener set on this view.
   */
  private View viewMenstruationDays;

  private View viewMenstruationCycle;

  private View viewInfoDate;

  @UiThread
  public InfoInputMenstruationActivity_ViewBinding(InfoInputMenstruationActivity target) {
    // Uses the window's decor view as the root to search, so the layout must already be set, as
    // onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InfoInputMenstruationActivity_ViewBinding(final InfoInputMenstruationActivity target,
      View source) {
    this.target = target;

    View view;
    // A view that is missing from the layout makes the lookup fail; the message names the field
    // and method that need it.
    view = Utils.findRequiredView(source, R.id.et_menstruation_days, "field 'mEtMenstruationDays' and method 'onViewClicked'");
    target.mEtMenstruationDays = Utils.castView(view, R.id.et_menstruation_days, "field 'mEtMenstruationDays'", TextView.class);
    viewMenstruationDays = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_menstruation_cycle, "field 'mEtMenstruationCycle' and method 'onViewClicked'");
    target.mEtMenstruationCycle = Utils.castView(view, R.id.et_menstruation_cycle, "field 'mEtMenstruationCycle'", TextView.class);
    viewMenstruationCycle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Volume and dysmenorrhea get no click listener, which matches onViewClicked having no case
    // for them.
    target.mEtMenstruationVolume = Utils.findRequiredViewAsType(source, R.id.et_menstruation_volume, "field 'mEtMenstruationVolume'", EditText.class);
    target.mEtDysmenorrhea = Utils.findRequiredViewAsType(source, R.id.et_dysmenorrhea, "field 'mEtDysmenorrhea'", EditText.class);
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
    InfoInputMenstruationActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtMenstruationDays = null;
    target.mEtMenstruationCycle = null;
    target.mEtMenstruationVolume = null;
    target.mEtDysmenorrhea = null;
    target.mTvInfoDate = null;

    viewMenstruationDays.setOnClickListener(null);
    viewMenstruationDays = null;
    viewMenstruationCycle.setOnClickListener(null);
    viewMenstruationCycle = null;
    viewInfoDate.setOnClickListener(null);
    viewInfoDate = null;
  }
}
