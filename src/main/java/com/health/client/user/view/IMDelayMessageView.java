/*
 * Chat line that shows a delayed-reply text, taken from a SimpleListItem's value and written into
 * the tv_reply view found after inflation.
 */
package com.health.client.user.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.item.SimpleListItem;
import com.health.client.user.R;

public class IMDelayMessageView extends RelativeLayout {

	private TextView mTvReply;

	public IMDelayMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTvReply = (TextView) findViewById(R.id.tv_reply);

	}

	public void setInfo(SimpleListItem item) {

		// A null item leaves the last text on screen. An item whose value is null or empty clears
		// the view to an empty string.
		if(item == null) {
			return;
		}
		if (!TextUtils.isEmpty(item.value)) {
			String value = item.value;
			mTvReply.setText(value);
		} else {
			mTvReply.setText("");
		}
	}
}
