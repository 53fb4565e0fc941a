/*
 * Schedules reminder alarms with AlarmManager. addAlarms walks the engine's future to-do list and
 * calls setAlarm for each reminder whose status is 0. setAlarm parses the reminder time and
 * registers a wake-up alarm, while cancelAlarm removes one. Setting and cancelling build the
 * PendingIntent the same way from the reminder, so a cancel matches the alarm that an earlier set
 * created.
 */
package com.health.client.user.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.health.client.user.engine.PTEngine;
import com.health.core.domain.remind.ReminderDetails;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 提醒闹钟：按提醒时间向RemindReceiver发送广播
 */
public class AlarmUtil {

    /**
     * 为所有未来且未停用的提醒设置闹钟
     */
    public void addAlarms(Context context) {
        for (ReminderDetails info : PTEngine.singleton().getRemindMgr().getFutureToDoList()) {
            if (info.getStatus() == 0) {
                setAlarm(context, info);
            }
        }
    }

    public void setAlarm(Context context, ReminderDetails info) {
        try {
            // The time must match this exact pattern and is read in the device's default time
            // zone; a null or malformed value throws and lands in the catch below.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(info.getRemindTime());
            // RTC_WAKEUP counts wall-clock milliseconds and wakes the device when the alarm fires.
            // A time already in the past fires right away.
            getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, date.getTime(), getPendingIntent(context, info));
        } catch (Exception e) {
            // 提醒时间无法解析时不设置闹钟
        }
    }

    public void cancelAlarm(Context context, ReminderDetails info) {
        getAlarmManager(context).cancel(getPendingIntent(context, info));
    }

    private AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent getPendingIntent(Context context, ReminderDetails info) {
        // The reminder id is parsed from its string, narrowed to int, and used as both the request
        // code and an extra, so each reminder gets its own PendingIntent. A non-numeric id throws
        // NumberFormatException here: setAlarm catches it, but cancelAlarm lets it propagate.
        int id = (int) Long.parseLong(info.getId());
        // 闹钟广播由清单中注册的RemindReceiver接收
        Intent intent = new Intent().setClassName(context, "com.health.client.user.remind.RemindReceiver");
        intent.putExtra("data", info.getContent());
        intent.putExtra("id", id);
        intent.putExtra("time", info.getRemindTime());
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching intent, so setting the
        // same reminder again refreshes its data and time. FLAG_IMMUTABLE is required for apps
        // that target API 31 or later.
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
