/*
 * Manages anti-aging plans on the client. Each request method builds a query map or a body object,
 * sends it through the inherited mRPCClient with a Gson type for the reply, and passes a listener
 * whose afterResponse writes the decoded result into one of the cache fields below. Callers read
 * those caches through the getters. A getter only reflects a request after that request's response
 * has been handled; before that it returns null or the previous value, except the two list
 * getters, which hand out an empty list instead. init must run before the execute-stage submit or
 * its dialog, because those broadcast through the stored Context. The red-dot request keeps its
 * last-success timestamp in UpdateTimeDao and sends it back on the next call.
 */
package com.health.client.common.antiage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMgr;
import com.health.client.common.engine.HttpCommand;
import com.health.client.common.engine.UpdateTimeBean;
import com.health.client.common.engine.dao.UpdateTimeDao;
import com.health.client.common.utils.AppManager;
import com.health.client.common.utils.CommonAPI;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.view.BaseDialog;
import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.antiAging.AntiAgingServiceInfo;
import com.health.core.domain.antiAging.AntiAgingSummary;
import com.health.core.domain.antiAging.AntiAgingTree;
import com.health.core.domain.antiAging.HealthCareInfo;
import com.health.core.domain.antiAging.HealthCareItem;
import com.health.core.domain.antiAging.HealthCareTree;
import com.health.core.domain.common.BaseMenu;
import com.health.core.domain.common.BaseRes;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.common.ListRes;
import com.health.core.domain.consult.ConsultPipe;
import com.health.core.domain.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 抗衰规划Mgr
 */
public class AntiAgeMgr extends BaseMgr {
    /**
     * Written into the callback context Bundle under the key "count" each time
     * requestConsultPideShow handles a response, whatever the result; that is the only place this
     * class reads it.
     */
    public static final int MAX_REQUEST_COUNT = 20;

    /**
     * Set only by init and used by sendMessage and the dialog's confirm handler to send
     * broadcasts, so those paths need init to have been called first.
     */
    private Context mContext;

    /**
     * 抗衰规划规划缓存列表
     */
    List<AntiAgingInfo> planListCache;

    /**
     * Each of these fields starts null and is replaced wholesale, never merged, by the
     * afterResponse of its request: the plan by addAntiAgingProgram or requestAntiAgingPlanData,
     * the tree by requestAntiAgingProgramNodeData, and the three health-care fields by
     * requestHealthCareInfo, requestHealthCareMenuInfo and requestHealthCareNodeInfo.
     */
    AntiAgingInfo mAntiAgingInfo;  //抗衰规划数据结构
    AntiAgingTree mAntiAgingTree; //抗衰规划节点数据结构
    HealthCareInfo mHealthCareInfo;  //健康改善信息缓存
    List<HealthCareTree> mHealthCareMenuList; //健康分类菜单目录缓存
    HealthCareTree mHealthCareTree;   //健康节点信息缓存
    /**
     * requestConsultPideShow replaces this list when start is "0" and appends to it otherwise, so
     * a page with "0" has to be loaded before any later page.
     */
    private List<ConsultPipe> mConsultPipeList = null; //解惑通道列表

    /**
     * Lets a subclass pass its own tag to BaseMgr; the public constructor below uses "AntiAgeMgr".
     */
    protected AntiAgeMgr(String TAG) {
        super(TAG);
    }

