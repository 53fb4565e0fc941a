/*
 * Binds a health news entry into a chat bubble showing a title, a description and a thumbnail
 * image. onFinishInflate caches the child views. setInfo fills the text and stamps the thumbnail
 * size onto the entry's files, while setThumb or the exposed ImageView supplies the picture.
 * setImLocation picks the sent or received background and fixes the bubble width at 250 dp.
 */
package com.health.client.user.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.item.FileItem;
import com.health.client.common.item.HealthNewsItem;
import com.health.client.common.utils.ViewUtil;
import com.health.client.user.R;

import java.util.List;

public class IMNewsListItemView extends RelativeLayout {
    private TextView mTitleTv;
    private TextView mDesTv;
    private ImageView mThumbIv;
    private RelativeLayout mImRl;

    public IMNewsListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mDesTv = (TextView) findViewById(R.id.tv_des);
        mThumbIv = (ImageView) findViewById(R.id.iv_thumb);
        mImRl = (RelativeLayout) findViewById(R.id.im_rl);
    }

    public ImageView getThumbIv() {
        return mThumbIv;
    }

    /**
     * A null info leaves every view untouched. Otherwise each non-null file item gets displayWidth
     * and displayHeight from the news thumbnail dimension resources, read in pixels.
     */
    public void setInfo(HealthNewsItem info) {
        if (info != null) {
            List<FileItem> fileItems = info.getAllFileItems();
            if (fileItems != null && !fileItems.isEmpty()) {
                for (FileItem fileItem : fileItems) {
                    if (fileItem != null) {
                        fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen
                                .im_custom_view_news_thumb_width);
                        fileItem.displayHeight = getResources().getDimensionPixelSize(R
                                .dimen.im_custom_view_news_thumb_height);
                    }
                }
            }
            // Empty or null text is written as "" so that no earlier title or description stays on
            // screen.
            if (!TextUtils.isEmpty(info.title)) {
                mTitleTv.setText(info.title);
            } else {
                mTitleTv.setText("");
            }
            if (!TextUtils.isEmpty(info.des)) {
                mDesTv.setText(info.des);
            } else {
                mDesTv.setText("");
            }
        }
    }

    public void setThumb(Bitmap bitmap) {
        if (bitmap != null) {
            mThumbIv.setImageBitmap(bitmap);
        } else {
            // Without a bitmap, a flat ColorDrawable fills the slot instead of leaving the
            // previous image in place.
            mThumbIv.setImageDrawable(new ColorDrawable(0xfff8f8f8));
        }
    }
    /**
     * Both branches set the same 250 dp width and differ only in background. getLayoutParams must
     * be non-null, so the view needs layout params before this is called.
     */
    public void setImLocation(boolean isMessageSend) {
        if (isMessageSend) {
            setBackgroundResource(R.drawable.im_custom_view_bg_self);
            ViewGroup.LayoutParams p = getLayoutParams();
            p.width = ViewUtil.dip2px(getContext(),250);
            requestLayout();
        } else {
            setBackgroundResource(R.drawable.im_custom_view_bg_other);
            ViewGroup.LayoutParams p = getLayoutParams();
            p.width = ViewUtil.dip2px(getContext(),250);
            requestLayout();
        }
    }
}
