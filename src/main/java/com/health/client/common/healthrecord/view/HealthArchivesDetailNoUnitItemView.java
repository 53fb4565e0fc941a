/*
 * Shows one record as a name and a single value. The name comes from the exam parameter's Chinese
 * name, or failing that from the record's date. setInfo changes the views only when the item, its
 * record and its exam info are all present. Otherwise the earlier content stays. onFinishInflate
 * has to run first, because it finds both text views.
 */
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

import java.text.SimpleDateFormat;

public class HealthArchivesDetailNoUnitItemView extends RelativeLayout {
	private TextView mTvName;
	private TextView mTvValue;

	public HealthArchivesDetailNoUnitItemView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvValue = (TextView) findViewById(R.id.tv_value);
	}

	public void setInfo(HealthArchivesDetailChildItem item) {
		// If any of the three is null, neither view is touched, so a recycled row keeps its
		// earlier name and value.
		if (item != null && item.mRecord != null && item.mExamInfo != null) {
			if (item.mRecord != null) {
				Record record = item.mRecord;
				if (!TextUtils.isEmpty(record.getResult())) {
					mTvValue.setText(record.getResult());
				} else {
					mTvValue.setText("");
				}
			}

			if (item.mExamInfo != null) {
				ParamCode examInfo = item.mExamInfo;
				if (!TextUtils.isEmpty(examInfo.getChineseName())) {
					mTvName.setText(examInfo.getChineseName());
				} else {
					mTvName.setText("");
				}
			}
			// Without a name, show the record date instead
			if (TextUtils.isEmpty(mTvName.getText().toString())&&item.mRecord!=null) {
				Record record=item.mRecord;
				// The happen time must start with the "yyyy-MM-dd HH:mm:ss" pattern.
				// DateFormat.parse reads from the start and can ignore trailing text. The result
				// keeps only the day, in the dotted "yyyy.MM.dd" form.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
				try {
					String dateString = sdf1.format(sdf.parse(record.getHappenTime()));
					mTvName.setText(dateString);
				} catch (Exception e) {
					mTvName.setText("");
				}
			}
		}
	}
	
	 /**
	  * Maps status codes the same way as the all-values row. Normal codes use color_data_usual
	  * instead of color_data_value_usual.
	  */
	 protected void setTextStatus(TextView textView,String statusString){
	        if(textView==null)return;
	        if("".equals(statusString)){
	        	textView.setTextColor(getResources().getColor(R.color.color_data_usual));
	        	textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); 
	        	return;
	        }
	        // A non-numeric, non-empty string throws NumberFormatException. Only "" takes the
	        // early return above.
	        int status=Integer.parseInt(statusString);
	        // 0: normal, 1-3: above range, 4-6: below range
				if (status == 0) {
					textView.setTextColor(getResources().getColor(
							R.color.color_data_usual));
					textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else if (status == 2) {
					textView.setTextColor(getResources().getColor(
							R.color.color_data_usual));
					// Codes 2 and 5 keep the normal colour with a single arrow. Codes 1 and 4 use
					// the unusual colour with a single arrow, and codes 3 and 6 use it with a
					// double arrow.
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

					// Any number outside 0 to 6 shows as normal, with no arrow.
					textView.setTextColor(getResources().getColor(
							R.color.color_data_usual));
					textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
	    }
}
