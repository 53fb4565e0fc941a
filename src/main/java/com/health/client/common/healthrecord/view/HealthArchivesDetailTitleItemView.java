/*
 * Shows the heading of an expandable group and an arrow label that changeArrow switches between
 * collapse and expand states.
 */
package com.health.client.common.healthrecord.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.healthrecord.item.HealthArchivesDetailGroupItem;

public class HealthArchivesDetailTitleItemView extends RelativeLayout {
	private TextView mTvTitle;
	private TextView mTvArrow;
	public HealthArchivesDetailTitleItemView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvArrow=(TextView) findViewById(R.id.tv_arrow);
	}
	public void setInfo(HealthArchivesDetailGroupItem item){
		if (item!=null) {
			if(!TextUtils.isEmpty(item.title)){
				mTvTitle.setText(item.title);
			}else{
				mTvTitle.setText("");
			}
		}
	}
	/**
	 * An expanded group shows the collapse text with an up arrow, and a collapsed group shows the
	 * expand text with a down arrow. The caller has to pass the current state after each toggle,
	 * because the view keeps no state of its own.
	 */
	public void changeArrow(boolean isExpanded){
		if(isExpanded){
			mTvArrow.setText(getResources().getString(R.string.str_collapse));
			mTvArrow.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_arrow_up,0);
		}else{
			mTvArrow.setText(getResources().getString(R.string.str_expand));
			mTvArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
		}
	}
}
