/*
 * Keeps doctor data for the patient app in three places. The first is a per-type cache of doctor
 * lists keyed by the TYPE_ constants. The second is the patient's own doctor assistant and the
 * third the specialist list, and both of these are also persisted through PTEngine's config.
 * Request methods start asynchronous GETs and fill these stores in their response listeners, and
 * the lookup methods then search the stored lists. The cache map is created lazily by the first
 * successful list response and set back to null by deleteAll, so lookups return null until a
 * request has filled the type they ask for.
 */
package com.health.client.user.engine;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.doctor.DoctorInfo;
import com.health.core.domain.im.IMUserInfo;
import com.health.user.domain.sign.SignInfoRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 医生管理
 */
public class DoctorMgr extends BaseMgr {

    public static final int MAX_REQUEST_COUNT = 20; // 最大请求数量.

    /**
     * Keys into mDoctorCache. NORMAL holds the plain doctor list and SEARCH the latest search
     * result. PATIENT_APPLY, DOCTOR_APPLY and SIGNED hold the three parts of the sign-info reply.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SEARCH = 1; // 搜索医生
    public static final int TYPE_PATIENT_APPLY = 2; // 患者申请
    public static final int TYPE_DOCTOR_APPLY = 3; // 医生申请
    public static final int TYPE_SIGNED = 4; // 已签约医生

    private DoctorInfo mDoctorInfo;
    /**
     * In-memory copy set by setSpecilalList. getIMUserInfo reads this field while getSpecialList
     * reads the config copy, so the two can differ until setSpecilalList has run in this process.
     */
    private List<DoctorInfo> mSpecialList; // 专家列表

    /**
     * Null until the first successful response that stores a list, which is why every reader
     * checks for null first.
     */
    private HashMap<Integer, List<DoctorInfo>> mDoctorCache; // 医生列表缓存

