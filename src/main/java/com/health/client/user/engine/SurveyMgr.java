/*
 * Fetches the newest surveys from the server and keeps them for later reads.
 * requestSurveyNewestShow sends a GET through mRPCClient. When resultID is 0 and the body is
 * non-null, afterResponse replaces mSurveyInfoList with the response's list, and getSurveyInfoList
 * then returns that list; before the first success it returns null.
 */
package com.health.client.user.engine;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.survey.SurveyInfo;

import java.util.List;

public class SurveyMgr extends BaseMgr {
    /**
     * Replaced as a whole on each successful response and never merged; it may hold null if the
     * response carried no list.
     */
    private List<SurveyInfo> mSurveyInfoList = null;

    protected SurveyMgr() {
        super("SurveyMgr");
    }

    public List<SurveyInfo> getSurveyInfoList() {
        return mSurveyInfoList;
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    public static final int MAX_REQUEST_COUNT = 20;

    public int requestSurveyNewestShow() {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmdID, int resultID, Object retBody) {

            }

            @Override
            public void afterResponse(int cmdID, int resultID, Object retBody, Bundle contextInfo) {
                if (resultID == 0) {
                    ListRes<SurveyInfo> res = (ListRes<SurveyInfo>) retBody;
                    if (res != null) {
                        List<SurveyInfo> tempList = res.getList();
                        mSurveyInfoList = tempList;
                    }
                }
            }
        };

        return mRPCClient.runGet("/survey/newest/show", null, new TypeToken<ListRes<SurveyInfo>>() {
        }.getType(), l, null);
    }
}
