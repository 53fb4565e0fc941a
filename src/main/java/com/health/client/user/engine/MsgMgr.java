/*
 * Keeps the current page of IM history messages and the set of message IDs already handed out, fed
 * either from the local database or from the server. getIMMessageListFromDB reads a page through
 * IMMessageDao and records its IDs. getIMHistoryMessage requests a page from the server and writes
 * the returned rows into the database. filterList drops nulls and already-seen IDs from a list and
 * makes the rest the current page. mShownMsgIds is shared by both paths, so a message read from
 * the database first is not returned again by filterList. deleteAll resets the tables and both
 * fields, so every ID counts as new afterwards.
 */
package com.health.client.user.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.health.client.user.engine.dao.IMMessageDao;
import com.health.client.user.engine.dao.MsgDao;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.im.IMMessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 消息管理: IM 历史消息(服务器与本地数据库).
 */
public class MsgMgr extends BaseMgr {

    /**
     * Not sent as a request parameter; it is only placed under "count" in the context bundle after
     * a history response.
     */
    public static final int MAX_REQUEST_COUNT = 20; // 最大请求数量.

    private List<IMMessageInfo> mIMMessageList = null; // 最近取得的一页历史消息
    /**
     * Grows until deleteAll; filterList relies on HashSet.add returning false for an ID already
     * present.
     */
    private Set<String> mShownMsgIds = new HashSet<String>(); // 已取得过的消息ID

    protected MsgMgr() {
        super("MsgMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    public List<IMMessageInfo> getIMMessageList() {
        return mIMMessageList;
    }

    /**
     * 从数据库按时间倒序读取一页历史消息.
     *
     * @param start 偏移
     * @param count 数量
     * @return 消息列表
     */
    public List<IMMessageInfo> getIMMessageListFromDB(int start, int count) {
        // The page replaces mIMMessageList only when it is non-empty, so a null or empty read
        // keeps the previous page. The raw DAO result, which may be null, is returned either way.
        List<IMMessageInfo> list = IMMessageDao.getInstance().queryMsgList(start, count);
        if (list != null && !list.isEmpty()) {
            for (IMMessageInfo info : list) {
                mShownMsgIds.add(info.getMsgUID());
            }
            mIMMessageList = list;
        }
        return list;
    }

    /**
     * 去掉空消息和已取得过的消息, 结果作为当前一页.
     *
     * @param list 服务器返回的消息
     * @return 新消息
     */
    public List<IMMessageInfo> filterList(List<IMMessageInfo> list) {
        List<IMMessageInfo> result = new ArrayList<IMMessageInfo>();
        if (list != null) {
            for (IMMessageInfo info : list) {
                // Example: the set holds {a, b} and the list is [a, null, c, c]; a fails add, null
                // is skipped, the first c is added, the second c fails add, so the result is [c].
                if (info != null && mShownMsgIds.add(info.getMsgUID())) {
                    result.add(info);
                }
            }
        }
        // Unlike the database path, an empty result still replaces the current page here, so
        // readers see an empty list rather than the old page.
        mIMMessageList = result;
        return result;
    }

    /**
     * 删除数据库与缓存中的消息
     */
    public void deleteAll() {
        // Both DAOs are cleared before the in-memory state, so no later read can refill the page
        // from rows about to be deleted.
        MsgDao.Instance().deleteAll();
        IMMessageDao.getInstance().deleteAll();
        mIMMessageList = null;
        mShownMsgIds.clear();
    }

    /**
     * 获取IM历史消息.</br>
     * 异步.</br>
     *
     * @param sentTime 参照消息的发送时间(yyyy-MM-dd HH:mm:ss.SSS), 为空时取最新
     * @param forward 0: 更早的消息 1: 更新的消息
     * @return requestId
     */
    public int getIMHistoryMessage(String sentTime, int forward) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
                // Only the database is written here; the in-memory page changes only when the rows
                // are read back or passed to filterList.
                if (errCode == ErrorCode.OK) {
                    ListRes<IMMessageInfo> res = (ListRes<IMMessageInfo>) responseBody;
                    if (res != null && res.getList() != null) {
                        IMMessageDao.getInstance().insert(res.getList());
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
                // Runs for every errCode and attaches MAX_REQUEST_COUNT to the command's context
                // bundle.
                cmdContextInfo.putInt("count", MAX_REQUEST_COUNT);
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>(2);
        // A null or empty sentTime omits the key entirely, rather than sending an empty value.
        if (!TextUtils.isEmpty(sentTime)) {
            params.put("sentTime", sentTime);
        }
        params.put("forward", forward);
        return mRPCClient.runGet("/im/history/show", params,
                new TypeToken<ListRes<IMMessageInfo>>() {
                }.getType(), listener, null);
    }
}
