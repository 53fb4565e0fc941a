/*
 * Caches three reminder lists fetched from the server (to-do, future and paged history) and hands
 * out filtered views of them. Each request method sends a GET through mRPCClient and, only when
 * resultID is 0 and the body is non-null, replaces or extends the matching field inside
 * afterResponse; the to-do and future requests then call AlarmUtil.addAlarms. The getters return
 * whatever the last successful response left, so they return null until the first one arrives.
 * Status changes are posted back without touching the cached lists.
 */
package com.health.client.user.engine;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.health.client.common.utils.DateUtils;
import com.health.client.user.utils.AlarmUtil;
import com.health.core.domain.common.BaseRes;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.remind.ReminderDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RemindMgr extends BaseMgr {
    /**
     * Null until a to-do response succeeds; after that it holds the list object taken from the
     * response, which may itself be null.
     */
    private List<ReminderDetails> mReminderToDoList = null;
    private List<ReminderDetails> mReminderFutureList = null;
    private List<ReminderDetails> mReminderHistoryList = null;

    protected RemindMgr() {
        super("RemindMgr");
    }

    public List<ReminderDetails> getReminderToDoList() {
        return mReminderToDoList;
    }

    public List<ReminderDetails> getReminderFutureList() {
        return mReminderFutureList;
    }

    /**
     * Builds a new list, so it never returns null; with no cached data or an empty cache the
     * result is empty. Only entries whose getStatus() equals 0 are kept, e.g. statuses 0, 1, 0
     * yield the first and third entries.
     */
    public List<ReminderDetails> getDefaultToDoList() {
        List<ReminderDetails> tempList = new ArrayList<>();
        if (mReminderToDoList != null && mReminderToDoList.size() > 0) {
            for (ReminderDetails tempInfo : mReminderToDoList) {
                if (tempInfo.getStatus() == 0) {
                    tempList.add(tempInfo);
                }
            }
        }
        return tempList;
    }

    /**
     * Returns a fresh, possibly empty list of the cached future reminders for which
     * DateUtils.compareTime(now, remindTime) returns 2; "now" is taken anew for each entry.
     */
    public List<ReminderDetails> getFutureToDoList() {
        // The pattern must match the remindTime text sent by the server; a string that does not
        // match makes parse throw, and the catch below drops that entry.
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<ReminderDetails> tempList = new ArrayList<>();
        if (mReminderFutureList != null && mReminderFutureList.size() > 0) {
            for (ReminderDetails tempInfo : mReminderFutureList) {
                try {
                    Date date = dfs.parse(tempInfo.getRemindTime());
                    int reslut = DateUtils.compareTime(new Date(), date);
                    if (reslut == 2) {
                        tempList.add(tempInfo);
                    }
                } catch (Exception e) {
                    // entries with an unparsable remind time are skipped
                }


            }
        }
        return tempList;
    }

    public List<ReminderDetails> getReminderHistoryList() {
        return mReminderHistoryList;
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    //Todolist
    public int requestRemindToDoList(final Context context) {
        // Stores the to-do list only on resultID 0 with a non-null body; on failure the old list
        // stays. The context is captured so that alarms can be added once the data arrives.
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmdID, int resultID, Object retBody) {

            }

            @Override
            public void afterResponse(int cmdID, int resultID, Object retBody, Bundle contextInfo) {
                if (resultID == 0) {
                    ListRes<ReminderDetails> res = (ListRes<ReminderDetails>) retBody;
                    if (res != null) {
                        // The field is assigned before addAlarms runs, so any code that reads this
                        // manager during that call sees the new list.
                        mReminderToDoList = res.getList();
                        AlarmUtil alarmUtil = new AlarmUtil();
                        alarmUtil.addAlarms(context);
                    }
                }
            }
        };

        return mRPCClient.runGet("/remind/to/do/show", null, new TypeToken<ListRes<ReminderDetails>>() {
        }.getType(), l, null);
    }

    //future

    public int requestRemindFutureList(final Context context) {
        // Same flow as the to-do request, but for the future list; both successful responses end
        // in AlarmUtil.addAlarms.
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmdID, int resultID, Object retBody) {

            }

            @Override
            public void afterResponse(int cmdID, int resultID, Object retBody, Bundle contextInfo) {
                if (resultID == 0) {
                    ListRes<ReminderDetails> res = (ListRes<ReminderDetails>) retBody;
                    if (res != null) {
                        mReminderFutureList = res.getList();
                        AlarmUtil alarmUtil = new AlarmUtil();
                        alarmUtil.addAlarms(context);

                    }
                }
            }
        };

        return mRPCClient.runGet("/remind/future/show", null, new TypeToken<ListRes<ReminderDetails>>() {
        }.getType(), l, null);
    }

    //history
    public static final int MAX_REQUEST_COUNT = 20;

    /**
     * Pages through history by start index: start 0 replaces the cache with the returned page, and
     * any other start appends to it. For example, start 0 followed by start 20 leaves the first
     * page followed by the second.
     */
    public int requestRemindHistoryList(final long start) {
        HashMap<String, Object> reqHashMap = new HashMap<String, Object>();
        reqHashMap.put("startIndex", start);
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmdID, int resultID, Object retBody) {

            }

            @Override
            public void afterResponse(int cmdID, int resultID, Object retBody, Bundle contextInfo) {
                if (resultID == 0) {
                    ListRes<ReminderDetails> res = (ListRes<ReminderDetails>) retBody;
                    if (res != null) {
                        List<ReminderDetails> tempList = res.getList();
                        if (start == 0) {
                            mReminderHistoryList = tempList;
                        } else {
                            if (tempList != null)
                                mReminderHistoryList.addAll(tempList);
                        }
                    }
                }
                // Runs whether or not the request succeeded, and puts MAX_REQUEST_COUNT (20) under
                // "count" for whatever reads contextInfo after the response.
                contextInfo.putInt("count", MAX_REQUEST_COUNT);
            }
        };

        return mRPCClient.runGet("/remind/history/show", reqHashMap, new TypeToken<ListRes<ReminderDetails>>() {
        }.getType(), l, null);
    }

    //Status
    public int updateRemindStatus(ReminderDetails ReminderDetails) {
        // Posts the given reminder as the request body; the listener does nothing, so the cached
        // lists keep the old status until they are requested again.
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmdID, int resultID, Object retBody) {

            }

            @Override
            public void afterResponse(int cmdID, int resultID, Object retBody, Bundle contextInfo) {

            }
        };

        return mRPCClient.runPost("/remind/status/update", null,
                ReminderDetails, BaseRes.class, l);
    }

}
