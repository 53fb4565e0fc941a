/*
 * Shows one exam parameter across up to three measurements. It puts the name with its abbreviation
 * and the unit on the left, then a value column for each record slot. setInfo fills every text
 * field on each call, blanking the missing ones, so a reused row shows no stale text. Each value's
 * status code goes through setTextStatus, which picks the text colour and an arrow drawable.
 * onFinishInflate must have run before setInfo, because setInfo uses the views found there.
 */
package com.health.client.common.healthrecord.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.healthrecord.item.HealthArchivesDetailItem;
import com.health.client.common.utils.ViewUtil;
import com.health.core.domain.param.ParamCode;
import com.health.core.domain.record.Record;

public class HealthArchivesDetailAllItemView extends RelativeLayout{
	private TextView mTvName;
	private TextView mTvRange;
	private TextView mTvUnit;
	private TextView mTvValue1;
	private TextView mTvValue2;
	private TextView mTvValue3;
	private LinearLayout mLlValue;
	public HealthArchivesDetailAllItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Each ID must exist in the inflated layout; otherwise the field stays null and setInfo
		// fails on first use.
		mTvName=(TextView) findViewById(R.id.tv_name);
		mTvRange=(TextView) findViewById(R.id.tv_range);
		mTvUnit=(TextView) findViewById(R.id.tv_unit);
		mTvValue1=(TextView) findViewById(R.id.tv_value_first);
		mTvValue2=(TextView) findViewById(R.id.tv_value_second);
		mTvValue3=(TextView) findViewById(R.id.tv_value_third);
		mLlValue=(LinearLayout) findViewById(R.id.ll_value);
	}

	/**
	 * A null item changes nothing. Otherwise every field is overwritten, so the order in which
	 * rows are bound does not matter.
	 */
	public void setInfo(HealthArchivesDetailItem item) {
		// measure(0,0) passes an UNSPECIFIED spec in both directions, so the measured width is the
		// width the value row wants, not the width it gets on screen.
		mLlValue.measure(0,0);
		int measuredWidth = mLlValue.getMeasuredWidth();
		mLlValue.getMeasuredHeight();
		if (item != null) {
			if (item.mExamInfo!=null) {
				ParamCode examInfo = item.mExamInfo;
				if (!TextUtils.isEmpty(examInfo.getChineseName())) {
					if (!TextUtils.isEmpty(examInfo.getChineseAbbr())) {
						// With name "Glucose" and abbreviation "GLU" this shows "Glucose(GLU)". If
						// the name is empty, the abbreviation is not shown either.
						mTvName.setText(examInfo.getChineseName()
								+ "(" + examInfo.getChineseAbbr() + ")");
					} else {
						mTvName.setText(examInfo.getChineseName());
					}
				} else {
					mTvName.setText("");
				}
				
				if (!TextUtils.isEmpty(examInfo.getUnit())) {
					mTvUnit.setText(examInfo.getUnit());
				} else {
					mTvUnit.setText("");
				}
			} else {
				mTvName.setText("");
				mTvUnit.setText("");
			}
			if (item.mRecord1!=null) {
				Record record=	item.mRecord1;
				if (!TextUtils.isEmpty(record.getResult())){
						mTvValue1.setText(record.getResult());
					} else {
						mTvValue1.setText("");
					}
				if (!TextUtils.isEmpty(record.getStatus())){
					// A non-empty status string must parse as an integer, or setTextStatus throws
					// NumberFormatException.
					setTextStatus(mTvValue1, record.getStatus());
				}else{
					setTextStatus(mTvValue1, "");
				}
				ViewGroup.LayoutParams layoutParams = mTvValue1.getLayoutParams();
				// A MATCH_PARENT or WRAP_CONTENT width is negative, so only a fixed width can pass
				// this test. For example, with a measured width of 300 the threshold is 100, and a
				// fixed width of 120 triggers the size change. Only the first value column is ever
				// resized here.
				if (layoutParams.width > (measuredWidth / 3)) {
					mTvValue1.setTextSize(ViewUtil.px2dip(getContext(), 15.0F));
				}
				} else {
					// An empty status makes setTextStatus restore the normal colour and remove any
					// arrow left from an earlier binding.
					mTvValue1.setText("");
					setTextStatus(mTvValue1, "");
				}
				if (item.mRecord2!=null) {
					Record record = item.mRecord2;
					if (!TextUtils.isEmpty(record.getResult())) {
						mTvValue2.setText(record.getResult());
					} else {
						mTvValue2.setText("");
					}
					if (!TextUtils.isEmpty(record.getStatus())){
						setTextStatus(mTvValue2, record.getStatus());
					}else{
						setTextStatus(mTvValue2, "");
					}
				} else {
					mTvValue2.setText("");
					setTextStatus(mTvValue2, "");
				}
				if (item.mRecord3!=null) {
					Record record = item.mRecord3;
					if (!TextUtils.isEmpty(record.getResult())) {
						mTvValue3.setText(record.getResult());
					} else {
						mTvValue3.setText("");
					}
					if (!TextUtils.isEmpty(record.getStatus())){
					setTextStatus(mTvValue3, record.getStatus());
					}else{
						setTextStatus(mTvValue3, "");
					}
				} else {
					mTvValue3.setText("");
					setTextStatus(mTvValue3, "");
				}
		}
	}
	
	
	
	/**
	 * Applies a status code to a value cell as a text colour and a left drawable. A null view is
	 * ignored.
	 */
	protected void setTextStatus(TextView textView,String statusString){
        if(textView==null)return;
        if("".equals(statusString)){
        	textView.setTextColor(getResources().getColor(R.color.color_data_value_usual));
        	textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); 
        	return;
        }
        // Any non-numeric string, for example "H", throws NumberFormatException here, because only
        // the empty string is handled above.
        int status=Integer.parseInt(statusString);
        // 0: normal, 1-3: above range, 4-6: below range
		if (status == 0) {
			textView.setTextColor(getResources().getColor(
					R.color.color_data_value_usual));
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if (status == 2) {
			textView.setTextColor(getResources().getColor(
					R.color.color_data_value_usual));
			// Codes 2 and 5 keep the normal colour but still get a single arrow. Codes 1 and 4
			// switch to the unusual colour with a single arrow, and codes 3 and 6 use that colour
			// with a double arrow.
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
					R.color.color_data_value_usual));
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

			// Any number outside 0 to 6, for example 7 or -1, shows the same as code 0.
			textView.setTextColor(getResources().getColor(
					R.color.color_data_value_usual));
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

}
