/*
 * Binds the header of a record-set row: its title, its modified time and a warning icon, plus a
 * tick toggle in pick mode. setInfo fills the texts and scans every record's status to decide
 * whether the title shows the warning drawable. In pick mode it also attaches a click listener
 * that flips the item's isPicker flag; setChecked performs the same flip for callers. The
 * RecordDataItem's isPicker field is the selection state shared between this view and whoever
 * holds the item.
 */
package com.health.client.user.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.item.RecordDataItem;
import com.health.client.user.R;
import com.health.core.domain.record.Record;

import java.text.SimpleDateFormat;

public class MainListTitleView extends RelativeLayout {

    protected RelativeLayout content;
    protected TextView mTvTitle;
    protected TextView mTvTime;
    protected TextView mTvInfo;
    protected boolean isShowWarn =false;

    public MainListTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvTitle = (TextView) findViewById(R.id.tv_name);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvInfo = (TextView) findViewById(R.id.tv_info);
        content = (RelativeLayout) findViewById(R.id.content);
    }

    public void setInfo(final RecordDataItem item, boolean ispick) {
        // This is reset before the scan because the view can be bound again to another item;
        // without it, one unusual record would keep the warning on later bindings.
        isShowWarn=false;
        if (item != null && item.mRecordSet != null) {
            if (mTvTitle != null) {
                if (!TextUtils.isEmpty(item.mRecordSet.getTitle())) {
                    mTvTitle.setText(item.mRecordSet.getTitle());
                } else {
                    mTvTitle.setText("");
                }
            }
            if (mTvTime != null) {
                if (ispick) {
                    // The tick icon reflects item.isPicker at bind time, with 20 pixels of padding
                    // between the text and the icon.
                    mTvTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.isPicker ? R.mipmap.ic_gray_round_blue_tick : R.mipmap.ic_gray_round, 0);
                    mTvTime.setCompoundDrawablePadding(20);
                    if (!TextUtils.isEmpty(item.mRecordSet.getModifiedTime())) {
                        // Pick mode reads "yyyy-MM-dd HH:mm:ss" and writes the same fields with
                        // dots in the date part; on a parse error the old text is left in place.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                        try {
                            mTvTime.setText(format.format(simpleDateFormat.parse(item.mRecordSet.getModifiedTime())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mTvTime.setText("");
                    }
                } else {
                    if (!TextUtils.isEmpty(item.mRecordSet.getModifiedTime())) {
                        // Outside pick mode the time is parsed and formatted with the same pattern
                        // resource, which rewrites it in that pattern; if parsing fails, the
                        // previous text stays.
                        SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
                        try {
                            mTvTime.setText(dateFormat.format(dateFormat.parse(item.mRecordSet.getModifiedTime())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mTvTime.setText("");
                    }
                }
            }
            if(item.mRecordSet.getList() != null) {
                for (Record r : item.mRecordSet.getList()) {
                    if (r != null) {
                        if (!TextUtils.isEmpty(r.getStatus())) {
                            // Statuses must be empty or decimal integers, because parseInt throws
                            // on any other text and nothing catches it. A single unusual status is
                            // enough to turn the warning on.
                            int status = Integer.parseInt(r.getStatus());
                            boolean is = isDataUnusual(status);
                            if (is) {
                                isShowWarn=true;
                            }
                        }
                    }
                }
            }

            if (mTvTitle != null) {
                if (isShowWarn) {

                    mTvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_main_list_lipid_up, 0);
                } else {
                    mTvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            if(ispick) {
                // The listener toggles the flag on the item itself, so the selection survives
                // rebinding the same item.
                content.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.isPicker) {
                            item.isPicker = false;
                            mTvTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_gray_round, 0);
                            mTvTime.setCompoundDrawablePadding(20);
                        } else {
                            item.isPicker = true;
                            mTvTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_gray_round_blue_tick, 0);
                            mTvTime.setCompoundDrawablePadding(20);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns true only for 1, 3, 4 and 6; 0, 2, 5 and any other value count as usual, so a status
     * of "7" shows no warning.
     */
    protected boolean isDataUnusual(int status) {
        return status == 1 || status == 3 || status == 4 || status == 6;
    }

    /**
     * Toggles the selection the same way as the pick-mode listener. recordDataItem must be
     * non-null and the view already inflated, since both are used without checks.
     */
    public void setChecked( RecordDataItem recordDataItem) {
         if (recordDataItem.isPicker){
             recordDataItem.isPicker =false;
             mTvTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_gray_round, 0);
             mTvTime.setCompoundDrawablePadding(20);
         }else {
             recordDataItem.isPicker =true;
             mTvTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_gray_round_blue_tick, 0);
             mTvTime.setCompoundDrawablePadding(20);
         }
    }
}
