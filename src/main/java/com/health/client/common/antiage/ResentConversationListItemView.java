/*
 * List row that shows one discussion from a HistoryConversationListItem: its name and a rounded
 * portrait loaded through Universal Image Loader. Views are found once in onFinishInflate and
 * filled by setInfo. A null item, or a null mIMDiscussionInfo, leaves the row unchanged.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.item.HistoryConversationListItem;
import com.health.core.domain.im.IMDiscussionInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ResentConversationListItemView extends RelativeLayout {

	private ImageView mIvPortrait;
	private TextView mTvDiscussionName;
	private TextView mTvDiscussionValue;
	private TextView mTvDate;	
	
	public ResentConversationListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.mIvPortrait = (ImageView) findViewById(R.id.iv_portrait);
		this.mTvDiscussionName = (TextView) findViewById(R.id.tv_discussion_name);
		this.mTvDiscussionValue = (TextView) findViewById(R.id.tv_discussion_value);
		this.mTvDate = (TextView) findViewById(R.id.tv_date);
	}
	
	public void setInfo(HistoryConversationListItem item) {
		// Both the item and its discussion info are checked, so callers may pass either as null
		// without an error.
		if (null != item && null != item.mIMDiscussionInfo) {
			IMDiscussionInfo imDiscussionInfo = item.mIMDiscussionInfo;
			if(!TextUtils.isEmpty(imDiscussionInfo.getName())){
				this.mTvDiscussionName.setText(imDiscussionInfo.getName());
			} else {
				// An empty name clears the text so a recycled row does not show the previous
				// discussion's name.
				this.mTvDiscussionName.setText("");
			}

			if (!TextUtils.isEmpty(imDiscussionInfo.getPortrait())) {
				// Images are cached in memory and on disk, and decoded as RGB_565, which uses two
				// bytes per pixel instead of four. The default avatar is shown while loading and
				// on failure.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ic_default_avatar)
				.showImageOnFail(R.mipmap.ic_default_avatar)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(90))
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
				ImageLoader.getInstance().displayImage(imDiscussionInfo.getPortrait(), mIvPortrait, options);
			} else {
				// An empty portrait sets the default avatar directly, so a recycled row does not
				// keep the previous image.
				this.mIvPortrait.setImageResource(R.mipmap.ic_default_avatar);
			}
		}
	}

}
