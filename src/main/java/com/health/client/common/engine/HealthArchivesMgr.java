/*
 * Loads and caches a patient's health archive data on the client. Each request method builds a GET
 * parameter map and hands it to mRPCClient with a listener and a Gson TypeToken for the expected
 * response shape. The map gets the patient id from the shared base config when that id is
 * non-empty, and a startTime and menuId when given. When a call succeeds (err 0), its listener
 * stores the result in one of the manager's fields, which the matching getter returns, so each
 * field filled this way stays null until its request has succeeded with a non-null response. The
 * range code table and the first-level archive menu are instead written through RangeDao and
 * HealthArchivesTitleDao, and their listeners record the local completion time in UpdateTimeDao
 * under "Range" and "HealthArchivesTitle". The read-marking methods rewrite stored menu rows, and
 * one POST sends an edited ArchivesInfo to the server.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.dao.UpdateTimeDao;
import com.health.client.common.healthrecord.dao.HealthArchivesTitleDao;
import com.health.client.common.healthrecord.dao.RangeDao;
import com.health.client.common.utils.CommonAPI;
import com.health.core.domain.archives.ArchivesInfo;
import com.health.core.domain.archives.ArchivesMenu;
import com.health.core.domain.archives.BirthHistoryInfo;
import com.health.core.domain.archives.FamilyHistoryInfo;
import com.health.core.domain.archives.MenstrualHistoryInfo;
import com.health.core.domain.archives.PersonalHistoryInfo;
import com.health.core.domain.archives.PresentHistoryInfo;
import com.health.core.domain.common.BaseMenu;
import com.health.core.domain.common.BaseRes;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.im.IMMessageInfo;
import com.health.core.domain.range.RangeInfo;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordArchives;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 健康档案管理
 */
public class HealthArchivesMgr extends BaseMgr {
    // 最近一次的健康档案信息
    private ArchivesInfo mArchivesInfo;
    // 一级目录
    private List<ArchivesMenu> mArchivesMenuList;
    // 疾病史专科目录
    private List<BaseMenu> mSpecialitArchivesMenuList;
    // 既往现病史
    private PresentHistoryInfo mHealthCondition;
    // 生活习惯
    private PersonalHistoryInfo mPersonalHistoryInfo;
    // 月经史
    private MenstrualHistoryInfo mMenstrualHistoryInfo;
    // 生育史
    private BirthHistoryInfo mBirthHistoryInfo;
    // 家族史
    private List<FamilyHistoryInfo> mFamilyHistoryInfoList;
    // 所有专科
    private List<RecordArchives> mRecordArchivesList;
    // 重大疾病，辅助检查，检验结果下的快照
    private List<Record> mRecordList;
    // 重大疾病，辅助检查，检验结果下的图片
    private List<IMMessageInfo> mIMMessageList;
    // 异常值
    private List<ArchivesInfo> mExceptionArchivesList;

    public HealthArchivesMgr() {
        super("HealthArchivesMgr");
    }

    /**
     * Adds no setup of its own; every cached field below starts null and only the request
     * listeners assign it.
     */
    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    /**
     * Clears the stored update-time records and the stored first-level menu rows; RangeDao rows
     * and the in-memory fields of this manager are left as they are.
     */
    public void deleteAll() {
        UpdateTimeDao.getInstance().deleteAll();
        HealthArchivesTitleDao.getInstance().deleteAll();
    }

    /**
     * 查询范围name
     */
    public String getRangeName(int type, String key) {
        // The int type becomes the first lookup argument as text, so type 5 with key "A" queries
        // with {"5", "A"}.
        String[] strings = {"" + type, key};
        return RangeDao.getInstance().queryName(strings);
    }

    /**
     * 最近一次的健康档案信息
     * 
     * @return
     */
    public ArchivesInfo getArchivesInfo() {
        return mArchivesInfo;
    }

    /**
     * 档案首页(一级目录)
     * 
     * @return
     */
    public List<ArchivesMenu> getArchivesMenuList() {
        // Reads the stored menu list on every call and overwrites the field, so whatever the
        // summary listener last cached in memory is replaced by the DAO's current rows.
        mArchivesMenuList = HealthArchivesTitleDao.getInstance().queryList();
        return mArchivesMenuList;
    }