    protected DoctorMgr() {
        super("DoctorMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    /**
     * 删除所有
     */
    public void deleteAll() {
        // Setting the map to null, not just clearing it, lets the next response create it again.
        if (mDoctorCache != null) {
            mDoctorCache.clear();
            mDoctorCache = null;
        }
    }

    public List<DoctorInfo> getDoctorList(int type) {

        List<DoctorInfo> list = null;
        // A type whose entry was stored with a null value, such as a missing apply list in the
        // sign-info reply, yields null just like a type never requested.
        if (mDoctorCache != null && mDoctorCache.containsKey(type)) {
            list = mDoctorCache.get(type);
        }

        return list;
    }

    public DoctorInfo getDoctorInfo(int type, long did) {
        DoctorInfo info = null;

        if (mDoctorCache != null) {
            // Matches on the numeric value of the doctor id, so a cached id "007" matches did 7.
            info = getDoctorInfo(did, getDoctorList(type));
        }
        return info;
    }

    private DoctorInfo getDoctorInfo(long did, List<DoctorInfo> list) {
        DoctorInfo info = null;
        if (list != null && list.isEmpty() == false) {
            for (DoctorInfo d : list) {
                if (d != null && d.getDoctorId() != null) {
                    // Long.parseLong throws NumberFormatException for an id that is not a decimal
                    // long, so cached ids must be numeric. Null entries and null ids are skipped,
                    // and the first match wins.
                    if (Long.parseLong(d.getDoctorId()) == did) {
                        info = d;
                        break;
                    }
                }
            }
        }
        return info;
    }

    public DoctorInfo getDoctorInfo() {
        // The field is checked first. When it is null, the value saved in the config by an earlier
        // setDoctorInfo is returned instead.
        if (mDoctorInfo != null) {
            return mDoctorInfo;
        }

        return PTEngine.singleton().getConfig().getDoctorInfo();
    }

    public void setDoctorInfo(DoctorInfo info) {
        // Writes both the field and the config so the value outlives this process. Passing null
        // clears the field, after which getDoctorInfo falls back to what the config then returns.
        mDoctorInfo = info;
        PTEngine.singleton().getConfig().setDoctorInfo(info);
    }

    public void setSpecilalList(List<DoctorInfo> list) {
        mSpecialList = list;
        PTEngine.singleton().getConfig().setSpecialist(list);
    }

    public List<DoctorInfo> getSpecialList() {

        return PTEngine.singleton().getConfig().getSpecialist();
    }

    public DoctorInfo getSpecialById(String specialId) {
        DoctorInfo mSpecialInfo = null;

        List<DoctorInfo> list = getSpecialList();

        if (list != null && list.size() != 0) {
            for (DoctorInfo l : list) {
                // Compares the id strings exactly, unlike getDoctorInfo(type, did), so leading
                // zeros matter here. specialId must not be null because equals is called on it.
                if (specialId.equals(l.getDoctorId())) {
                    mSpecialInfo = l;
                    break;
                }
            }
        }

        return mSpecialInfo;
    }

    public IMUserInfo getImDoctorInfo() {
        return PTEngine.singleton().getConfig().getIMDoctorInfo();
    }

    public void clearDoctorCache(int type) {
        if (mDoctorCache != null) {
            // Drops only one type; the map itself stays, unlike with deleteAll.
            mDoctorCache.remove(type);
        }
    }

    /**
     * 根据环信用户ID在专家列表中查询聊天用户信息
     * 
     * @param IMUserId 环信用户ID
     * @return 聊天用户信息, 未找到时为null
     */
    public IMUserInfo getIMUserInfo(String IMUserId) {
        if (mSpecialList != null) {
            for (DoctorInfo doctorInfo : mSpecialList) {
                // Doctors without chat info are skipped. Each chat info that is present must have
                // a non-null id, since equals is called on it.
                if (doctorInfo.getImUserInfo() != null) {
                    IMUserInfo imUserInfo = doctorInfo.getImUserInfo();
                    if (imUserInfo.getImUserId().equals(IMUserId)) {
                        return imUserInfo;
                    }
                }
            }
        }
        return null;
    }

    // ===================================================
    // http请求
    // ===================================================

    /**
     * 获取各类签约信息.</br>
     * 异步.</br>
     * 
     * @return requestId
     */
    public int requestSignInfo() {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
                if (errCode == ErrorCode.OK) {
                    SignInfoRes res = (SignInfoRes) responseBody;
                    if (res != null) {
                        // 已签约医生信息
                        DoctorInfo info = res.getDoctorInfo();

                        // A signed doctor is stored as a one-element list under TYPE_SIGNED.
                        // Without one, the entry is removed so getDoctorList(TYPE_SIGNED) returns
                        // null rather than an earlier doctor.
                        if (info != null) {
                            List<DoctorInfo> list = new ArrayList<DoctorInfo>(1);
                            list.add(info);
                            if (mDoctorCache == null) {
                                mDoctorCache = new HashMap<Integer, List<DoctorInfo>>();
                            }

                            mDoctorCache.remove(TYPE_SIGNED);
                            mDoctorCache.put(TYPE_SIGNED, list);
                        } else if (mDoctorCache != null) {
                            mDoctorCache.remove(TYPE_SIGNED);
                        }

                        List<DoctorInfo> list = res.getDoctorList();

                        if (mDoctorCache == null) {
                            mDoctorCache = new HashMap<Integer, List<DoctorInfo>>();
                        }

                        mDoctorCache.remove(TYPE_PATIENT_APPLY);
                        // Stored even when the reply's list is null; the key then exists with a
                        // null value.
                        mDoctorCache.put(TYPE_PATIENT_APPLY, list);

                        List<DoctorInfo> alist = res.getDoctorApplyList();

                        if (mDoctorCache == null) {
                            mDoctorCache = new HashMap<Integer, List<DoctorInfo>>();
                        }

                        mDoctorCache.remove(TYPE_DOCTOR_APPLY);
                        // Same replacement rule for applications made by doctors.
                        mDoctorCache.put(TYPE_DOCTOR_APPLY, alist);
                    }
                }
            }
        };

        return mRPCClient.runGet("/sign/info/get", null, SignInfoRes.class,
                listener, null);
    }

