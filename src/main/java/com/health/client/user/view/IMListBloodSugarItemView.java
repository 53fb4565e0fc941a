/*
 * Blood-sugar chat row frame. setImLocation switches the inner im_rl layout between two bubble
 * backgrounds and moves a 40-unit margin between the first and third setMargins arguments.
 */
package com.health.client.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.health.client.common.utils.ViewUtil;
import com.health.client.user.R;

public class IMListBloodSugarItemView extends RelativeLayout {

	protected RelativeLayout mImRl;

	public IMListBloodSugarItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImRl = (RelativeLayout) findViewById(R.id.im_rl);

	}

	public void setImLocation(boolean messageSend) {
		if (messageSend) {
			mImRl.setBackgroundResource(R.drawable.im_custom_view_bg_self);
			// mImRl stays null until onFinishInflate runs, so this must only be called after
			// inflation has finished.
			ViewUtil.setMargins(mImRl, 40, 0, 0, 0);
		} else {
			mImRl.setBackgroundResource(R.drawable.im_custom_view_bg_other);
			ViewUtil.setMargins(mImRl, 0, 0, 40, 0);
		}

	}
}
