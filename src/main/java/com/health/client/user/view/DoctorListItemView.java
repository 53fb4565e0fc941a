/*
 * Renders one doctor row in a list. setInfo fills the name line, builds a title-and-duty line from
 * numeric codes, and fills the patient count. It also stores the thumbnail's pixel size on the
 * item's first file item. The avatar bitmap arrives separately through setThumb, which falls back
 * to a default avatar on null. setSelectView hides the trailing arrow.
 */
package com.health.client.user.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.item.FileItem;
import com.health.client.user.R;
import com.health.client.user.item.DoctorListItem;

import java.util.List;

public class DoctorListItemView extends RelativeLayout {
	private TextView mCountTv;
	private TextView mNameTv;
	private TextView mCateTv;
	private TextView mInfoTv;
	private ImageView mThumbIv;
	private ImageView mTvArrow;

	public DoctorListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// These lookups run once the layout XML is inflated; setInfo, setThumb and setSelectView
		// dereference these fields, so they may only be called after inflation has finished.
		mThumbIv = (ImageView) findViewById(R.id.iv_thumb);
		mCountTv = (TextView) findViewById(R.id.tv_count);
		mNameTv = (TextView) findViewById(R.id.tv_name);
		mCateTv = (TextView) findViewById(R.id.tv_cate);
		mInfoTv = (TextView) findViewById(R.id.tv_info);
		mTvArrow = (ImageView) findViewById(R.id.iv_arrow);
	}

	public void setInfo(DoctorListItem item) {
		if (item != null) {
			// Only the first file item gets sized, from the search_doctor_list_thumb width and
			// height dimens; later entries keep whatever display size they already had.
			List<FileItem> lst = item.getAllFileItems();
			if (lst != null && !lst.isEmpty()) {
				FileItem fileItem = lst.get(0);
				if (fileItem != null) {
					fileItem.displayWidth = this.getResources()
							.getDimensionPixelSize(
									R.dimen.search_doctor_list_thumb_width);
					fileItem.displayHeight = this.getResources()
							.getDimensionPixelSize(
									R.dimen.search_doctor_list_thumb_height);
				}
			}

			if (!TextUtils.isEmpty(item.name)) {
				mNameTv.setText(item.name);
			} else {
				mNameTv.setText("");
			}

			StringBuffer sb = new StringBuffer();
			if (!TextUtils.isEmpty(item.orgName)) {
				sb.append(item.orgName);
			}
			if (!TextUtils.isEmpty(item.speciality)) {
				sb.append("·");
				sb.append(item.speciality);
			}

			// The info line is built only when a job or job title is set: title codes 1 to 5 and
			// job codes 1 to 4 each pick a string resource, and any other code adds nothing to
			// strJob.
			if (item.job != null || item.jobTitle != null) {
				String strJob = "";
				if (item.jobTitle != null) {
					if (item.jobTitle == 1) {
						strJob += this.getResources().getString(R.string.str_doctor_jobtitle_mediastinus);
					} else if (item.jobTitle == 2) {
						strJob += this.getResources().getString(R.string.str_doctor_jobtitle_practitioner);
					} else if (item.jobTitle == 3) {
						strJob += this.getResources().getString(R.string.str_doctor_jobtitle_attending);
					} else if (item.jobTitle == 4) {
						strJob += this.getResources().getString(R.string.str_doctor_jobtitle_deputy_director);
					} else if (item.jobTitle == 5) {
						strJob += this.getResources().getString(R.string.str_doctor_jobtitle_director);
					}
				}

				// The full-width comma goes between the parts only when a title string was
				// produced and a job code exists. For example, jobTitle 3 with job 2 gives the
				// attending text, a comma, then the manager text, while a null jobTitle with job 2
				// gives only the manager text.
				if (!TextUtils.isEmpty(strJob) && item.job != null) {
					strJob += "，";
				}

				if (item.job != null) {
					if (item.job == 1) {
						strJob += this.getResources().getString(R.string.str_doctor_job_assistant);
					} else if (item.job == 2) {
						strJob += this.getResources().getString(R.string.str_doctor_job_manager);
					} else if (item.job == 3) {
						strJob += this.getResources().getString(R.string.str_doctor_job_chief);
					} else if (item.job == 4) {
						strJob += this.getResources().getString(R.string.str_doctor_job_specialist);
					}
				}
				mInfoTv.setText(strJob);
			} else {
				mInfoTv.setText("");
			}
			// patientNum fills the format argument of str_patient_count; this runs for every
			// non-null item, whatever the other fields hold.
			mCountTv.setText(this.getResources().getString(R.string.str_patient_count, item.patientNum));
		}
	}

	/**
	 * A null bitmap shows the small default doctor avatar, so a reused row does not keep the
	 * previous doctor's picture.
	 */
	public void setThumb(Bitmap b_map) {
		if (b_map != null) {
			mThumbIv.setImageBitmap(b_map);
		} else {
			mThumbIv.setImageResource(R.mipmap.ic_doctor_default_avatar_small);
		}
	}

	/**
	 * GONE hides the arrow and also frees the layout space it took, unlike INVISIBLE.
	 */
	public void setSelectView() {
		mTvArrow.setVisibility(View.GONE);
	}
}
