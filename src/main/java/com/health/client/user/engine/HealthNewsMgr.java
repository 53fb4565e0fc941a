/*
 * Holds the health news feed both in memory and in a local database. getHealthNews serves the
 * memory list, reloading it from HeakthNewsDao when it is null or empty, and requestHealthNews
 * pages data in from the server. A refresh replaces both the database rows and the memory list
 * with the new page. Loading more only appends to memory, so the database keeps just the last
 * refreshed page.
 */
package com.health.client.user.engine;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.health.client.user.engine.dao.HeakthNewsDao;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.news.NewsInfo;

import java.util.HashMap;
import java.util.List;

public class HealthNewsMgr extends BaseMgr {

    public static final int MAX_REQUEST_COUNT = 20;

    private List<NewsInfo> mHealthNewsCache = null; // 资讯缓存列表

    protected HealthNewsMgr() {
        super("HealthNewsMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    public List<NewsInfo> getHealthNews() {

        // An empty list also triggers a database read, so after a refresh that returned no items,
        // each call queries the database again.
        if (mHealthNewsCache == null || mHealthNewsCache.isEmpty()) {

            mHealthNewsCache = HeakthNewsDao.Instance().queryNewsList();
        }

        return mHealthNewsCache;
    }

    /**
     * 删除数据库所有数据
     */
    public void deleteAll() {
        // Only the database is cleared. The memory cache keeps its items, and getHealthNews
        // returns them while the cache is non-empty.
        HeakthNewsDao.Instance().deleteAll();
    }

    // ====================================================
    // http请求
    // ====================================================

    /**
     * 获取健康资讯列表.</br>
     * 异步.</br>
     * 
     * @param start 起始位置
     * @param refresh 是否刷新数据库
     * @return requestId
     */
    public int requestHealthNews(final long start, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>(1);
        params.put("startIndex", start);
        // forward is 1 for a refresh and 0 for a load-more. The same refresh flag decides in the
        // listener whether the database is rewritten and the memory list replaced.
        if (refresh) {
            params.put("forward", 1);
        } else {
            params.put("forward", 0);
        }

        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
                if (errCode == ErrorCode.OK) {
                    if (refresh) {
                        // The database is cleared before the body is checked, so an OK reply with
                        // no body leaves it empty.
                        HeakthNewsDao.Instance().deleteAll();

                        ListRes<NewsInfo> res = (ListRes<NewsInfo>) responseBody;
                        if (res != null) {
                            HeakthNewsDao.Instance().insert(res.getList());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
                if (errCode == ErrorCode.OK) {

                    ListRes<NewsInfo> res = (ListRes<NewsInfo>) responseBody;
                    if (res != null) {
                        List<NewsInfo> list = res.getList();
                        // A refresh replaces the list, even with null. A load-more appends, so 20
                        // cached items plus a page of 20 gives 40, and a null page is skipped.
                        if (refresh) {
                            mHealthNewsCache = list;
                        } else {
                            if (list != null) {
                                if (mHealthNewsCache == null) {
                                    mHealthNewsCache = list;
                                } else {
                                    mHealthNewsCache.addAll(list);
                                }
                            }
                        }
                    }
                }
                // Set on success and failure alike, telling the handler of the finished command
                // that pages hold 20 items.
                cmdContextInfo.putInt("count", MAX_REQUEST_COUNT);
            }
        };

        return mRPCClient.runGet("/health/news/show", params,
                new TypeToken<ListRes<NewsInfo>>() {
                }.getType(), listener, null);
    }
}
