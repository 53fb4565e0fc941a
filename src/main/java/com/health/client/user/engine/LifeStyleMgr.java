/*
 * Caches health-record data for the lifestyle screens and thins out chart points.
 * getDupRecordDatas walks the chart records in order, parsing each happen time with the server
 * format. It drops a record that falls on the same day as its predecessor and at most four hours
 * later, comparing only the hour fields. Step data per day is read straight from StepDao.
 */
package com.health.client.user.engine;

import android.content.Context;

import com.health.client.common.engine.BaseMgr;
import com.health.client.user.engine.dao.StepDao;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LifeStyleMgr extends BaseMgr {
    private RecordSet mRecordDayInfo; // 单天健康数据的概要.
    private List<Record> mRecordStepList; // 步数数据缓存
    private List<RecordSet> mRecordSetChart; // 当日数据折线图.
    private String mRecordStepLastTime;
    /**
     * Shared per instance. SimpleDateFormat keeps state while parsing, so getServerCal must not
     * run on two threads at once.
     */
    SimpleDateFormat SERVER_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    protected LifeStyleMgr() {
        super("LifeStyleMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    public RecordSet getRecordDayInfo() {
        return mRecordDayInfo;
    }

    public List<Record> getRecordStepCache() {
        return mRecordStepList;
    }

    public String getRecordStepLastTimeCache() {
        return mRecordStepLastTime;
    }

    public List<RecordSet> getRecordSetChart() {
        return mRecordSetChart;
    }

    /**
     * 去除与前一条记录同一天且相隔4小时以内的记录.
     * 
     * @return 去重后的记录.
     */
    public List<RecordSet> getDupRecordDatas() {
        List<RecordSet> list = new ArrayList<RecordSet>();
        if (mRecordSetChart == null) {
            return list;
        }

        // Each record is compared with the one right before it in the original list, not with the
        // last one kept. A record whose time, or whose predecessor's time, does not parse is
        // dropped.
        for (int i = 0; i < mRecordSetChart.size(); i++) {
            if (i == 0) {
                // The first record is always kept.
                list.add(mRecordSetChart.get(i));
                continue;
            } else {
                Calendar curCal = getServerCal(mRecordSetChart.get(i).getHappenTime());
                if (curCal != null) {
                    Calendar lastcal = getServerCal(mRecordSetChart.get(i - 1).getHappenTime());
                    if (lastcal != null) {
                        // 判断两个时间是否是4小时之内
                        if (isCalSame4Hour(lastcal, curCal) == false) {
                            list.add(mRecordSetChart.get(i));
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns null instead of throwing when the string is null or does not match yyyy-MM-dd
     * HH:mm:ss.
     */
    protected Calendar getServerCal(String date) {
        Calendar calendar;
        try {
            calendar = Calendar.getInstance();
            Date parseDate = SERVER_SDF.parse(date);
            calendar.setTime(parseDate);
        } catch (Exception e) {
            calendar = null;
        }
        return calendar;
    }

    protected boolean isCalSame4Hour(Calendar calendar1, Calendar calendar2) {
        boolean isSameYear = calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear
                && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth
                && calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
        int str2 = calendar2.get(Calendar.HOUR_OF_DAY);
        int lastHour = calendar1.get(Calendar.HOUR_OF_DAY);
        // Only hour fields are compared and minutes are ignored. 08:59 and 12:00 give 4 and count
        // as within four hours, while 08:10 and 13:00 give 5 and do not. A record with an earlier
        // hour than its predecessor gives a negative delta and is kept.
        int deltaHour = str2 - lastHour;

        return isSameDate && deltaHour >= 0 && deltaHour <= 4;
    }

    /**
     * 根据日期获取每日不同时刻的步数.
     * 
     * @param recordTime 日期
     * @return 每日的步数bean.
     */
    public WalkStepBean getWalkStep(String recordTime) {
        String[] whereArgs = {
                recordTime
        };
        // The date string is the only selection argument passed to StepDao.
        return StepDao.getInstance().query(whereArgs);
    }
}
