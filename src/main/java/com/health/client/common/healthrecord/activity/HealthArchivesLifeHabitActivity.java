/*
 * Shows nine lifestyle fields of the archive's personal-history record, from dietary habit to
 * exercise type. onCreate inflates the layout and binds the views. If the shared HealthArchivesMgr
 * already holds a record, it draws that first, then requests a fresh copy. The
 * API_HEALTH_ARCHIVES_PERSONAL_HISTORY_INFO_GET reply either redraws from the manager through
 * setInfo or shows the error. The early draw and the redraw both read the same manager state.
 */
package com.health.client.common.healthrecord.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.HealthArchivesMgr;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.archives.PersonalHistoryInfo;

public class HealthArchivesLifeHabitActivity extends HealthArchivesBaseActivity {
	/**
	 * One value view per field, each bound in initViews before setInfo can run.
	 */
	private TextView mTvDietaryHabit;
	private TextView mTvSleepQuality;
	private TextView mTvSmoking;
	private TextView mTvDrink;
	private TextView mTvLivingHabit;
	private TextView mTvTripMode;
	private TextView mTvHygienicHabit;
	private TextView mTvExerciseFrequency;
	private TextView mTvExerciseType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_archives_life_habit);
		initViews();
		share(3, getString(R.string.str_life_habit), "");
		HealthArchivesMgr standardFileMgr = BaseEngine.singleton()
				.getHealthArchivesMgr();
		// Calling setInfo here only when a record exists lets a repeat visit show earlier data at
		// once; setInfo would skip a null record anyway.
		if (standardFileMgr.getPersonalHistoryInfo() != null) {
			setInfo();
		}
		// Sent after the early draw, so the reply's values overwrite whatever was shown.
		BaseEngine.singleton().getHealthArchivesMgr()
				.requestHealthArchivesLifeHabit();
	}

	public void initViews() {
		// titleBar is inherited, and setContentView has already run, so the lookup finds the view
		// in this layout.
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.str_life_habit);
		titleBar.setLeftTool(1);
		titleBar.setOnBackListener(new TitleBar.OnBackListener() {
			@Override
			public void onBack(View v) {
				finish();
			}
		});

		mTvDietaryHabit = (TextView) findViewById(R.id.tv_dietary_habit_value);
		mTvSleepQuality = (TextView) findViewById(R.id.tv_sleep_quality_value);
		mTvSmoking = (TextView) findViewById(R.id.tv_smoking_value);
		mTvDrink = (TextView) findViewById(R.id.tv_drink_value);
		mTvLivingHabit = (TextView) findViewById(R.id.tv_living_habit_value);
		mTvTripMode = (TextView) findViewById(R.id.tv_trip_mode_value);
		mTvHygienicHabit = (TextView) findViewById(R.id.tv_hygienic_habit_value);
		mTvExerciseFrequency = (TextView) findViewById(R.id.tv_exercise_frequency_value);
		mTvExerciseType = (TextView) findViewById(R.id.tv_exercise_type_value);
	}

	@Override
	public void onRegisterMsgReceiver() {
		registerMsgReceiver(CommonAPI.API_HEALTH_ARCHIVES_PERSONAL_HISTORY_INFO_GET,
				new BaseMsgLooper.OnMsgListener() {
					@Override
					public void onMsg(Message msg) {
						// A message that is neither OK nor an error is ignored.
						if (BaseActivity.isMsgOK(msg)) {
							setInfo();
						} else if (BaseActivity.isMsgError(msg)) {
							BaseConstant.showError(HealthArchivesLifeHabitActivity.this, msg);
						}
					}
				});
	}


	/**
	 * Reads the personal-history record from the manager, not from the message, and a null record
	 * leaves all nine views unchanged.
	 */
	private void setInfo() {
		HealthArchivesMgr healthArchivesMgr = BaseEngine.singleton().getHealthArchivesMgr();
		PersonalHistoryInfo info = healthArchivesMgr.getPersonalHistoryInfo();
		if (info != null) {
			// The first four fields test only for null, so an empty string is written as it is.
			// Either way a missing value ends as blank text; for example, a null exercise type and
			// an empty dietary habit both show nothing.
			if (info.getDietaryHabit() != null) {
				mTvDietaryHabit.setText(info.getDietaryHabit());
			}else {
				mTvDietaryHabit.setText("");
			}
			if (info.getExerciseFrequency() != null) {
				mTvExerciseFrequency.setText(info.getExerciseFrequency());
			}else {
				mTvExerciseFrequency.setText("");
			}
			if (info.getExerciseType() != null) {
				mTvExerciseType.setText(info.getExerciseType());
			}else {
				mTvExerciseType.setText("");
			}
			if (info.getSleepQuality() != null) {
				mTvSleepQuality.setText(info.getSleepQuality());
			}else {
				mTvSleepQuality.setText("");
			}
			// From here on, TextUtils.isEmpty treats null and empty alike, and both clear the view
			// explicitly so a value from an earlier draw does not remain.
			if (!TextUtils.isEmpty(info.getSmoking())) {
				mTvSmoking.setText(info.getSmoking());
			}else {
				mTvSmoking.setText("");
			}
			if (!TextUtils.isEmpty(info.getDrink())) {
				mTvDrink.setText(info.getDrink());
			}else {
				mTvDrink.setText("");
			}
			if (!TextUtils.isEmpty(info.getLivingHabit())) {
				mTvLivingHabit.setText(info.getLivingHabit());
			}else {
				mTvLivingHabit.setText("");
			}
			if (!TextUtils.isEmpty(info.getTripMode())) {
				mTvTripMode.setText(info.getTripMode());
			}else {
				mTvTripMode.setText("");
			}
			if (!TextUtils.isEmpty(info.getHygienicHabit())) {
				mTvHygienicHabit.setText(info.getHygienicHabit());
			}else {
				mTvHygienicHabit.setText("");
			}
		}
	}
}