    /**
     * 疾病史专科目录
     * 
     * @return
     */
    public List<BaseMenu> getSpecialitArchivesMenuList() {
        return mSpecialitArchivesMenuList;
    }

    /**
     * 日常更新完一结点后，将未阅读的数量置位0，调用此方法
     * 
     * @param menuId
     */
    public void doReadTitle(String menuId) {
        // The menu id is the only lookup argument, and the same array is reused for the write-back
        // so the row read is the row updated.
        String whereArgs[] = { menuId };
        ArchivesMenu archivesMenu = HealthArchivesTitleDao.getInstance().query(whereArgs);
        if (archivesMenu != null)
            archivesMenu.setCount(0);
        // Writes the menu back under the same id, so its count is stored as 0 and the next
        // getArchivesMenuList call sees it.
        HealthArchivesTitleDao.getInstance().update(whereArgs, archivesMenu);
    }

    /**
     * 日常更新完二结点后，将未阅读的数量置位0，调用此方法
     * 
     * @param idOne
     * @param idTwo
     */
    public void doReadTitleTwo(String idOne, String idTwo) {
        // Looks up the first-level menu by idOne, then works on its child list rather than on the
        // menu's own count.
        String whereArgs[] = { idOne };
        ArchivesMenu archivesMenu = HealthArchivesTitleDao.getInstance().query(whereArgs);
        // Only menus that were found and have at least one child are changed; otherwise the
        // looked-up value is written back as it was read.
        if (archivesMenu != null && archivesMenu.getList() != null && archivesMenu.getList().size() > 0) {
            List<BaseMenu> list = archivesMenu.getList();
            for (int i = 0; i < archivesMenu.getList().size(); i++) {
                BaseMenu baseMenu = list.get(i);
                // idTwo must be non-null whenever the menu has children, because equals is called
                // on it. With idOne "3" and idTwo "31", each child of menu 3 whose id is "31" gets
                // pid "0", and every other child keeps its pid.
                if (idTwo.equals(baseMenu.getId()))
                    baseMenu.setPid("0");
                // Puts the same element back at its index; since list is the menu's own child
                // list, the change is already in archivesMenu before setList runs.
                list.set(i, baseMenu);
            }
            archivesMenu.setList(list);
        }
        // The write happens outside the if, so it runs even when the menu has no children.
        HealthArchivesTitleDao.getInstance().update(whereArgs, archivesMenu);
    }

    /**
     * 既往现病史
     * 
     * @return
     */
    public PresentHistoryInfo getHealthCondition() {
        return mHealthCondition;
    }

    /**
     *  档案首页(二级目录)下的，个人生活习惯
     * 
     * @return
     */
    public PersonalHistoryInfo getPersonalHistoryInfo() {
        return mPersonalHistoryInfo;
    }

    /**
     *  档案首页(二级目录)下的，月经史
     * 
     * @return
     */
    public MenstrualHistoryInfo getMenstrualHistoryInfo() {
        return mMenstrualHistoryInfo;
    }

    /**
     * 档案首页(二级目录)下的，生育史
     * 
     * @return
     */
    public BirthHistoryInfo getBirthHistoryInfo() {
        return mBirthHistoryInfo;
    }

    /**
     * 档案首页(二级目录)下的，家族史
     * 
     * @return
     */
    public List<FamilyHistoryInfo> getFamilyHistoryInfoList() {
        return mFamilyHistoryInfoList;
    }

    /**
     * 从缓存中获取所有科室列表
     * 
     * @return
     */
    public List<RecordArchives> getRecordArchivesList() {
        return mRecordArchivesList;
    }

    /**
     * 从缓存中获取重大疾病，辅助检查，检验结果下的快照
     * 
     * @return
     */
    public List<Record> getRecordList() {
        return mRecordList;
    }

