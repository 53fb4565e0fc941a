/*
 * Shows the name of a program item's tree as a tappable label that opens the perimenopause editor
 * for the item's plan. The expert flag decides whether the label is visible, but the name and
 * listener are set regardless.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.item.AntiAgePeriItem;
import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.antiAging.AntiAgingTree;

public class AntiAgeProgramListPeriItemView extends RelativeLayout {

    private TextView mTvTypeName;

    Context mContext;

    /**
     * Plan info from the latest bind, read when the label is tapped.
     */
    private AntiAgingInfo mAntiAgingInfo;

    public AntiAgeProgramListPeriItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvTypeName = (TextView) findViewById(R.id.tv_type_item_name);
    }

    public void setInfo(AntiAgePeriItem ageProgramItem) {
        if (ageProgramItem != null) {
            mAntiAgingInfo = ageProgramItem.mAntiAgingInfo;
            if(ageProgramItem.isExpert){
                mTvTypeName.setVisibility(VISIBLE);
            }else{
                mTvTypeName.setVisibility(GONE);
            }
            // The tree must be non-null here, because its name is read without a check.
            AntiAgingTree antiAgingTree = ageProgramItem.mAntiAgingTree;
            String agingTreeName = antiAgingTree.getName();
            if(!TextUtils.isEmpty(agingTreeName)){
                mTvTypeName.setText(agingTreeName);
                // The listener is set only when there is a name to show.
                mTvTypeName.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, AntiAgingPerimenopauseEditActivity.class);
                        // The menu id is fixed at "203", not taken from the tree; the plan id
                        // comes from the item and the footer is hidden.
                        intent.putExtra("extra_menu_id", "203");
                        intent.putExtra("extra_plan_id", mAntiAgingInfo.getId());
                        intent.putExtra("isShowFoot", false);
                        mContext.startActivity(intent);
                    }
                });
            }else{
                mTvTypeName.setText("");
            }

        }
    }
}
