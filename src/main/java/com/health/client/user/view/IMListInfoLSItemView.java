/*
 * Adds no behavior to MainListInfoLifeItemView; its one constructor passes context and attributes
 * straight up.
 */
package com.health.client.user.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 聊天消息里的生活/睡眠类健康数据（左右两项），沿用首页列表的显示
 */
public class IMListInfoLSItemView extends MainListInfoLifeItemView {

	public IMListInfoLSItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