    /**
     * 从缓存中获取重大疾病，辅助检查，检验结果下的图片
     * 
     * @return
     */
    public List<IMMessageInfo> getIMMessageList() {
        return mIMMessageList;
    }

    /**
     * 获取异常值
     * 
     * @return
     */
    public List<ArchivesInfo> getExceptionArchivesList() {
        return mExceptionArchivesList;
    }

    /**
     * 范围码表下拉框
     * 
     * @param updateTime
     * @return
     */
    public int requestRangeList(final String updateTime) {
        // Both the stored range rows and the "Range" timestamp are updated in onResponse;
        // afterResponse does nothing for this request.
        HttpCommand.OnResponseListener onResponseListener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int cmdId, int err, Object object) {
                // A non-zero err leaves both the range table and its timestamp untouched, so the
                // next call can resend the older startTime.
                if (err == 0) {
                    ListRes<RangeInfo> listRes = (ListRes<RangeInfo>) object;
                    // The timestamp below is still written when err is 0 but the response object
                    // is null.
                    if (listRes != null) {
                        RangeDao.getInstance().insertOrUpdateList(listRes.getList());
                    }

                    // The stamp uses the device's local clock and default time zone, with
                    // millisecond precision, in the same pattern the summary listener uses.
                    String strTimeFormat = "yyyy-MM-dd HH:mm:ss.SSS";
                    SimpleDateFormat sdf = new SimpleDateFormat(strTimeFormat);
                    // This local shadows the updateTime parameter, so the stored value is the
                    // completion time, not the startTime that was sent.
                    String updateTime = sdf.format(new Date());

                    UpdateTimeBean updateTimeBean = new UpdateTimeBean();
                    updateTimeBean.setName("Range");
                    updateTimeBean.setUpdateTime(updateTime);
                    UpdateTimeDao.getInstance().insertOrUpdateObj(updateTimeBean);

                }
            }

