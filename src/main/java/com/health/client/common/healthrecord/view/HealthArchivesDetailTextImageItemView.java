/*
 * Shows one text and image record: check date, description, result text, and a thumbnail with an
 * image count. Its image URLs come as one comma-separated string. setInfo splits that string
 * twice. It loads the first URL into the thumbnail through the Universal Image Loader singleton,
 * and it collects all URLs into a list. Tapping the thumbnail passes that list to
 * ImagePagerActivity. onFinishInflate has to run before setInfo, because it finds the views that
 * setInfo writes to.
 */
package com.health.client.common.healthrecord.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.ImagePagerActivity;
import com.health.client.common.R;
import com.health.client.common.healthrecord.item.HealthArchivesDetailChildItem;
import com.health.core.domain.record.Record;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HealthArchivesDetailTextImageItemView extends LinearLayout {
	private TextView mTvCheckTimeValue;
	private TextView mTvDescriptionName;
	private TextView mTvDescriptionValue;
	private TextView mTvImagesName;
	private ImageView mIvImagesValue;
	private TextView mTvImagesValue;
	private TextView mTvResultName;
	private TextView mTvResultValue;
	private View mImagesName;

	public HealthArchivesDetailTextImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTvCheckTimeValue=(TextView) findViewById(R.id.tv_check_time_value);
		mTvDescriptionName=(TextView) findViewById(R.id.tv_description_name);
		mTvDescriptionValue=(TextView) findViewById(R.id.tv_description_value);
		mTvImagesName=(TextView) findViewById(R.id.tv_images_name);
		mIvImagesValue=(ImageView) findViewById(R.id.iv_images_value);
		mTvImagesName=(TextView) findViewById(R.id.tv_images_name);
		mTvImagesValue=(TextView) findViewById(R.id.tv_images_value);
		mTvResultName=(TextView) findViewById(R.id.tv_result_name);
		mTvResultValue=(TextView) findViewById(R.id.tv_result_value);
		mImagesName=findViewById(R.id.view_images_name);
	}

	/**
	 * A null item or a null record leaves every view as it was.
	 */
	public void setInfo(final HealthArchivesDetailChildItem item) {
		if (item != null&&item.mRecord!=null) {
			Record record=	item.mRecord;
			if (!TextUtils.isEmpty(record.getHappenTime())) {
				// Turns a "yyyy-MM-dd HH:mm:ss" happen time into the dotted "yyyy.MM.dd" day. A
				// parse failure leaves the date cell empty.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
				try {
					String dateString = sdf1.format(sdf.parse(record.getHappenTime()));
				mTvCheckTimeValue.setText(dateString);
				} catch (Exception e) {
					mTvCheckTimeValue.setText("");
				}
			} else {
				mTvCheckTimeValue.setText("");
			}
			if (!TextUtils.isEmpty(record.getDescr())) {
				mTvDescriptionValue.setText(record.getDescr());
			} else {
				mTvDescriptionValue.setText("");
			}
			if (!TextUtils.isEmpty(record.getImageUrl())) {
				// Show the first image as a thumbnail and the image count
				String[] thumbnaiUrl = record.getImageUrl().split(",");
				// Only the first URL is loaded, into the thumbnail. The listener callbacks are
				// empty, so a failed load gets no special handling here.
				ImageLoader.getInstance().displayImage(
						thumbnaiUrl[0],
						mIvImagesValue, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
							}
						});
				// The count is the number of pieces after the split, so "a.jpg,b.jpg" shows 2.
				// String.split drops trailing empty pieces, so "a.jpg," shows 1.
				mTvImagesValue.setText(""+thumbnaiUrl.length);
				mImagesName.setVisibility(View.VISIBLE);
			} else {
				// With no images, the whole images row is hidden and the count is cleared.
				mImagesName.setVisibility(View.GONE);
				mTvImagesValue.setText("");
			}
			if (!TextUtils.isEmpty(record.getResult())) {
				mTvResultValue.setText(record.getResult());
			} else {
				mTvResultValue.setText("");
			}
			if (!TextUtils.isEmpty(record.getImageUrl())) {
				String[] urlChar = record.getImageUrl().split(",");
				  // The list is final so the click listener below can capture it. ArrayList is
				  // Serializable, so putExtra stores it under "image_urls".
				  final ArrayList<String> urls=new ArrayList<String>();
		            for (int i = 0; i < urlChar.length; i ++){
		            	urls.add(urlChar[i]);
	            }
				// The click handler is set only when image URLs exist. Each call replaces the
				// handler from an earlier binding.
				mIvImagesValue.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(v.getContext(),ImagePagerActivity.class);
		                intent.putExtra("image_urls", urls);
		                v.getContext().startActivity(intent);
					}
				});
            }
		}
	}
}
