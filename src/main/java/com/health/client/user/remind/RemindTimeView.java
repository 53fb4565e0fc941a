/*
 * Shows a reminder's date: setInfo takes the date part of the reminder's time string and reformats
 * it with the pattern from the data_format_5 string resource into the one bound TextView.
 */
package com.health.client.user.remind;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.user.R;
import com.health.core.domain.remind.ReminderDetails;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RemindTimeView extends RelativeLayout {

    private TextView mTimeTv;

    public RemindTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTimeTv = (TextView) findViewById(R.id.tv_time);
    }

    public void setInfo(RemindItem item) {
        if (item != null && item.info != null) {
            final ReminderDetails info = item.info;
            String time = info.getRemindTime();
            if (!TextUtils.isEmpty(time)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat format1 = new SimpleDateFormat(this.getResources().getString(R.string.data_format_5));
                try {
                    // parse reads only the leading yyyy-MM-dd and ignores the rest, so a full
                    // timestamp is accepted. When parsing fails, the text keeps its previous
                    // value.
                    Date date = format.parse(time);
                    String timeText = format1.format(date);
                    mTimeTv.setText(timeText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mTimeTv.setText("");
            }
        }
    }
}
