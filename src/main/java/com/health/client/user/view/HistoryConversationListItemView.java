/*
 * Renders one past consult discussion with its name, start time and portrait. setInfo reads
 * everything from the item's ConsultPipe and does nothing when either the item or the pipe is
 * null. Remote portraits are loaded through the Universal Image Loader singleton, and the default
 * discussion drawable is used when no portrait is set.
 */
package com.health.client.user.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.item.HistoryConversationListItem;
import com.health.client.user.R;
import com.health.core.domain.consult.ConsultPipe;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;

public class HistoryConversationListItemView extends RelativeLayout
{

	private TextView mTvDiscussionName;
	private TextView mTvDiscussionValue;
	private TextView mTvDate;
	private ImageView mIvPortrait;

	public HistoryConversationListItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		mIvPortrait = (ImageView) this.findViewById(R.id.iv_portrait);
		mTvDiscussionName = (TextView) this.findViewById(R.id.tv_discussion_name);
		mTvDiscussionValue = (TextView) this.findViewById(R.id.tv_discussion_value);
		mTvDate = (TextView) this.findViewById(R.id.tv_date);
	}

	public void setInfo(HistoryConversationListItem item)
	{
		// A null item or pipe leaves the row's previous texts and image untouched.
		if (item != null && item.mConsultPipe != null)
		{
			ConsultPipe consultPipe = item.mConsultPipe;

			if (!TextUtils.isEmpty(consultPipe.getName()))
			{
				mTvDiscussionName.setText(consultPipe.getName());
			} else
			{
				mTvDiscussionName.setText("");
			}

			if (!TextUtils.isEmpty(consultPipe.getStartTime()))
			{
				// The start time is parsed with a dash-separated date and milliseconds, and shown
				// with dots between date parts and without milliseconds. A string in any other
				// form fails to parse and keeps the previous date text.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
				try
				{
					String date = formatter1.format(formatter.parse(consultPipe.getStartTime()));
					mTvDate.setText(date);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			} else
			{
				mTvDate.setText("");
			}

			if (!TextUtils.isEmpty(consultPipe.getPortrait()))
			{
				// The options show the default discussion portrait while loading and on failure,
				// and cache in memory and on disk. They round corners with radius 90 and decode as
				// RGB_565, which uses two bytes per pixel and no alpha.
				DisplayImageOptions mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.rc_default_discussion_portrait)
						.showImageOnFail(R.drawable.rc_default_discussion_portrait).cacheInMemory(true).cacheOnDisk(true)
						.displayer(new RoundedBitmapDisplayer(90)).bitmapConfig(Bitmap.Config.RGB_565)
						.build();
				ImageLoader.getInstance().displayImage(consultPipe.getPortrait(), mIvPortrait, mOptions);
			} else
			{
				// An empty portrait sets the default drawable directly, so a reused row drops the
				// previous portrait.
				mIvPortrait.setImageResource(R.drawable.rc_default_discussion_portrait);
			}

		}
	}

}
