/*
 * Chat bubble for an anti-aging message that fills a title and a value text view from an
 * AntiagingItem. setInfo uses the shared-plan branch when mAntiAgingShareInfo is set and shows
 * only the tree name there. Otherwise it uses the plan-info branch, which picks fixed texts by
 * processState. setImLocation sets the sent or received background and a 260 dp width.
 */
package com.health.client.user.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.item.AntiagingItem;
import com.health.client.common.utils.ViewUtil;
import com.health.client.user.R;
import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.antiAging.AntiAgingTree;

public class IMAntiagingMessageView extends RelativeLayout {
	private TextView mTvValue;
	private TextView mTvTitle;

	public IMAntiagingMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTvValue = (TextView) findViewById(R.id.tv_value);
		mTvTitle = (TextView) findViewById(R.id.tv_title);

	}
    /**
     * 设置消息的数据信息
     */
	public void setInfo(AntiagingItem antiAgingItem) {

		// When share info is present the else branch is never tried, even if mAntiAgingInfo is
		// also set. An empty tree name leaves the previous text in place.
		if(antiAgingItem !=null && antiAgingItem.mAntiAgingShareInfo != null){
			if(antiAgingItem.mAntiAgingShareInfo.getAntiAgingTree() != null){
				AntiAgingTree antiAgingTree = antiAgingItem.mAntiAgingShareInfo.getAntiAgingTree();
				if (!TextUtils.isEmpty(antiAgingTree.getName())) {
					mTvValue.setText(antiAgingTree.getName());
				}
			}
		}else if(antiAgingItem != null && antiAgingItem.mAntiAgingInfo != null){
			AntiAgingInfo antiAgingInfo = antiAgingItem.mAntiAgingInfo;
			if (antiAgingInfo != null) {
				String processState = antiAgingItem.processState;
				// Only states "5" and "6" change the texts. Both show the same value line and
				// differ only in the title. Any other state leaves both views untouched.
				if (processState.equals("5")) {
					mTvTitle.setText("构建抗衰老方案");
					mTvValue.setText("会员确认：方案已经构建完成，需要会员确认。");
				} else if (processState.equals("6")) {
					mTvTitle.setText("构建抗衰老方案（已确认）");
					mTvValue.setText("会员确认：方案已经构建完成，需要会员确认。");
				}
			}
		}
	}

	public void setImLocation(boolean messageSend) {
		if (messageSend) {
			setBackgroundResource(R.drawable.bg_im_send_message);
			ViewGroup.LayoutParams p = getLayoutParams();
			p.width = ViewUtil.dip2px(getContext(), 260);
			requestLayout();
		} else {
			setBackgroundResource(R.drawable.bg_im_receive_message);
			ViewGroup.LayoutParams p = getLayoutParams();
			p.width = ViewUtil.dip2px(getContext(), 260);
			requestLayout();
		}

	}
}
