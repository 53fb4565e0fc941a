/*
 * Wraps four order endpoints on mRPCClient; only the order-list request keeps state.
 * requestOrderShow merges each successful page into mOrderList inside afterResponse. A start of
 * "0" replaces the cache, and any other start appends to it. The cancel, sign and payment-check
 * calls post the OrderInfo as the request body. Their listeners leave both callbacks empty, and
 * each call returns the request id from runPost.
 */
package com.health.client.user.engine;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.health.core.domain.common.BaseRes;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.order.OrderInfo;
import com.health.user.domain.order.OrderSignRes;

import java.util.HashMap;
import java.util.List;

/**
 * 订单管理
 */
public class OrderMgr extends BaseMgr {

    /**
     * Not sent to the server; it only goes under "count" in the context bundle after an order-list
     * response.
     */
    public static final int MAX_REQUEST_COUNT = 20; // 最大请求数量.

    /**
     * Null until the first successful list response. After that, the first page's list object
     * itself becomes the cache, and later pages are appended into it.
     */
    private List<OrderInfo> mOrderList = null;

    protected OrderMgr() {
        super("OrderMgr");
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
     * 获取订单列表缓存.
     *
     * @return 订单列表
     */
    public List<OrderInfo> getOrderList() {
        // Returns the field itself, which may be null before any successful response.
        return mOrderList;
    }

    /**
     * 获取订单列表.</br>
     * 异步.</br>
     *
     * @param start 起始位置("0" 为刷新, 否则为上一页最后的订单ID)
     * @return requestId
     */
    public int requestOrderShow(final String start) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
                // Failed requests leave the cache untouched.
                if (errCode == ErrorCode.OK) {
                    ListRes<OrderInfo> res = (ListRes<OrderInfo>) responseBody;
                    if (res != null) {
                        List<OrderInfo> list = res.getList();
                        // start must be non-null, because equals is called on it. Example: start
                        // "0" replaces the cache, even with a null list. Start "57" with no cache
                        // yet assigns the page. Start "57" with a cache appends it, unless the
                        // page list is null.
                        if (start.equals("0") || mOrderList == null) {
                            mOrderList = list;
                        } else if (list != null) {
                            mOrderList.addAll(list);
                        }
                    }
                }
                // Placed for every errCode, after any merge.
                cmdContextInfo.putInt("count", MAX_REQUEST_COUNT);
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>(1);
        // The start value is sent unchanged as startIndex.
        params.put("startIndex", start);
        return mRPCClient.runGet("/order/show", params,
                new TypeToken<ListRes<OrderInfo>>() {
                }.getType(), listener, null);
    }

    /**
     * 取消订单.</br>
     * 异步.</br>
     *
     * @param orderInfo 订单
     * @return requestId
     */
    public int requestOrderInfoCancel(OrderInfo orderInfo) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
            }
        };

        // The OrderInfo is posted as the body, and the response is parsed as a BaseRes.
        return mRPCClient.runPost("/order/info/cancel", null, orderInfo,
                BaseRes.class, listener);
    }

    /**
     * 订单签名(按 payWay 取支付宝/微信支付参数).</br>
     * 异步.</br>
     *
     * @param orderInfo 订单
     * @return requestId
     */
    public int requestOrderInfoSign(OrderInfo orderInfo) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
            }
        };

        // The response is parsed as OrderSignRes rather than BaseRes; the listener leaves it
        // unused.
        return mRPCClient.runPost("/order/info/sign", null, orderInfo,
                OrderSignRes.class, listener);
    }

    /**
     * 向服务端核实订单是否已支付(支付 SDK 返回后).</br>
     * 异步.</br>
     *
     * @param orderInfo 订单
     * @return requestId
     */
    public int requestOrderPayResultCheck(OrderInfo orderInfo) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
            }
        };

        // Same shape as cancel: the OrderInfo is posted and the response parsed as a BaseRes.
        return mRPCClient.runPost("/order/pay/result/check", null, orderInfo,
                BaseRes.class, listener);
    }
}
