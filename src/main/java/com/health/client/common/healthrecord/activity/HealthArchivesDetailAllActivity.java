/*
 * Shows a patient's archive records for up to three dates side by side, paging through the archive
 * list three entries at a time. onCreate reads the extras and the patient's age, shares the screen
 * and requests the record list for the archive id. The reply message triggers updateList, which
 * takes the entries at index, index+1 and index+2 from the manager's RecordArchives list. It fills
 * each column's date headers and merges the records into one row item per code, using addRecord2
 * and addRecord3 for the later dates. The left and right taps move index by three and rebuild.
 * Tapping a numeric row opens a single-code line chart, and an OK result with data from it is
 * passed back to the caller.
 */
package com.health.client.common.healthrecord.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.health.client.common.PatientHistoryLineChartSingleActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.healthrecord.item.HealthArchivesDetailItem;
import com.health.client.common.healthrecord.view.HealthArchivesDetailAllItemView;
import com.health.client.common.healthrecord.view.HealthArchivesDetailAllTextItemView;
import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.TitleBar;
import com.health.core.domain.param.ParamCode;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordArchives;
import com.health.core.domain.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HealthArchivesDetailAllActivity extends HealthArchivesBaseActivity
		implements View.OnClickListener {

	/**
	 * Created on the first rebuild and only notified afterwards.
	 */
	private Adapter mAdapter;

	// 右侧更多图标和左侧更多图标
	private TextView mTvRight, mTvLeft;
	/**
	 * Month/day and year labels for the first, second and third date columns.
	 */
	private TextView mTvDateFirst, mTvDateSecond, mTvDateThird,mTvDateFirstYear, mTvDateSecondYear, mTvDateThirdYear;

	private int type = -1;
	private String id_2 = "";

	/**
	 * Archive-list position of the leftmost column; it starts at 0 and moves only by 3 with a
	 * floor of 0, so it stays a multiple of 3.
	 */
	private int index = 0;
	/**
	 * Archive count as of the last updateList, used by the right-tap bounds check.
	 */
	private int listSize = 0;

	/**
	 * Stays 0 when there is no patient info or no birthday.
	 */
	private long age;
	
	// Orders records by their numeric code
	private Comparator mRecordComparator = new Comparator<Record>() {
		@Override
		public int compare(Record object1, Record object2) {
			Record item1 = (Record) object1;
			Record item2 = (Record) object2;
			long dateCompare = Long.parseLong(item1.getCode())
					- Long.parseLong(item2.getCode());
			return dateCompare > 0 ? 1 : (dateCompare < 0 ? -1 : 0);
		}
	};

	/**
	 * Row kinds: exam data types 5 and 1 become TYPE_DATA_TEXT rows, and every other type becomes
	 * a TYPE_DATA_NUM row, which can open the chart.
	 */
	public static final int TYPE_DATA_NUM = 0;
	public static final int TYPE_DATA_TEXT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_archives_detail_all);
		initViews();
		share(4, archivesTitle, id_2);
		// The wait dialog shown next is hidden in the reply listener for both OK and error
		// replies.
		BaseEngine.singleton().getHealthArchivesMgr()
				.requestHealthArchivesRecordList(id_2, null);
		showWaitDialog();
	}

	@Override
	public void onRegisterMsgReceiver() {
		registerMsgReceiver(
				CommonAPI.API_HEALTH_ARCHIVES_RECORD_SHOW_BY_MENU,
				new BaseMsgLooper.OnMsgListener() {

					@Override
					public void onMsg(Message msg) {
						hideWaitDialog();
						if (isMsgOK(msg)) {
							// Rebuilds from the manager's archive list at the current index.
							updateList();
						} else if (isMsgError(msg)) {
							BaseConstant.showError(
									HealthArchivesDetailAllActivity.this, msg);
						}
					}
				});
	}

	private void initViews() {
		Intent intent = getIntent();
		archivesTitle = intent.getStringExtra("data");
		type = intent.getIntExtra("type", -1);
		id_2 = intent.getStringExtra("id");
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(archivesTitle);
		titleBar.setLeftTool(1);
		titleBar.setOnBackListener(new TitleBar.OnBackListener() {

			@Override
			public void onBack(View view) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.list);

		mTvLeft = (TextView) findViewById(R.id.tv_left);
		mTvRight = (TextView) findViewById(R.id.tv_right);
		mTvLeft.setOnClickListener(this);
		mTvRight.setOnClickListener(this);

		mTvDateFirst = (TextView) findViewById(R.id.tv_date_first);
		mTvDateFirstYear = (TextView) findViewById(R.id.tv_date_first_year);
		mTvDateSecond = (TextView) findViewById(R.id.tv_date_second);
		mTvDateSecondYear = (TextView) findViewById(R.id.tv_date_second_year);
		mTvDateThird = (TextView) findViewById(R.id.tv_date_third);
		mTvDateThirdYear = (TextView) findViewById(R.id.tv_date_third_year);

		UserInfo userInfo = BaseEngine.singleton().getBaseConfig().getPatientInfo();

		if (userInfo != null && userInfo.getBirthday() != null) {
			age = Utils.birthdayToAge(userInfo.getBirthday());
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_left) {
			// Index 0 is the first page, so there is nothing earlier to show.
			if (index == 0) {
				BaseConstant
						.showTipInfo(this, R.string.str_no_more_data);
			} else {
				// A step back is clamped at 0; for example, index 3 becomes 0.
				index = index - 3;
				if (index < 0) {
					index = 0;
				}
				updateList();
			}
		} else if (id == R.id.tv_right) {
			// Blocks paging when the next page would start at or past the end; with listSize 5,
			// index 0 moves to 3, and index 3 shows the tip because 6 >= 5.
			if (index <= listSize && index + 3 >= listSize) {
				BaseConstant
						.showTipInfo(this, R.string.str_no_more_data);
			} else {
				index = index + 3;
				updateList();
			}
		}
	}

	private void updateList() {

		List<RecordArchives> list = BaseEngine.singleton().getHealthArchivesMgr()
				.getRecordArchivesList();

		// Refreshed on every rebuild so later taps compare against the current archive count.
		listSize = list.size();

		/* 得到左中右3个历史数据 */
		List<BaseItem> items = new ArrayList<BaseItem>();

		// happenTime is parsed as yyyy-MM-dd and shown as MM/dd plus yyyy.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("yyyy");
		SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("MM/dd");

		if (list != null && list.size() > 0) {
			// Limits the loop to at most three entries; with 5 archives and index 3, indexMax
			// becomes 5, so i takes the values 3 and 4.
			int indexMax = index + 3;

			if (list.size() < indexMax) {
				indexMax = list.size();
			}
			for (int i = index; i < indexMax; i++) {
				List<Record> recordList = list.get(i).getList();
				// Sorting by numeric code makes the first date's records, which create the first
				// rows, appear in code order.
				Collections.sort(recordList, mRecordComparator);
				// A date with no records updates neither its header nor any row.
				if (recordList != null && recordList.size() > 0) {
					if (i == index) {
						try {
							String dateYearString = simpleDateFormatDate
									.format(simpleDateFormat.parse(list.get(i)
											.getHappenTime()));
							String dateTimeString = simpleDateFormatTime
									.format(simpleDateFormat.parse(list.get(i)
											.getHappenTime()));
							mTvDateFirst.setText(dateTimeString);
							mTvDateFirstYear.setText(dateYearString);
						} catch (Exception e) {
							// A happenTime that fails to parse blanks that column's header instead
							// of aborting the rebuild.
							mTvDateFirst.setText("");
							mTvDateFirstYear.setText("");
						}
						// For the first date, every record with known exam info starts its own row
						// item with the record in the first-date slot.
						for (Record record : recordList) {

							ParamCode examInfo = BaseEngine.singleton()
									.getParamCodeMgr()
									.getExamInfo(record.getCode());
							if (examInfo == null) continue; // no dictionary entry for the code: nothing to show it by
							if(examInfo.getDataType().intValue() == 5||examInfo.getDataType().intValue() == 1){
								items.add(new HealthArchivesDetailItem(record.getCode(), examInfo,record, null, null,TYPE_DATA_TEXT));
							}else{
								items.add(new HealthArchivesDetailItem(record.getCode(), examInfo,record, null, null,TYPE_DATA_NUM));
							}
						}
					} else if (i == index + 1) {
						try {
							String dateYearString = simpleDateFormatDate
									.format(simpleDateFormat.parse(list.get(i)
											.getHappenTime()));
							String dateTimeString = simpleDateFormatTime
									.format(simpleDateFormat.parse(list.get(i)
											.getHappenTime()));
							mTvDateSecond.setText(dateTimeString);
							mTvDateSecondYear.setText(dateYearString);
						} catch (Exception e) {
							mTvDateSecond.setText("");
							mTvDateSecondYear.setText("");
						}
						for (Record record : recordList) {
							ParamCode examInfo = BaseEngine.singleton()
									.getParamCodeMgr()
									.getExamInfo(record.getCode());
							if (examInfo == null) continue; // no dictionary entry for the code: nothing to show it by
							boolean isFindCode = false;
							// The search covers all items without stopping, so every item whose
							// code matches receives the record through addRecord2.
							for (int j = 0; j < items.size(); j++) {
								HealthArchivesDetailItem mHeHealthArchivesDetailItem = (HealthArchivesDetailItem) items
										.get(j);
								if (mHeHealthArchivesDetailItem.code
										.equals(record.getCode())) {
									mHeHealthArchivesDetailItem
											.addRecord2(record);
									isFindCode = true;
								}
							}
							// A code absent from the earlier dates gets a new item, with the
							// record passed in the same constructor slot that first-date records
							// use.
							if (!isFindCode) {
								if(examInfo.getDataType().intValue() == 5||examInfo.getDataType().intValue() == 1){
									items.add(new HealthArchivesDetailItem(record.getCode(), examInfo,
											record, null, null,TYPE_DATA_TEXT));
								}else{
									items.add(new HealthArchivesDetailItem(record.getCode(), examInfo,
											record, null, null,TYPE_DATA_NUM));
								}
							}
						}
					} else if (i == index + 2) {
						try {
							String dateYearString = simpleDateFormatDate
									.format(simpleDateFormat.parse(list.get(i)
											.getHappenTime()));
							String dateTimeString = simpleDateFormatTime
									.format(simpleDateFormat.parse(list.get(i)
											.getHappenTime()));
							mTvDateThird.setText(dateTimeString);
							mTvDateThirdYear.setText(dateYearString);
						} catch (Exception e) {
							mTvDateThird.setText("");
							mTvDateThirdYear.setText("");
						}
						for (Record record : recordList) {
							ParamCode examInfo = BaseEngine.singleton()
									.getParamCodeMgr()
									.getExamInfo(record.getCode());
							if (examInfo == null) continue; // no dictionary entry for the code: nothing to show it by
							boolean isFindCode = false;
							for (int j = 0; j < items.size(); j++) {
								HealthArchivesDetailItem mHeHealthArchivesDetailItem = (HealthArchivesDetailItem) items
										.get(j);
								if (mHeHealthArchivesDetailItem.code
										.equals(record.getCode())) {
									// Same matching as for the second date, but the record goes
									// through addRecord3.
									mHeHealthArchivesDetailItem
											.addRecord3(record);
									isFindCode = true;
								}
							}
							if (!isFindCode) {
								if(examInfo.getDataType().intValue() == 5||examInfo.getDataType().intValue() == 1){
									items.add(new HealthArchivesDetailItem(record.getCode(), examInfo,
											record, null, null,TYPE_DATA_TEXT));
								}else{
									items.add(new HealthArchivesDetailItem(record.getCode(), examInfo,
											record, null, null,TYPE_DATA_NUM));
								}
								
							}
						}

					}
					 // When only one archive remains from index, headers left over from a wider
					 // previous page are blanked and the loop stops; for example, listSize 4 at
					 // index 3.
					 if ((index + 1) == listSize) {
						mTvDateSecond.setText("");
						mTvDateSecondYear.setText("");
						mTvDateThird.setText("");
						mTvDateThirdYear.setText("");
						break;
					 }
					 // With two archives remaining, only the third column's headers are blanked.
					 if ((index + 2) == listSize) {
						mTvDateThird.setText("");
						mTvDateThirdYear.setText("");
					 }

				}
			}
		}

		mItems = items;

		if (mAdapter == null) {
			mAdapter = new Adapter(this);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected int getMoreType() {
		return TYPE_DATA_NUM;
	}

	@Override
	protected void onImageLoaded(View view, int statusCode, String path,
			int moreType, Bitmap bmp) {

	}

	@Override
	protected void onAvatarLoaded(View view, int statusCode, String path,
			Bitmap bmp) {

	}

	@Override
	protected String getLocalCacheDir() {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 0x0d5) {
			if (data != null) {
				setResult(resultCode, data);
				finish();
			}
		}
	}

	/**
	 * Reads mItems at call time, so notifyDataSetChanged after replacing it is enough to refresh
	 * the list.
	 */
	private class Adapter extends BaseAdapter {

		private Context mContext;

		public Adapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int pos) {
			// A null list or an out-of-range position yields null rather than an exception.
			return mItems == null || pos < 0 || pos >= mItems.size() ? null
					: mItems.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public int getItemViewType(int pos) {
			BaseItem item = (BaseItem) getItem(pos);
			return item.type;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			View v = null;
			BaseItem item = (BaseItem) getItem(pos);
			// A new view is inflated for every row without reusing the recycled one; the layout's
			// root must match the cast below.
			if (item != null) {
				if (item.type == TYPE_DATA_NUM) {
					v = LayoutInflater.from(mContext).inflate(
							R.layout.health_archives_detail_all_item, parent,
							false);
				} else if (item.type == TYPE_DATA_TEXT) {
					v = LayoutInflater
							.from(mContext)
							.inflate(R.layout.health_archives_detail_all_text_item, parent, false);
				}
				final HealthArchivesDetailItem standardFileDetailItem = (HealthArchivesDetailItem) item;
				if (item.type == TYPE_DATA_NUM) {
					((HealthArchivesDetailAllItemView) v)
							.setInfo(standardFileDetailItem);
				} else if (item.type == TYPE_DATA_TEXT) {
					((HealthArchivesDetailAllTextItemView) v)
							.setInfo(standardFileDetailItem);
				}
				// Only numeric rows are clickable; each opens the line chart for that row's code.
				if (item.type == TYPE_DATA_NUM) {
					v.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(
									HealthArchivesDetailAllActivity.this,
									PatientHistoryLineChartSingleActivity.class);
							// Each value is concatenated with "" so the chart receives strings;
							// the type extra for these rows is therefore "0".
							intent.putExtra("id", ""
									+ standardFileDetailItem.code);
							intent.putExtra("type", ""
									+ standardFileDetailItem.type);
							intent.putExtra("data", ""
									+ standardFileDetailItem.mExamInfo
											.getChineseName());
							intent.putExtra("isshare", isShare);
							// Request code 0x0d5 is the one onActivityResult checks before
							// forwarding the chart's result.
							startActivityForResult(intent, 0x0d5);
						}
					});

				}
			}
			return v;
		}
	}

}
