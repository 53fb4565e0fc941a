/*
 * Fetches parameter codes from the server and keeps them both in the local SQLite cache and in
 * memory. requestExamCodeList sends a GET request. On success, onResponse replaces the stored rows
 * for each returned code through ExamCodeDao and records an "ExamCode" timestamp through
 * UpdateTimeDao. afterResponse keeps the same list in a field. requestParamCodeShowByType fetches
 * the codes of one type into the list that getParamCodeList returns. getExamInfo reads one code
 * from the local table only and makes no network call.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.dao.ExamCodeDao;
import com.health.client.common.engine.dao.UpdateTimeDao;
import com.health.client.common.utils.CommonAPI;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.param.ParamCode;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 参数代码
 */
public class ParamCodeMgr extends BaseMgr {
    /**
     * Holds the list from the last successful requestExamCodeList response, and is null until one
     * arrives.
     */
    private List<ParamCode> mExamInfoList;
    /**
     * Null until requestParamCodeShowByType gets a successful response. getParamCodeList hands out
     * this same reference, so it is replaced, not merged, on each later response.
     */
    private List<ParamCode> mParamCodeList;

    public ParamCodeMgr() {
        super("ParamCodeMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    public List<ParamCode> getParamCodeList() {
        return mParamCodeList;
    }

    /**
     * 服务端paramcode表需求
     * <p>
     * 根据code获取ParamCode类
     *
     */
    public ParamCode getExamInfo(String key) {
        // The key is matched against the code column. If several rows share the code, only the
        // first one read back is returned. The result is null when no row matches or the query
        // fails.
        String[] whereArgs = {
                key};
        return ExamCodeDao.getInstance().query(whereArgs);
    }

    public int requestExamCodeList(String startTime) {
        Log.e("ParamCodeMgr1", new Date().toString());
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int cmdId, int retCode, Object retBody) {
                Log.e("ParamCodeMgr2", new Date().toString());
                // Only a zero retCode counts as success. Any other value leaves both the table and
                // the timestamp untouched.
                if (retCode == 0) {
                    ListRes<ParamCode> examInfoListRes = (ListRes<ParamCode>) retBody;
                    // A null body or null list skips the table write, but the timestamp below is
                    // still stored.
                    if (examInfoListRes != null && examInfoListRes.getList() != null) {
                        ExamCodeDao.getInstance().insertOrUpdateList(examInfoListRes.getList());
                    }

                    // 更新时间
                    SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    String time = myFmt2.format(new Date()); // new Date()为获取当前系统时间
                    // The current time, formatted to milliseconds, is saved under the name
                    // "ExamCode", whether or not any rows were written above.
                    UpdateTimeBean updateTime = new UpdateTimeBean();
                    updateTime.setName("ExamCode");
                    updateTime.setUpdateTime(time);
                    UpdateTimeDao.getInstance().insertOrUpdateObj(updateTime);
                    Log.e("ParamCodeMgr3", new Date().toString());
                }

            }

            @Override
            public void afterResponse(int cmdId, int retCode, Object retBody,
                                      Bundle cmdContextInfo) {
                if (retCode == 0) {
                    ListRes<ParamCode> examInfoListRes = (ListRes<ParamCode>) retBody;
                    if (examInfoListRes != null) {
                        // This can store null when the body carries no list.
                        mExamInfoList = examInfoListRes.getList();
                    }
                }

            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        // A null startTime leaves the parameter out entirely, so the server receives no start
        // filter.
        if (startTime != null) {
            params.put("startTime", startTime);
        }
        // The anonymous TypeToken subclass keeps the generic ListRes<ParamCode> type, which Gson
        // needs to build the response object.
        Type type = new TypeToken<ListRes<ParamCode>>() {
        }.getType();
        return mRPCClient
                .runGet(CommonAPI.API_PARAM_CODE_SHOW, params, type, listener, null);
    }

    public int requestParamCodeShowByType(String type) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int cmdId, int retCode, Object retBody) {

            }

            @Override
            public void afterResponse(int cmdId, int retCode, Object retBody,
                                      Bundle cmdContextInfo) {
                if (retCode == 0) {
                    ListRes<ParamCode> examInfoListRes = (ListRes<ParamCode>) retBody;
                    if (examInfoListRes != null) {
                        mParamCodeList = examInfoListRes.getList();
                    }
                }
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        // The type is put even when it is null, because HashMap accepts null values.
        params.put("type", type);
        Type listType = new TypeToken<ListRes<ParamCode>>() {
        }.getType();
        return mRPCClient.runGet(CommonAPI.API_PARAM_CODE_SHOW_BY_TYPE, params, listType,
                listener, null);
    }

}
