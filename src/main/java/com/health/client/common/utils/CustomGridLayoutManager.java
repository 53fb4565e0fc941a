/*
 * GridLayoutManager whose scrolling can be switched off, so a grid nested in a scrolling list
 * leaves scroll gestures to the outer list. While enabled, it defers to the normal checks.
 */
package com.health.client.common.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 可关闭滚动的GridLayoutManager，用于嵌套在列表中的网格
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    /**
     * Starts enabled, so it behaves like a plain grid until setScrollEnabled(false) is called.
     */
    private boolean mScrollEnabled = true;

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean enabled) {
        mScrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return mScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return mScrollEnabled && super.canScrollHorizontally();
    }
}
