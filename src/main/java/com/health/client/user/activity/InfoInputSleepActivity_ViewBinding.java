/*
 * Binds five views of InfoInputSleepActivity by id and gives each a debounced click handler that
 * calls onViewClicked. It then assigns the views to the date and sleep-time fields. The views are
 * kept in one array so unbind can detach every listener in a loop after clearing the fields.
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

public class InfoInputSleepActivity_ViewBinding implements Unbinder {
  private InfoInputSleepActivity target;

  private View[] views;

  @UiThread
  public InfoInputSleepActivity_ViewBinding(InfoInputSleepActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InfoInputSleepActivity_ViewBinding(final InfoInputSleepActivity target, View source) {
    this.target = target;

    // The order of ids fixes the array indices the castView calls below rely on: index 0 is the
    // date and 4 the fall-asleep time.
    int[] ids = {R.id.tv_info_date, R.id.et_sleep_time, R.id.et_deep_sleep_time, R.id.et_shallow_sleep_time,
        R.id.et_fall_asllep_time};
    views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      // Views are looked up before any cast, so a missing id fails here and a wrong type fails in
      // the casts below.
      views[i] = Utils.findRequiredView(source, ids[i], "method 'onViewClicked'");
      views[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    }
    target.mTvInfoDate = Utils.castView(views[0], R.id.tv_info_date, "field 'mTvInfoDate'", TextView.class);
    target.mEtSleepTime = Utils.castView(views[1], R.id.et_sleep_time, "field 'mEtSleepTime'", TextView.class);
    target.mEtDeepSleepTime = Utils.castView(views[2], R.id.et_deep_sleep_time, "field 'mEtDeepSleepTime'", TextView.class);
    target.mEtShallowSleepTime = Utils.castView(views[3], R.id.et_shallow_sleep_time, "field 'mEtShallowSleepTime'", TextView.class);
    target.mEtFallAsllepTime = Utils.castView(views[4], R.id.et_fall_asllep_time, "field 'mEtFallAsllepTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InfoInputSleepActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvInfoDate = null;
    target.mEtSleepTime = null;
    target.mEtDeepSleepTime = null;
    target.mEtShallowSleepTime = null;
    target.mEtFallAsllepTime = null;

    // Reached only on the first unbind; a second call throws above before this loop.
    for (View v : views) {
      v.setOnClickListener(null);
    }
    views = null;
  }
}
