/*
 * Row view that shows the top-level title of an anti-aging program.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.item.AntiAgeProgramItem;
import com.health.core.domain.antiAging.AntiAgingTree;

/**
 * 抗衰方案一级标题
 */
public class AntiAgeProgramTitleItemView extends RelativeLayout {
    private TextView mTvTitle;

    public AntiAgeProgramTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The title view is looked up once the layout is inflated, so setInfo needs to come after
        // inflation.
        mTvTitle = (TextView) findViewById(R.id.tv_title);
    }

    public void setInfo(AntiAgeProgramItem ageProgramItem) {
        if (ageProgramItem == null) return;
        AntiAgingTree antiAgingTree = ageProgramItem.mAntiAgingTree;
        // The tree's name is used when a tree is present, otherwise the item's own title; a null
        // or empty result shows an empty text.
        String title = antiAgingTree != null ? antiAgingTree.getName() : ageProgramItem.title;
        mTvTitle.setText(TextUtils.isEmpty(title) ? "" : title);
    }
}
