/*
 * Chat bubble telling the user their membership has lapsed, with one phrase in the text styled as
 * a link. setInfo first widens the view to 300 dp. It then derives vipType from the VIP grade of
 * the patient held in the PTEngine singleton's config. Last, it colors and underlines the phrase
 * matching that type inside item.value.
 */
package com.health.client.user.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.item.SimpleListItem;
import com.health.client.common.utils.ViewUtil;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.user.UserInfo;

public class IMExpiredMessageView extends RelativeLayout {

	private TextView mTvToBeVip;
	// 0: not vip, 1: normal vip, 2: experience vip
	private int vipType = 0;

	public IMExpiredMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTvToBeVip = (TextView) findViewById(R.id.tv_to_be_vip);

	}

	public void setInfo(SimpleListItem item) {
		ViewGroup.LayoutParams p = getLayoutParams();
		p.width = ViewUtil.dip2px(getContext(), 300);
		requestLayout();

		UserInfo userInfo = PTEngine.singleton().getConfig().getPatientInfo();
		// vipType is a field that is only written here, so with no user or VIP info it keeps the
		// value from an earlier call, starting at 0, which styles nothing. For example, grade 101
		// gives 2 and grade 100 gives 1.
		if (userInfo != null && userInfo.getVipInfo() != null) {
			if (userInfo.getVipInfo().getGradeId() > 100) {
				vipType = 2;
			} else {
				vipType = 1;
			}
		}

		if (item == null) {
			return;
		}
		if (!TextUtils.isEmpty(item.value)) {
			String value = item.value;
			SpannableStringBuilder style = new SpannableStringBuilder(value);
			if (vipType == 1) {
				int index = value.indexOf(getResources().getString(R.string.str_be_vip));
				if (index >= 0) {
					// The span length is fixed at 4 characters from where the str_be_vip text
					// starts, so a match at index 10 styles characters 10 to 13. The experience
					// branch works the same way with 6.
					style.setSpan(new ForegroundColorSpan(Color.parseColor("#60CCDE")), index, index + 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new UnderlineSpan(), index, index + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else if (vipType == 2) {
				int index = value.indexOf(getResources().getString(R.string.str_experience_be_vip));
				if (index >= 0) {
					style.setSpan(new ForegroundColorSpan(Color.parseColor("#60CCDE")), index, index + 6,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new UnderlineSpan(), index, index + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			mTvToBeVip.setText(style);
		} else {
			mTvToBeVip.setText("");
		}
	}
}
