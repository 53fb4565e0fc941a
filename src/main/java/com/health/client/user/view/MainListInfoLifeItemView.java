/*
 * Binds up to two records, a left one and a right one, into a two-slot row of value, unit, name
 * and status-icon views. onFinishInflate caches the slot views, and either setInfo overload then
 * fills slot 1 from recordLeft and slot 2 from recordRight. Each record's code is looked up in the
 * parameter-code manager of the BaseEngine singleton to get the display name and unit. Its status
 * string sets the value colour through setTextStatus and the icon through setImageStatus. Both
 * overloads apply the same rules and differ only in the item type they accept.
 */
package com.health.client.user.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.item.RecordDataItem;
import com.health.client.common.item.RecordInfoItem;
import com.health.client.user.R;
import com.health.core.domain.param.ParamCode;
import com.health.core.domain.record.Record;

public class MainListInfoLifeItemView extends RelativeLayout {
    /**
     * Slot 1 views show item.recordLeft; they stay null until onFinishInflate runs, so setInfo
     * must not be called before inflation finishes.
     */
    protected TextView mTvValue1;
    protected ImageView mIvStatus1;
    protected TextView mTvUnit1;
    protected TextView mTvName1;

    /**
     * Slot 2 views show item.recordRight and are blanked when that record is null.
     */
    protected TextView mTvValue2;
    protected ImageView mIvStatus2;
    protected TextView mTvUnit2;
    protected TextView mTvName2;

    private OnPickerClickListener mOnPickerClickListener;
    public void setOnPickerclickListener(OnPickerClickListener onPickerclickListener) {
        mOnPickerClickListener = onPickerclickListener;
    }

    interface OnPickerClickListener {
        void onPickerClicked(RecordDataItem item);
    }

    public MainListInfoLifeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups run here rather than in the constructor because the children exist only once
        // inflation is done; an id missing from the layout leaves its field null.
        mTvValue1 = (TextView) findViewById(R.id.tv_value1);
        mIvStatus1 = (ImageView) findViewById(R.id.iv_status1);
        mTvUnit1 = (TextView) findViewById(R.id.tv_unit1);
        mTvName1 = (TextView) findViewById(R.id.tv_name1);

