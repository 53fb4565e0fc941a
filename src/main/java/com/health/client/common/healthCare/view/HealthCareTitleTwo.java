/*
 * Second-level title row with a revise link. setInfo shows the item title, and setReviseInfo
 * separately arms the link to open HealthCareEditActivity for a result. Both calls are needed for
 * a working row.
 */
package com.health.client.common.healthCare.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.healthCare.HealthCareEditActivity;
import com.health.client.common.item.HealthCareItem;

public class HealthCareTitleTwo extends RelativeLayout{

    private TextView mTvTitleTwo;
    private TextView mTvRevise;

    public HealthCareTitleTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvTitleTwo = (TextView) findViewById(R.id.tv_title_two);
        mTvRevise = (TextView) findViewById(R.id.tv_revise);

    }
    /**
     * 填充数据
     *
     */
    public void setInfo(HealthCareItem mItem) {
        if (mItem != null){
            if (!TextUtils.isEmpty(mItem.title)){
                mTvTitleTwo.setText(mItem.title);
            }else{
                // Empty titles are set explicitly so a reused row does not keep a previous title.
                mTvTitleTwo.setText("");
            }
        }
    }

    /**
     * The link does nothing until this is called; each call replaces the previous listener.
     */
    public void setReviseInfo(final long id, final String careId, final String type, final String categoryId, final String titleOne){
        mTvRevise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(),HealthCareEditActivity.class);
                intent.putExtra("data",id);
                // The "type" extra is always false, while the type argument travels under "tag";
                // the receiving activity must read them under these keys.
                intent.putExtra("type",false);
                intent.putExtra("id",careId);
                intent.putExtra("tag",type);
                intent.putExtra("categoryid",categoryId);
                intent.putExtra("title",titleOne);
                ((Activity)getContext()).startActivityForResult(intent, 0);
            }
        });
    }
}
