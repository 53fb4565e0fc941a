/*
 * Renders the service part of an anti-aging plan item: setInfo reads the item's type and content
 * type, parses the JSON content with Gson, and shows service entries in a vertical list.
 * onFinishInflate must run before setInfo, since it looks up the RecyclerView that the adapter is
 * attached to.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.R;
import com.health.client.common.item.AntiAgeProgramItem;
import com.health.client.common.utils.BaseConstant;
import com.health.core.domain.antiAging.AntiAgingItem;
import com.health.core.domain.antiAging.AntiAgingServiceInfo;
import com.health.core.domain.record.Record;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 处方服务项
 */
public class AntiAgeProgramServiceItemView extends RelativeLayout {
    /**
     * Kept from the constructor so the adapter and layout manager can be built later in
     * initBaseServiceData.
     */
    Context mContext;
    private TextView mTvDiseaseStatusContent;

    private RecyclerView mRecyclerView;


    public AntiAgeProgramServiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bound here, after the XML children exist; setInfo before inflation finishes would reach
        // a null list.
        mRecyclerView = (RecyclerView) findViewById(R.id.id_recycle_view);
    }

    /**
     * Only a List-type item is handled, and only a content type of AntiAgingServiceInfo reaches
     * the list; a null item or null inner AntiAgingItem leaves the view unchanged.
     */
    public void setInfo(AntiAgeProgramItem ageProgramItem) {
        if (ageProgramItem == null) return;
        AntiAgingItem mAntiAgingItem = ageProgramItem.mAntiAgingItem;
        if (mAntiAgingItem == null) return;
        List baseServiceList = new ArrayList();
        String content = mAntiAgingItem.getContent();
        String contentType = mAntiAgingItem.getContentType();
        String dataType = mAntiAgingItem.getType();
        if (dataType.equals(BaseConstant.TYPE_ITEM.List.name())) {
            //症状和体征指标，解析后未使用
            if (contentType.equals(BaseConstant.TYPE_ITEM.Record.name())) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // Record objects instead of untyped maps.
                Type type = new TypeToken<ArrayList<Record>>() {
                }.getType();
                List<Record> recordList = new Gson().fromJson(content, type);
            }
            //初始化 基础服务项
            if (contentType.equals(BaseConstant.TYPE_ITEM.AntiAgingServiceInfo.name())) {
                // Same TypeToken pattern, so each JSON element becomes an AntiAgingServiceInfo.
                Type type = new TypeToken<ArrayList<AntiAgingServiceInfo>>() {
                }.getType();
                List<AntiAgingServiceInfo> agingServiceInfoList = new Gson().fromJson(content, type);
                initBaseServiceData(agingServiceInfoList);
            }
        }
    }

    /**
     * 基础服务项
     *
     * @param recordList
     */
    private void initBaseServiceData(List<AntiAgingServiceInfo> recordList) {
        // A new adapter is made on every call, replacing whatever list was shown before.
        BaseServiceDataAdapter categoryAdapter = new BaseServiceDataAdapter(mContext, recordList);
        // LinearLayoutManager defaults to a vertical, top-to-bottom list.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(categoryAdapter);
    }
}
