package com.health.client.common.healthrecord.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.healthrecord.item.HistoryOfFamilyItem;
import com.health.core.domain.archives.FamilyHistoryInfo;

public class ListItemFamilyView extends LinearLayout {

    // ====================================================================
    // members
    // ====================================================================

    private TextView                mTvRelationship;
    private TextView                mTvArrow;

    private LinearLayout            mLlValue;
    private TextView                mTvBasicDisease;
    private TextView                mTvMenopauseAge;

    private boolean                 isExpanded = true;

    // ====================================================================
    // cons
    // ====================================================================

    public ListItemFamilyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ====================================================================
    // methods
    // ====================================================================

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTvRelationship = (TextView) findViewById(R.id.tv_relationship);
        mTvArrow = (TextView) findViewById(R.id.tv_arrow);
        mLlValue = (LinearLayout) findViewById(R.id.ll_value);
        mTvBasicDisease = (TextView) findViewById(R.id.tv_basic_disease_value);
        mTvMenopauseAge = (TextView) findViewById(R.id.tv_menopause_age_value);
    }

    public void setInfo(HistoryOfFamilyItem item) {
        if (item != null) {
            if (item.info != null) {
                FamilyHistoryInfo info = item.info;

                if (!TextUtils.isEmpty(info.getRelation())) {
                    mTvRelationship.setText(info.getRelation());
                } else {
                    mTvRelationship.setText("");
                }
                if (!TextUtils.isEmpty(info.getSymptom())) {
                    mTvBasicDisease.setText(info.getSymptom());
                } else {
                    mTvBasicDisease.setText("");
                }
                if (!TextUtils.isEmpty(info.getMenopauseAge())) {
                    mTvMenopauseAge.setText(info.getMenopauseAge()
                            + getResources().getString(R.string.unit_age));
                } else {
                    mTvMenopauseAge.setText("");
                }

            }
        }

        mTvArrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isExpanded) {
                    isExpanded = false;
                    mTvArrow.setText(getResources().getString(
                            R.string.str_expand));
                    mTvArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.mipmap.ic_arrow_down, 0);
                    mLlValue.setVisibility(View.GONE);
                } else {
                    isExpanded = true;
                    mTvArrow.setText(getResources().getString(
                            R.string.str_collapse));
                    mTvArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.mipmap.ic_arrow_up, 0);
                    mLlValue.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