    /**
     * 获取健康管家(非专家)列表, 存入TYPE_NORMAL缓存.</br>
     * 异步.</br>
     *
     * @return requestId
     */
    public int requestDoctorList() {
        return requestDoctorList(TYPE_NORMAL, new HashMap<String, Object>());
    }

    /**
     * 搜索健康管家, 存入TYPE_SEARCH缓存.</br>
     * 异步.</br>
     *
     * @param field 按手机号搜索为"phone", 按姓名或科室为"key"
     * @return requestId
     */
    public int requestSearchDoctor(String field, String key) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(field, key);
        // The field name itself becomes the query key: field "phone" sends phone=<key> together
        // with expertFlag=0.
        return requestDoctorList(TYPE_SEARCH, params);
    }

    /**
     * Shared by the plain list and the search. The response replaces the cache entry for the given
     * type wholesale, so a new search discards the previous result.
     */
    private int requestDoctorList(final int type, HashMap<String, Object> params) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
                // On failure the existing entry for this type stays as it was.
                if (errCode == ErrorCode.OK && responseBody != null) {
                    if (mDoctorCache == null) {
                        mDoctorCache = new HashMap<Integer, List<DoctorInfo>>();
                    }
                    mDoctorCache.put(type, ((ListRes<DoctorInfo>) responseBody).getList());
                }
            }
        };

        // Added to the caller's map in place. Flag 0 matches the non-specialist list described for
        // requestDoctorList(), while requestSpecialistShow uses its own endpoint.
        params.put("expertFlag", 0);
        return mRPCClient.runGet("/doctor/show", params,
                new TypeToken<ListRes<DoctorInfo>>() {
                }.getType(), listener, null);
    }

    /**
     * 获取聊天用户信息.</br>
     * 异步.</br>
     * 
     * @param fromClick 当前数据是否用于点击头像获取用户信息.
     * @return requestId
     */
    public int requestIMDoctorInfo(final boolean fromClick) {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
                // The reply is not kept here. Only the flag goes into the context bundle, so the
                // code handling the finished command can tell a tap on an avatar apart from other
                // lookups.
                cmdContextInfo.putBoolean("is_from_click", fromClick);
            }
        };

        return mRPCClient.runGet("/im/doctor/account/get", null,
                new TypeToken<InfoRes<IMUserInfo>>() {
                }.getType(), listener, null);
    }

    /**
     * 获取医生助理信息.</br>
     * 异步.</br>
     * 
     * @return requestId
     */
    public int requestDoctorInfo() {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
                if (errCode == ErrorCode.OK) {
                    InfoRes<DoctorInfo> info = (InfoRes<DoctorInfo>) responseBody;
                    if (info != null) {
                        // setDoctorInfo both stores the assistant in memory and persists it to the
                        // config, so getDoctorInfo() still finds it once the field is empty.
                        PTEngine.singleton().getDoctorMgr().setDoctorInfo(info.getInfo());
                    }
                }
            }
        };

        return mRPCClient.runGet("/doctor/assistant/get", null,
                new TypeToken<InfoRes<DoctorInfo>>() {
                }.getType(), listener, null);
    }

    /**
     * 获取专家列表.</br>
     * 异步.</br>
     * 
     * @return requestId
     */
    public int requestSpecialistShow() {
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object responseBody) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object responseBody,
                    Bundle cmdContextInfo) {
                if (errCode == ErrorCode.OK) {
                    ListRes<DoctorInfo> res = (ListRes<DoctorInfo>) responseBody;
                    if (res != null) {
                        // Updates both the field used by getIMUserInfo and the config copy read by
                        // getSpecialList.
                        setSpecilalList(res.getList());
                    }
                }
            }
        };

        return mRPCClient.runGet("/doctor/specialist/show", null,
                new TypeToken<ListRes<DoctorInfo>>() {
                }.getType(), listener, null);
    }
}