            @Override
            public void afterResponse(int cmdId, int err, Object object, Bundle extraReqContextInfo) {

            }
        };

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        // Only a null updateTime omits startTime; an empty string is still sent as startTime,
        // unlike the abnormal-value request, which also skips empty values.
        if (updateTime != null) {
            paramsMap.put("startTime", updateTime);
        }
        // The anonymous TypeToken subclass keeps the generic type ListRes<RangeInfo> so the
        // response can be parsed into that shape; the method returns whatever runGet returns.
        return mRPCClient.runGet(CommonAPI.API_RANGE_CODE_SHOW, paramsMap, new TypeToken<ListRes<RangeInfo>>() {
        }.getType(), onResponseListener, null);
    }
    /**
     * 查询健康档案详情（最新）
     * <p/>
     * API：API_HEALTH_ARCHIVES_INFO_NEWEST_GET
     *
     * @return
     */
    public int requestHealthArchivesInfoNewst() {
        HttpCommand.OnResponseListener onResponseListener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int cmdId, int err, Object object) {

            }

            @Override
            public void afterResponse(int cmdId, int err, Object object, Bundle extraReqContextInfo) {
                // Only afterResponse handles this request: on err 0 with a non-null response it
                // replaces mArchivesInfo, which getArchivesInfo then returns.
                if (err == 0) {
                    InfoRes<ArchivesInfo> infoRes = (InfoRes<ArchivesInfo>) object;
                    if (infoRes != null) {
                        mArchivesInfo = infoRes.getInfo();
                    }
                }
            }
        };

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        BaseConfig baseConfig = BaseEngine.singleton().getBaseConfig();
        String userId = baseConfig.getPatientId();
        // With an empty or null patient id the request goes out with no userId parameter rather
        // than being skipped.
        if (!TextUtils.isEmpty(baseConfig.getPatientId())) {
            paramsMap.put("userId", userId);
        }

        return mRPCClient.runGet(CommonAPI.API_HEALTH_ARCHIVES_INFO_NEWEST_GET, paramsMap, new TypeToken<InfoRes<ArchivesInfo>>() {
        }.getType(), onResponseListener, null);
    }

    /**
     * 查询健康档案摘要，统计未阅读项目（一级目录）
     *
     * @return
     */
    public int requestHealthArchivesSumma(String updateTime) {
        HttpCommand.OnResponseListener onResponseListener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int cmdId, int err, Object object) {
                // onResponse writes the first-level menu rows and the "HealthArchivesTitle"
                // timestamp, while afterResponse caches the same list in memory; the two handlers
                // share no state beyond the response object.
                if (err == 0) {
                    ListRes<ArchivesMenu> listRes = (ListRes<ArchivesMenu>) object;
                    // Unlike the range listener, this one also requires a non-null list before
                    // writing, but the timestamp is still stored whenever err is 0.
                    if (listRes != null && listRes.getList() != null) {
                        HealthArchivesTitleDao.getInstance().insertOrUpdateList(listRes.getList());
                    }

                    String strTimeFormat = "yyyy-MM-dd HH:mm:ss.SSS";
                    SimpleDateFormat sdf = new SimpleDateFormat(strTimeFormat);
                    String updateTime = sdf.format(new Date());

                    UpdateTimeBean updateTimeBean = new UpdateTimeBean();
                    updateTimeBean.setName("HealthArchivesTitle");
                    updateTimeBean.setUpdateTime(updateTime);
                    UpdateTimeDao.getInstance().insertOrUpdateObj(updateTimeBean);

                }
            }

            @Override
            public void afterResponse(int cmdId, int err, Object object, Bundle extraReqContextInfo) {
                // Caches the raw server list in mArchivesMenuList; getArchivesMenuList later
                // replaces it with the DAO's rows, so the in-memory copy lasts only until that
                // getter runs.
                if (err == 0) {
                    ListRes<ArchivesMenu> listRes = (ListRes<ArchivesMenu>) object;
                    if (listRes != null && listRes.getList() != null) {
                        mArchivesMenuList = listRes.getList();
                    }
                }
            }
        };

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        // A null updateTime asks for the summary without startTime; any other value, empty
        // included, is passed through.
        if (updateTime != null) {
            paramsMap.put("startTime", updateTime);
        }
        BaseConfig baseConfig = BaseEngine.singleton().getBaseConfig();
        String userId = baseConfig.getPatientId();
        if (!TextUtils.isEmpty(baseConfig.getPatientId())) {
            paramsMap.put("userId", userId);
        }
        // The same patient-id rule as the other requests applies: userId is added only when the
        // config holds a non-empty id.
        return mRPCClient.runGet(CommonAPI.API_HEALTH_ARCHIVES_SUMMA_SHOW, paramsMap, new TypeToken<ListRes<ArchivesMenu>>() {
        }.getType(), onResponseListener, null);
    }

    /**
     * 查询既往现病史
     * 
     * @return
     */
    public int requestHealthCondition() {
        HttpCommand.OnResponseListener onResponseListener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int cmdId, int err, Object object) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int cmdId, int err, Object object, Bundle extraReqContextInfo) {
                // A failed call (non-zero err) keeps the previous mHealthCondition, so
                // getHealthCondition can return data from an earlier successful request.
                if (err == 0) {
                    InfoRes<PresentHistoryInfo> infoRes = (InfoRes<PresentHistoryInfo>) object;
                    if (infoRes != null) {
                        mHealthCondition = infoRes.getInfo();
                    }
                }
            }
        };

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        BaseConfig baseConfig = BaseEngine.singleton().getBaseConfig();
        String userId = baseConfig.getPatientId();
        // This request carries no startTime, so each call asks for the whole present-history
        // record for the configured patient.
        if (!TextUtils.isEmpty(baseConfig.getPatientId())) {
            paramsMap.put("userId", userId);
        }

        return mRPCClient.runGet(CommonAPI.API_HEALTH_ARCHIVES_PRESENT_HISTORY_GET, paramsMap, new TypeToken<InfoRes<PresentHistoryInfo>>() {
        }.getType(), onResponseListener, null);
    }

    /**
     * 生活习惯（二级目录）
     *
     * @return
     */
    public int requestHealthArchivesLifeHabit() {
        HttpCommand.OnResponseListener onResponseListener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int cmdId, int err, Object object) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int cmdId, int err, Object object, Bundle extraReqContextInfo) {
                // A non-null response whose info is null still overwrites the field, so
                // getPersonalHistoryInfo then returns null.
                if (err == 0) {
                    InfoRes<PersonalHistoryInfo> infoRes = (InfoRes<PersonalHistoryInfo>) object;
                    if (infoRes != null) {
                        mPersonalHistoryInfo = infoRes.getInfo();
                    }
                }
            }
        };

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        BaseConfig baseConfig = BaseEngine.singleton().getBaseConfig();
        String userId = baseConfig.getPatientId();
        if (!TextUtils.isEmpty(baseConfig.getPatientId())) {
            paramsMap.put("userId", userId);
        }

        // The response is parsed as a single-object InfoRes, matching the cast in afterResponse.
        return mRPCClient.runGet(CommonAPI.API_HEALTH_ARCHIVES_PERSONAL_HISTORY_INFO_GET, paramsMap, new TypeToken<InfoRes<PersonalHistoryInfo>>() {
        }.getType(), onResponseListener, null);
    }

    /**
     * 档案首页(二级目录)--月经史
     *
     * @return
     */
    public int requestHealthArchivesMenstrualHistoryInfo() {
        HttpCommand.OnResponseListener onResponseListener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int cmdId, int err, Object object) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int cmdId, int err, Object object, Bundle extraReqContextInfo) {
                // On err 0 the previous mMenstrualHistoryInfo is replaced; on any other err it is
                // kept.
                if (err == 0) {
                    InfoRes<MenstrualHistoryInfo> infoRes = (InfoRes<MenstrualHistoryInfo>) object;
                    if (infoRes != null) {

                        mMenstrualHistoryInfo = infoRes.getInfo();
                    }
                }
            }
        };

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        BaseConfig baseConfig = BaseEngine.singleton().getBaseConfig();
        String userId = baseConfig.getPatientId();
        if (!TextUtils.isEmpty(baseConfig.getPatientId())) {
            paramsMap.put("userId", userId);
        }

        // Like the other single-record requests, this one sends only the optional userId.
        return mRPCClient.runGet(CommonAPI.API_HEALTH_ARCHIVES_MENSTRUAL_HISTORY_INFO_GET, paramsMap, new TypeToken<InfoRes<MenstrualHistoryInfo>>() {
        }.getType(), onResponseListener, null);
    }

    /**
     * 档案首页(二级目录)--生育史
     *
     * @return
     */
    public int requestHealthArchivesBirthHistoryInfo() {
        HttpCommand.OnResponseListener onResponseListener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int cmdId, int err, Object object) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int cmdId, int err, Object object, Bundle extraReqContextInfo) {
                // The birth-history field is replaced only on err 0 with a non-null response, the
                // same rule as the other single-record listeners.
                if (err == 0) {
                    InfoRes<BirthHistoryInfo> infoRes = (InfoRes<BirthHistoryInfo>) object;
                    if (infoRes != null) {
                        mBirthHistoryInfo = infoRes.getInfo();
                    }
                }
            }
        };

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        BaseConfig baseConfig = BaseEngine.singleton().getBaseConfig();
        String userId = baseConfig.getPatientId();
        if (!TextUtils.isEmpty(baseConfig.getPatientId())) {
            paramsMap.put("userId", userId);
        }

        return mRPCClient.runGet(CommonAPI.API_HEALTH_ARCHIVES_BIRTH_HISTORY_INFO_GET, paramsMap, new TypeToken<InfoRes<BirthHistoryInfo>>() {
        }.getType(), onResponseListener, null);
    }

    /**
     * 档案首页(二级目录)--家族史
     *
     * @return
     */
    public int requestHealthArchivesFamilyHistoryInfo() {
        HttpCommand.OnResponseListener onResponseListener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int cmdId, int err, Object object) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int cmdId, int err, Object object, Bundle extraReqContextInfo) {
                // The whole family-history list is replaced, not merged, so entries missing from a
                // later response disappear from the cache.
                if (err == 0) {
                    ListRes<FamilyHistoryInfo> listRes = (ListRes<FamilyHistoryInfo>) object;
                    if (listRes != null) {
                        mFamilyHistoryInfoList = listRes.getList();
                    }
                }
            }
        };

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        BaseConfig baseConfig = BaseEngine.singleton().getBaseConfig();
        String userId = baseConfig.getPatientId();
        if (!TextUtils.isEmpty(baseConfig.getPatientId())) {
            paramsMap.put("userId", userId);
        }
        // The TypeToken here is a list wrapper, unlike the single-record requests above, because
        // the listener reads getList.
        return mRPCClient.runGet(CommonAPI.API_HEALTH_ARCHIVES_FAMILY_HISTORY_INFO_GET, paramsMap, new TypeToken<ListRes<FamilyHistoryInfo>>() {
        }.getType(), onResponseListener, null);
    }

    /**
     * 档案首页(二级目录)--异常值
     *
     * @return
     */
    public int requestHealthArchivesAbnormalHistoryShow(String updateTime) {
        HttpCommand.OnResponseListener onResponseListener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int cmdId, int err, Object object) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int cmdId, int err, Object object, Bundle extraReqContextInfo) {
                // Replaces mExceptionArchivesList with the returned list, so a request with a
                // startTime leaves only the values returned for that startTime in the cache.
                if (err == 0) {
                    ListRes<ArchivesInfo> listRes = (ListRes<ArchivesInfo>) object;
                    if (listRes != null) {
                        mExceptionArchivesList = listRes.getList();
                    }
                }
            }
        };

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        BaseConfig baseConfig = BaseEngine.singleton().getBaseConfig();
        String userId = baseConfig.getPatientId();
        if (!TextUtils.isEmpty(baseConfig.getPatientId())) {
            paramsMap.put("userId", userId);
        }
        // Here startTime is skipped for both null and empty strings, so passing "" fetches the
        // same as passing null.
        if (!TextUtils.isEmpty(updateTime)) {
            paramsMap.put("startTime", updateTime);
        }
        return mRPCClient.runGet(CommonAPI.API_HEALTH_ARCHIVES_ABNORMAL_HISTORY_SHOW, paramsMap, new TypeToken<ListRes<ArchivesInfo>>() {
        }.getType(), onResponseListener, null);
    }

    /**
     * 档案首页(二级目录)下动态（重大疾病，辅助检查，检验结果）的专科列表
     *
     * @param type
     *            重大疾病，辅助检查，检验结果等
     * @param updateTime
     * @return
     */
    public int requestSpecialitySumma(String type, String updateTime) {
        HttpCommand.OnResponseListener onResponseListener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int cmdId, int err, Object object) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int cmdId, int err, Object object, Bundle extraReqContextInfo) {
                if (err == 0) {
                    ListRes<BaseMenu> listRes = (ListRes<BaseMenu>) object;
                    if (listRes != null) {
                        // The speciality menu list is overwritten on each successful call, so it
                        // reflects only the last menuId requested.
                        mSpecialitArchivesMenuList = listRes.getList();
                    }
                }
            }
        };

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        // The type argument is sent as menuId; with a null type the request carries no menuId.
        if (type != null) {
            paramsMap.put("menuId", type);
        }
        if (updateTime != null) {
            paramsMap.put("startTime", updateTime);
        }
        BaseConfig baseConfig = BaseEngine.singleton().getBaseConfig();
        String userId = baseConfig.getPatientId();
        if (!TextUtils.isEmpty(baseConfig.getPatientId())) {
            paramsMap.put("userId", userId);
        }
        return mRPCClient.runGet(CommonAPI.API_HEALTH_ARCHIVES_SPECIAL_SUMMA_SHOW, paramsMap, new TypeToken<ListRes<BaseMenu>>() {
        }.getType(), onResponseListener, null);
    }

    /**
     * 档案首页(二级目录)下动态（病历，医嘱记录，化验单）的每个动态列表
     *
     * @param type
     *            重大疾病，辅助检查，检验结果等
     * @param updateTime
     * @return
     */
    public int requestHealthArchivesRecordList(String type, String updateTime) {
        HttpCommand.OnResponseListener onResponseListener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int cmdId, int err, Object object) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int cmdId, int err, Object object, Bundle extraReqContextInfo) {
                if (err == 0) {
                    ListRes<RecordArchives> listRes = (ListRes<RecordArchives>) object;
                    if (listRes != null) {
                        // Overwrites mRecordArchivesList with the list for the last requested
                        // menuId; calls for different menus replace each other's results.
                        mRecordArchivesList = listRes.getList();
                    }
                }
            }
        };

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        // menuId and startTime are added only when non-null, so empty strings are still sent to
        // the server.
        if (type != null) {
            paramsMap.put("menuId", type);
        }
        if (updateTime != null) {
            paramsMap.put("startTime", updateTime);
        }
        BaseConfig baseConfig = BaseEngine.singleton().getBaseConfig();
        String userId = baseConfig.getPatientId();
        if (!TextUtils.isEmpty(baseConfig.getPatientId())) {
            paramsMap.put("userId", userId);
        }
        return mRPCClient.runGet(CommonAPI.API_HEALTH_ARCHIVES_RECORD_SHOW_BY_MENU, paramsMap, new TypeToken<ListRes<RecordArchives>>() {
        }.getType(), onResponseListener, null);
    }

    /**
     * 档案首页(二级目录)下动态（重大疾病，辅助检查，检验结果）的科室的每个动态列表
     *
     * @param type
     *            重大疾病，辅助检查，检验结果等
     * @param updateTime
     * @return
     */
    public int requestHealthArchivesImageRecordList(String type, String updateTime) {
        HttpCommand.OnResponseListener onResponseListener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int cmdId, int err, Object object) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int cmdId, int err, Object object, Bundle extraReqContextInfo) {
                if (err == 0) {
                    ListRes<Record> listRes = (ListRes<Record>) object;
                    if (listRes != null) {
                        // mRecordList holds only the result of the latest successful call,
                        // whichever menuId that call used.
                        mRecordList = listRes.getList();
                    }
                }
            }
        };

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        if (type != null) {
            paramsMap.put("menuId", type);
        }
        if (updateTime != null) {
            paramsMap.put("startTime", updateTime);
        }
        BaseConfig baseConfig = BaseEngine.singleton().getBaseConfig();
        String userId = baseConfig.getPatientId();
        if (!TextUtils.isEmpty(baseConfig.getPatientId())) {
            paramsMap.put("userId", userId);
        }
        // This request fills mRecordList only; mIMMessageList is not assigned by any request here.
        return mRPCClient.runGet(CommonAPI.API_HEALTH_ARCHIVES_IMAGE_RECORD_LAST_SHOW_BY_MENU, paramsMap, new TypeToken<ListRes<Record>>() {
        }.getType(), onResponseListener, null);
    }

    /**
     * 修改档案异常症状，移除异常提示标识
     *
     * @param archivesInfo
     * @return
     */
    public int updateHealthArchivesExceptionEdit(ArchivesInfo archivesInfo) {
        HttpCommand.OnResponseListener onResponseListener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int cmdId, int err, Object object) {

            }

            // Completion is handled only in afterResponse, and no field of this manager changes,
            // whether the update succeeded or failed.
            @Override
            public void afterResponse(int cmdId, int err, Object object, Bundle extraReqContextInfo) {
                // The response is cast to BaseRes only when it is non-null, so a null result on
                // failure cannot raise a ClassCastException here.
                if (object != null) {
                    BaseRes baseRes = (BaseRes) object;
                    baseRes.getStatus();
                    baseRes.getDescr();
                }
            }
        };

        // Sends archivesInfo as the POST body with BaseRes as the response class; the caller gets
        // runPost's return value and must refetch the abnormal list to see the change.
        return mRPCClient.runPost(CommonAPI.API_HEALTH_ARCHIVES_ABNORMAL_UPDATE, null, archivesInfo, BaseRes.class, onResponseListener);
    }

}
