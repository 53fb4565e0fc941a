/*
 * Shows one archive record as a header row with a date, plus a detail panel that opens and closes.
 * Child views are looked up once in onFinishInflate, so setInfo works only after inflation.
 * setInfo fills the header and the date, then sets a click listener on the header that toggles the
 * panel. The listener rebuilds the detail text from the record each time the panel opens.
 */
package com.health.client.common.antiage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.core.domain.archives.ArchivesInfo;

public class DiseaseStatusListItemView extends RelativeLayout{
	private TextView item1;
	private ImageView mImageView;
	private RelativeLayout item2;
	private TextView mTvDate;
	private TextView mTvShowContent;

	public DiseaseStatusListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		item1 = (TextView) findViewById(R.id.tv_item1);
		mImageView = (ImageView) findViewById(R.id.iv_expend);
		item2 = (RelativeLayout) findViewById(R.id.item2);
		mTvShowContent = (TextView) findViewById(R.id.tv_disease_status_content);
		mTvDate = (TextView) findViewById(R.id.tv_time);
	}

	 public void setInfo(DiseaseStatusListItem diseaseStatusListItem) {
		final ArchivesInfo archivesInfo = diseaseStatusListItem.mArchivesInfo;
		item1.setText("疾病与问题");

		String happenTime = archivesInfo.getHappenTime();
		if(!TextUtils.isEmpty(happenTime)){
			// Keeps only the first seven characters of the time, so the value must be at least
			// seven characters long.
			happenTime = happenTime.substring(0, 7);
			mTvDate.setText(happenTime);
		}else{
			mTvDate.setText("");
		}

		// Each setInfo call replaces the old listener, so a recycled view toggles the record it
		// was last given.
		item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context mContext = v.getContext();
				int visibility = item2.getVisibility();
				// Only GONE counts as closed; any other visibility collapses the panel.
				if(visibility==View.GONE){
					item2.setVisibility(View.VISIBLE);
					mImageView.setVisibility(View.VISIBLE);
					mImageView.setImageResource(R.mipmap.iv_expend);

					String diseaseSummary = archivesInfo.getDiseaseSummary();
					if(TextUtils.isEmpty(diseaseSummary)){
						diseaseSummary = "";
					}else{
						// The marker is turned into line breaks, so each summary entry shows on
						// its own line.
						diseaseSummary = diseaseSummary.replace("<![HM]>", "\n");
					}

					String problemSummary = archivesInfo.getProblemSummary();
					if(TextUtils.isEmpty(problemSummary)){
						problemSummary = "";
					}else{
						problemSummary = problemSummary.replace("<![HM]>", "\n");
					}
					// The text runs: disease label, blank line, disease summary, blank line,
					// other-issues label, blank line, problem summary. An empty summary leaves its
					// label with nothing under it.
					mTvShowContent.setText(mContext.getString(R.string.str_disease_status)+"\n\n"
							+diseaseSummary+"\n\n"
							+ mContext.getString(R.string.other_issues) + "\n\n"
							+ problemSummary);
				}else{
					item2.setVisibility(View.GONE);
					mImageView.setImageResource(R.mipmap.iv_open);
				}
			}
		});
	 }
}
