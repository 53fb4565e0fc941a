/*
 * A list spacer made of a divider image and a bottom gap, both sized in dp at bind time.
 * onFinishInflate caches the views. setDivider sets the image and its height, and setBottomHeight
 * sizes or hides the gap below it.
 */
package com.health.client.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.health.client.common.utils.ViewUtil;
import com.health.client.user.R;

public class MainListDivView extends RelativeLayout {

    protected View mDivider;
    protected ImageView mIvBottom;
    protected View mBotton;

    public MainListDivView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDivider = findViewById(R.id.divider);
        mIvBottom = (ImageView) findViewById(R.id.iv_bottom);
        mBotton = findViewById(R.id.bottom);
    }

    public void setDivider(int dividerHeight, int resId) {
        // A resId of 0 keeps whatever image the layout already shows, but the height is changed
        // either way.
        if (resId != 0) {
            mIvBottom.setImageResource(resId);
        }
        ViewGroup.LayoutParams layoutParams = mIvBottom.getLayoutParams();
        layoutParams.height = ViewUtil.dip2px(getContext(), dividerHeight);
        mIvBottom.setLayoutParams(layoutParams);
    }

    public void setBottomHeight(int bottomHeight) {
        // Zero hides the gap with GONE so it takes no space, rather than giving it a zero height.
        if (bottomHeight == 0) {
            mBotton.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = mBotton.getLayoutParams();
            layoutParams.height = ViewUtil.dip2px(getContext(), bottomHeight);
            mBotton.setLayoutParams(layoutParams);
        }
    }

}
