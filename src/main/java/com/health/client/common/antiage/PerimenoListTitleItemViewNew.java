/*
 * Category row that renders an AntiAgingTree's items itself rather than through separate child
 * rows. After inflation it finds its views and configures the WebView. setInfo then titles the row
 * with position + 1 and the tree name, and walks the tree's item list. Depending on each item's
 * type and content type, it either loads the content as a URL into the WebView or parses it as
 * JSON Record data into the nested RecyclerView. All items share one subtitle view, one WebView
 * and one RecyclerView, so a later item overwrites what an earlier one set. Tapping the title
 * toggles the visibility of the show layout.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.R;
import com.health.client.common.utils.BaseConstant;
import com.health.core.domain.antiAging.AntiAgingItem;
import com.health.core.domain.antiAging.AntiAgingTree;
import com.health.core.domain.record.Record;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PerimenoListTitleItemViewNew extends LinearLayout {
    Context mContext;
    private TextView mTvTitle;
    private RelativeLayout mTitleLayout;
    private RecyclerView mRecyclerView;
    private WebView mWebView;
    private TextView mTvSubTitle;
    private LinearLayout mShowLayout;
    private ImageView mIvExpansion;


    private enum TYPE_ITEM {URI, List, Record, String}

    ;

    public PerimenoListTitleItemViewNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mShowLayout = (LinearLayout) findViewById(R.id.ll_show_layout);
        mIvExpansion = (ImageView) findViewById(R.id.iv_expansion_expand);
        mTvTitle = (TextView) findViewById(R.id.tv_perimenopause_title);
        mTitleLayout = (RelativeLayout) findViewById(R.id.rl_perimenopause_title_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.id_item_recycle_view);
        mTvSubTitle = (TextView) findViewById(R.id.tv_sub_title_two);
        mWebView = (WebView) findViewById(R.id.webView_menses);
        // The WebView settings are applied right after the WebView is found, so they are in place
        // before setInfo can load a URL.
        initWebViewSettings();

    }

    /**
     * Numbering here comes from position, not from the item's index. For example, position 2 shows
     * the prefix followed by "3: " and the tree name.
     */
    public void setInfo(PerimenoListItem perimenoListItem, int position) {
        AntiAgingTree mAntiAgingTree = perimenoListItem.mAntiAgingTree;
        String antiAgingTreeName = mAntiAgingTree.getName();
        if (!TextUtils.isEmpty(antiAgingTreeName)) {
            mTvTitle.setText("分类" + (position + 1) + ": " + antiAgingTreeName);
        } else {
            mTvTitle.setText("");
        }
        // When the tree has items, they are rendered in this branch, and the sub-list is consulted
        // only when getItemList returns null.
        List<AntiAgingItem> itemList = mAntiAgingTree.getItemList();
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                AntiAgingItem mAntiAgingItem = itemList.get(i);
                String mSubTitle = mAntiAgingItem.getTitle();
                // This runs on every pass of the loop, so afterwards the subtitle shows the last
                // item's title.
                mTvSubTitle.setText(mSubTitle);
                if (mAntiAgingItem != null) {
                    // Types are matched with equals against names taken from
                    // BaseConstant.TYPE_ITEM, so the stored strings must match exactly, including
                    // case.
                    if (mAntiAgingItem.getType().equals(BaseConstant.TYPE_ITEM.URI.name())) {
                        if (mAntiAgingItem.getContentType().equals(BaseConstant.TYPE_ITEM.String.name())) {
                            // Only URI items with String content make the WebView visible, and
                            // their content string is passed straight to loadUrl as the address.
                            mWebView.setVisibility(View.VISIBLE);
                            String content = mAntiAgingItem.getContent();
                            mWebView.loadUrl(content);
                        }
                    } else if (mAntiAgingItem.getType().equals(BaseConstant.TYPE_ITEM.List.name())) {
                        if (mAntiAgingItem.getContentType().equals(BaseConstant.TYPE_ITEM.Record.name())) {
                            String content = mAntiAgingItem.getContent();
                            ArrayList<Record> recordList = new ArrayList<Record>();
                            // Empty content skips both the parsing and the adapter update.
                            if (!TextUtils.isEmpty(content)) {
                                Type type = new TypeToken<ArrayList<Record>>() {}.getType();
                                recordList = new Gson().fromJson(content, type);
                                initMensesData(recordList);
                            }
                        }
                    }
                }
            }

        } else {
            List<AntiAgingTree> mAntiAgingTreeList = mAntiAgingTree.getSubList();
            if (mAntiAgingTreeList != null && position < mAntiAgingTreeList.size()) {
                AntiAgingTree mAntiAgingTreeSub = mAntiAgingTreeList.get(position);

            }
        }


        // The listener sits on the title text itself, not on the title layout, and it needs no
        // external listener.
        mTvTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTvSubTitle.getVisibility() == 0) {

                }
                // 0 is View.VISIBLE, so a visible layout becomes GONE, and any other state,
                // including INVISIBLE, becomes VISIBLE.
                if (mShowLayout.getVisibility() == 0) {
                    mShowLayout.setVisibility(View.GONE);
                } else {
                    mShowLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Replaces the layout manager and adapter on each call. If one tree holds several Record
     * items, only the last one's records stay on screen.
     */
    private void initMensesData(List<Record> recordList) {
        PerimenoDataItemAdapter categoryAdapter = new PerimenoDataItemAdapter(mContext, recordList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(categoryAdapter);
    }

    /**
     * Enables JavaScript, DOM storage and script-opened windows for loaded pages, and denies
     * file-URL pages access to other file or universal origins. A wide viewport with overview mode
     * scales pages to fit the view's width, and the built-in zoom controls allow pinch zoom.
     */
    private void initWebViewSettings() {
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.requestFocus();
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

}
