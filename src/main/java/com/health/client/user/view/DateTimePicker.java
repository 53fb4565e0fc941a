/*
 * A five-column year, month, day, hour and minute picker built from NumberPickers. The constructor
 * parses the starting value from a fixed-layout time string and inflates the layout. It then gives
 * each column its range and start value and registers one listener per column. Each listener
 * copies its column into a field and notifies the optional OnDateTimeChangedListener; the month
 * listener also resizes the day column. dateTimeChecked reads the spinners directly and builds the
 * final text, padded by this class's own Formatter.
 */
package com.health.client.user.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.health.client.user.R;

import java.util.Calendar;

public class DateTimePicker extends FrameLayout implements NumberPicker.Formatter {

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(DateTimePicker view, int year,
                               int month, int day, int hour, int minute);
    }

    private final NumberPicker mYearSpinner;
    private final NumberPicker mMonthSpinner;
    private final NumberPicker mDaySpinner;
    private final NumberPicker mHourSpinner;
    private final NumberPicker mMinuteSpinner;
    /**
     * These fields mirror the spinners: they start from the parsed string and are refreshed by
     * each column's listener.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private OnDateTimeChangedListener mOnDateTimeChangedListener;

    /**
     * Public so the enclosing dialog can attach its own click handlers after construction.
     */
    public TextView quxiao;
    public TextView queren;

    private Calendar calendar;

    public DateTimePicker(Context context, String time){
        super(context);

        System.out.println(time);

        // Reads fixed offsets: year at 0 to 3, month at 5 to 6, day at 8 to 9, hour at 11 to 12
        // and minute at 14 to 15. The characters between them are skipped, so any separators work.
        // time needs at least 16 characters with digits at those places, or substring or valueOf
        // throws.
        mYear = Integer.valueOf(time.substring(0, 4));
        mMonth = Integer.valueOf(time.substring(5, 7));
        mDay = Integer.valueOf(time.substring(8, 10));
        mHour = Integer.valueOf(time.substring(11, 13));
        mMinute = Integer.valueOf(time.substring(14, 16));

        System.out.println(mYear);

        inflate(context, R.layout.datetimepicker, this);

        quxiao=(TextView)findViewById(R.id.quxiao);
        queren=(TextView)findViewById(R.id.queren);

        mYearSpinner = (NumberPicker)findViewById(R.id.npYear);
        // Years run from 1990 to the current calendar year.
        mYearSpinner.setMinValue(1990);

        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);

        mYearSpinner.setMaxValue(currentYear);
        mYearSpinner.setValue(mYear);
        // The listener fields are declared below, but as instance initializers they run right
        // after super(context), so they are already non-null here.
        mYearSpinner.setOnValueChangedListener(mOnYearChangeListener);

        mMonthSpinner = (NumberPicker)findViewById(R.id.npMonth);
        // Because this view is its own Formatter, the month, day, hour and minute columns show two
        // digits; the year column keeps the default format.
        mMonthSpinner.setFormatter(this);
        mMonthSpinner.setMinValue(1);
        mMonthSpinner.setMaxValue(12);
        mMonthSpinner.setValue(mMonth);
        mMonthSpinner.setOnValueChangedListener(mOnMonthChangeListener);

        mDaySpinner = (NumberPicker)findViewById(R.id.npDay);
        mDaySpinner.setFormatter(this);
        mDaySpinner.setMinValue(1);
        // Calendar months are zero-based, hence mMonth - 1. Fixing day 1 before getActualMaximum
        // gives the starting month's length; for example, month 2 of a leap year gives 29.
        c.set(mYear, mMonth - 1, 1);
        mDaySpinner.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        mDaySpinner.setValue(mDay);
        mDaySpinner.setOnValueChangedListener(mOnDayChangeListener);

        mHourSpinner = (NumberPicker)findViewById(R.id.npHour);
        mHourSpinner.setFormatter(this);
        mHourSpinner.setMinValue(0);
        mHourSpinner.setMaxValue(23);
        mHourSpinner.setValue(mHour);
        mHourSpinner.setOnValueChangedListener(mOnHourChangeListener);

        mMinuteSpinner = (NumberPicker)findViewById(R.id.npMinute);
        mMinuteSpinner.setFormatter(this);
        mMinuteSpinner.setMinValue(0);
        mMinuteSpinner.setMaxValue(59);
        mMinuteSpinner.setValue(mMinute);
        mMinuteSpinner.setOnValueChangedListener(mOnMinuteChangeListener);

    }

    private NumberPicker.OnValueChangeListener mOnYearChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
            mYear = mYearSpinner.getValue();
            onDateTimeChanged();
        }
    };

    private NumberPicker.OnValueChangeListener mOnMonthChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
            mMonth = mMonthSpinner.getValue();
            // February follows the Gregorian leap rule, so 1996 and 2000 give 29 and 1999 gives
            // 28. April, June, September and November get 30, and every other month 31.
            int maxDay = 31;
            switch (mMonth) {
                case 2:
                    if ((mYear % 4 == 0 && mYear % 100 != 0)|| mYear % 400 == 0) {
                        maxDay = 29;
                    } else {
                        maxDay = 28;
                    }
                break;

                case 4:
                case 6:
                case 9:
                case 11:
                    maxDay = 30;
                break;
            }

            // When the maximum drops below the current day, NumberPicker clamps the day to the new
            // maximum; for example, day 31 becomes 30 on switching to April.
            mDaySpinner.setMaxValue(maxDay);
            onDateTimeChanged();
        }
    };

    private NumberPicker.OnValueChangeListener mOnDayChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
            mDay = mDaySpinner.getValue();
            onDateTimeChanged();
        }
    };

    private NumberPicker.OnValueChangeListener mOnHourChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
            mHour = mHourSpinner.getValue();
            onDateTimeChanged();
        }
    };

    private NumberPicker.OnValueChangeListener mOnMinuteChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
            mMinute = mMinuteSpinner.getValue();
            onDateTimeChanged();
        }
};

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback){
        mOnDateTimeChangedListener = callback;
    }

    private void onDateTimeChanged(){
        // Does nothing until a listener is set. The month is read from the spinner, and the other
        // parts come from the fields.
        if(mOnDateTimeChangedListener != null){
            mOnDateTimeChangedListener.onDateTimeChanged(this, mYear,mMonthSpinner.getValue(), mDay, mHour,
                   mMinute);
        }
    }

    /**
     * NumberPicker.Formatter hook, also used by dateTimeChecked: values below 10 get a leading
     * zero, so 7 becomes "07" while 12 stays "12".
     */
    public String format(int value) {
        // Output dates and times with two digits
        String Str = String.valueOf(value);
        if (value < 10) {
            Str = "0" + Str;
        }
        return Str;
    }

    /**
     * Builds "year-MM-dd HH:mm:ss" from the spinners' current values rather than the fields. The
     * picker has no seconds column, so seconds come from the clock at call time. For example,
     * month 3, day 5, hour 9 and minute 7 give "-03-05 09:07:" followed by the current second.
     */
    public String dateTimeChecked(){
        int year = mYearSpinner.getValue();
        String month = format(mMonthSpinner.getValue());
        String day = format(mDaySpinner.getValue());
        String hour = format(mHourSpinner.getValue());
        String minute = format(mMinuteSpinner.getValue());
        String second = format(Calendar.getInstance().get(Calendar.SECOND));

        System.out.println();

        return year + "-"
                + month + "-"
                + day + " "
                + hour + ":"
                + minute + ":"
                + second;
    }
}