    public AntiAgeMgr() {
        super("AntiAgeMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Kept after BaseMgr.init has run; this is the Context later used for sendBroadcast.
        mContext = context;
    }

    @Override
    public void uninit() {
        // Only delegates to BaseMgr; the cached plans, menus, nodes and consult list keep their
        // values.
        super.uninit();
    }

    /**
     * 获取抗衰计划列表缓存数据
     * 
     * @return
     */
    public List<AntiAgingInfo> getPlanListCacheData(){
        // Null and empty are treated alike: either way a new ArrayList replaces the field, so
        // callers never get null. A non-empty cache is returned as the same instance each time,
        // but a list that is still empty is swapped for a new one on the next call, so items added
        // to an earlier empty list held by a caller are lost from the cache.
        if(planListCache == null || planListCache.isEmpty()){
            planListCache = new ArrayList<AntiAgingInfo>();
        }
        return planListCache;
    }
    
    /**
     * 获取健康分类菜单缓存数据
     * @return
     */
    public List<HealthCareTree> getHealthCareMenuList(){
        // Same lazy rule as getPlanListCacheData: a null or empty menu cache is replaced by a new
        // empty list before being returned.
        if(mHealthCareMenuList == null || mHealthCareMenuList.isEmpty()){
            mHealthCareMenuList = new ArrayList<HealthCareTree>();
        }
        return mHealthCareMenuList;
    }
   
    /**
     * 获取健康分类菜单节点信息缓存
     * @return
     */
    public HealthCareTree getHealthCareNodeInfoData(){
        // Null until requestHealthCareNodeInfo gets a status-0 reply; afterwards holds the node
        // from the latest such reply, which may itself be null.
        return mHealthCareTree;
    }
    
    /**
     * 获取健康改善信息缓存数据
     * @return
     */
    public HealthCareInfo getHealthCareInfoData(){
        // Null until requestHealthCareInfo gets a status-0 reply; afterwards the info from the
        // latest such reply.
        return mHealthCareInfo;
    }
    
    
    /**
     * 获取当前抗衰规划缓存
     * 
     * @return
     */
    public AntiAgingInfo getAntiAgingInfoData() {
        // Holds whichever plan was cached last by addAntiAgingProgram or requestAntiAgingPlanData.
        return mAntiAgingInfo;
    }

    /**
     * 获取当前抗衰规划树型结构缓存
     * 
     * @return
     */
    public AntiAgingTree getAntiAgingTreeData() {
        // Filled only by requestAntiAgingProgramNodeData on a status-0 reply.
        return mAntiAgingTree;
    }
    
    /**
     * 获取解惑通道记录缓存
     * @return
     */
    public List<ConsultPipe> getConsultPipeList(){
        // Returned as the live list, not a copy, so pages that requestConsultPideShow appends
        // later appear in a list a caller already holds; null before the first "0" page.
        return mConsultPipeList;
    }

    /*
     * ******************************** 网络相关接口 *******************************
     */

    /**
     * 创建抗衰规划
     * 
     * @param userId
     */
    public int addAntiAgingProgram(String userId) {
        // Unlike the GET handlers, this listener does not test status: any non-null InfoRes
        // replaces mAntiAgingInfo with its info, which may be null.
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int status, Object retObj) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int reqId, int status, Object retObj, Bundle cmdCtxInfo) {
                InfoRes<AntiAgingInfo> addAntiage = (InfoRes<AntiAgingInfo>) retObj;
                if (addAntiage != null) {
                    AntiAgingInfo info = addAntiage.getInfo();
                    // 缓存起来

                    mAntiAgingInfo = info;

                }

            }
        };

        // The user id is sent wrapped in a UserInfo body object rather than as a query parameter.
        UserInfo info = new UserInfo();
        info.setUserId(userId);

        // The anonymous TypeToken subclass keeps the generic type InfoRes<AntiAgingInfo> at
        // runtime so the reply can be decoded into it; the unchecked cast in afterResponse depends
        // on this type matching.
        return mRPCClient.runPost(CommonAPI.API_ANTI_AGING_PLAN_ADD, null, info,
                new TypeToken<InfoRes<AntiAgingInfo>>() {
                }.getType(), l);
    }

    /**
     * 请求抗衰规划数据
     * 
     * @param patientId 健客用户ID
     * @param planId 抗衰计划ID
     */
    public int requestAntiAgingPlanData(String patientId, String planId) {

        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int status, Object retObj) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int reqId, int status, Object retObj, Bundle cmdCtxInfo) {

                // Only status 0 updates the cache; on any other status mAntiAgingInfo keeps its
                // earlier value.
                if (status == 0) {

                    InfoRes<AntiAgingInfo> addAntiage = (InfoRes<AntiAgingInfo>) retObj;

                    if (addAntiage != null) {
                        AntiAgingInfo info = addAntiage.getInfo();
                        // 缓存起来

                        mAntiAgingInfo = info;
                    }
                }

            }
        };

        // planId is always added, even when null; userId only when non-empty, because
        // TextUtils.isEmpty is true for both null and "". Example: patientId "" and planId "p1"
        // send just planId=p1.
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("planId", planId);
        if(!TextUtils.isEmpty(patientId)){
            parameters.put("userId", patientId);
        }

        return mRPCClient.runGet(CommonAPI.API_ANTI_AGING_PLAN_GET, parameters,
                new TypeToken<InfoRes<AntiAgingInfo>>() {
                }.getType(), l, null);
    }

    /**
     * 获取抗衰限护头部子节点信息
     * 
     * @param patientId 健客用户ID
     * @param planId 计划ID
     * @param menuId
     * @return
     */
    public int requestAntiAgingProgramNodeData(String planId, String menuId,String patientId) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int status, Object retObj) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int reqId, int status, Object retObj, Bundle cmdCtxInfo) {
                // A status-0 reply replaces mAntiAgingTree even when the info it carries is null.
                if (status == 0) {
                    InfoRes<AntiAgingTree> resInfo = (InfoRes<AntiAgingTree>) retObj;
                    if (resInfo != null) {
                        AntiAgingTree antiAgingTree = resInfo.getInfo();
                        mAntiAgingTree = antiAgingTree;

                    }
                }
            }
        };

        // Note the argument order here is planId, menuId, then the user id; planId and menuId are
        // always sent, userId only when non-empty.
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("planId", planId);
        parameters.put("menuId", menuId);
        if(!TextUtils.isEmpty(patientId)){
            parameters.put("userId", patientId);
        }
        return mRPCClient.runGet(CommonAPI.API_ANTI_AGING_PLAN_NODE_DATA_SHOW, parameters,
                new TypeToken<InfoRes<AntiAgingTree>>() {
                }.getType(), l, null);
    }

    /**
     * 查询抗衰计划是否存在
     * 
     * @param patientId
     *            健客用户ID
     */
    public int requestAntiAgingProgramExist(String patientId) {

        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int status, Object retObj) {

            }

            @Override
            public void afterResponse(int reqId, int status, Object retObj, Bundle cmdCtxInfo) {

            }
        };

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("userId", patientId);

        return 0;
    }

    /**
     * 抗衰计划更新
     * 
     * @param agingSummary 计划小计
     * 
     * @return
     */
    public int updateAntiAgingProgram(AntiAgingSummary agingSummary) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int status, Object retObj) {

            }

            @Override
            public void afterResponse(int reqId, int status, Object retObj, Bundle cmdCtxInfo) {
                BaseRes base = (BaseRes) retObj;
                String description = base.getDescr();
                String status1 = base.getStatus();
            }
        };

        // The summary object itself is the POST body, with no query map, and the reply is decoded
        // as a plain BaseRes since it carries no typed payload.
        return mRPCClient.runPost(CommonAPI.API_ANTI_AGING_PLAN_SUMMARY_UPDATE, null, agingSummary, BaseRes.class,
                l);

    }

    /**
     * 抗衰计划更新
     * 
     * @param healthCareInfo 健康改善项
     * 
     * @return
     */
    public int updateAntiAgingProgramHealthCare(HealthCareItem healthCareInfo) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int status, Object retObj) {

            }

            @Override
            public void afterResponse(int reqId, int status, Object retObj, Bundle cmdCtxInfo) {

            }
        };

        // The item is posted as the body; the listener leaves every cache field unchanged, so the
        // returned value from runPost is all the caller gets here.
        return mRPCClient.runPost(CommonAPI.API_ANTI_AGING_PLAN_HEALTH_CARE_UPDATE, null, healthCareInfo, BaseRes.class,
                l);

    }

    /**
     * 抗衰计划更新套餐服务
     * 
     * @param serviceInfoList 套餐服务列表
     * 
     * @return
     */
    public int updateAntiAgingProgramService(List<AntiAgingServiceInfo> serviceInfoList) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int status, Object retObj) {

            }

            @Override
            public void afterResponse(int reqId, int status, Object retObj, Bundle cmdCtxInfo) {

            }
        };

        // The whole list is serialized as the POST body in one request.
        return mRPCClient.runPost(CommonAPI.API_ANTI_AGING_PLAN_SERVICE_UPDATE, null, serviceInfoList, BaseRes.class,
                l);

    }

    /**
     * 获取抗衰计划目录分类
     * 
     * @param patientId
     *            健客用户ID
     */
    public int requestAntiAgingProgramCategory(String patientId) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int status, Object retObj) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int reqId, int status, Object retObj, Bundle cmdCtxInfo) {
                if (status == 0) {

                    ListRes<BaseMenu> addAntiage = (ListRes<BaseMenu>) retObj;

                }

            }
        };

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("patientId", patientId);

        return 0;
    }

    /**
     * 客户查看抗衰规划列表
     * 
     * @param userId  健客用户ID
     */
    public int requestAntiAgingProgramList(String userId) {

        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int result, Object respObj) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int requestId, int result, Object respObj, Bundle cmdCtxInfo) {
                if (result == 0) {// 0为操作成功

                    ListRes<AntiAgingInfo> resList = (ListRes<AntiAgingInfo>) respObj;
                    if (resList != null) {
                        List<AntiAgingInfo> list = resList.getList();
                        // The cache is replaced, not merged. If the reply's list is null,
                        // planListCache becomes null and the next getPlanListCacheData call hands
                        // back a new empty list.
                        planListCache = list;
                    }
                }
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        // With an empty or null userId the request carries no parameters at all.
        if(!TextUtils.isEmpty(userId)){
            params.put("userId", userId);
        }

        return mRPCClient.runGet(CommonAPI.API_ANTI_AGING_PLAN_SHOW, params, new TypeToken<ListRes<AntiAgingInfo>>() {
        }.getType(), l, null);
    }

    /**
     * 获取解惑通道请求记录
     * 
     * @param start
     * @return
     */
    public int requestConsultPideShow(String start) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int result, Object respObj) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int requestId, int result, Object respObj, Bundle cmdCtxInfo) {
                if (result == 0) {// 0为操作成功

                    ListRes<ConsultPipe> resList = (ListRes<ConsultPipe>) respObj;
                    if (resList != null) {
                        List<ConsultPipe> list = resList.getList();
                        // start tells the first page from later ones: with "0" the cached list is
                        // replaced by the reply's list, even a null one; with any other value, say
                        // "20", a non-null list is appended to the existing cache. start is
                        // dereferenced here, so it must be non-null.
                        if (start.equals("0")) {
                            mConsultPipeList = list;
                        } else if (list != null) {
                            mConsultPipeList.addAll(list);
                        }
                    }
                }
                // Runs for every result, success or not, and writes into the Bundle handed to this
                // callback.
                cmdCtxInfo.putInt("count", MAX_REQUEST_COUNT);
            }

        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        // startIndex is sent exactly as the string given; this class does no arithmetic on it.
        params.put("startIndex", start);

        return mRPCClient.runGet(CommonAPI.API_CONSULT_PIPE_SHOW, params, new TypeToken<ListRes<ConsultPipe>>() {
        }.getType(), l, null);
    }

    /**
     * 获取健康改善信息
     * @return
     */
    public int requestHealthCareInfo(String userId,String planId) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int result, Object respObj) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int requestId, int result, Object respObj, Bundle cmdCtxInfo) {
                // Only status 0 updates mHealthCareInfo; a successful reply with null info still
                // replaces the cache with null.
                if (result == 0) {// 0为操作成功

                    InfoRes<HealthCareInfo> res = (InfoRes<HealthCareInfo>) respObj;
                    if (res != null) {
                        HealthCareInfo info = res.getInfo();
                        mHealthCareInfo = info;
                    }
                }
            }

        };

        // userId is optional and dropped when empty; planId is always sent.
        HashMap<String, Object> params = new HashMap<String, Object>();
        if(!TextUtils.isEmpty(userId)){
            params.put("userId", userId);
        }
        params.put("planId", planId);

        return mRPCClient.runGet(CommonAPI.API_ANTI_AGING_PLAN_HEALTH_CARE_INFO_GET, params, new TypeToken<InfoRes<HealthCareInfo>>() {
        }.getType(), l, null);
    }

    /**
     * 根据健康分类菜单目录获取父菜单
     * @param id
     * @return
     */
    public String getParentMenu(String id){
        // Linear scan of the cached menu list returning the name of the first entry whose id
        // equals id, or "" when nothing matches. It reads the list filled by
        // requestHealthCareMenuInfo or emptied by getHealthCareMenuList. Each entry's getId() is
        // the receiver of equals, so entry ids must be non-null. Example: entries with ids "1" and
        // "2" and id "2" return the second entry's name.
        for(int i = 0;i < mHealthCareMenuList.size();i++){
            HealthCareTree tree = mHealthCareMenuList.get(i);
            if(tree.getId().equals(id)){
                return tree.getName();
            }
        }
        return "";
    }
    
    /**
     * 获取抗衰健康菜单目录信息
     * 
     * @return
     */
    public int requestHealthCareMenuInfo(String userId,String planId) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int result, Object respObj) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int requestId, int result, Object respObj, Bundle cmdCtxInfo) {
                if (result == 0) {// 0为操作成功

                    ListRes<HealthCareTree> res = (ListRes<HealthCareTree>) respObj;
                    if (res != null) {
                        List<HealthCareTree> list = res.getList();
                        // The whole menu list is replaced; getParentMenu then searches this new
                        // list.
                        mHealthCareMenuList = list;
                    }
                }
            }

        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        if(!TextUtils.isEmpty(userId)){
            params.put("userId", userId);
        }
        params.put("planId", planId);

        return mRPCClient.runGet(CommonAPI.API_ANTI_AGING_PLAN_HEALTH_CARE_MENU_GET, params, new TypeToken<ListRes<HealthCareTree>>() {
        }.getType(), l, null);
    }
    
    /**
     * 获取抗衰健康菜单分类下详细节点信息
     * @param menuId
     * @param careId
     * @return
     */
    public int requestHealthCareNodeInfo(String userId,String menuId,String careId){
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int result, Object respObj) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int requestId, int result, Object respObj, Bundle cmdCtxInfo) {
                if (result == 0) {// 0为操作成功

                    InfoRes<HealthCareTree> res = (InfoRes<HealthCareTree>) respObj;
                    if (res != null) {
                        HealthCareTree list = res.getInfo();
                        mHealthCareTree = list;
                    }
                }
            }

        };
        
        // menuId and careId are always sent, even when null; userId only when non-empty.
        HashMap<String, Object> params = new HashMap<String, Object>();
        if(!TextUtils.isEmpty(userId)){
            params.put("userId", userId);
        }
        params.put("menuId", menuId);
        params.put("careId", careId);

        return mRPCClient.runGet(CommonAPI.API_ANTI_AGING_PLAN_HEALTH_CARE_NODE_SHOW, params, new TypeToken<InfoRes<HealthCareTree>>() {
        }.getType(), l, null);
    }
    
    /**
     * 抗衰计划执行阶段信息提交
     * 
     * @return
     */
    public int requestAntiAgingPlanExecuteSubmit(final AntiAgingInfo antiAgingInfo) {
        // antiAgingInfo is final because the listener captures it, so the broadcast carries the
        // same plan object that was posted.
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int status, Object retObj) {

            }

            @Override
            public void afterResponse(int reqId, int status, Object retObj, Bundle cmdCtxInfo) {
                // On status 0 the plan is broadcast with type "6" first, then the confirm dialog
                // is shown; any other status does nothing.
                if(status == 0){
                    //广播流程状态变化
                    sendMessage(antiAgingInfo, "6");
                  //弹出套保提示框
                    int resId = R.string.str_anti_process_six_have_service;
                    showSureDialog(resId);
                }
            }
        };

        return mRPCClient.runPost(CommonAPI.API_ANTI_AGING_PLAN_EXECUTE_SUBMIT, null, antiAgingInfo, BaseRes.class, l);
    }
    
    /**
     * 抗衰描述更换
     * @param antiAgingInfo
     * @return
     */
    public int requestAntiAgingPlanAdviceSubmit(AntiAgingInfo antiAgingInfo){
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int status, Object retObj) {

            }

            @Override
            public void afterResponse(int reqId, int status, Object retObj, Bundle cmdCtxInfo) {
                BaseRes info = (BaseRes) retObj;
                String status1 = info.getStatus();
                String descr = info.getDescr();
            }
        };

        // Posts the plan as the body; no cache field is changed by the reply.
        return mRPCClient.runPost(CommonAPI.API_ANTI_AGING_PLAN_ADVICE_SUBMIT, null, antiAgingInfo, BaseRes.class, l);
    }
    
    /**
     * 抗衰计划审核阶段信息提交
     * 
     * @return
     */
    public int requestAntiAgingPlanCheckSubmit(AntiAgingInfo antiAgingInfo) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int status, Object retObj) {

            }

            @Override
            public void afterResponse(int reqId, int status, Object retObj, Bundle cmdCtxInfo) {
                BaseRes info = (BaseRes) retObj;
                String status1 = info.getStatus();
            }
        };

        // Posts the plan to the check-stage endpoint; the reply changes no cache field.
        return mRPCClient.runPost(CommonAPI.API_ANTI_AGING_PLAN_CHECK_SUBMIT, null, antiAgingInfo, BaseRes.class, l);
    }
    
    /**
     * 抗衰计划同意支付阶段信息提交
     * 
     * @return
     */
    public int requestAntiAgingPlanAgreeSubmit(AntiAgingInfo antiAgingInfo) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int status, Object retObj) {

            }

            @Override
            public void afterResponse(int reqId, int status, Object retObj, Bundle cmdCtxInfo) {

            }
        };

        // Posts the plan to the agree-stage endpoint; the listener leaves all state as it was.
        return mRPCClient.runPost(CommonAPI.API_ANTI_AGING_PLAN_AGREE_SUBMIT, null, antiAgingInfo, BaseRes.class, l);
    }
    
    /**
     * 审查结果通过
     * 
     * @return
     */
    public int requestAntiAgingPlanReviewPass(AntiAgingInfo antiAgingInfo) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int status, Object retObj) {

            }

            @Override
            public void afterResponse(int reqId, int status, Object retObj, Bundle cmdCtxInfo) {

            }
        };

        // Posts the plan to the review-pass endpoint; no cache field changes on reply.
        return mRPCClient.runPost(CommonAPI.API_ANTI_AGING_PLAN_REVIEW_PASS, null, antiAgingInfo, BaseRes.class, l);
    }
    
    /**
     * 审查结果不通过
     * 
     * @return
     */
    public int requestAntiAgingPlanReviewFail(AntiAgingInfo antiAgingInfo) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int status, Object retObj) {

            }

            @Override
            public void afterResponse(int reqId, int status, Object retObj, Bundle cmdCtxInfo) {

            }
        };

        // Posts the plan to the review-fail endpoint; no cache field changes on reply.
        return mRPCClient.runPost(CommonAPI.API_ANTI_AGING_PLAN_REVIEW_FAIL, null, antiAgingInfo, BaseRes.class, l);
    }
    
    /**
     * 用户撤回申请
     * 
     * @param antiAgingInfo   抗衰计划
     * @return
     */
    public int requestAntiAgingPlanRevoke(AntiAgingInfo antiAgingInfo) {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int status, Object retObj) {

            }

            @Override
            public void afterResponse(int reqId, int status, Object retObj, Bundle cmdCtxInfo) {

            }
        };

        // Posts the plan to the revoke endpoint; no cache field changes on reply.
        return mRPCClient.runPost(CommonAPI.API_ANTI_AGING_PLAN_REVOKE_SUBMIT, null, antiAgingInfo, BaseRes.class, l);
    }
    
    /**
     * 请求抗衰规划红点
     * 
     * @return
     */
    public int requestRedDotAntiAgingPlanShow() {
        HttpCommand.OnResponseListener l = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int status, Object retObj) {
                // On status 0 the current device time, with millisecond precision, is stored under
                // the name "RedDot" and sent back as requestTime on the next call. The time is
                // taken when the response is handled, not when the request was sent.
                if (status == 0) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    String updateTime = simpleDateFormat.format(new Date());

                    UpdateTimeBean timeBean = new UpdateTimeBean();
                    timeBean.setName("RedDot");
                    timeBean.setUpdateTime(updateTime);
                    UpdateTimeDao.getInstance().insertOrUpdateObj(timeBean);

                    Log.e("RedDotUpdateTime", new java.util.Date().toString());
                }

            }

            @SuppressWarnings("unchecked")
            @Override
            public void afterResponse(int reqId, int status, Object retObj, Bundle cmdCtxInfo) {
                // The string list from a status-0 reply goes into BaseEngine's shared BaseConfig
                // rather than a field of this manager.
                if (status == 0) {

                    ListRes<String> res = (ListRes) retObj;
                    if (res != null) {
                        List<String> list = res.getList();

                        BaseEngine.singleton().getBaseConfig().setRedDotList(list);
                    }
                }

            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>();

        // 上次请求时间
        String[] whereArgs = { "RedDot" };
        // Looks up the row saved under the same "RedDot" name that onResponse writes; with no
        // stored row, as before the first success, no requestTime is sent.
        UpdateTimeBean query = UpdateTimeDao.getInstance().query(whereArgs);
        if (query != null) {
            String requestTime = query.getUpdateTime();
            params.put("requestTime", requestTime);
        }

        return mRPCClient.runGet(CommonAPI.API_RED_DOT_ANTI_AGING_PALN_SHOW, params,
                new TypeToken<ListRes<String>>() {
                }.getType(), l, null);
    }
    
    // 发送消息处理逻辑
    private void sendMessage(AntiAgingInfo antiAgingInfo, String type) {
        // Serializes the plan to JSON with the project's Gson setup and broadcasts it under the
        // action "action.anti_aging_process_user" with the extras "data" and "type". setPackage
        // restricts delivery to receivers in this app's package. It needs mContext from init.
        String antiAgingInfoString = GsonUtil.createGson().toJson(antiAgingInfo);
        Intent intent = new Intent();
        intent.setAction("action.anti_aging_process_user");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("data", antiAgingInfoString);
        intent.putExtra("type", type);
        mContext.sendBroadcast(intent);
    }
    
    /**
     * Shows a dialog on the Activity that AppManager reports as current, titled with
     * R.string.presentation, showing resId and confirming with R.string.confirm. Confirming
     * broadcasts "action.jump_to_my_order" through mContext; the negative handler does nothing.
     */
    private void showSureDialog(int resId) {
        Activity activity = AppManager.getInstance().currentActivity();
        BaseDialog.showCommonDialog(activity,
                R.string.presentation, resId,
                null,
                true, R.string.confirm,
                0, new BaseDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                      //发送action
                        Intent intent = new Intent();
                        intent.setAction("action.jump_to_my_order");
                        mContext.sendBroadcast(intent);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }
}
