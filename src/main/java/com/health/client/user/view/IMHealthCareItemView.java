/*
 * Chat row for a health-program message, which shows the item's title behind a prefix string
 * resource.
 */
package com.health.client.user.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.item.HealthCareItem;
import com.health.client.user.R;

public class IMHealthCareItemView extends RelativeLayout {

	private TextView mTitleTv;
	private TextView mTimeTv;

	public IMHealthCareItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mTimeTv = (TextView) findViewById(R.id.tv_time);

	}

	public void setInfo(HealthCareItem item) {

		if (item == null) {
			return;
		}
		if (!TextUtils.isEmpty(item.title)) {
			// The str_health_program_im prefix is joined to the title with no separator. A null
			// item returns early, and an empty title clears the view.
			String title = getResources().getString(R.string.str_health_program_im) + item.title;
			mTitleTv.setText(title);
		} else {
			mTitleTv.setText("");
		}
	}
}
