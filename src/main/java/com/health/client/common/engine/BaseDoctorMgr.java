/*
 * Holds doctor-related lists in memory for the client: expert and assistant doctors, menus,
 * consult pipes and a per-type doctor cache. Its getters return null for a list that is missing or
 * empty, so callers handle one "no data" case. getExpertAssistantDoctorList fetches doctors from
 * the server by expert flag. Each response is saved to DoctorDao, and on success it replaces the
 * in-memory expert or assistant list.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.dao.DoctorDao;
import com.health.client.common.utils.CommonAPI;
import com.health.core.domain.common.BaseMenu;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.consult.ConsultPipe;
import com.health.core.domain.doctor.DoctorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseDoctorMgr extends BaseMgr {
    public static final int MAX_REQUEST_COUNT = 20;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SEARCH = 1;
    public static final int TYPE_PATIENT_APPLY = 2;
    public static final int TYPE_DOCTOR_APPLY = 3;
    public static final int TYPE_SIGNED = 4;

    private List<DoctorInfo> mExpertInfos;      // 主任医生列表
    private List<DoctorInfo> mAssistantInfos;       // 助理医生列表
    private List<BaseMenu> mListResList;
    private List<ConsultPipe> mPipeList;        // 问诊列表
    /**
     * Doctor lists keyed by the TYPE_* constants; clearDoctorCache drops one type and deleteAll
     * drops the whole map.
     */
    private HashMap<Integer, List<DoctorInfo>> mDoctorCache;

    public BaseDoctorMgr() {
        super("BaseDoctorMgr");
    }

    public void init(Context context) {
        super.init(context);
    }

    public void uninit() {
        super.uninit();
    }

    /**
     * Only the per-type doctor cache is dropped; the expert, assistant, menu and pipe lists keep
     * their contents.
     */
    public void deleteAll() {
        if (mDoctorCache != null) {
            mDoctorCache.clear();
            mDoctorCache = null;
        }
    }

    public List<BaseMenu> getListResList() {
        // An empty list is reported as null, like a missing one; the other list getters below
        // follow the same rule.
        if (mListResList != null && mListResList.size() > 0) {
            return mListResList;
        }
        return null;
    }


    public List<ConsultPipe> getPipeList() {
        if (mPipeList != null && mPipeList.size() > 0) {
            return mPipeList;
        }
        return null;
    }


    public List<DoctorInfo> getExpertInfoList() {
        if (mExpertInfos != null && mExpertInfos.size() > 0) {
            return mExpertInfos;
        }
        return null;
    }



    public List<DoctorInfo> getAssistantInfoList() {
        if (mAssistantInfos != null && mAssistantInfos.size() > 0) {
            return mAssistantInfos;
        }
        return null;
    }


    public List<DoctorInfo> getDoctorList(int type) {
        if (mDoctorCache != null && mDoctorCache.containsKey(type)) {
            return mDoctorCache.get(type);
        }
        return null;
    }

    /**
     * 获取缓存中保存的医生信息
     *
     * @param did 医生ID
     * @return DoctorInfo
     */
    public DoctorInfo getDoctorInfo(int type, long did) {
        // Returns null when the cache map is absent, the type has no list, or no entry matches
        // did.
        List<DoctorInfo> list;
        if (mDoctorCache != null) {
            list = getDoctorList(type);
            return getDoctorInfo(did, list);
        }
        return null;
    }

    /**
     * 从列表中获取医生信息
     */
    private DoctorInfo getDoctorInfo(long did, List<DoctorInfo> list) {
        if (list != null && !list.isEmpty()) {
            for (DoctorInfo d : list) {
                // Entries that are null or have a null id are skipped, and the first match wins.
                // Ids are stored as strings and parsed to compare, so a non-numeric id throws
                // NumberFormatException out of the lookup.
                if (d != null && d.getDoctorId() != null) {
                    if(Long.parseLong(d.getDoctorId()) == did){
                        return d;
                    }
                }
            }
        }
        return null;
    }

    public void clearDoctorCache(int type) {
        if (mDoctorCache != null) {
            mDoctorCache.remove(type);
        }
    }

    /**
     * 专家助理帮列表
     */
    public int getExpertAssistantDoctorList(final Integer expertFlag) {
        // onResponse saves the rows to DoctorDao without checking retcode. afterResponse updates
        // the in-memory lists only when retcode is 0.
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int rid, int retcode, Object retbody) {
                ListRes<DoctorInfo> infos = (ListRes<DoctorInfo>) retbody;
                if (infos != null) {
                    List<DoctorInfo> rows = infos.getList();
                    if (rows != null) {
                        DoctorDao.getInstance().insert(rows);
                    }
                }
            }

            @Override
            public void afterResponse(int requestid, int retcode, Object retbody, Bundle bundle) {
                if (retcode == 0) {
                    ListRes<DoctorInfo> infos = (ListRes<DoctorInfo>) retbody;
                    if (infos != null) {
                        List<DoctorInfo> mList = infos.getList();
                        if (mList != null) {
                            // Flag 1 replaces the expert list and flag 0 replaces the assistant
                            // list, each with a fresh copy of the response rows. Any other value
                            // changes neither list.
                            if(expertFlag == 1){
                                mExpertInfos = new ArrayList<DoctorInfo>();
                                mExpertInfos.addAll(mList);
                            }else if(expertFlag == 0){
                                mAssistantInfos = new ArrayList<DoctorInfo>();
                                mAssistantInfos.addAll(mList);
                            }
                        }
                        Log.d("ExpertFlag","expertFlag:"+mList);
                    }
                }
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("expertFlag", expertFlag);
        // Sends expertFlag as a request parameter to the doctor-show API. The type token lets the
        // response parse as ListRes<DoctorInfo>. Returns whatever runGet returns.
        return mRPCClient.runGet(CommonAPI.API_DOCTOR_SHOW, params, new TypeToken<ListRes<DoctorInfo>>(){}.getType(), l,null);
    }


}
