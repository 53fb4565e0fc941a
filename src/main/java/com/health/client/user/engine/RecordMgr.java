/*
 * Manages health records: the newest record set per type, the symptom list, and posts that add,
 * change or delete records and reports. The newest sets live in mNewestDatas, backed by
 * RecordNewestDao. getNewestDatas reloads from the database whenever the cache is null or empty.
 * requestHealthIndicatorstList replaces the whole database table in onResponse and the memory
 * cache in afterResponse. The symptom list is kept only in memory. The six post methods share one
 * stateless listener and update no local cache, so callers must request again to see changes.
 */
package com.health.client.user.engine;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.health.client.user.engine.dao.RecordNewestDao;
import com.health.client.user.server.SymptomInfo;
import com.health.core.domain.common.BaseRes;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.record.RecordSet;
import com.health.core.domain.report.ReportInfo;

import java.util.List;

/**
 * 健康数据管理: 最新指标、数据录入、检查报告、症状.
 */
public class RecordMgr extends BaseMgr {

    /**
     * Null or empty means the next getNewestDatas call reads the database.
     */
    private List<RecordSet> mNewestDatas = null; // 各类型最新数据
    /**
     * Set only by a successful requestSymptom and never persisted, so it is null after each new
     * instance.
     */
    private List<SymptomInfo> mSymptomDatas = null; // 症状列表

    // 提交类请求无需处理结果, 但需要监听器才会广播消息给界面
    private final HttpCommand.OnResponseListener mPostListener = new HttpCommand.OnResponseListener() {
        @Override
        public void onResponse(int requestId, int errCode, Object responseBody) {
        }

        // Both callbacks are empty and hold no state, which lets one instance serve all six post
        // methods.
        @Override
        public void afterResponse(int requestId, int errCode, Object responseBody,
                Bundle cmdContextInfo) {
        }
    };

    protected RecordMgr() {
        super("RecordMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    /**
     * 获取各类型最新数据, 内存无缓存时读数据库.
     */
    public List<RecordSet> getNewestDatas() {
        // An empty cache also triggers a reload. If the database is empty too, every call queries
        // it again and may return null.
        if (mNewestDatas == null || mNewestDatas.isEmpty()) {
            mNewestDatas = RecordNewestDao.Instance().queryList();
        }
        return mNewestDatas;
    }

    /**
     * 按位置获取最新数据中的一组.
     */
    public RecordSet getRecordSetByPos(int pos) {
        // Goes through getNewestDatas, so this may hit the database. Example: with three sets, pos
        // 3 or pos -1 returns null instead of throwing.
        List<RecordSet> datas = getNewestDatas();
        if (datas == null || pos < 0 || pos >= datas.size()) {
            return null;
        }
        return datas.get(pos);
    }

    public List<SymptomInfo> getSymtomDatas() {
        return mSymptomDatas;
    }

    /**
     * 删除数据库与缓存中的最新数据
     */
    public void deleteAll() {
        // Deletes the table first and then drops the cache, so the next read cannot return the
        // removed rows from memory.
        RecordNewestDao.Instance().deleteAll();
        mNewestDatas = null;
    }

    /**
     * 获取各类型最新健康指标.</br>
     * 异步.</br>
     *
     * @return requestId
     */
    public int requestHealthIndicatorstList() {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
                // On success, the table is cleared before inserting, so types missing from the
                // response disappear from the database instead of being merged.
                if (errCode == ErrorCode.OK) {
                    ListRes<RecordSet> res = (ListRes<RecordSet>) responseBody;
                    if (res != null) {
                        RecordNewestDao.Instance().deleteAll();
                        RecordNewestDao.Instance().insertRecords(res.getList());
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
                // The memory cache is set separately from the database write. A null list sets the
                // cache to null, so the next getNewestDatas falls back to the database.
                if (errCode == ErrorCode.OK) {
                    ListRes<RecordSet> res = (ListRes<RecordSet>) responseBody;
                    if (res != null) {
                        mNewestDatas = res.getList();
                    }
                }
            }
        };

        // No parameters are sent; the whole newest set comes back in one response.
        return mRPCClient.runGet("/health/indicators/show", null,
                new TypeToken<ListRes<RecordSet>>() {
                }.getType(), listener, null);
    }

    /**
     * 获取症状列表.</br>
     * 异步.</br>
     *
     * @return requestId
     */
    public int requestSymptom() {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
                // Only a successful, non-null response replaces the symptom list; failures keep
                // the previous one.
                if (errCode == ErrorCode.OK) {
                    ListRes<SymptomInfo> res = (ListRes<SymptomInfo>) responseBody;
                    if (res != null) {
                        mSymptomDatas = res.getList();
                    }
                }
            }
        };

        return mRPCClient.runGet("/symptom/info/show", null,
                new TypeToken<ListRes<SymptomInfo>>() {
                }.getType(), listener, null);
    }

    /**
     * 新增一组数据.
     *
     * @param recordSet 数据
     * @return requestId
     */
    public int requestAddRecord(RecordSet recordSet) {
        // Posts the record set as the body. The result is parsed as a BaseRes and not applied to
        // mNewestDatas.
        return mRPCClient.runPost("/record/set/add", null, recordSet, BaseRes.class, mPostListener);
    }

    /**
     * 修改一组数据.
     *
     * @param recordSet 数据
     * @return requestId
     */
    public int requestUpdateRecord(RecordSet recordSet) {
        // Same flow as add; the local newest cache stays as it was until it is requested again.
        return mRPCClient.runPost("/record/set/update", null, recordSet, BaseRes.class, mPostListener);
    }

    /**
     * 删除一组数据.
     *
     * @param recordSet 数据
     * @return requestId
     */
    public int requestDeleteRecord(RecordSet recordSet) {
        // Same flow; a deleted set stays in mNewestDatas and in the database until the next
        // indicators request.
        return mRPCClient.runPost("/record/set/delete", null, recordSet, BaseRes.class, mPostListener);
    }

    /**
     * 新增检查报告.
     *
     * @param reportInfo 报告
     * @return requestId
     */
    public int requestReportAdd(ReportInfo reportInfo) {
        // Reports have no local cache in this class, so nothing here changes after the post.
        return mRPCClient.runPost("/report/info/add", null, reportInfo, BaseRes.class, mPostListener);
    }

    /**
     * 修改检查报告.
     *
     * @param reportInfo 报告
     * @return requestId
     */
    public int requestReportUpdate(ReportInfo reportInfo) {
        // Posts the updated report as the body, through the shared listener.
        return mRPCClient.runPost("/report/info/update", null, reportInfo, BaseRes.class, mPostListener);
    }

    /**
     * 删除检查报告.
     *
     * @param reportInfo 报告(id)
     * @return requestId
     */
    public int requestReportDelete(ReportInfo reportInfo) {
        // Posts the report as the body; the result is parsed as a BaseRes.
        return mRPCClient.runPost("/report/info/delete", null, reportInfo, BaseRes.class, mPostListener);
    }
}
