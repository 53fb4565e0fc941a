/*
 * Fills one list row that shows two test results side by side, a left slot and a right slot, each
 * with a value, a name, a unit, an English abbreviation and a status arrow. onFinishInflate caches
 * the child views, so it must run before either setInfo overload or a click setter, or their
 * fields are still null. Each setInfo looks up a record's code in the BaseEngine singleton's
 * param-code manager for name, unit and abbreviation, then maps the record's status through
 * setTextStatus and setImageStatus. The click setters open PatientHistoryLineChartSingleActivity
 * with the record code as the "id" extra.
 */
package com.health.client.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.PatientHistoryLineChartSingleActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.item.RecordDataItem;
import com.health.client.common.item.RecordInfoItem;
import com.health.core.domain.param.ParamCode;
import com.health.core.domain.record.Record;

/**
 * Only the (Context, AttributeSet) constructor exists, which is the one layout inflation calls,
 * and the layout must define every id looked up in onFinishInflate.
 */
public class MainListInfoItemView extends RelativeLayout {

    /**
     * Views of the left slot; the fields ending in 2 hold the same views for the right slot.
     */
    protected TextView mTvValue1;
    protected ImageView mIvStatus1;
    protected TextView mTvUnit1;
    protected TextView mTvName1;
    protected TextView mTvShortName1;

    protected TextView mTvValue2;
    protected ImageView mIvStatus2;
    protected TextView mTvUnit2;
    protected TextView mTvName2;
    protected TextView mTvShortName2;

    /**
     * Click targets for the left and right slots, which get listeners from setOnItemClicked or
     * setOnAntiItemCliked.
     */
    protected RelativeLayout mRlLeft;
    protected RelativeLayout mRlRight;

    /**
     * Shown or hidden from isExpert, and only by the RecordDataItem overload of setInfo.
     */
    protected RelativeLayout content;
    /**
     * Gets its background colour only when a right-hand record is present.
     */
    private ImageView ivDividerLine;
    /**
     * The constructor's context, which setOnAntiItemCliked uses to build and start the chart
     * intent.
     */
    public Context mContext;

