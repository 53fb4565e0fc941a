/*
 * Wraps DateTimePicker in an AlertDialog that offers two ways to read the choice. The picker's
 * queren view stores the picker's formatted text in datetimes and then cancels. The dialog's own
 * positive button instead sends calendar to the OnDateTimeSetListener. calendar starts at the date
 * argument, and Dateties keeps it in step with the picker.
 */
package com.health.client.user.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.Calendar;

public class DateTimePickerDialog extends AlertDialog implements
        DialogInterface.OnClickListener {

    private DateTimePicker dateTimePicker;
    private OnDateTimeSetListener mOnDateTimeSetListener;
    private Calendar calendar = Calendar.getInstance();

    public String datetimes;

    public DateTimePickerDialog(Context context,long date, String time) {
        super(context);
        // time sets the picker's starting columns, while calendar starts from date and changes
        // only when Dateties sees a column change.
        dateTimePicker = new DateTimePicker(context, time);
        setView(dateTimePicker);
        dateTimePicker.quxiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        dateTimePicker.queren.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               // datetimes stays null until this runs; the OnDateTimeSetListener is not called on
               // this path.
               datetimes= dateTimePicker.dateTimeChecked();
                System.out.println(datetimes);
              cancel();
            }
        });
        dateTimePicker.setOnDateTimeChangedListener(new Dateties());
        setButton("确定", this);
        // The negative button has no listener, so it only dismisses the dialog.
        setButton2("取消", (DialogInterface.OnClickListener) null);
        calendar.setTimeInMillis(date);
        updateTitle(calendar.getTimeInMillis());
    }

    public interface OnDateTimeSetListener {
        void OnDateTimeSet(AlertDialog dialog, long date);
    }

    private void updateTitle(long date) {
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
        mOnDateTimeSetListener = callBack;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // Reports calendar in epoch milliseconds; its seconds and milliseconds still come from the
        // date argument, since Dateties never sets them.
        if (mOnDateTimeSetListener != null) {
            mOnDateTimeSetListener.OnDateTimeSet(this, calendar
                    .getTimeInMillis());
        }
    }

    private class Dateties implements DateTimePicker.OnDateTimeChangedListener {
        @Override
        public void onDateTimeChanged(DateTimePicker view, int year,
                                      int month, int day, int hour, int minute) {
            calendar.set(Calendar.YEAR, year);
            // Picker months are 1-based and Calendar months are 0-based, so month 1 is stored as
            // 0.
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            updateTitle(calendar.getTimeInMillis());
        }
    }
}
