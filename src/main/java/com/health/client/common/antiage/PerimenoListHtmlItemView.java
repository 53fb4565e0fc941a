/*
 * Variant of the HTML row used under a perimenopause symptom category, shown or hidden by the
 * item's isExpert flag.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * 更年期症状分类下的网页内容项，随分类标题展开/收起
 */
public class PerimenoListHtmlItemView extends MensesListHtmlItemView {

    public PerimenoListHtmlItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInfo(PerimenoListItem perimenoListItem) {
        // Subtitle and page share one visibility; while collapsed nothing is loaded, and any
        // earlier page stays in the hidden WebView.
        int visibility = perimenoListItem.isExpert ? VISIBLE : GONE;
        mTvSubTitle.setVisibility(visibility);
        mWebView.setVisibility(visibility);
        if (perimenoListItem.isExpert) {
            showContent(perimenoListItem.mAgingItem);
        }
    }
}
