/*
 * Shows a program item's child trees as a vertical list. setInfo passes the tree's sub-list, the
 * plan info, the context and the doctor flag to an ItemAdapter. That adapter is set on the
 * RecyclerView found in onFinishInflate. Nothing is bound when the item or its tree is null.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.item.AntiAgeProgramItem;
import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.antiAging.AntiAgingTree;

import java.util.List;

public class AntiAgeProgramItemView extends LinearLayout{

    Context mContext;

    RecyclerView mRecyclerView;
    View rlContent;

    private TextView mTvSubTitle;
    private TextView mTvShare;
    private TextView mTvRevise;
    private TextView mTvTime;
    private List<AntiAgingTree> mAgingTreeSubList;

    public AntiAgeProgramItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = (RecyclerView) findViewById(R.id.id_recycle_view);
    }

    public void setInfo(AntiAgeProgramItem ageProgramItem, boolean isDoctor) {
        if (ageProgramItem != null) {
            AntiAgingTree antiAgingTree = ageProgramItem.mAntiAgingTree;
            AntiAgingInfo antiAgingInfo = ageProgramItem.mAntiAgingInfo;
            if (antiAgingTree != null) {
                List<AntiAgingTree> mAgingTreeSubList = antiAgingTree.getSubList();
                // A new layout manager and adapter are created on every call, so rebinding
                // replaces the list rather than updating it.
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                // isDoctor goes straight to the adapter; this view does not use it itself.
                ItemAdapter mImageAdapter = new ItemAdapter(antiAgingInfo, mAgingTreeSubList, mContext, isDoctor);
                mRecyclerView.setAdapter(mImageAdapter);
            }
        }
    }
}
