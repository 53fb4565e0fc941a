/*
 * Header row for one AntiAgingTree category in an expandable list. setInfo shows the category name
 * with a one-based number, plus an arrow that points down when the item's isExpert flag is set and
 * right otherwise. Tapping the title area flips that flag on the shared PerimenoListItem object.
 * It then reports the new state and the row position to the registered OnItemClickListener. The
 * arrow image itself only changes on the next call to setInfo.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.core.domain.antiAging.AntiAgingTree;

public class PerimenoListTitleItemView extends LinearLayout {
    Context mContext;
    private TextView mTvTitle;
    private RelativeLayout mTitleLayout;
    private RecyclerView mRecyclerView;
    private WebView mWebView;
    private TextView mTvSubTitle;
    private LinearLayout mShowLayout;
    private ImageView mIvExpend;
    /**
     * Stays null until setOnItemClickListener is called. While null, taps do nothing at all, and
     * isExpert is not toggled either.
     */
    private OnItemClickListener mOnItemClickListener = null;


    private enum TYPE_ITEM {URI, List, Record, String}

    ;

    public PerimenoListTitleItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mShowLayout = (LinearLayout) findViewById(R.id.ll_show_layout);
        mTvTitle = (TextView) findViewById(R.id.tv_perimenopause_title);
        mTitleLayout = (RelativeLayout) findViewById(R.id.rl_perimenopause_title_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.id_item_recycle_view);
        mTvSubTitle = (TextView) findViewById(R.id.tv_sub_title_two);
        mIvExpend = (ImageView) findViewById(R.id.iv_expansion_expand);

    }

    /**
     * The click handler captures position and the item at bind time, so it reports the position
     * that was passed here.
     */
    public void setInfo(final PerimenoListItem perimenoListItem, final int position) {
        if (perimenoListItem.isExpert) {
            mIvExpend.setImageResource(R.mipmap.ic_arrow_down);
        } else {
            mIvExpend.setImageResource(R.mipmap.ic_arrow_right);
        }

        AntiAgingTree mAntiAgingTree = perimenoListItem.mAntiAgingTree;
        int index = perimenoListItem.index;
        String antiAgingTreeName = mAntiAgingTree.getName();
        if (!TextUtils.isEmpty(antiAgingTreeName)) {
            // Numbering uses the item's own index, not position. For example, index 0 with the
            // name "Diet" gives the fixed prefix followed by "1: Diet".
            mTvTitle.setText("分类" + (index + 1) + ": " + antiAgingTreeName);
        } else {
            mTvTitle.setText("");
        }
        // Each bind installs a new listener that replaces the previous one, so a recycled view
        // always toggles the item it was last bound to.
        mTitleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    if (perimenoListItem.isExpert) {
                        perimenoListItem.isExpert = false;
                    } else {
                        perimenoListItem.isExpert = true;
                    }
                    mOnItemClickListener.onItemClick(position, perimenoListItem.isExpert);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, boolean isExpert);
    }
}
