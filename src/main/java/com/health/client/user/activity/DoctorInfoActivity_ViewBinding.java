/*
 * Fills DoctorInfoActivity's eight view fields by looking up each id under a source view, and
 * clears them again in unbind. The one-argument constructor uses the activity window's decor view
 * as that source. findRequiredViewAsType throws an exception naming the field when a view is
 * missing or has the wrong type.
 */
package com.health.client.user.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.health.client.user.R;

public class DoctorInfoActivity_ViewBinding implements Unbinder {
    private DoctorInfoActivity target;

    @UiThread
    public DoctorInfoActivity_ViewBinding(DoctorInfoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DoctorInfoActivity_ViewBinding(DoctorInfoActivity target, View source) {
        this.target = target;

        target.mIvThumb = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'mIvThumb'", ImageView.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
        target.mTvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'mTvInfo'", TextView.class);
        target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTvCount'", TextView.class);
        target.mTvSpecialityValue = Utils.findRequiredViewAsType(source, R.id.tv_speciality_value, "field 'mTvSpecialityValue'", TextView.class);
        target.mTvJobValue = Utils.findRequiredViewAsType(source, R.id.tv_job_value, "field 'mTvJobValue'", TextView.class);
        target.mTvIntroValue = Utils.findRequiredViewAsType(source, R.id.tv_intro_value, "field 'mTvIntroValue'", TextView.class);
        target.mTvBtn = Utils.findRequiredViewAsType(source, R.id.tv_btn, "field 'mTvBtn'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DoctorInfoActivity target = this.target;
        // Bindings can be cleared only once. A second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the activity's null checks, such as the one in
        // onSingleAvatarLoaded, treat the views as gone.
        target.mIvThumb = null;
        target.mTvName = null;
        target.mTvInfo = null;
        target.mTvCount = null;
        target.mTvSpecialityValue = null;
        target.mTvJobValue = null;
        target.mTvIntroValue = null;
        target.mTvBtn = null;
    }
}
