/*
 * A list row for a record set whose upload failed, offering delete and retry. setInfo sets the
 * failure and retry labels and binds both buttons to the given position. Delete first asks for
 * confirmation in a common dialog, and only the positive button forwards to
 * OnChangeListener.toDelete. Retry forwards straight to toUploadAgain. The listener comes from
 * setOnChangeListener and must be set before either button is tapped.
 */
package com.health.client.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.view.BaseDialog;
import com.health.client.user.R;
import com.health.core.domain.record.RecordSet;
import com.health.core.domain.report.ReportInfo;

public class FailUploadDivView extends RelativeLayout {

    private TextView mTvStatus;
    private TextView mTvDelete;
    private TextView mTvUploadAgain;
    private ReportInfo mReportInfo;
    private int uploadSuccessCount = 0;
    private int needUploadCount = 0;
    private String imageData = "";
    private OnChangeListener mOnChangeListener;

    public FailUploadDivView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        mOnChangeListener = onChangeListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
        mTvUploadAgain = (TextView) findViewById(R.id.tv_upload_again);

    }

    /**
     * The record set's contents are not read; whether it is null only decides if labels and
     * handlers are bound, and a null item leaves handlers from an earlier binding in place.
     */
    public void setInfo(RecordSet item, final int position) {
        if (item != null) {
            mTvStatus.setText(R.string.str_upload_fail);
            mTvUploadAgain.setText(R.string.str_upload_again);

            // position is captured as final, so each click reports the index from the most recent
            // setInfo call on this row.
            mTvDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseDialog.showCommonDialog(getContext(),
                            R.string.presentation, R.string.sure_delete, null,
                            true, R.string.confirm, R.string.cancel,
                            new BaseDialog.OnDlgClickListener() {

                                @Override
                                public void onPositiveClick() {
                                    mOnChangeListener.toDelete(position);
                                }

                                // Cancelling forwards nothing to the listener.
                                @Override
                                public void onNegativeClick() {
                                }
                            });
                }
            });

            mTvUploadAgain.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnChangeListener.toUploadAgain(position);
                }
            });
        }
    }

    public interface OnChangeListener {

        public void toDelete(int index);

        public void toUploadAgain(int index);

    }

}
