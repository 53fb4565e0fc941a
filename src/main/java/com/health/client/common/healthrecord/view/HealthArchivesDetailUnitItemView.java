package com.health.client.common.healthrecord.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.healthrecord.item.HealthArchivesDetailChildItem;
import com.health.core.domain.param.ParamCode;
import com.health.core.domain.record.Record;

public class HealthArchivesDetailUnitItemView extends RelativeLayout {

    // ====================================================================
    // members
    // ====================================================================

    private TextView                        mTvName;
    private TextView                        mTvValue;
    private TextView                        mTvUnit;

    // ====================================================================
    // cons
    // ====================================================================

    public HealthArchivesDetailUnitItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ====================================================================
    // methods
    // ====================================================================

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvValue = (TextView) findViewById(R.id.tv_value);
        mTvUnit = (TextView) findViewById(R.id.tv_unit);
    }

    public void setInfo(HealthArchivesDetailChildItem item) {
        if (item != null) {
            if (item.mRecord != null) {
                Record record = item.mRecord;

                if (!TextUtils.isEmpty(record.getResult()))
                    mTvValue.setText(record.getResult());
                else
                    mTvValue.setText("");

                if (!TextUtils.isEmpty(record.getStatus()))
                    setTextStatus(mTvValue, record.getStatus());
                else
                    setTextStatus(mTvValue, "");
            }

            if (item.mExamInfo != null) {
                ParamCode examInfo = item.mExamInfo;
                if (!TextUtils.isEmpty(examInfo.getChineseName()))
                    mTvName.setText(examInfo.getChineseName());

                if (!TextUtils.isEmpty(examInfo.getUnit()))
                    mTvUnit.setText(examInfo.getUnit());
                else
                    mTvUnit.setText("");
            }
        }
    }

    protected void setTextStatus(TextView textView, String statusString) {
        if (textView != null) {
            if ("".equals(statusString)) {
                textView.setTextColor(getResources().getColor(
                        R.color.color_data_usual));
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                int status = Integer.parseInt(statusString);
                if (status == 0) {
                    textView.setTextColor(getResources().getColor(
                            R.color.color_data_usual));
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else if (status == 2) {
                    textView.setTextColor(getResources().getColor(
                            R.color.color_data_usual));
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                            R.mipmap.ic_data_up, 0, 0, 0);
                } else if (status == 1) {
                    textView.setTextColor(getResources().getColor(
                            R.color.color_data_unusual));
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                            R.mipmap.ic_data_up, 0, 0, 0);
                } else if (status == 3) {
                    textView.setTextColor(getResources().getColor(
                            R.color.color_data_unusual));
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                            R.mipmap.ic_data_up_double, 0, 0, 0);
                } else if (status == 5) {
                    textView.setTextColor(getResources().getColor(
                            R.color.color_data_usual));
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                            R.mipmap.ic_data_down, 0, 0, 0);
                } else if (status == 4) {
                    textView.setTextColor(getResources().getColor(
                            R.color.color_data_unusual));
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                            R.mipmap.ic_data_down, 0, 0, 0);
                } else if (status == 6) {
                    textView.setTextColor(getResources().getColor(
                            R.color.color_data_unusual));
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                            R.mipmap.ic_data_down_double, 0, 0, 0);
                } else {
                    textView.setTextColor(getResources().getColor(
                            R.color.color_data_usual));
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
    }

}
