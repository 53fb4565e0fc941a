/*
 * Custom LinearLayout row that shows one AntiAgingItem taken from a PerimenoListItem: its title as
 * a subtitle and, when its content holds JSON, a vertical list of Record entries in a nested
 * RecyclerView. Child views are looked up once in onFinishInflate, so setInfo must only be called
 * after the layout has finished inflating. The item's isExpert flag decides whether the content
 * section is shown or removed from layout.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.R;
import com.health.core.domain.antiAging.AntiAgingItem;
import com.health.core.domain.record.Record;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PerimenoListItemView extends LinearLayout {
    Context mContext;
    private RecyclerView mRecyclerView;
    private TextView mTvSubTitle;
    private LinearLayout mllPeriLayout;

    public PerimenoListItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = (RecyclerView) findViewById(R.id.id_item_recycle_view);
        mTvSubTitle = (TextView) findViewById(R.id.tv_sub_title_two);
        mllPeriLayout = (LinearLayout) findViewById(R.id.ll_peri_content_layout);

    }

    /**
     * Binds one list entry. The entry and its mAgingItem must be non-null, since both are
     * dereferenced without checks.
     */
    public void setInfo(PerimenoListItem perimenoListItem) {
        AntiAgingItem mAntiAgingItem = perimenoListItem.mAgingItem;

        if (perimenoListItem.isExpert) {
            mllPeriLayout.setVisibility(View.VISIBLE);
        } else {
            mllPeriLayout.setVisibility(View.GONE);
        }

        String mSubTitle = mAntiAgingItem.getTitle();
        mTvSubTitle.setText(mSubTitle);
        String content = mAntiAgingItem.getContent();
        ArrayList<Record> recordList = new ArrayList<Record>();
        // Only non-empty content is parsed. Otherwise the RecyclerView keeps whatever adapter it
        // already had.
        if (!TextUtils.isEmpty(content)) {
            // The anonymous TypeToken subclass captures the generic type ArrayList<Record>, so
            // Gson builds Record objects rather than untyped maps.
            Type type = new TypeToken<ArrayList<Record>>() {}.getType();
            recordList = new Gson().fromJson(content, type);
            initMensesData(recordList);
        }
    }

    /**
     * Replaces both the layout manager and the adapter on every call, so each bind rebuilds the
     * list from the given records.
     */
    private void initMensesData(List<Record> recordList) {
        PerimenoDataItemAdapter categoryAdapter = new PerimenoDataItemAdapter(mContext, recordList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(categoryAdapter);
    }
}
