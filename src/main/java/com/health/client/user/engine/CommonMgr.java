/*
 * Manager for general features that posts user feedback through the inherited RPC client and
 * returns the request id.
 */
package com.health.client.user.engine;

import android.content.Context;
import android.os.Bundle;

import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.health.core.domain.common.BaseRes;

import java.util.HashMap;

/**
 * 通用功能管理
 */
public class CommonMgr extends BaseMgr {

    /**
     * Protected, so only this package or subclasses can create it; the name is passed to BaseMgr.
     */
    protected CommonMgr() {
        super("CommonMgr");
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
     * 提交意见反馈.</br>
     * 异步.</br>
     *
     * @param content 反馈内容
     * @return requestId
     */
    public int requestAddFeedBack(String content) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
            }
        };

        // Capacity 1 because the body carries only the content field; a null content is still put,
        // as a null value.
        HashMap<String, Object> body = new HashMap<String, Object>(1);
        body.put("content", content);
        // The reply is parsed as a plain BaseRes, and the id returned by runPost goes back to the
        // caller.
        return mRPCClient.runPost("/system/feedback/add", null, body,
                BaseRes.class, listener);
    }
}
