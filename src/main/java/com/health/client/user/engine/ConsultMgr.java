/*
 * Wraps the consultation endpoints of the server. Each request method builds its parameters,
 * starts an asynchronous GET or POST through the inherited mRPCClient and returns the request id
 * at once. Results arrive through an anonymous listener. Only the fetch methods (consult by id or
 * by discussion, paged communication records, valid discussions) write into this manager's fields.
 * The getters just return those fields, so they hold whatever the last successful response left
 * there and are null before one arrives. The add, update and validity requests keep nothing here.
 */
package com.health.client.user.engine;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.health.core.domain.common.BaseRes;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.consult.ConsultInfo;
import com.health.core.domain.consult.ConsultPipe;
import com.health.core.domain.im.IMDiscussionInfo;
import com.health.core.domain.order.OrderInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 咨询管理
 *
 */
public class ConsultMgr extends BaseMgr {

    public static final int MAX_REQUEST_COUNT = 20; // 最大请求数量.

    /**
     * Paged communication records built up by requestConsultPideShow. The getter hands this object
     * out by reference, so later pages appended in place also show up in lists callers already
     * hold.
     */
    private List<ConsultPipe> mConsultPipeList = null;
    private List<IMDiscussionInfo> mIMDiscussionList = null;
    /**
     * Last consult fetched either by id or by discussion id. Whichever response arrives last wins.
     */
    private ConsultInfo mConsultInfo = null;

