/*
 * Chat bubble for a consultation message, inflated with a tv_consult text view. setInfo ignores a
 * null item. setImLocation picks the sent or received background and sets a 250 dp width in both
 * cases.
 */
package com.health.client.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.item.ConsultItem;
import com.health.client.common.utils.ViewUtil;
import com.health.client.user.R;
import com.health.core.domain.consult.ConsultInfo;

public class IMConsultMessageView extends RelativeLayout {

	private TextView mTvConsult;

	public IMConsultMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTvConsult = (TextView) findViewById(R.id.tv_consult);

	}

	public void setInfo(ConsultItem consultItem) {
		if (consultItem != null) {
			ConsultInfo mConsultInfo = consultItem.mConsultInfo;
		}
	}

	public void setImLocation(boolean messageSend) {
		if (messageSend) {
			setBackgroundResource(R.drawable.im_custom_view_bg_self);
			// getLayoutParams is used without a null check, so the view must already be inside a
			// parent that assigned it params.
			ViewGroup.LayoutParams p = getLayoutParams();
			p.width = ViewUtil.dip2px(getContext(), 250);
			requestLayout();
		} else {
			setBackgroundResource(R.drawable.im_custom_view_bg_other);
			ViewGroup.LayoutParams p = getLayoutParams();
			p.width = ViewUtil.dip2px(getContext(), 250);
			requestLayout();
		}

	}
}
