/*
 * Shows a swipeable set of full-screen images, one ImageDetailFragment per page, starting at the
 * index passed in the launching intent. Pages come from the intent's URL list. When that list is
 * absent, they come from a single image data string held in the engine's base config. A text
 * indicator shows the 1-based current page and the total, and the page change listener keeps it
 * current. The current page is saved when the activity is destroyed and restored when it is
 * recreated.
 */
package com.health.client.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.TextView;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.fragment.ImageDetailFragment;
import com.health.client.common.view.HackyViewPager;

import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity {
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_BITMAPS = "image_bitmaps";
	public static final String EXTRA_IMAGE_DATA = "image_data";

	private HackyViewPager mPager;
	private int pagerPosition;
	private TextView indicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		// Starting page requested by the caller. A saved state, if any, replaces it further down,
		// just before setCurrentItem.
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		String data = BaseEngine.singleton().getBaseConfig().getImageData();
		
		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = null;
		// The URL list wins when present. Otherwise a non-empty engine data string becomes a
		// one-page list, and the boolean given to ImageDetailFragment.newInstance marks which kind
		// of source each page uses.
		if (urls != null) {
			mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls, null);
		}else if (!TextUtils.isEmpty(data)) {
			ArrayList<String> datas = new ArrayList<String>();
			datas.add(data);
			mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), null, datas);
		}
		
		mPager.setAdapter(mAdapter);

		indicator = (TextView) findViewById(R.id.indicator);

		// The string resource is formatted with the 1-based page and the page count. For example,
		// index 2 with five URLs gives 3 and 5.
		CharSequence text = getString(R.string.viewpager_indicator, pagerPosition + 1,
				mPager.getAdapter().getCount());
		indicator.setText(text);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
			}

		});
		// Restoring the position only after the listener is registered lets the page change caused
		// by setCurrentItem refresh the indicator text as well.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		
		mPager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public ArrayList<String> fileList;
		public ArrayList<String> datasList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList, ArrayList<String> datasList) {
			super(fm);
			this.fileList = fileList;
			this.datasList = datasList;
		}

		@Override
		public int getCount() {
			// onCreate only builds the adapter with exactly one of the two lists non-null, so the
			// other one is never read here.
			return fileList == null ? datasList.size() : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {

			return fileList != null ? ImageDetailFragment.newInstance(fileList.get(position), false) 
					   : (datasList != null ? ImageDetailFragment.newInstance(datasList.get(position), true) : null);
		}

	}
}