    public MainListInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvValue1 = (TextView) findViewById(R.id.tv_value1);
        mIvStatus1 = (ImageView) findViewById(R.id.iv_status1);
        mTvUnit1 = (TextView) findViewById(R.id.tv_unit1);
        mTvName1 = (TextView) findViewById(R.id.tv_name1);
        mTvShortName1 = (TextView) findViewById(R.id.tv_short_name1);
        mTvValue2 = (TextView) findViewById(R.id.tv_value2);
        mIvStatus2 = (ImageView) findViewById(R.id.iv_status2);
        mTvUnit2 = (TextView) findViewById(R.id.tv_unit2);
        mTvName2 = (TextView) findViewById(R.id.tv_name2);
        mTvShortName2 = (TextView) findViewById(R.id.tv_short_name2);
        content = (RelativeLayout) findViewById(R.id.content);
        mRlLeft = (RelativeLayout) findViewById(R.id.rl_left);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        ivDividerLine = (ImageView) findViewById(R.id.iv_divider_line);
    }

    /**
     * A null item leaves the row untouched. A null recordLeft writes nothing on the left, so the
     * left slot keeps what it showed before, while a null recordRight clears the right slot's text
     * and status.
     */
    public void setInfo(final RecordDataItem item) {
        if (null != item) {
            // GONE hides the content container and also removes its space from the layout.
            if (item.isExpert) {
                content.setVisibility(VISIBLE);
            } else {
                content.setVisibility(GONE);
            }
            Record recordLeft;
            if (item.recordLeft != null) {
                recordLeft = item.recordLeft;
                // An empty result and the exact strings "0", "0.0" and "0.00" show as a dash; the
                // test compares text, so "0.000" or "00" are shown as written.
                if (!TextUtils.isEmpty(recordLeft.getResult()) && !recordLeft.getResult().equals("0.0") && !recordLeft.getResult().equals("0") && !recordLeft.getResult().equals("0.00")) {
                    mTvValue1.setText(recordLeft.getResult());
                } else {
                    mTvValue1.setText("-");
                }
                // A null result means the code has no parameter entry, and the else branch then
                // blanks the labels and resets the colour and the arrow.
                ParamCode examInfo = BaseEngine.singleton().getParamCodeMgr().getExamInfo(recordLeft.getCode());
                if (null != examInfo) {
                    if (!TextUtils.isEmpty(examInfo.getChineseName())) {
                        mTvName1.setText(examInfo.getChineseName());
                    } else {
                        mTvName1.setText("");
                    }
                    if (!TextUtils.isEmpty(examInfo.getUnit())) {
                        mTvUnit1.setText(examInfo.getUnit());
                    } else {
                        mTvUnit1.setText("");
                    }
                    if (!TextUtils.isEmpty(examInfo.getEnglishAbbr())) {
                        mTvShortName1.setText(examInfo.getEnglishAbbr());
                    } else {
                        mTvShortName1.setText("");
                    }
                    // When a status exists but the parameter has no unit, the value colour is not
                    // touched and keeps its earlier colour, while the arrow is still updated.
                    if (!TextUtils.isEmpty(recordLeft.getStatus())) {
                        if (!TextUtils.isEmpty(examInfo.getUnit())) {
                            setTextStatus(mTvValue1, recordLeft.getStatus());
                        }
                        setImageStatus(mIvStatus1, recordLeft.getStatus());
                    } else {
                        // Passing "" selects the usual colour and hides the arrow, and it is the
                        // only status that skips integer parsing.
                        setTextStatus(mTvValue1, "");
                        setImageStatus(mIvStatus1, "");
                    }
                } else {
                    mTvName1.setText("");
                    mTvUnit1.setText("");
                    mTvShortName1.setText("");
                    setTextStatus(mTvValue1, "");
                    setImageStatus(mIvStatus1, "");
                }
            }
            Record recordRight;
            if (item.recordRight != null) {
                // Set only here; with no right-hand record the divider keeps whatever colour it
                // had.
                ivDividerLine.setBackgroundColor(Color.parseColor("#F6F6F6"));
                recordRight = item.recordRight;
                if (!TextUtils.isEmpty(recordRight.getResult()) && !recordRight.getResult().equals("0.0") && !recordRight.getResult().equals("0") && !recordRight.getResult().equals("0.00")) {
                    mTvValue2.setText(recordRight.getResult());
                } else {
                    mTvValue2.setText("-");
                }
                ParamCode examInfo = BaseEngine.singleton().getParamCodeMgr().getExamInfo(recordRight.getCode());
                if (null != examInfo) {
                    if (!TextUtils.isEmpty(examInfo.getChineseName())) {
                        mTvName2.setText(examInfo.getChineseName());
                    } else {
                        mTvName2.setText("");
                    }
                    if (!TextUtils.isEmpty(examInfo.getUnit())) {
                        mTvUnit2.setText(examInfo.getUnit());
                    } else {
                        mTvUnit2.setText("");
                    }
                    if (!TextUtils.isEmpty(examInfo.getEnglishAbbr())) {
                        mTvShortName2.setText(examInfo.getEnglishAbbr());
                    } else {
                        mTvShortName2.setText("");
                    }
                    if (!TextUtils.isEmpty(recordRight.getStatus())) {
                        if (!TextUtils.isEmpty(examInfo.getUnit())) {
                            setTextStatus(mTvValue2, recordRight.getStatus());
                        }
                        setImageStatus(mIvStatus2, recordRight.getStatus());
                    } else {
                        setTextStatus(mTvValue2, "");
                        setImageStatus(mIvStatus2, "");
                    }
                } else {
                    mTvName2.setText("");
                    mTvUnit2.setText("");
                    mTvShortName2.setText("");
                    setTextStatus(mTvValue2, "");
                    setImageStatus(mIvStatus2, "");
                }
            } else {
                // With no right-hand record the right slot is blanked, including its colour and
                // arrow, so nothing from an earlier call stays there.
                mTvValue2.setText("");
                mTvName2.setText("");
                mTvShortName2.setText("");
                mTvUnit2.setText("");
                setTextStatus(mTvValue2, "");
                setImageStatus(mIvStatus2, "");
            }
        }
    }

    private OnPickerClickListener mOnPickerClickListener;

    public void setOnPickerclickListener(OnPickerClickListener onPickerclickListener){
        mOnPickerClickListener=onPickerclickListener;
    }

    /**
     * 设置左右两项点击后跳转到单项历史曲线（BF、BG、BP、HW 类型除外）
     */
    public void setOnItemClicked(final RecordDataItem item){
        if(null!=item)
        {
            // mRecordSet must be non-null here. For these types, and for a slot with no record, no
            // listener is set or removed, so a listener given by an earlier call stays on that
            // slot.
            if(!item.mRecordSet.getType().equals("BF")
                    &&!item.mRecordSet.getType().equals("BG")
                    &&!item.mRecordSet.getType().equals("BP")
                    &&!item.mRecordSet.getType().equals("HW")){
                if(null!=item.recordLeft){
                    mRlLeft.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The intent gets its target only inside the check below, so a click
                            // on a code with no parameter entry, or with data type 1 or 5, starts
                            // nothing.
                            Intent intent=new Intent();
                            // The code is read when the click happens, from the item captured when
                            // the listener was set.
                            intent.putExtra("id",item.recordLeft.getCode());
                            ParamCode paramCode = BaseEngine.singleton().getParamCodeMgr().getExamInfo(item.recordLeft.getCode());
                            // getDataType is unboxed with intValue, so the parameter entry must
                            // carry a data type.
                            if(paramCode!=null && paramCode.getDataType().intValue() != 1 && paramCode.getDataType().intValue() != 5){
                                intent.setClass(getContext(), PatientHistoryLineChartSingleActivity.class);
                                getContext().startActivity(intent);
                            }
                        }
                    });
                }
                if(null!=item.recordRight)
                {
                    // Same rule as the left slot, applied to recordRight's code.
                    mRlRight.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent=new Intent();
                            intent.putExtra("id",item.recordRight.getCode());
                            ParamCode paramCode = BaseEngine.singleton().getParamCodeMgr().getExamInfo(item.recordRight.getCode());
                            if(paramCode!=null && paramCode.getDataType().intValue() != 1 && paramCode.getDataType().intValue() != 5){
                                intent.setClass(getContext(), PatientHistoryLineChartSingleActivity.class);
                                getContext().startActivity(intent);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Unlike setOnItemClicked, this method has no type filter and no parameter lookup; item must
     * be non-null because recordLeft is read at once.
     */
    public void setOnAntiItemCliked(final RecordDataItem item){
        // The records are captured when the listener is set, so a later change to item.recordLeft
        // does not reach a listener that already exists.
        final Record recordLeft=item.recordLeft;
        if(null!=recordLeft){
            mRlLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String code = recordLeft.getCode();
                    // An empty code and three fixed codes start nothing; any other code starts the
                    // chart screen.
                    if(!TextUtils.isEmpty(code) && !code.equals("1060801") && !code.equals("2030104") && !code.equals("120010104")){
                        Intent intent = new Intent(mContext, PatientHistoryLineChartSingleActivity.class);
                        intent.putExtra("id", recordLeft.getCode());
                        // The description is sent twice, under both the "SINGLE_CHART_TITLE" and
                        // the "title" key.
                        intent.putExtra("SINGLE_CHART_TITLE", recordLeft.getDescr());
                        intent.putExtra("title", recordLeft.getDescr());
                        mContext.startActivity(intent);
                    }

                }
            });
        }
        final Record recordRight=item.recordRight;
        if(null!=recordRight){
            // Works like the left listener for the right slot, with the same excluded codes.
            mRlRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String code = recordRight.getCode();
                    if(!TextUtils.isEmpty(code) && !code.equals("1060801") && !code.equals("2030104") && !code.equals("120010104")){
                        Intent intent = new Intent(mContext, PatientHistoryLineChartSingleActivity.class);
                        intent.putExtra("id", recordRight.getCode());
                        intent.putExtra("SINGLE_CHART_TITLE", recordRight.getDescr());
                        intent.putExtra("title", recordRight.getDescr());
                        mContext.startActivity(intent);
                    }

                }
            });
        }
    }

    /**
     * Fills both slots the same way as the RecordDataItem overload, but leaves the content
     * visibility and the divider alone and ends with setTextSize on each slot that has a parameter
     * entry.
     */
    public void setInfo(RecordInfoItem item) {
        if (null != item) {
            if (item.recordLeft != null) {
                Record recordLeft = item.recordLeft;
                if (!TextUtils.isEmpty(recordLeft.getResult()) && !recordLeft.getResult().equals("0.0") && !recordLeft.getResult().equals("0") && !recordLeft.getResult().equals("0.00")) {
                    mTvValue1.setText(recordLeft.getResult());
                } else {
                    mTvValue1.setText("-");
                }
                ParamCode examInfo = BaseEngine.singleton().getParamCodeMgr().getExamInfo(recordLeft.getCode());
                if (null != examInfo) {
                    if (!TextUtils.isEmpty(examInfo.getChineseName())) {
                        mTvName1.setText(examInfo.getChineseName());
                    } else {
                        mTvName1.setText("");
                    }
                    if (!TextUtils.isEmpty(examInfo.getUnit())) {
                        mTvUnit1.setText(examInfo.getUnit());
                    } else {
                        mTvUnit1.setText("");
                    }
                    if (!TextUtils.isEmpty(examInfo.getEnglishAbbr())) {
                        mTvShortName1.setText(examInfo.getEnglishAbbr());
                    } else {
                        mTvShortName1.setText("");
                    }
                    if (!TextUtils.isEmpty(recordLeft.getStatus())) {
                        if (!TextUtils.isEmpty(examInfo.getUnit())) {
                            setTextStatus(mTvValue1, recordLeft.getStatus());
                        }
                        setImageStatus(mIvStatus1, recordLeft.getStatus());
                    } else {
                        setTextStatus(mTvValue1, "");
                        setImageStatus(mIvStatus1, "");
                    }
                    // Runs after setTextStatus, so its fixed colour replaces the status colour
                    // just chosen; the unit text is also written again.
                    setTextSize(mTvUnit1,mTvValue1,examInfo.getUnit());
                } else {
                    mTvName1.setText("");
                    mTvUnit1.setText("");
                    mTvShortName1.setText("");
                    setTextStatus(mTvValue1, "");
                    setImageStatus(mIvStatus1, "");
                }
            }
            if (item.recordRight != null) {
                Record recordRight = item.recordRight;
                if (!TextUtils.isEmpty(recordRight.getResult()) && !recordRight.getResult().equals("0.0") && !recordRight.getResult().equals("0") && !recordRight.getResult().equals("0.00")) {
                    mTvValue2.setText(recordRight.getResult());
                } else {
                    mTvValue2.setText("-");
                }
                ParamCode examInfo = BaseEngine.singleton().getParamCodeMgr().getExamInfo(recordRight.getCode());
                if (null != examInfo) {
                    if (!TextUtils.isEmpty(examInfo.getChineseName())) {
                        mTvName2.setText(examInfo.getChineseName());
                    } else {
                        mTvName2.setText("");
                    }
                    if (!TextUtils.isEmpty(examInfo.getUnit())) {
                        mTvUnit2.setText(examInfo.getUnit());
                    } else {
                        mTvUnit2.setText("");
                    }
                    if (!TextUtils.isEmpty(examInfo.getEnglishAbbr())) {
                        mTvShortName2.setText(examInfo.getEnglishAbbr());
                    } else {
                        mTvShortName2.setText("");
                    }
                    if (!TextUtils.isEmpty(recordRight.getStatus())) {
                        if (!TextUtils.isEmpty(examInfo.getUnit())) {
                            setTextStatus(mTvValue2, recordRight.getStatus());
                        }
                        setImageStatus(mIvStatus2, recordRight.getStatus());
                    } else {
                        setTextStatus(mTvValue2, "");
                        setImageStatus(mIvStatus2, "");
                    }
                    setTextSize(mTvUnit2,mTvValue2,examInfo.getUnit());
                } else {
                    mTvName2.setText("");
                    mTvUnit2.setText("");
                    mTvShortName2.setText("");
                    setTextStatus(mTvValue2, "");
                    setImageStatus(mIvStatus2, "");
                }
            } else {
                // As in the other overload, a missing right record blanks the right slot while a
                // missing left record leaves the left slot as it was.
                mTvValue2.setText("");
                mTvName2.setText("");
                mTvShortName2.setText("");
                mTvUnit2.setText("");
                setTextStatus(mTvValue2, "");
                setImageStatus(mIvStatus2, "");
            }
        }
    }


    /**
     * Colours a value by status: "" and the codes 0, 2 and 5 use the usual colour, and any other
     * integer uses the unusual one; for example "3" turns the value color_data_unusual. A null
     * view is ignored.
     */
    protected void setTextStatus(TextView mTvValue, String status) {
        if (null != mTvValue) {
            if ("".equals(status)) {
                mTvValue.setTextColor(getResources().getColor(R.color.color_data_value_usual));
            } else {
                // A non-numeric or null status throws NumberFormatException here; the callers in
                // this class pass either "" or a non-empty status.
                int state = Integer.parseInt(status);
                switch (state) {
                    case 2:
                    case 5:
                    case 0:
                        mTvValue.setTextColor(getResources().getColor(R.color.color_data_value_usual));
                        break;
                    default:
                        mTvValue.setTextColor(getResources().getColor(R.color.color_data_unusual));
                        break;
                }
            }
        }
    }

    /**
     * Picks the arrow for a status: "" and 0 hide it, 1 and 2 show ic_data_up, 4 and 5 show
     * ic_data_down, 3 shows ic_data_up_double and 6 shows ic_data_down_double.
     */
    protected void setImageStatus(ImageView mIvStatus, String status) {
        if (null != mIvStatus) {
            if ("".equals(status)) {
                // INVISIBLE, unlike GONE, keeps the arrow's space, so the row layout does not
                // shift.
                mIvStatus.setVisibility(View.INVISIBLE);
            } else {
                int state = Integer.parseInt(status);
                // Any other integer, such as 7, matches no case and leaves the earlier visibility
                // and image in place; for example "2" shows the up arrow, while setTextStatus
                // keeps the usual colour for it.
                switch (state) {
                    case 0:
                        mIvStatus.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                    case 1:
                        mIvStatus.setVisibility(View.VISIBLE);
                        mIvStatus.setImageResource(R.mipmap.ic_data_up);
                        break;
                    case 5:
                    case 4:
                        mIvStatus.setVisibility(View.VISIBLE);
                        mIvStatus.setImageResource(R.mipmap.ic_data_down);
                        break;
                    case 3:
                        mIvStatus.setVisibility(View.VISIBLE);
                        mIvStatus.setImageResource(R.mipmap.ic_data_up_double);
                        break;
                    case 6:
                        mIvStatus.setVisibility(View.VISIBLE);
                        mIvStatus.setImageResource(R.mipmap.ic_data_down_double);
                        break;
                }
            }
        }
    }



    /**
     * Whether or not the unit is empty, writes it to the unit view and gives the value an 18 sp
     * size and a fixed colour, which overrides any status colour set before.
     */
    protected void setTextSize(TextView mTvUnit,TextView mTvValue,String unit){
        if(!TextUtils.isEmpty(unit)) {
            mTvUnit.setText(unit);
            mTvValue.setTextSize(18f);
            mTvValue.setTextColor(Color.parseColor("#75C96E"));
        }
        else {
            mTvUnit.setText(unit);
            mTvValue.setTextSize(18f);
            mTvValue.setTextColor(Color.parseColor("#75C96E"));
        }
    }

    interface OnPickerClickListener{
        void onPickerClicked(RecordDataItem item);
    }

}
