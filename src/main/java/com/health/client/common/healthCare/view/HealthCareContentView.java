/*
 * Fills one text view in the health-care list with the content text of an item's sub-tree node.
 * When that text is missing, it falls back to a shared "none" string. The text view is looked up
 * once after inflation, so setInfo only works on a view created from layout XML.
 */
package com.health.client.common.healthCare.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.item.HealthCareItem;
import com.health.core.domain.antiAging.HealthCareTree;

public class HealthCareContentView extends RelativeLayout{

    private TextView mTvText;

    public HealthCareContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bound here rather than in the constructor because children exist only after inflation;
        // calling setInfo before this point would reach a null view.
        mTvText = (TextView) findViewById(R.id.tv_text);

    }
    /**
     * 填充数据
     *
     * @param mItem  HealthCareItem
     */
    public void setInfo(HealthCareItem mItem) {
        // A null item leaves the current text as it is; each missing level below (sub-tree, item
        // info, or empty content) shows R.string.str_none instead.
        if (mItem != null){
            HealthCareTree subInfo = mItem.subInfo;
            if (subInfo != null){
                com.health.core.domain.antiAging.HealthCareItem itemInfo = subInfo.getItemInfo();
                if (itemInfo != null){
                    String content = itemInfo.getContent();
                    if (!TextUtils.isEmpty(content)){
                        mTvText.setText(content);
                    }else{
                        mTvText.setText(R.string.str_none);
                    }
                }else{
                    mTvText.setText(R.string.str_none);
                }
            }else{
                mTvText.setText(R.string.str_none);
            }
        }
    }
}
