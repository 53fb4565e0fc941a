/*
 * A MainListImageItemView for chat messages that, after the parent's own inflation setup, sets the
 * thumbnail size to 40 by 40.
 */
package com.health.client.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 聊天消息里的化验单图片（描述 + 缩略图网格），沿用首页列表的显示
 */
public class IMListInfoImageItemView extends MainListImageItemView {

    public IMListInfoImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 消息气泡宽 250dp，一行 5 张缩略图需缩小
        setImageWH(40, 40);
    }
}
