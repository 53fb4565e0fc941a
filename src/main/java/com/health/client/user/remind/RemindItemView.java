/*
 * Renders one reminder row: setInfo parses the reminder's timestamp, decides whether it counts as
 * future, and uses that with the status code to pick the icon, the stop/resume label and which
 * click handler is active. onFinishInflate must run before setInfo or isHistory, because it binds
 * the child views they write to. Past rows let the user toggle the status on the icon, and future
 * rows let the user stop or resume the reminder, which also cancels or sets its alarm. Each toggle
 * changes the shared ReminderDetails object and passes it to the engine's remind manager.
 */
package com.health.client.user.remind;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.utils.DateUtils;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.utils.AlarmUtil;
import com.health.core.domain.remind.ReminderDetails;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 健康提醒项
 */
public class RemindItemView extends RelativeLayout {

    private TextView mTvTime;//时间
    private TextView mTvValue;//选项值
    private ImageView mIvFinish;//完成状态
    private TextView mTvCancel;//取消停用
    /**
     * Kept between setInfo calls, so when the reminder time is empty or fails to parse it holds
     * whatever value the previous call left.
     */
    private boolean isFuture = false;//是否是将来时间

    public RemindItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvValue = (TextView) findViewById(R.id.tv_value);
        mIvFinish = (ImageView) findViewById(R.id.iv_finish);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
    }

    public void setInfo(RemindItem item) {
        // The stored time must match this pattern down to milliseconds, and the row then shows
        // only hour and minute: a time part of 08:30:00.000 displays as 08:30.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
        if (item != null && item.info != null) {
            final ReminderDetails info = item.info;
            //设置提醒时间
            String remindTime = info.getRemindTime();
            if (!TextUtils.isEmpty(remindTime)) {
                try {
                    Date remindDate = format.parse(remindTime);
                    // A result of 2 from DateUtils.compareTime(now, remindDate) sets isFuture, and
                    // any other result clears it.
                    if (DateUtils.compareTime(new Date(), remindDate) == 2) {
                        isFuture = true;
                    } else {
                        isFuture = false;
                    }
                    String cmdTime1 = format1.format(remindDate);
                    mTvTime.setText(cmdTime1);
                } catch (Exception e) {
                    mTvTime.setText("");
                }
            } else {
                mTvTime.setText("");
            }
            //设置图标状态
            if (info.getStatus() == 0) {
                if (isFuture) {
                    mIvFinish.setImageResource(R.mipmap.ic_remind_todo);
                } else {
                    mIvFinish.setImageResource(R.mipmap.ic_unselected_circle);
                }
            } else if(info.getStatus() == 1) {
                mIvFinish.setImageResource(R.mipmap.ic_selected_circle);
            } else if(info.getStatus() == 3) {
                mIvFinish.setImageResource(R.mipmap.ic_remind_stop);
            }
            //设置取消停用的状态
            if (isFuture) {
                if (info.getStatus() == 3) {
                    mTvCancel.setText(R.string.str_remind_cancel_stop);
                } else {
                    mTvCancel.setText(R.string.str_remind_stop);
                }
            } else {
                mTvCancel.setText("");
            }
            //设置选项值
            if (!TextUtils.isEmpty(info.getContent())) {
                mTvValue.setText(info.getContent());
            } else {
                mTvValue.setText("");
            }
            //设置点击状态
            if (!isFuture) {
                mIvFinish.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (info.getStatus() == 1) {
                            info.setStatus(0);
                            mIvFinish.setImageResource(R.mipmap.ic_unselected_circle);
                            PTEngine.singleton().getRemindMgr().updateRemindStatus(info);
                        } else {
                            info.setStatus(1);
                            mIvFinish.setImageResource(R.mipmap.ic_selected_circle);
                            PTEngine.singleton().getRemindMgr().updateRemindStatus(info);
                        }
                    }
                });
            } else {
                mIvFinish.setOnClickListener(null);
            }
            //设置闹钟停用或开启
            if (isFuture) {
                mTvCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (info.getStatus() == 3) {
                            info.setStatus(0);
                            mTvCancel.setText(R.string.str_remind_stop);
                            PTEngine.singleton().getRemindMgr().updateRemindStatus(info);
                            AlarmUtil alarmUtil = new AlarmUtil();
                            alarmUtil.setAlarm(RemindItemView.this.getContext(), info);
                        } else {
                            info.setStatus(3);
                            mTvCancel.setText(R.string.str_remind_cancel_stop);
                            PTEngine.singleton().getRemindMgr().updateRemindStatus(info);
                            AlarmUtil alarmUtil = new AlarmUtil();
                            alarmUtil.cancelAlarm(RemindItemView.this.getContext(), info);
                        }
                    }
                });
            }
        }
    }

    /**
     * Greys the time and value text to mark the row as history; the icon and the label keep their
     * state.
     */
    public void isHistory() {
        //历史数据
        mTvTime.setTextColor(Color.parseColor("#b8bfce"));
        mTvValue.setTextColor(Color.parseColor("#b8bfce"));
    }
}
