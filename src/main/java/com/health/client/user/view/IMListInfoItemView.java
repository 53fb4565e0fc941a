/*
 * Chat-list version of MainListInfoItemView that shows a record pair in left and right panels.
 * After the base setInfo fills the panels, click listeners are added only for record types other
 * than BF, BG, BP and HW. A click looks up the record's ParamCode and may start
 * PatientHistoryLineChartSingleActivity with the code as the "id" extra.
 */
package com.health.client.user.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.PatientHistoryLineChartSingleActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.item.RecordInfoItem;
import com.health.client.common.view.MainListInfoItemView;
import com.health.client.user.R;
import com.health.core.domain.param.ParamCode;

public class IMListInfoItemView extends MainListInfoItemView {

	public IMListInfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// mRlLeft and mRlRight are inherited fields, set here from this layout's rl_left and
		// rl_right ids.
		mRlLeft = (RelativeLayout) findViewById(R.id.rl_left);
		mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
	}

	@Override
	public void setInfo(final RecordInfoItem item) {
		super.setInfo(item);
		// recordType must be non-null because equals is called on it. For the four listed types no
		// listener is attached.
		if (!(item.recordType.equals("BF") || item.recordType.equals("BG") || item.recordType.equals("BP") || item.recordType
				.equals("HW"))) {
			if (item.recordLeft != null) {
				mRlLeft.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.putExtra("id", item.recordLeft.getCode());
						ParamCode paramCode = BaseEngine.singleton().getParamCodeMgr()
								.getExamInfo(item.recordLeft.getCode());
						if (paramCode == null) {
							return;
						}
						// A null lookup ends the click early. Data types 1 and 5 open nothing, and
						// every other type starts the chart screen.
						if (paramCode.getDataType() != 1 && paramCode.getDataType() != 5) {
							intent.setClass(getContext(), PatientHistoryLineChartSingleActivity.class);
							getContext().startActivity(intent);
						}
					}
				});
			}
			if (item.recordRight != null) {
				mRlRight.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.putExtra("id", item.recordRight.getCode());
						ParamCode paramCode = BaseEngine.singleton().getParamCodeMgr()
								.getExamInfo(item.recordRight.getCode());
						if (paramCode == null) {
							return;
						}
						if (paramCode.getDataType() != 1 && paramCode.getDataType() != 5) {
							intent.setClass(getContext(), PatientHistoryLineChartSingleActivity.class);
							getContext().startActivity(intent);
						}
					}
				});
			}
		}
	}

	@Override
	protected void setTextSize(TextView mTvUnit,  TextView mTvValue,String unit) {
		if (!TextUtils.isEmpty(unit)) {
			mTvUnit.setText(unit);
			// With a unit, the value shows at 16 sp in #60CCDE. Without one, the unit text is
			// cleared and the value drops to 12 sp in #999999.
			mTvValue.setTextSize(16.0F);
			mTvValue.setTextColor(Color.parseColor("#60CCDE"));
		} else {
			mTvUnit.setText("");
			mTvValue.setTextSize(12.0F);
			mTvValue.setTextColor(Color.parseColor("#999999"));
		}
	}
}
