/*
 * Shows the results of the item's record set as one text line, joined with a separator string
 * resource.
 */
package com.health.client.user.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.item.RecordDataItem;
import com.health.client.user.R;
import com.health.core.domain.record.Record;

public class MainListInfoStrItemView extends RelativeLayout {

    protected RelativeLayout content;
    protected TextView mTvValue;

    private OnPickerClickListener mOnPickerClickListener;

    public void setOnPickerclickListener(OnPickerClickListener onPickerclickListener) {
        mOnPickerClickListener = onPickerclickListener;
    }

    interface OnPickerClickListener {
        void onPickerClicked(RecordDataItem item);
    }

    public MainListInfoStrItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = (RelativeLayout) findViewById(R.id.content);
        mTvValue = (TextView) findViewById(R.id.tv_value);
    }

    // 用顿号拼接各项结果
    public void setInfo(RecordDataItem item) {
        StringBuffer buffer = new StringBuffer();
        // Nothing is set when the item, its record set or its list is null, so the view keeps any
        // earlier text.
        if (item != null && item.mRecordSet != null && item.mRecordSet.getList() != null) {
            for (int i = 0; i < item.mRecordSet.getList().size(); i++) {
                Record r = item.mRecordSet.getList().get(i);
                if (r != null) {
                    if (!TextUtils.isEmpty(r.getResult())) {
                        buffer.append(r.getResult());
                        // The separator follows each non-empty result except the one at the last
                        // index. Null records and empty results add nothing, so results "A" and
                        // "B" give "A", the separator, then "B".
                        if (i != item.mRecordSet.getList().size() - 1) {
                            buffer.append(getResources().getString(R.string.str_mark_dunhao));
                        }
                    }
                }
            }
            mTvValue.setText(buffer);
        }
    }
}
