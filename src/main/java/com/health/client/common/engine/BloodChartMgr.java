/*
 * Requests record sets, symptoms, records and reports from the server through its own HttpCommand
 * and caches each reply in a field for the UI to read after the request finishes. Each request
 * method returns only a request id; the list getters return whatever the last completed reply
 * stored, or null before any reply. The two paged loaders getRecordSetPullList and
 * getReportPullList write the same mRecordSetList, so a report page and a record page overwrite or
 * extend one another's data. Chart replies are thinned by getDupRecordDatas before they are
 * cached. Patient ids come from the engine's shared BaseConfig.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.utils.CommonAPI;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;
import com.health.core.domain.report.ReportInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BloodChartMgr extends BaseMgr {
	public static final int MAX_REQUEST_COUNT = 20;
	// 所有记录集列表，用于健康记录、测量数据等界面
	private List<RecordSet> mRecordSetList;

	// 单个数据属性图表显示数据，每次都刷新，只存放单个记录
	private List<Record> mRecordChart;
	// 综合图表显示数据，每次都刷新，可以是同一种类型，也可以不同种类型(同时存血压、体温、心率等)，总是返回所有记录集
	private List<RecordSet> mRecordSetChart;
	/**
	 * Filled by getSymptomList; it stays null until that request returns a body.
	 */
	private List<RecordSet> mRecordSymptomCache;

	private List<ReportInfo> mReportInfoList;

	public BloodChartMgr() {
		super("BloodChartMgr");
	}

	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void uninit() {
		super.uninit();
	}

	public List<RecordSet> getRecordSetList() {
		return mRecordSetList;
	}

	public List<Record> getRecordChart() {
		return mRecordChart;
	}

	/**
	 * 获取录入的症状数据列表
	 * 
	 * @return
	 */
	public List<RecordSet> getRecordSymptomDatas() {
		return mRecordSymptomCache;
	}

	/**
	 * 同一天内与前一个点相隔不超过四小时的数据点只保留前一个
	 * 
	 * @return
	 */
	public List<RecordSet> getDupRecordDatas() {
		// Reads mRecordSetChart, so it must only run after a chart reply has set it. Each element
		// is compared with its direct predecessor in the original list, not with the last point
		// kept. For example, at 08:00, 10:00 and 13:00 on one day, 10:00 is dropped because it is
		// 2 hours after 08:00. 13:00 is then compared with 10:00, gives a difference of 3, and is
		// dropped as well.
		List<RecordSet> list = new ArrayList<RecordSet>();
		for (int i = 0; i < mRecordSetChart.size(); i++) {
			if (i == 0) {
				list.add(mRecordSetChart.get(i));
			} else {
				Calendar currentRecordSetCal = getServerCal(mRecordSetChart.get(i)
						.getHappenTime());
				// A point whose own time, or whose predecessor's time, cannot be parsed is left
				// out of the result.
				if (currentRecordSetCal != null) {
					Calendar beforeRecordSetCal = getServerCal(mRecordSetChart
							.get(i - 1).getHappenTime());
					if (beforeRecordSetCal != null) {
						if (isCalSame4Hour(beforeRecordSetCal,
								currentRecordSetCal)) {
							// 同一时间段,前一个点显示，后面的点为插值点
						} else {
							list.add(mRecordSetChart.get(i));
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Shared, non-static formatter. Times from the server must match this pattern exactly, or
	 * getServerCal returns null.
	 */
	SimpleDateFormat SERVER_SDF = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Any parse failure yields null rather than an exception, including a null string, since
	 * SimpleDateFormat.parse throws on null and the catch absorbs it.
	 */
	protected Calendar getServerCal(String expire) {
		Calendar cal = null;
		try {
			cal = Calendar.getInstance();
			Date date = SERVER_SDF.parse(expire);
			cal.setTime(date);
		} catch (Exception e) {
			cal = null;
		}
		return cal;
	}

	/**
	 * Each check keeps true only if the previous one was true, so the result is true only when
	 * year, month and day of month all match.
	 */
	protected boolean isCalSameDay(Calendar expire, Calendar now) {
		boolean ret = false;
		// 同一年
		if (expire.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			ret = true;
		}

		// 同一月
		if (ret && (expire.get(Calendar.MONTH) == now.get(Calendar.MONTH))) {
			ret = true;
		} else {
			ret = false;
		}

		// 同一日
		if (ret && (expire.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH))) {
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Requires the same calendar date, then compares only the hour-of-day fields and ignores
	 * minutes. For example, 08:59 and 12:00 give 12 - 8 = 4 and count as close. 08:00 and 13:00
	 * give 5 and do not. If the current hour is earlier than the previous one, the difference is
	 * negative, so the pair is not close.
	 */
	protected boolean isCalSame4Hour(Calendar beforeCal, Calendar currentCal) {
		boolean ret = false;
		// 同一年
		if (beforeCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)) {
			ret = true;
		}

		// 同一月
		if (ret
				&& (beforeCal.get(Calendar.MONTH) == currentCal
						.get(Calendar.MONTH))) {
			ret = true;
		} else {
			ret = false;
		}

		// 同一日
		if (ret
				&& (beforeCal.get(Calendar.DATE) == currentCal
						.get(Calendar.DATE))) {
			ret = true;
		} else {
			ret = false;
		}

		int beforeHour = beforeCal.get(Calendar.HOUR_OF_DAY);
		int currentHour = currentCal.get(Calendar.HOUR_OF_DAY);

		// Minutes and seconds play no part here, so 08:00 and 12:59 still count as four hours
		// apart.
		int deltaHour = currentHour - beforeHour;
		if (ret && (deltaHour >= 0) && (deltaHour <= 4)) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * 去掉与前一个记录集id相同的记录集
	 * 
	 * @return
	 */
	public List<RecordSet> getDupRecordSetDatas() {
		// Keeps the first element and every element whose id differs from the one directly before
		// it. Only consecutive runs collapse, so ids ordered A, B, A all stay. Like
		// getDupRecordDatas, it needs mRecordSetChart to be set.
		List<RecordSet> list = new ArrayList<RecordSet>();
		for (int i = 0; i < mRecordSetChart.size(); i++) {
			if (i == 0) {
				list.add(mRecordSetChart.get(i));
			} else {
				String current = mRecordSetChart.get(i).getId();
				String before = mRecordSetChart.get(i - 1).getId();
				if (current.equals(before)) {
					// 同一记录集，只保留前一个
				} else {
					list.add(mRecordSetChart.get(i));
				}
			}
		}
		return list;
	}

	/**
	 * 根据id获取记录集
	 * 
	 * @param id
	 * @return
	 */
	public RecordSet getRecordSet(long id) {
		// Searches the paged list filled by getRecordSetPullList or getReportPullList, parsing
		// each string id as a long. Entries that are null or have a null id are skipped.
		if (mRecordSetList == null || mRecordSetList.isEmpty()) {
			return null;
		}

		for (Iterator<RecordSet> iterator = mRecordSetList.iterator(); iterator.hasNext();) {
			RecordSet set = iterator.next();
			if (set != null && set.getId() != null && Long.parseLong(set.getId()) == id) {
				return set;
			}
		}
		return null;

	}

	/**
	 * 获取Record集列表，可以是同一种类型，也可以不同种类型(同时存血压、体温、心率等)
	 * 
	 * @return 请求ID
	 */

	public int getRecordSetList(String type) {
		// userId is added only when a patient id is stored; otherwise the request carries just the
		// type.
		HashMap<String, Object> inputs = new HashMap<String, Object>();
		inputs.put("type", type);

		BaseConfig config = BaseEngine.singleton().getBaseConfig();
		String id = config.getPatientId();
		if (!TextUtils.isEmpty(config.getPatientId())) {
			inputs.put("userId", id);
		}

		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
			@Override
			public void onResponse(int iRequestID, int iErrorNo, Object oBody) {

			}

			@Override
			public void afterResponse(int iRequestID, int iErrorNo,
					Object oBody, Bundle cmdContextInfo) {
				if (iErrorNo == 0) {
					@SuppressWarnings("unchecked")
					ListRes<RecordSet> res = (ListRes<RecordSet>) oBody;
					if (res != null) {
						// The raw list is replaced by its thinned form only when the list is not
						// null. A failed request leaves the previous chart data in place.
						mRecordSetChart = res.getList();
						if (mRecordSetChart != null) {
							mRecordSetChart = getDupRecordDatas();
						}
					}
				}
			}

		};

		return mRPCClient.runGet(CommonAPI.API_RECORD_SET_LIST_GET, inputs,
				new TypeToken<ListRes<RecordSet>>() {
				}.getType(), l, null);
	}

	/**
	 * 获取症状数据
	 * 
	 * @return
	 */
	public int getSymptomList() {
		HashMap<String, Object> inputs = new HashMap<String, Object>();
		inputs.put("type", "Symptom");

		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int iRequestID, int iErrorNo, Object oBody) {

			}

			@Override
			public void afterResponse(int iRequestID, int iErrorNo,
					Object oBody, Bundle cmdContextInfo) {

				// Unlike the other handlers, this one does not check iErrorNo. It stores the list
				// whenever the body is not null.
				@SuppressWarnings("unchecked")
				ListRes<RecordSet> res = (ListRes<RecordSet>) oBody;
				if (res != null) {
					mRecordSymptomCache = res.getList();
				}

			}

		};

		return mRPCClient.runGet(CommonAPI.API_RECORD_SET_LIST_GET, inputs,
				new TypeToken<ListRes<RecordSet>>() {
				}.getType(), l, null);
	}

	/**
	 * 分页获取Record集列表，可以是同一种类型，也可以不同种类型(同时存血压、体温、心率等)
	 * 
	 * @param startIndex
	 *            分页请求起始位置
	 * @param type
	 * @return 请求ID
	 */

	public int getRecordSetPullList(final long startIndex, String type) {
		HashMap<String, Object> inputs = new HashMap<String, Object>();
		inputs.put("startIndex", startIndex);
		inputs.put("type", type);

		BaseConfig config = BaseEngine.singleton().getBaseConfig();
		String id = config.getPatientId();
		if (!TextUtils.isEmpty(config.getPatientId())) {
			inputs.put("userId", id);
		}

		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int iRequestID, int iErrorNo, Object oBody) {

			}

			@Override
			public void afterResponse(int iRequestID, int iErrorNo,
					Object oBody, Bundle cmdContextInfo) {
				if (iErrorNo == 0) {
					@SuppressWarnings("unchecked")
					ListRes<RecordSet> res = (ListRes<RecordSet>) oBody;
					if (res != null) {
						List<RecordSet> list = res.getList();
						if (list != null && list.size() > 0) {
							// A startIndex of 0 replaces the cached list, and any other value
							// appends to it. A later page therefore relies on an earlier page
							// having already set mRecordSetList. An empty page leaves the cache
							// unchanged.
							if (startIndex == 0) {
								mRecordSetList = list;
							} else {
								mRecordSetList.addAll(list);
							}
						}
					}
				}
				// Writes a count of 20 into the command context after every reply, including
				// failed ones.
				cmdContextInfo.putInt("count", 20);
			}

		};

		return mRPCClient.runGet(CommonAPI.API_RECORD_SET_LIST_PAGING_GET,
				inputs, new TypeToken<ListRes<RecordSet>>() {
				}.getType(), l, null);
	}

	/**
	 * 根据code获取记录数据
	 * 
	 * @param code
	 * @return 请求ID
	 */
	public int requestRecordShowByCode(String code) {
		HashMap<String, Object> inputs = new HashMap<String, Object>();
		inputs.put("code", code);

		BaseConfig config = BaseEngine.singleton().getBaseConfig();
		String id = config.getPatientId();
		if (!TextUtils.isEmpty(config.getPatientId())) {
			inputs.put("userId", id);
		}

		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
			@Override
			public void onResponse(int iRequestID, int iErrorNo, Object oBody) {

			}

			@Override
			public void afterResponse(int iRequestID, int iErrorNo,
					Object oBody, Bundle cmdContextInfo) {
				if (iErrorNo == 0) {
					@SuppressWarnings("unchecked")
					ListRes<Record> res = (ListRes<Record>) oBody;
					if (res != null) {
						mRecordChart = res.getList();
					}
				}
			}

		};

		return mRPCClient.runGet(CommonAPI.API_RECORD_SHOW, inputs,
				new TypeToken<ListRes<Record>>() {
				}.getType(), l, null);
	}

	/**
	 * 分页获取Report,并转换为RecordSet
	 * 
	 * @param startIndex
	 *            分页请求起始位置
	 * @return 请求ID
	 */

	public int getReportPullList(final long startIndex) {
		HashMap<String, Object> inputs = new HashMap<String, Object>();
		inputs.put("startIndex", startIndex);
		BaseConfig config = BaseEngine.singleton().getBaseConfig();
		String id = config.getPatientId();
		if (!TextUtils.isEmpty(config.getPatientId())) {
			inputs.put("userId", id);
		}

		HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

			@Override
			public void onResponse(int iRequestID, int iErrorNo, Object oBody) {

			}

			@Override
			public void afterResponse(int iRequestID, int iErrorNo,
					Object oBody, Bundle cmdContextInfo) {
				if (iErrorNo == 0) {
					@SuppressWarnings("unchecked")
					ListRes<ReportInfo> res = (ListRes<ReportInfo>) oBody;
					if (res != null) {
						List<ReportInfo> list = res.getList();
						if (list != null && list.size() > 0) {
							if (startIndex == 0) {
								// Reports are converted before caching, so page 0 replaces
								// mRecordSetList, which the record-set pager also uses, and later
								// pages append to it.
								mRecordSetList = reportToRecordSet(list);
							} else {
								mRecordSetList.addAll(reportToRecordSet(list));
							}
						}
					}
				}
				cmdContextInfo.putInt("count", 20);
			}

		};

		return mRPCClient.runGet(CommonAPI.API_REPORT_SHOW_BY_PAGING, inputs,
				new TypeToken<ListRes<ReportInfo>>() {
				}.getType(), l, null);
	}

	/**
	 * 将Report转化为RecordSet
	 * 
	 * @param list
	 * @return
	 */
	public List<RecordSet> reportToRecordSet(List<ReportInfo> list) {
		// Each report becomes one RecordSet of type "Report" that holds a single Record. The id,
		// user id and happen time are copied to both the set and the record. Description and image
		// URL go only to the record, and the modified time only to the set.
		List<RecordSet> toList = new ArrayList<RecordSet>();
		for (ReportInfo r : list) {
			RecordSet recordset = new RecordSet();
			List<Record> recordList = new ArrayList<Record>();
			Record record = new Record();
			record.setDescr(r.getDescr());
			record.setImageUrl(r.getImageUrl());
			record.setUserId(r.getUserId());
			record.setHappenTime(r.getHappenTime());
			record.setId(r.getId());
			recordList.add(record);

			recordset.setList(recordList);
			recordset.setId(r.getId());
			recordset.setUserId(r.getUserId());
			recordset.setHappenTime(r.getHappenTime());
			recordset.setModifiedTime(r.getModifiedTime());
			recordset.setType("Report");

			toList.add(recordset);
		}

		return toList;
	}

	/**
	 * 不发起请求，总是返回0
	 * 
	 * @return 0
	 */
	public int getBloodAllData() {
		return 0;

	}

}
