/*
 * Shows a one-line summary of a record set's diagnosis report and opens TextAreaActivity with the
 * full report when the summary area is tapped. onFinishInflate caches the text, the content area
 * and the divider. When the report has entries, setInfo shows the content area with the first line
 * of text; otherwise it hides the content area and shows the divider.
 */
package com.health.client.user.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.item.RecordDataItem;
import com.health.client.user.R;
import com.health.client.user.TextAreaActivity;

public class MainListSummaryView extends RelativeLayout {
    protected RelativeLayout content;
    protected TextView mTvInfo;
    private LinearLayout mRlItemDiv;

    public MainListSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvInfo = (TextView) findViewById(R.id.tv_info);
        content = (RelativeLayout) findViewById(R.id.content);
        mRlItemDiv = (LinearLayout) findViewById(R.id.rl_item_divider);
    }

    public void setInfo(final RecordDataItem item) {
        if (item != null && item.mRecordSet != null) {
            if (mTvInfo != null) {
                if (item.mRecordSet.getDiagReport() != null && item.mRecordSet.getDiagReport().getDiagList() != null
                        && item.mRecordSet.getDiagReport().getDiagList().size() > 0) {
                    // The divider and the content area are toggled as a pair: one is visible when
                    // the other is gone.
                    mRlItemDiv.setVisibility(GONE);
                    content.setVisibility(VISIBLE);
                    try {
                        // The first entry's diagnostic is used if that entry is non-null, else the
                        // second entry's suggestion. Only the text before the first newline is
                        // shown, so "A\nB" displays "A".
                        if (item.mRecordSet.getDiagReport().getDiagList().get(0) != null) {
                            if (item.mRecordSet.getDiagReport().getDiagList().get(0).getDiagnostic().contains("\n")) {
                                String mResult[] = item.mRecordSet.getDiagReport().getDiagList().get(0).getDiagnostic().split("\\n");
                                mTvInfo.setText(mResult[0]);
                            } else {
                                mTvInfo.setText(item.mRecordSet.getDiagReport().getDiagList().get(0).getDiagnostic());
                            }
                        } else if (item.mRecordSet.getDiagReport().getDiagList().get(1) != null) {
                            if (item.mRecordSet.getDiagReport().getDiagList().get(1).getSuggestion().contains("\n")) {
                                String mResult[] = item.mRecordSet.getDiagReport().getDiagList().get(1).getSuggestion().split("\\n");
                                mTvInfo.setText(mResult[0]);
                            } else {
                                mTvInfo.setText(item.mRecordSet.getDiagReport().getDiagList().get(1).getSuggestion());
                            }
                        } else {
                            content.setVisibility(GONE);
                        }
                    } catch (Exception e) {
                        content.setVisibility(GONE);
                        mTvInfo.setText("");
                    }

                } else {
                    mTvInfo.setText("");
                    content.setVisibility(GONE);
                    if (mRlItemDiv != null) {
                        mRlItemDiv.setVisibility(VISIBLE);
                    }
                }
            }
            // Attached whenever the record set is non-null, even when content was hidden above; it
            // sends the diagnosis report as extra "data" and the record set's title as
            // "data_title".
            content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(),TextAreaActivity.class);
                    intent.putExtra("data",item.mRecordSet.getDiagReport());
                    intent.putExtra("data_title",item.mRecordSet.getTitle());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * content is assigned only in onFinishInflate, so this must run after inflation.
     */
    public void setColor(int color) {
        content.setBackgroundColor(color);
    }
}
