/*
 * Holds a value, unit, status icon and name for one record, plus a RecyclerView. onFinishInflate
 * looks all of these up, along with the parameter-code manager from the BaseEngine singleton.
 * setInfo reads the id of the item's tree, but fills none of the views from it. setTextSize,
 * visible to subclasses, sets a unit label and styles the value shown beside it.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.ParamCodeMgr;
import com.health.client.common.item.AntiAgeProgramItem;
import com.health.core.domain.antiAging.AntiAgingServiceInfo;
import com.health.core.domain.antiAging.AntiAgingTree;

import java.util.ArrayList;
import java.util.List;

public class AntiAgeProgramListRecordItemView extends RelativeLayout{

    Context mContext;
    private ParamCodeMgr mStandardFileMgr;

    protected TextView mTvValue1;
    protected TextView mTvUnit1;
    protected ImageView mIvStatus1;
    protected TextView mTvName1;
    protected TextView mTvShortName1;

    private RecyclerView mRecyclerView;

    List<AntiAgingServiceInfo> agingServiceInfoList = new ArrayList<>();

    public AntiAgeProgramListRecordItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fetched once per view, when inflation finishes, and kept for the view's lifetime.
        mStandardFileMgr = BaseEngine.singleton().getParamCodeMgr();

        mTvValue1 = (TextView) findViewById(R.id.tv_value1);
        mIvStatus1 = (ImageView) findViewById(R.id.iv_status1);
        mTvUnit1 = (TextView) findViewById(R.id.tv_unit1);
        mTvName1 = (TextView) findViewById(R.id.tv_name1);

        mRecyclerView = (RecyclerView) findViewById(R.id.id_recycle_view);
    }

    public void setInfo(AntiAgeProgramItem ageProgramItem){
        if(ageProgramItem != null){
            AntiAgingTree mAntiAgingTree = ageProgramItem.mAntiAgingTree;
            if(mAntiAgingTree != null){
                // The id must be non-null, because equals is called on it directly.
                String antiAgingTreeId = mAntiAgingTree.getId();
                if(antiAgingTreeId.equals("201") || antiAgingTreeId.equals("202") || !antiAgingTreeId.equals("203")){
                }
            }
        }
    }

    /**
     * Both branches give the value the same 16sp size and color. Only the unit differs, and a null
     * or empty unit is cleared so a reused view keeps no old unit.
     */
    protected void setTextSize(TextView mTvUnit, TextView mTvValue, String unit){
        if(!TextUtils.isEmpty(unit)){
            mTvUnit.setText(unit);
            mTvValue.setTextSize(16);
            mTvValue.setTextColor(Color.parseColor("#60CCDE"));
        }else{
            mTvUnit.setText("");
            mTvValue.setTextSize(16);
            mTvValue.setTextColor(Color.parseColor("#60CCDE"));
        }
    }

}
