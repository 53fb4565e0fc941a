/*
 * Finds the activity's title text, value text and program row by id, assigns them to its fields,
 * and gives the row a debounced click listener that calls the activity's onClick. unbind nulls
 * those fields and detaches the listener. Since unbind clears the stored target first, calling it
 * twice throws.
 */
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

public class HealthCareActivity_ViewBinding implements Unbinder {
  private HealthCareActivity target;

  private View view2131820850;

  @UiThread
  public HealthCareActivity_ViewBinding(HealthCareActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set or
    // the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HealthCareActivity_ViewBinding(final HealthCareActivity target, View source) {
    this.target = target;

    View view;
    target.mTvHealthProgramTitle = Utils.findRequiredViewAsType(source, R.id.tv_health_program_title, "field 'mTvHealthProgramTitle'", TextView.class);
    target.mTvHealthProgramValue = Utils.findRequiredViewAsType(source, R.id.tv_health_program_value, "field 'mTvHealthProgramValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_health_program, "field 'mRlHealthProgram' and method 'onClick'");
    target.mRlHealthProgram = Utils.castView(view, R.id.rl_health_program, "field 'mRlHealthProgram'", RelativeLayout.class);
    // The row view is kept so that unbind can remove its click listener.
    view2131820850 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HealthCareActivity target = this.target;
    // Clearing target before the fields means a repeated unbind throws rather than touching views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvHealthProgramTitle = null;
    target.mTvHealthProgramValue = null;
    target.mRlHealthProgram = null;

    view2131820850.setOnClickListener(null);
    view2131820850 = null;
  }
}
