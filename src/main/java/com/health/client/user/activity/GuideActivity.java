/*
 * Shows swipeable guide pages in a ScrollLayout and keeps the current page index. Tapping the last
 * page's view opens the main screen when the user is logged in and login is allowed, otherwise the
 * login screen; this screen then finishes.
 */
package com.health.client.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.health.client.common.BaseActivity;
import com.health.client.user.R;
import com.health.client.user.ScrollLayout;
import com.health.client.user.engine.PTEngine;

public class GuideActivity extends BaseActivity implements ScrollLayout.OnViewChangeListener{

	private static final String TAG = "Guide";
	private ScrollLayout mScrollLayout;
	private RelativeLayout mGuideThree;
	private int count;
	private int currentItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		init();
		return;
	}

	private void init() {
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
		mGuideThree = (RelativeLayout) findViewById(R.id.rl_guide_three);
		mGuideThree.setOnClickListener(onClick);

		// Page count, used to reject page indexes out of range.
		count = mScrollLayout.getChildCount();

		currentItem = 0;
		mScrollLayout.SetOnViewChangeListener(this);
	}

	@Override
	public void OnViewChange(int position) {
		setcurrentPoint(position);
	}

	private void setcurrentPoint(int position) {
		// Ignores indexes below 0 or above count - 1, and a repeat of the current page.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}

		currentItem = position;
	}
	
	private android.view.View.OnClickListener onClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reuses the intent that started this screen, so its extras go on to the next screen.
			Intent intent = getIntent();
			switch (v.getId()) {
			case R.id.rl_guide_three: // 进入按钮
				// Main screen only when both checks pass; the new-task flag is set on that path
				// alone.
				if (PTEngine.singleton().getUserMgr().isLogin()
						&& PTEngine.singleton().getConfig().canLogin()){
					intent.setClass(GuideActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {
					intent.setClass(GuideActivity.this, LoginActivity.class);
				}
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}

		}
	};
}
