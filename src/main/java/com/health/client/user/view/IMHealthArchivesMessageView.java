/*
 * Chat bubble that shows a health-archives message as a title and a user name. setInfo copies both
 * strings from the item's IMHealthArchives and writes an empty string for any that is null or
 * empty, which clears text left from an earlier call. setImLocation picks the sent or received
 * background and sets the width to 250 dp.
 */
package com.health.client.user.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.item.IMHealthArchives;
import com.health.client.common.item.IMHealthArchivesItem;
import com.health.client.common.utils.ViewUtil;
import com.health.client.user.R;

public class IMHealthArchivesMessageView extends RelativeLayout {

	private TextView mTvArchivesTitle;
	private TextView mTvUserName;

	public IMHealthArchivesMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTvUserName = (TextView) findViewById(R.id.tv_username);
		mTvArchivesTitle = (TextView) findViewById(R.id.tv_archives_title);
	}

	public void setInfo(IMHealthArchivesItem imHealthArchivesItem) {
		if (imHealthArchivesItem == null) {
			return;
		}
		// A null item is skipped, but mIMHealthArchives is read without a check, so a non-null
		// item must carry it.
		IMHealthArchives imHealthArchives = imHealthArchivesItem.mIMHealthArchives;
		if (!TextUtils.isEmpty(imHealthArchives.getArchivesTitle())) {
			mTvArchivesTitle.setText(imHealthArchives.getArchivesTitle());
		} else {
			mTvArchivesTitle.setText("");
		}
		if (!TextUtils.isEmpty(imHealthArchives.getUserName())) {
			mTvUserName.setText(imHealthArchives.getUserName());
		} else {
			mTvUserName.setText("");
		}
	}

	public void setImLocation(boolean messageSend) {
		if (messageSend) {
			setBackgroundResource(R.drawable.im_custom_view_bg_self);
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
