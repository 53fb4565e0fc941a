/*
 * Sub-title row of a health-care item with a revise link. setInfo shows the sub-tree node's name
 * and wires the link to open HealthCareEditActivity for that node. The node name and item info are
 * kept in fields, and the click listener reads subInfoName from the field when tapped, not when it
 * was set.
 */
package com.health.client.common.healthCare.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.healthCare.HealthCareEditActivity;
import com.health.core.domain.antiAging.HealthCareItem;
import com.health.core.domain.antiAging.HealthCareTree;

public class HealthCareSubTitleView extends RelativeLayout {

    private TextView mTvSubTitle;
    private TextView mTvRevise;
    Context mContext;
    /**
     * Not cleared when a later setInfo gets a null sub-tree, so it can still hold the previous
     * item's name.
     */
    String subInfoName;
    HealthCareItem contentInfo;


    public HealthCareSubTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvSubTitle = (TextView) findViewById(R.id.tv_sub_title);
        mTvRevise = (TextView) findViewById(R.id.tv_revise);

    }

    /**
     * 填充数据
     *
     * @param mItem  mItem
     */
    public void setInfo(final com.health.client.common.item.HealthCareItem mItem, final String careId) {
        if (mItem != null){
            final HealthCareTree subInfo = mItem.subInfo;
            if (subInfo != null) {
                contentInfo = subInfo.getItemInfo();
                subInfoName = subInfo.getName();
                mTvSubTitle.setText(subInfoName);
            } else {
                mTvSubTitle.setText(R.string.str_none);
            }


            // Each call replaces the listener; the captured subInfo may be null, in which case a
            // null extra is sent along with the name field's value at tap time.
            if (mTvRevise != null){
                mTvRevise.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext,HealthCareEditActivity.class);
                        // HealthCareTree must be Serializable or Parcelable for this putExtra call
                        // to compile.
                        intent.putExtra("subInfo",subInfo);
                        intent.putExtra("itemInfo_title",subInfoName);
                        intent.putExtra("careId",careId);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }
}
