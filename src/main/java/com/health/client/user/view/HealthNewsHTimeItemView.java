/*
 * Shows the publish time of one news time header, reformatting it with the data_format_1 pattern
 * into the text view found after inflation.
 */
package com.health.client.user.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.user.R;
import com.health.client.user.item.HealthNewsHTimeItem;

import java.text.SimpleDateFormat;

public class HealthNewsHTimeItemView extends LinearLayout {
	private TextView mTimeTv;

	public HealthNewsHTimeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mTimeTv = (TextView) findViewById(R.id.tv_time);
	}

	public void setInfo(HealthNewsHTimeItem item) {
		if (item != null) {
			// One pattern parses and formats, so only a publishTime already in that form is shown.
			// A parse failure prints the stack trace and keeps the previous text, while an empty
			// time clears it.
			if (!TextUtils.isEmpty(item.publishTime)) {
				SimpleDateFormat sdf = new SimpleDateFormat(this.getResources()
						.getString(R.string.data_format_1));
				if (!TextUtils.isEmpty(item.publishTime)) {
					try {
						String publishTime = sdf.format(sdf
								.parse(item.publishTime));
						mTimeTv.setText(publishTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					mTimeTv.setText("");
				}
			} else {
				mTimeTv.setText("");
			}
		}
	}
}
