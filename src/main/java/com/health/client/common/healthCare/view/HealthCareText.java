/*
 * Text cell that shows fixed text when the item carries a HealthCareInfo and R.string.str_none
 * when it does not; a null item changes nothing.
 */
package com.health.client.common.healthCare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.item.HealthCareItem;
import com.health.core.domain.antiAging.HealthCareInfo;

public class HealthCareText extends RelativeLayout{

    private TextView mTvText;

    public HealthCareText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvText = (TextView) findViewById(R.id.tv_text);

    }
    /**
     * 填充数据
     *
     * @param mItem  HealthCareItem
     */
    public void setInfo(HealthCareItem mItem) {
        if (mItem != null){
            HealthCareInfo info = mItem.info;
            // Only whether info is present matters here; none of its fields are read.
            if (info != null){
                mTvText.setText(" 内容\n--- 内容 ");
            }else{
                mTvText.setText(R.string.str_none);
            }
        }
    }
}
