/*
 * Chat bubble for an order message, inflated from a layout holding a tv_value text view. setInfo
 * returns early when the item or its order info is null. setImLocation picks the sent or received
 * background and sets the width to 250 dp either way.
 */
package com.health.client.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.item.OrderItem;
import com.health.client.common.utils.ViewUtil;
import com.health.client.user.R;
import com.health.core.domain.order.OrderInfo;

public class IMAntiagingDidpayMessageView extends RelativeLayout {

	private TextView mTvValue;

	public IMAntiagingDidpayMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTvValue = (TextView) findViewById(R.id.tv_value);

	}
        
	public void setInfo(OrderItem orderItem) {
		OrderInfo mOrderInfo = null;
		
		if (orderItem == null || orderItem.mOrderInfo == null) {
			return;
		} else {
			mOrderInfo = orderItem.mOrderInfo;
		}
    }

	public void setImLocation(boolean messageSend) {
		if (messageSend) {
			setBackgroundResource(R.drawable.im_custom_view_bg_self);
			// getLayoutParams is read without a null check, so the view must already sit in a
			// parent that has given it params.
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
