/*
 * Binds one reminder to a row with a time area, content text, a finish icon and a cancel icon.
 * setInfo parses the remind time as a full timestamp and compares it with now through
 * DateUtils.compareDay. Result 2 shows the date-and-time block with a to-do icon and no finish
 * action. Result 0 shows only the time with an empty circle. Whenever the result is not 2, tapping
 * finish sets status 1, shows the selected circle and passes the reminder to
 * RemindMgr.updateRemindStatus. The cancel icon reports the position given to
 * setOnClickViewListener.
 */
package com.health.client.user.remind;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.utils.DateUtils;
import com.health.client.user.R;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.remind.ReminderDetails;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IMRemindItemView extends RelativeLayout {
    /**
     * Set by setOnClickViewListener; the cancel click calls it without a check, so it must be set
     * before a row is tapped.
     */
    OnClickViewListener mOnClickViewListener;
    private TextView mTvTime;
    private RelativeLayout mRlTime;
    private TextView mTvValue;
    private ImageView mIvFinish;
    private ImageView mIvCacel;
    private TextView mTvDateDay;
    private TextView mTvDateTime;
    private int position;

    public IMRemindItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Child views are looked up once here, so setInfo only works after inflation has finished.
        super.onFinishInflate();
        mTvTime = findViewById(R.id.tv_time);
        mTvValue = findViewById(R.id.tv_value);
        mIvFinish = findViewById(R.id.iv_finish);
        mIvCacel = findViewById(R.id.iv_cacel);
        mRlTime = findViewById(R.id.rl_time);
        mTvDateDay = findViewById(R.id.tv_date_day);
        mTvDateTime = findViewById(R.id.tv_date_time);
    }

    public void setInfo(RemindItem item) {
        // Remind times must match this pattern down to milliseconds; a parse failure takes the
        // catch branch, which clears the time text.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        final SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
        final SimpleDateFormat sdf1 = new SimpleDateFormat(getResources().getString(R.string.data_format_3));
        if (item != null) {
            if (item.info != null) {
                final ReminderDetails info = item.info;
                boolean isFuture = false;
                if (!TextUtils.isEmpty(info.getRemindTime())) {
                    try {
                        Date date = sdf.parse(info.getRemindTime());
                        // compareDay results other than 0 and 2 change neither visibility nor
                        // icon, so a reused row keeps what its previous binding set.
                        if (DateUtils.compareDay(new Date(), date) == 2) {
                            mRlTime.setVisibility(View.VISIBLE);
                            mTvTime.setVisibility(View.GONE);
                            mTvDateDay.setText(sdf1.format(date));
                            mTvDateTime.setText(sdf2.format(date));
                            mIvFinish.setImageResource(R.mipmap.ic_remind_todo);
                            mIvFinish.setOnClickListener(null);
                            isFuture = true;
                        } else if (DateUtils.compareDay(new Date(), date) == 0) {
                            mRlTime.setVisibility(View.GONE);
                            mTvTime.setVisibility(View.VISIBLE);
                            mTvTime.setText(sdf2.format(date));
                            mIvFinish.setImageResource(R.mipmap.ic_unselected_circle);
                            // This listener is replaced below because isFuture stays false on this
                            // path, and the later one also switches to the selected icon.
                            mIvFinish.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    info.setStatus(1);
                                    PTEngine.singleton().getRemindMgr().updateRemindStatus(info);
                                }
                            });
                        }
                    } catch (Exception e) {
                        mTvTime.setText("");
                        mRlTime.setVisibility(View.GONE);

                    }
                } else {
                    mTvTime.setText("");
                    mRlTime.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(info.getContent())) {
                    mTvValue.setText(info.getContent());
                } else {
                    mTvValue.setText("");
                }
                mIvCacel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnClickViewListener.onCacel(position);
                    }
                });
                // Also true for an empty or unparsable remind time, so those rows can still be
                // marked done.
                if (!isFuture) {
                    mIvFinish.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            info.setStatus(1);
                            mIvFinish.setImageResource(R.mipmap.ic_selected_circle);
                            PTEngine.singleton().getRemindMgr().updateRemindStatus(info);
                        }
                    });
                }
            }
        }
    }

    public void setOnClickViewListener(OnClickViewListener onClickViewListener, int position) {
        this.mOnClickViewListener = onClickViewListener;
        this.position = position;
    }

    public interface OnClickViewListener {
        void onCacel(int position);
    }
}
