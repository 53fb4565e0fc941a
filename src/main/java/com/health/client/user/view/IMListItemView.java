/*
 * Chat-bubble variant of DataListBaseItemView that supplies the hooks its base class uses to add
 * record rows to a container. Each item hook inflates a chat-specific row layout, gives it
 * MATCH_PARENT RelativeLayout params, fills it through that row view's setInfo and appends it to
 * root. A null item adds nothing. setImLocation sets the bubble background, side padding and a 250
 * dp width.
 */
package com.health.client.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.health.client.common.item.RecordDataItem;
import com.health.client.common.item.RecordInfoItem;
import com.health.client.common.utils.ViewUtil;
import com.health.client.common.view.IMListInfoImageItemView;
import com.health.client.user.R;

public class IMListItemView extends DataListBaseItemView {
	public IMListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void addSummaryView(ViewGroup root, RecordDataItem recordDataItem) {
		if (recordDataItem != null) {
			// Inflating with a null parent ignores the layout root's layout_ attributes, so each
			// row gets explicit params here instead.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			View view = LayoutInflater.from(getContext()).inflate(R.layout.im_list_summary_item, null);
			// The cast below requires the root element of im_list_summary_item to be a
			// MainListSummaryView, or it throws ClassCastException.
			view.setLayoutParams(lp);
			((MainListSummaryView) view).setInfo(recordDataItem);
			root.addView(view);
		}
	}

	@Override
	protected void addSingleViewNoUnit(ViewGroup root, RecordDataItem recordDataItem) {
		if (recordDataItem != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			View view = LayoutInflater.from(getContext()).inflate(R.layout.im_list_info_str_item, null);
			view.setLayoutParams(lp);
			((IMListInfoStrItemView) view).setInfo(recordDataItem);
			root.addView(view);
		}
	}

	@Override
	protected void addSingleView(ViewGroup root, RecordInfoItem recordInfoItem) {
		if (recordInfoItem != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			// Unlike the other hooks, setInfo runs before the params are set. The root of
			// im_list_info_item must be an IMListInfoItemView, whose click handlers are attached
			// during setInfo.
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.im_list_info_item, null);
			((IMListInfoItemView) view).setInfo(recordInfoItem);
			
			view.setLayoutParams(lp);
			root.addView(view);
		}
	}

	@Override
	protected void addSingleImageView(ViewGroup root, RecordDataItem recordDataItem) {
		if (recordDataItem != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Every chat row passes the two boolean flags as true and false to
			// IMListInfoImageItemView.setInfo.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.im_list_info_image_item, null);
			view.setLayoutParams(lp);
			((IMListInfoImageItemView) view).setInfo(recordDataItem, true,false);
			root.addView(view);
		}
	}

	@Override
	protected void addSingleViewLS(ViewGroup root, RecordInfoItem recordInfoItem) {
		if (recordInfoItem != null) {

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			View view = LayoutInflater.from(getContext()).inflate(R.layout.im_list_info_life_item, null);
			view.setLayoutParams(lp);
			((IMListInfoLSItemView) view).setInfo(recordInfoItem);
			root.addView(view);
		}
	}

	@Override
	protected void addMoreData(ViewGroup root) {
		// addMoreData takes no item. It always appends the im_item_more_data row and calls no
		// setInfo on it.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.im_item_more_data, null);
		view.setLayoutParams(lp);
		root.addView(view);
	}

	public void setImLocation(boolean messageSend) {
		if (messageSend) {
			setBackgroundResource(R.drawable.im_custom_view_bg_self);
			// setPadding takes raw pixels, unlike the width, which dip2px converts. Sent bubbles
			// get 10 on the left and 20 on the right, and received ones get the reverse.
			setPadding(10, 0, 20, 0);
			// getLayoutParams is read without a null check, so a parent must already have assigned
			// params to this view.
			ViewGroup.LayoutParams p = getLayoutParams();
			p.width = ViewUtil.dip2px(getContext(), 250);
			requestLayout();
		} else {
			setBackgroundResource(R.drawable.im_custom_view_bg_other);
			setPadding(20, 0, 10, 0);
			ViewGroup.LayoutParams p = getLayoutParams();
			p.width = ViewUtil.dip2px(getContext(), 250);
			requestLayout();
		}

	}
}
