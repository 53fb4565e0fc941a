/*
 * An editable form row for one parameter: a label, a unit and an input field bound to a
 * ParamCodeItem. setInfo copies the parameter's name and unit and the item's current value into
 * the views. It then attaches a watcher that writes every edit back into item.value, so the item
 * itself holds what the user typed.
 */
package com.health.client.user.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.user.R;
import com.health.client.user.item.ParamCodeItem;
import com.health.core.domain.param.ParamCode;

public class InfoDataItemView extends RelativeLayout{

    private TextView mTvData;

    private TextView mTvDataUnit;

    private EditText mEtData;



    public InfoDataItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvData = (TextView) findViewById(R.id.tv_data);
        mTvDataUnit = (TextView) findViewById(R.id.tv_data_unit);
        mEtData = (EditText) findViewById(R.id.et_data);
    }

    /**
     * A null item, or one without mParamCode, leaves the row unchanged and attaches no watcher.
     */
    public void setInfo(final ParamCodeItem item) {
        if (item != null && item.mParamCode != null) {
            ParamCode paramCode = item.mParamCode;
            if (!TextUtils.isEmpty(paramCode.getChineseName())) {
                mTvData.setText(paramCode.getChineseName());
            } else {
                mTvData.setText("");
            }
            if (!TextUtils.isEmpty(paramCode.getUnit())) {
                mTvDataUnit.setText(paramCode.getUnit());
            } else {
                mTvDataUnit.setText("");
            }
            if (!TextUtils.isEmpty(item.value)) {
                // The value is set before the watcher is added, so filling the field here does not
                // pass through the watcher.
                mEtData.setText(item.value);
            } else {
                mEtData.setText("");
            }
            mEtData.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Stores the whole field text after each edit; clearing the field stores "".
                    item.value = s.toString();
                }
            });
        }
    }

}
