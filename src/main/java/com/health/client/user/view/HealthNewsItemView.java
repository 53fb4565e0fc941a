/*
 * Displays a news card with a full-width thumbnail, a title and a description. The constructor
 * records the screen width and the side padding dimen. setInfo derives the image size from them
 * and applies it to the image view's layout parameters. It also copies the size onto every file
 * item of the news item. setThumb shows the bitmap, or a solid color when it is null.
 */
package com.health.client.user.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.item.FileItem;
import com.health.client.common.item.HealthNewsItem;
import com.health.client.common.utils.Utils;
import com.health.client.user.R;

import java.util.List;

public class HealthNewsItemView extends LinearLayout {
	private int mScreenWidth;
	private int mMargin;
	/**
	 * Width-to-height ratio of the thumbnail; the height is the width divided by this value.
	 */
	private static final float RADIO = 2.46f;
	private ImageView mThumbIv;
	private TextView mTitleTv;
	private TextView mDesTv;

	public HealthNewsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScreenWidth = Utils.getDeviceResolution(context)[0];
		mMargin = context.getResources().getDimensionPixelSize(
				R.dimen.health_news_list_item_padding_left);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mThumbIv = (ImageView) this.findViewById(R.id.iv_thumb);
		mTitleTv = (TextView) this.findViewById(R.id.tv_title);
		mDesTv = (TextView) this.findViewById(R.id.tv_des);
	}

	public void setInfo(HealthNewsItem item) {
		if (item != null) {
			// Example: a 1080 px screen with 30 px padding gives width 1080 - 60 = 1020 and height
			// 1020 / 2.46 = 414.6, truncated to 414.
			int width = mScreenWidth - mMargin * 2;
			int height = (int) (width / RADIO);
			// The cast requires the image's parent to be a FrameLayout. Missing layout params get
			// a new object; otherwise the existing one is changed in place.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mThumbIv
					.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new FrameLayout.LayoutParams(width, height);
				mThumbIv.setLayoutParams(layoutParams);
			} else {
				layoutParams.width = width;
				layoutParams.height = height;
			}

			List<FileItem> lst = item.getAllFileItems();
			if (lst != null && !lst.isEmpty()) {
				// Every non-null file item gets the size, not only the first, unlike the doctor
				// row.
				for (FileItem fileItem : lst) {
					if (fileItem != null) {
						fileItem.displayWidth = width;
						fileItem.displayHeight = height;
					}
				}
			}

			if (!TextUtils.isEmpty(item.title)) {
				mTitleTv.setText(item.title);
			} else {
				mTitleTv.setText("");
			}

			if (!TextUtils.isEmpty(item.des)) {
				mDesTv.setText(item.des);
			} else {
				mDesTv.setText("");
			}
		}
	}

	public void setThumb(Bitmap b_map) {
		if (b_map != null) {
			mThumbIv.setImageBitmap(b_map);
		} else {
			// A null bitmap shows a solid color fill so a reused card drops the previous picture.
			mThumbIv.setImageDrawable(new ColorDrawable(0xfff8f8f8));
		}
	}

}
