/*
 * Shows the name of an exam parameter and up to three measured values as plain text. There is no
 * unit, no status colour and no arrow. setInfo writes an empty string into every cell it has no
 * data for, so a reused row shows no earlier content. onFinishInflate has to run first, because it
 * looks up the four text views.
 */
package com.health.client.common.healthrecord.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.healthrecord.item.HealthArchivesDetailItem;
import com.health.core.domain.param.ParamCode;
import com.health.core.domain.record.Record;

public class HealthArchivesDetailAllTextItemView extends RelativeLayout {
	private TextView mTvName;
	private TextView mTvValue1;
	private TextView mTvValue2;
	private TextView mTvValue3;
	public HealthArchivesDetailAllTextItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTvName=(TextView) findViewById(R.id.tv_name);
		mTvValue1=(TextView) findViewById(R.id.tv_value_first);
		mTvValue2=(TextView) findViewById(R.id.tv_value_second);
		mTvValue3=(TextView) findViewById(R.id.tv_value_third);
	}

	/**
	 * A null item leaves the row as it was. Otherwise all four text views are overwritten.
	 */
	public void setInfo(HealthArchivesDetailItem item) {
		if (item != null) {
			if (item.mExamInfo!=null) {
				ParamCode examInfo = item.mExamInfo;
				if (!TextUtils.isEmpty(examInfo.getChineseName())) {
					if (!TextUtils.isEmpty(examInfo.getChineseAbbr())) {
						// With name "Height" and abbreviation "H" the cell reads "Height(H)". An
						// empty name blanks the cell even when an abbreviation exists.
						mTvName.setText(examInfo.getChineseName()
								+ "(" + examInfo.getChineseAbbr() + ")");
					} else {
						mTvName.setText(examInfo.getChineseName());
					}
				} else {
					mTvName.setText("");
				}
			} else {
				mTvName.setText("");
			}
			// Each slot is read only for its result text. A null record or an empty result gives
			// an empty cell.
			if (item.mRecord1!=null) {
				Record record=	item.mRecord1;
				if (!TextUtils.isEmpty(record.getResult())){
						mTvValue1.setText(record.getResult());
					} else {
						mTvValue1.setText("");
					}
				} else {
					mTvValue1.setText("");
				}
				if (item.mRecord2!=null) {
					Record record = item.mRecord2;
					if (!TextUtils.isEmpty(record.getResult())) {
						mTvValue2.setText(record.getResult());
					} else {
						mTvValue2.setText("");
					}
				} else {
					mTvValue2.setText("");
				}
				if (item.mRecord3!=null) {
					Record record = item.mRecord3;
					if (!TextUtils.isEmpty(record.getResult())) {
						mTvValue3.setText(record.getResult());
					} else {
						mTvValue3.setText("");
					}
				} else {
					mTvValue3.setText("");
				}
		}
	}
}