        mTvValue2 = (TextView) findViewById(R.id.tv_value2);
        mIvStatus2 = (ImageView) findViewById(R.id.iv_status2);
        mTvUnit2 = (TextView) findViewById(R.id.tv_unit2);
        mTvName2 = (TextView) findViewById(R.id.tv_name2);
    }

    /**
     * A null item changes nothing. A null recordLeft leaves slot 1 exactly as the previous binding
     * set it, while a null recordRight blanks slot 2.
     */
    public void setInfo(RecordDataItem item) {
        if(item != null) {
            if (item.recordLeft != null) {
                Record record = item.recordLeft;
                // 空值或零值显示为 "-"
                if (!TextUtils.isEmpty(record.getResult()) && !record.getResult().equals("0.0")
                        && !record.getResult().equals("0") && !record.getResult().equals("0.00")) {
                    // Only the exact strings "0", "0.0" and "0.00" count as zero, so "0.000" or
                    // "00" is shown as given; a null or empty result also shows "-".
                    mTvValue1.setText(record.getResult());
                } else {
                    mTvValue1.setText("-");
                }
                // A null lookup result blanks name and unit and resets the colour and icon to the
                // neutral state through the empty-status branch of both helpers.
                ParamCode infoCode = BaseEngine.singleton().getParamCodeMgr().getExamInfo(record.getCode());
                if (infoCode != null) {
                    if (!TextUtils.isEmpty(infoCode.getChineseName())) {
                        mTvName1.setText(infoCode.getChineseName());
                    } else {
                        mTvName1.setText("");
                    }
                    if (!TextUtils.isEmpty(infoCode.getUnit())) {
                        mTvUnit1.setText(infoCode.getUnit());
                    } else {
                        mTvUnit1.setText("");
                    }
                    if (!TextUtils.isEmpty(record.getStatus())) {
                        // Colour is updated only when the code has a unit; with an empty unit the
                        // value keeps the colour from an earlier binding, while the icon is still
                        // set from the status.
                        if (!TextUtils.isEmpty(infoCode.getUnit())) {
                            setTextStatus(mTvValue1, record.getStatus());
                        }
                        setImageStatus(mIvStatus1, record.getStatus());
                    } else {
                        // An empty status gives the usual colour and a hidden icon.
                        setTextStatus(mTvValue1, "");
                        setImageStatus(mIvStatus1, "");
                    }
                } else {
                    mTvName1.setText("");
                    mTvUnit1.setText("");
                    setTextStatus(mTvValue1, "");
                    setImageStatus(mIvStatus1, "");
                }
            }//右侧记录可能为空，需要判空
            if (item.recordRight != null) {
                Record record = item.recordRight;
                // 空值或零值显示为 "-"
                if (!TextUtils.isEmpty(record.getResult()) && !record.getResult().equals("0.0") &&
                        !record.getResult().equals("0") && !record.getResult().equals("0.00")) {
                    mTvValue2.setText(record.getResult());
                } else {
                    mTvValue2.setText("-");
                }

                ParamCode infoCode = BaseEngine.singleton().getParamCodeMgr().getExamInfo(record.getCode());
                if (infoCode != null) {
                    if (!TextUtils.isEmpty(infoCode.getChineseName())) {
                        mTvName2.setText(infoCode.getChineseName());
                    } else {
                        mTvName2.setText("");
                    }
                    if (!TextUtils.isEmpty(infoCode.getUnit())) {
                        mTvUnit2.setText(infoCode.getUnit());
                    } else {
                        mTvUnit2.setText("");
                    }
                    if (!TextUtils.isEmpty(record.getStatus())) {
                        if (!TextUtils.isEmpty(infoCode.getUnit())) {
                            setTextStatus(mTvValue2, record.getStatus());
                        }
                        setImageStatus(mIvStatus2, record.getStatus());
                    } else {
                        setTextStatus(mTvValue2, "");
                        setImageStatus(mIvStatus2, "");
                    }
                } else {
                    mTvName2.setText("");
                    mTvUnit2.setText("");
                    setTextStatus(mTvValue2, "");
                    setImageStatus(mIvStatus2, "");
                }
            } else {
                // Blanking slot 2 here means a reused row does not keep an old right value, which
                // differs from the left slot's handling of a null record.
                mTvValue2.setText("");
                mTvName2.setText("");
                mTvUnit2.setText("");
                setTextStatus(mTvValue2, "");
                setImageStatus(mIvStatus2, "");
            }
        }
    }

    /**
     * Same rules as the RecordDataItem overload, applied to a RecordInfoItem's recordLeft and
     * recordRight.
     */
    public void setInfo(RecordInfoItem item){
        if (item != null) {
            if (item.recordLeft != null) {
                Record record = item.recordLeft;
                // 空值或零值显示为 "-"
                if (!TextUtils.isEmpty(record.getResult()) && !record.getResult().equals("0.0")
                        &&!record.getResult().equals("0") && !record.getResult().equals("0.00")) {
                    mTvValue1.setText(record.getResult());
                } else {
                    mTvValue1.setText("-");
                }
                ParamCode infoCode = BaseEngine.singleton().getParamCodeMgr().getExamInfo(record.getCode());
                if (infoCode != null) {
                    if (!TextUtils.isEmpty(infoCode.getChineseName())) {
                        mTvName1.setText(infoCode.getChineseName());
                    } else {
                        mTvName1.setText("");
                    }
                    if (!TextUtils.isEmpty(infoCode.getUnit())) {
                        mTvUnit1.setText(infoCode.getUnit());
                    } else {
                        mTvUnit1.setText("");
                    }
                    if (!TextUtils.isEmpty(record.getStatus())) {
                        if (!TextUtils.isEmpty(infoCode.getUnit())) {
                            setTextStatus(mTvValue1, record.getStatus());
                        }
                        setImageStatus(mIvStatus1, record.getStatus());
                    } else {
                        setTextStatus(mTvValue1, "");
                        setImageStatus(mIvStatus1, "");
                    }
                } else {
                    mTvName1.setText("");
                    mTvUnit1.setText("");
                    setTextStatus(mTvValue1, "");
                    setImageStatus(mIvStatus1, "");
                }
            }//右侧记录可能为空，需要判空
            if (item.recordRight != null) {
                Record record = item.recordRight;

                if (!TextUtils.isEmpty(record.getResult()) && !record.getResult().equals("0.0") &&
                        !record.getResult().equals("0") && !record.getResult().equals("0.00")) {
                    mTvValue2.setText(record.getResult());
                } else {
                    mTvValue2.setText("-");
                }

                ParamCode infoCode = BaseEngine.singleton().getParamCodeMgr().getExamInfo(record.getCode());
                if (infoCode != null) {
                    if (!TextUtils.isEmpty(infoCode.getChineseName())) {
                        mTvName2.setText(infoCode.getChineseName());
                    } else {
                        mTvName2.setText("");
                    }
                    if (!TextUtils.isEmpty(infoCode.getUnit())) {
                        mTvUnit2.setText(infoCode.getUnit());
                    } else {
                        mTvUnit2.setText("");
                    }
                    if (!TextUtils.isEmpty(record.getStatus())) {
                        if (!TextUtils.isEmpty(infoCode.getUnit())) {
                            setTextStatus(mTvValue2, record.getStatus());
                        }
                        setImageStatus(mIvStatus2, record.getStatus());
                    } else {
                        setTextStatus(mTvValue2, "");
                        setImageStatus(mIvStatus2, "");
                    }
                } else {
                    mTvName2.setText("");
                    mTvUnit2.setText("");
                    setTextStatus(mTvValue2, "");
                    setImageStatus(mIvStatus2, "");
                }
            } else {
                mTvValue2.setText("");
                mTvName2.setText("");
                mTvUnit2.setText("");
                setTextStatus(mTvValue2, "");
                setImageStatus(mIvStatus2, "");
            }
        }
    }

    /**
     * An empty string or 0, 2 or 5 gives color_data_usual; 1, 3, 4, 6 and every other integer give
     * color_data_unusual, so "3" is unusual and "5" is usual. status must be empty or a decimal
     * integer, since parseInt throws NumberFormatException for other text and nothing here catches
     * it.
     */
    protected void setTextStatus(TextView tv, String status){
        if(tv != null) {
            if ("".equals(status)) {
                tv.setTextColor(getResources().getColor(R.color.color_data_usual));
            } else {
                int s = Integer.parseInt(status);
                switch (s) {
                    case 0:
                    case 2:
                    case 5:
                        tv.setTextColor(getResources().getColor(R.color.color_data_usual));
                        break;
                    case 1:
                    case 3:
                    case 4:
                    case 6:
                    default:
                        tv.setTextColor(getResources().getColor(R.color.color_data_unusual));
                        break;
                }
            }
        }
    }

    /**
     * 设置图片资源
     */
    protected void setImageStatus(ImageView iv, String status){
        // An empty status or 0 hides the icon; 1 and 2 show ic_data_up, 4 and 5 show ic_data_down,
        // 3 shows the double up and 6 the double down. Any other integer matches no case, so the
        // view keeps its previous visibility and image. INVISIBLE rather than GONE keeps the
        // icon's space in the row.
        if(iv != null) {
            if ("".equals(status)) {
                iv.setVisibility(INVISIBLE);
            } else {
                // As in setTextStatus, non-numeric text makes parseInt throw
                // NumberFormatException.
                int s = Integer.parseInt(status);
                switch (s) {
                    case 0:
                        iv.setVisibility(INVISIBLE);
                        break;
                    case 2:
                    case 1:

                        iv.setVisibility(VISIBLE);
                        iv.setImageResource(R.mipmap.ic_data_up);
                        break;
                    case 5:
                    case 4:
                        iv.setVisibility(VISIBLE);
                        iv.setImageResource(R.mipmap.ic_data_down);
                        break;
                    case 3:
                        iv.setVisibility(VISIBLE);
                        iv.setImageResource(R.mipmap.ic_data_up_double);
                        break;
                    case 6:
                        iv.setVisibility(VISIBLE);
                        iv.setImageResource(R.mipmap.ic_data_down_double);
                        break;
                }
            }
        }
    }
}