    protected ConsultMgr() {
        super("ConsultMgr");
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
     * 获取沟通记录列表.
     * 
     * @return 沟通记录列表
     */
    public List<ConsultPipe> getConsultPipeList() {
        return mConsultPipeList;
    }

    /**
     * 获取咨询信息.
     * 
     * @return ConsultInfo
     */
    public ConsultInfo getConsultInfo() {
        return mConsultInfo;
    }

    /**
     * 获取环信讨论组列表.
     * 
     * @return 环信讨论组列表
     */
    public List<IMDiscussionInfo> getIMDiscussionList() {
        return mIMDiscussionList;
    }

    /**
     * 增加咨询相关信息.</br>
     * 异步.</br>
     * 
     * @param consultInfo 咨询信息
     * @return requestId
     */
    public int requestConsultInfoAdd(final ConsultInfo consultInfo) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
            }
        };

        // The consult is sent as the POST body, and the reply is decoded as an InfoRes wrapping an
        // OrderInfo, not a ConsultInfo. The listener keeps nothing from it.
        return mRPCClient.runPost("/consult/info/add", null, consultInfo,
                new TypeToken<InfoRes<OrderInfo>>() {
                }.getType(), listener);
    }

    /**
     * 修改咨询相关信息.</br>
     * 异步.</br>
     * 
     * @param consultInfo 咨询信息
     * @return requestId
     */
    public int requestConsultInfoUpdate(final ConsultInfo consultInfo) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
            }
        };

        // Only the generic BaseRes status is decoded, and nothing in this manager changes on
        // success.
        return mRPCClient.runPost("/consult/info/update", null, consultInfo,
                BaseRes.class, listener);
    }

    /**
     * 增加沟通记录.</br>
     * 异步.</br>
     * 
     * @param consultPipe 沟通记录信息
     * @return requestId
     */
    public int requestConsultPideAdd(final ConsultPipe consultPipe) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
            }
        };

        return mRPCClient.runPost("/consult/pipe/add", null, consultPipe,
                BaseRes.class, listener);
    }

    /**
     * 获取单条咨询相关信息.</br>
     * 异步.</br>
     * 
     * @param id 关联ID
     * @return requestId
     */
    public int requestConsultById(String id) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
                // A failed request, or an OK reply with no body, leaves the previous consult in
                // place rather than clearing it.
                if (errCode == ErrorCode.OK) {
                    InfoRes<ConsultInfo> res = (InfoRes<ConsultInfo>) responseBody;
                    if (res != null) {
                        mConsultInfo = res.getInfo();
                    }
                }
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>(1);
        params.put("id", id);
        // The id goes as the single query parameter, which is why the map is sized for one entry.
        return mRPCClient.runGet("/consult/info/get", params,
                new TypeToken<InfoRes<ConsultInfo>>() {
                }.getType(), listener, null);
    }

    /**
     * 通过讨论组ID获取咨询相关信息.</br>
     * 异步.</br>
     * 
     * @param discussionId 讨论组ID.
     * @return requestId
     */
    public int requestConsultByDiscussionId(String discussionId) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
                if (errCode == ErrorCode.OK) {
                    InfoRes<ConsultInfo> res = (InfoRes<ConsultInfo>) responseBody;
                    if (res != null) {
                        // Writes the same field as requestConsultById, so getConsultInfo cannot
                        // tell which lookup produced the value.
                        mConsultInfo = res.getInfo();
                    }
                }
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>(1);
        params.put("discussionId", discussionId);
        return mRPCClient.runGet("/consult/info/get/by/discussion", params,
                new TypeToken<InfoRes<ConsultInfo>>() {
                }.getType(), listener, null);
    }

    /**
     * 获取沟通记录列表.</br>
     * 异步.</br>
     * 
     * @param start 起始位置
     * @return requestId
     */
    public int requestConsultPideShow(final String start) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
                if (errCode == ErrorCode.OK) {
                    ListRes<ConsultPipe> res = (ListRes<ConsultPipe>) responseBody;
                    if (res != null) {
                        List<ConsultPipe> list = res.getList();
                        // Start index "0" marks a first page: the list is replaced outright, even
                        // by null, so a reload drops older pages. Any other index appends. For
                        // example, start "0" yields 20 records and a following call with "20"
                        // grows the list to 40, while a null page is skipped. start must be
                        // non-null because equals is called on it.
                        if (start.equals("0")) {
                            mConsultPipeList = list;
                        } else {
                            if (list != null) {
                                if (mConsultPipeList == null) {
                                    mConsultPipeList = list;
                                } else {
                                    // addAll changes the list object taken from an earlier
                                    // response, which is the same object getConsultPipeList handed
                                    // out.
                                    mConsultPipeList.addAll(list);
                                }
                            }
                        }
                    }
                }
                // Runs on success and failure alike, so the context bundle carries the page size
                // of 20 for the code handling the finished command.
                cmdContextInfo.putInt("count", MAX_REQUEST_COUNT);
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>(1);
        // Sent as a string, the same value that decides between replace and append in the
        // listener.
        params.put("startIndex", start);
        return mRPCClient.runGet("/consult/pipe/show", params,
                new TypeToken<ListRes<ConsultPipe>>() {
                }.getType(), listener, null);
    }

    /**
     * 查询沟通是否有效.</br>
     * 异步.</br>
     * 
     * @param discussionId 讨论组ID.
     * @return requestId
     */
    public int requestConsultPideIsvalid(String discussionId) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>(1);
        params.put("discussionId", discussionId);
        // The validity answer is decoded as an InfoRes holding an Integer but is not stored; the
        // listener does nothing with it.
        return mRPCClient.runGet("/consult/pipe/isValid", params,
                new TypeToken<InfoRes<Integer>>() {
                }.getType(), listener, null);
    }

    /**
     * 获取聊天列表.</br>
     * 异步.</br>
     * 
     * @return requestId
     */
    public int requestIMDiscussionValidShow() {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
                if (errCode == ErrorCode.OK) {
                    ListRes<IMDiscussionInfo> r = (ListRes<IMDiscussionInfo>) responseBody;
                    if (r != null) {
                        // Replaces the whole discussion list each time; the request carries no
                        // paging parameters.
                        mIMDiscussionList = r.getList();
                    }
                }
            }
        };

        return mRPCClient.runGet("/im/discussion/valid/show", null,
                new TypeToken<ListRes<IMDiscussionInfo>>() {
                }.getType(), listener, null);
    }
}
