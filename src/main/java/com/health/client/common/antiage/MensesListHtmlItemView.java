/*
 * Row view for a URI-type anti-aging item: a subtitle plus a WebView. onFinishInflate binds both
 * views and configures the WebView once, and showContent fills them from an AntiAgingItem,
 * choosing between loading a URL and rendering HTML; the subclass reuses showContent.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.core.domain.antiAging.AntiAgingItem;

/**
 * URI 类抗衰项：小标题 + 网页内容（content 为网址时加载网址，否则按 HTML 文本显示）
 */
public class MensesListHtmlItemView extends LinearLayout {
    protected TextView mTvSubTitle;
    protected WebView mWebView;

    public MensesListHtmlItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvSubTitle = (TextView) findViewById(R.id.tv_sub_title_two);
        mWebView = (WebView) findViewById(R.id.webView_menses);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // JavaScript is enabled, and wide viewport with overview mode makes loaded pages scale to
        // the view's width.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
    }

    /**
     * The row item itself must not be null; only its mAgingItem may be, in which case nothing
     * changes.
     */
    public void setInfo(MensesListItem mensesListItem) {
        showContent(mensesListItem.mAgingItem);
    }

    protected void showContent(AntiAgingItem antiAgingItem) {
        if (antiAgingItem == null) return;
        mTvSubTitle.setText(TextUtils.isEmpty(antiAgingItem.getTitle()) ? "" : antiAgingItem.getTitle());
        String content = antiAgingItem.getContent();
        if (TextUtils.isEmpty(content)) {
            mWebView.loadUrl("about:blank");
        } else if (content.startsWith("http://") || content.startsWith("https://")) {
            mWebView.loadUrl(content);
        } else {
            mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }
}
