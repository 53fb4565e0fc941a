package com.health.client.common.healthrecord.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.healthrecord.activity.HealthArchivesExceptionEditActivity;
import com.health.client.common.healthrecord.item.HistoryOfExceptionArchivesItem;
import com.health.core.domain.archives.ArchivesInfo;

import java.text.SimpleDateFormat;

public class ListItemExceptionArchivesView extends RelativeLayout {

    // ====================================================================
    // members
    // ====================================================================

    private TextView                mTvName;
    private TextView                mTvRevise;
    private TextView                mTvDiseaseSummary;
    private TextView                mTvProblemSummary;

    // ====================================================================
    // cons
    // ====================================================================

    public ListItemExceptionArchivesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ====================================================================
    // methods
    // ====================================================================

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvRevise = (TextView) findViewById(R.id.tv_revise);
        mTvDiseaseSummary = (TextView) findViewById(R.id.tv_disease_summary);
        mTvProblemSummary = (TextView) findViewById(R.id.tv_problem_summary);
    }

    public void setInfo(HistoryOfExceptionArchivesItem item) {
        if (BaseConfig.APP_CLIENT_TYPE == 3) {
            mTvRevise.setVisibility(View.GONE);
        } else {
            mTvRevise.setVisibility(View.VISIBLE);
        }
       
        if (item != null) {
            if (item.info != null) {
                final ArchivesInfo info = item.info;
                
                SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
                try{
                    String time = sdf2.format(sdf.parse(info.getHappenTime()));
                    mTvName.setText(time);
                }catch (Exception e) {
                    mTvName.setText("");
                }

                if (!TextUtils.isEmpty(info.getDiseaseSummary())) {
                    String value = info.getDiseaseSummary().replaceAll("<!\\[HM\\]>", "\n");
                    mTvDiseaseSummary.setText(getResources().getString(R.string.str_disease_summary) +"\n"+
                            value);
                } else {
                    mTvDiseaseSummary.setText("");
                }
                if (!TextUtils.isEmpty(info.getProblemSummary())) {
                    String value = info.getProblemSummary().replaceAll("<!\\[HM\\]>", "\n");
                    mTvProblemSummary
                            .setText(getResources().getString(R.string.str_problem_summary) +"\n"+value);
                } else {
                    mTvProblemSummary.setText("");
                }

                mTvRevise.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(v.getContext(),
                                HealthArchivesExceptionEditActivity.class);
                        intent.putExtra("data", info);
                        v.getContext().startActivity(intent);
                    }
                });

            }

        }
    }
}
