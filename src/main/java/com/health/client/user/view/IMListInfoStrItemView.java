/*
 * Adds no behavior to MainListInfoStrItemView; its one constructor passes context and attributes
 * straight up.
 */
package com.health.client.user.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 聊天消息里的文字类健康数据（各项结果用顿号拼接），沿用首页列表的显示
 */
public class IMListInfoStrItemView extends MainListInfoStrItemView {

	public IMListInfoStrItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
